/*
 * Exercises the wallet's shared widgets under Robolectric at xxhdpi, each test building its own
 * activity to host them. It covers the bus event that closes a BaseMvpActivity, the number
 * keyboard typing into the pay-password box of PayPasswordDialog, the digit grouping and decimal
 * trimming of ClearEditText, and PullSpinner's popup list. Callbacks are collected into local
 * lists, so the test can check both their order and their values afterwards.
 */
package com.sysaren.linkme.app.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sysaren.linkme.app.wallet.mvp.BaseMvpActivity;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.widget.ClearEditText;
import com.sysaren.linkme.app.wallet.widget.NumberKeyboardView;
import com.sysaren.linkme.app.wallet.widget.PasswordInputView;
import com.sysaren.linkme.app.wallet.widget.PullSpinner;
import com.sysaren.linkme.app.wallet.widget.dialog.PayPasswordDialog;
import com.sysaren.linkme.lib.bisbus.ILibBisBusContract;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class BaseWidgetsTest {

    /**
     * Smallest concrete BaseMvpActivity: it has no presenter, so the test sees only what the base
     * class does with bus events.
     */
    public static class PlainScreen extends BaseMvpActivity<BasePresenter> {
        @Override
        public BasePresenter createPresenter() {
            return null;
        }
    }

    @Test
    public void busEvent37ClosesAnOpenScreen() {
        PlainScreen screen = Robolectric.buildActivity(PlainScreen.class).setup().get();
        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(12, null));
        // The main looper is idled so any delivery posted there runs before the check; event 12 is
        // a control that must leave the screen open.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(37, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void keyboardTypesIntoPasswordBoxWhichReportsLengthAndCompletePassword() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayPasswordDialog dialog = new PayPasswordDialog(activity);
        dialog.show();
        final List<Integer> lengths = new ArrayList<>();
        final List<String> complete = new ArrayList<>();
        dialog.setPasswordListener(new PasswordInputView.PasswordInputListener() {
            @Override
            public void onLengthChanged(int length) {
                lengths.add(length);
            }

            @Override
            public void onPasswordComplete(String input) {
                complete.add(input);
            }
        });
        NumberKeyboardView keyboard = (NumberKeyboardView) dialog.findViewById(R.id.view_keyboard);
        EditText box = (EditText) dialog.findViewById(R.id.edt_pwd_input);
        // Key codes are character values, 49 to 53 being '1' to '5'. Lengths go 1 to 5, then -5
        // deletes one back to 4 and -4 changes nothing, hence 1, 2, 3, 4, 5, 4 before the last two
        // keys add 5 and 6.
        for (int code : new int[]{49, 50, 51, 52, 53}) {
            keyboard.onKey(code, new int[]{code});
        }
        keyboard.onKey(-5, new int[]{-5});
        keyboard.onKey(-4, new int[]{-4});
        assertEquals("1234", box.getText().toString());
        // Four digits are not a complete password, so the completion listener has not fired yet.
        assertTrue(complete.isEmpty());
        keyboard.onKey(57, new int[]{57});
        keyboard.onKey(48, new int[]{48});
        assertEquals("123490", box.getText().toString());
        assertEquals(List.of(1, 2, 3, 4, 5, 4, 5, 6), lengths);
        // Completion fires once, with all six digits, when the sixth key lands.
        assertEquals(List.of("123490"), complete);
        dialog.clearPassword();
        assertEquals("", box.getText().toString());
    }

    @Test
    public void clearEditTextGroupsDigitsAndTrimsDecimals() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built with cetGroup set, the box regroups digits in fours whenever text is set: 19
        // digits become four groups of four plus 123, and text that is already grouped comes back
        // unchanged.
        ClearEditText card = new ClearEditText(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cetGroup, "true").build());
        card.setText("6222021234567890123");
        assertEquals("6222 0212 3456 7890 123", card.getText().toString());
        card.setText("6222 0212 3");
        assertEquals("6222 0212 3", card.getText().toString());

        ClearEditText amount = new ClearEditText(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cetNumberDecimal, "true").build());
        // cetNumberDecimal keeps at most two decimals (3.14159 to 3.14), drops a leading zero
        // before other digits (0123 to 123) and puts 0 before a leading point (.5 to 0.5).
        amount.setText("3.14159");
        assertEquals("3.14", amount.getText().toString());
        amount.setText("0123");
        assertEquals("123", amount.getText().toString());
        amount.setText(".5");
        assertEquals("0.5", amount.getText().toString());

        ClearEditText plain = new ClearEditText(activity); // made in code, with no attributes
        // Without either attribute no rule applies, so the leading zero stays.
        plain.setText("0123");
        assertEquals("0123", plain.getText().toString());
    }

    @Test
    public void pullSpinnerOffersAndPicksItsLatestChoices() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullSpinner spinner = new PullSpinner(activity);
        activity.setContentView(spinner);
        List<Integer> picked = new ArrayList<>();
        spinner.setSelectedListener(picked::add);
        spinner.setChoices(List.of(new PullSpinner.SpinnerItem("一年", android.R.color.black, true)));
        // These clicks happen while only the first single choice is set, so the final popup must
        // offer the latest list: 2 rows, not 1 or 3.
        spinner.performClick();
        spinner.performClick();
        spinner.setChoices(List.of(new PullSpinner.SpinnerItem("一月", android.R.color.black, true),
                new PullSpinner.SpinnerItem("三月", android.R.color.black, true)));
        spinner.performClick();
        // The popup is not in the activity's view tree, so its list is reached through the latest
        // PopupWindow that Robolectric recorded.
        ListView list = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pull_list);
        assertEquals(2, list.getAdapter().getCount());
        // Tapping row 1 must put its label on the spinner and report index 1 to the listener
        // exactly once.
        list.performItemClick(null, 1, 1);
        assertEquals("三月", ((TextView) spinner.findViewById(R.id.tv_spinner_sel)).getText().toString());
        assertEquals(List.of(1), picked);
    }
}
