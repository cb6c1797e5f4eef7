/*
 * Checks WalletUtil's weak-password, amount-parsing and card-masking rules and DateFormatUtil's
 * date format with fixed inputs.
 */
package com.sysaren.linkme.app.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sysaren.linkme.app.wallet.util.DateFormatUtil;
import com.sysaren.linkme.app.wallet.util.WalletUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void weakPasswordRule() {
        // Six ascending, six descending or six identical digits count as a pattern; one digit off
        // the run, as in 123457 or 888881, does not.
        assertTrue(WalletUtil.hasSequentialPattern("123456", 6, 6));
        assertTrue(WalletUtil.hasSequentialPattern("987654", 6, 6));
        assertTrue(WalletUtil.hasSequentialPattern("888888", 6, 6));
        assertFalse(WalletUtil.hasSequentialPattern("135790", 6, 6));
        assertFalse(WalletUtil.hasSequentialPattern("123457", 6, 6));
        assertFalse(WalletUtil.hasSequentialPattern("888881", 6, 6));
    }

    @Test
    public void amountParsingAndCardMasking() {
        // 万 multiplies by 10000 and 千万 by 10000000; empty or non-numeric text gives back the
        // second argument.
        assertEquals(30000d, WalletUtil.parseAmount("3万", 0), 0);
        assertEquals(20000000d, WalletUtil.parseAmount("2千万", 0), 0);
        assertEquals(1234.5d, WalletUtil.parseAmount("1234.5", 0), 0);
        assertEquals(-1d, WalletUtil.parseAmount("", -1), 0);
        assertEquals(-1d, WalletUtil.parseAmount("abc", -1), 0);
        // The prefix is followed by the last four digits; a number of only four digits gives an
        // empty string.
        assertEquals("**** 7890", WalletUtil.maskCardNumber("6222021234567890", "**** "));
        assertEquals("", WalletUtil.maskCardNumber("7890", "**** "));
        assertEquals("08月11日", DateFormatUtil.formatDate("2024-08-11"));
    }
}
