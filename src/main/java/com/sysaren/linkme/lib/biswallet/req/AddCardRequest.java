/*
 * Wallet-server request that adds a bank card with the verification code from the SMS step. The
 * details sit in an encrypted EncrpytData payload next to the session id, timestamp, nonce and
 * signature.
 */
package com.sysaren.linkme.lib.biswallet.req;

import com.sysaren.linkme.lib.biswallet.resp.AddCardResponse;
import com.sysaren.linkme.lib.net.IRequestCallBack;

/** POSTs to base + "/wallet/AddCardRequest"; answered by {@link AddCardResponse}. */
public class AddCardRequest extends WalletRequest<AddCardResponse> {

    public String jsessionid;
    public String timestamp;
    public String nonce;
    public String encrpytData;
    public String signature;

    public AddCardRequest(IRequestCallBack<AddCardResponse> callBack) {
        super(callBack, AddCardResponse.class);
    }

    /** Payload: its JSON, 3DES-encrypted, is sent as encrpytData. */
    public static class EncrpytData {
        /**
         * Five of these fields share names with BankInfo's (bankAcco, bankSerial, mobile,
         * bankname, ticket), so a BankInfo can fill them one to one.
         */
        public String bankAcco;
        public String bankSerial;
        public String mobile;
        public String bankname;
        public String source;
        public String ticket;
        /**
         * Has no counterpart in BankInfo and is typed in by the user.
         */
        public String verifyCode;
    }
}
