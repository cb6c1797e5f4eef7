/*
 * Handles the trade password, and each handler refuses until the wallet is opened. A forgotten
 * password is reset in three calls: verifyHolder matches the name and id number and issues a safe
 * code, forgetSms turns a known safe code into a "forget" SMS token, and reset checks that SMS and
 * code, sets the new six-digit password and clears the wrong-try count.
 */
package com.sysaren.linkme.stubs.walletserver;

import com.google.gson.JsonObject;
import com.sysaren.linkme.stubs.walletserver.WalletServer.Answer;
import com.sysaren.linkme.stubs.walletserver.WalletServer.Call;
import com.sysaren.linkme.stubs.walletserver.WalletServer.Sign;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.sysaren.linkme.stubs.walletserver.WalletServer.Answer.fail;
import static com.sysaren.linkme.stubs.walletserver.WalletServer.Answer.ok;

/** The trade password: verify, change, and reset a forgotten one (name + id number, safe code, SMS + token). */
final class PasswordHandlers {
    private PasswordHandlers() {
    }

    static void register(WalletServer w) {
        w.on("VerifyOldPwdRequest", Sign.ENC, PasswordHandlers::verifyOld);
        w.on("VerifyNewPwdRequest", Sign.ENC, PasswordHandlers::change);
        w.on("ModifyMoblieVerifyRequest", Sign.ENC, PasswordHandlers::verifyHolder);
        w.on("SendSMSForgetRequest", Sign.ENC, PasswordHandlers::forgetSms);
        w.on("RestTraPasswordRequest", Sign.ENC, PasswordHandlers::reset);
    }

    static Answer verifyOld(Call c) {
        if (!c.s.opened()) return Rules.notOpened();
        Answer refusal = Rules.password(c, c.p("password"), "677");
        return refusal != null ? refusal : ok(null);
    }

    /** oldPwd must be the current password; newPwd six digits. */
    static Answer change(Call c) {
        if (!c.s.opened()) return Rules.notOpened();
        String newPwd = c.p("newPwd");
        Answer refusal = Rules.password(c, c.p("oldPwd"), "677");
        if (refusal != null) return refusal;
        if (!Rules.sixDigits(newPwd)) return fail("1011", "交易密码须为6位数字");
        c.s.tradePassword = newPwd;
        return ok(null);
    }

    /** Name and id number must be the holder's: answers the masked mobile and a safe code. */
    static Answer verifyHolder(Call c) {
        if (!c.s.opened()) return Rules.notOpened();
        String id = c.p("identityno");
        if (!c.s.name.equals(c.p("custName")) || id == null || !c.s.idNo.equalsIgnoreCase(id))
            return fail("1011", "姓名或身份证号码与开户信息不一致");
        String safeCode = c.server.nextId("SC");
        c.s.safeCodes.add(safeCode);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("mobile", WalletServer.mask(c.s.mobile));
        m.put("safeCode", safeCode);
        return ok(m);
    }

    /** The SMS for a reset, for a safe code this server gave. */
    static Answer forgetSms(Call c) {
        if (!c.s.opened()) return Rules.notOpened();
        String safeCode = c.p("safeCode");
        if (!c.s.safeCodes.contains(safeCode))
            return fail("1011", "身份验证已失效，请重新验证");
        String token = c.server.nextId("FT");
        c.s.issueSms("forget", c.s.mobile, token, new JsonObject());
        Map<String, Object> data = new HashMap<>();
        data.put("token", token);
        return ok(data);
    }

    static Answer reset(Call c) {
        if (!c.s.opened()) return Rules.notOpened();
        SessionState.Sms sms = c.p("token") == null ? null : c.s.findSms("forget", c.p("token"));
        Answer refusal = Rules.smsCode(sms, c.p("smscode"));
        if (refusal != null) return refusal;
        if (!Rules.sixDigits(c.p("newPassword"))) return fail("1011", "交易密码须为6位数字");
        sms.used = true;
        c.s.tradePassword = c.p("newPassword");
        c.s.wrongPasswords = 0;
        return ok(null);
    }
}
