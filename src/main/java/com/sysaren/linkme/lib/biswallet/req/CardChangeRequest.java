/*
 * Wallet-server request that replaces one cash account's card with another. The old and new ids,
 * SMS code, token and password go inside an encrypted EncrpytData payload next to the session id,
 * timestamp, nonce and signature.
 */
package com.sysaren.linkme.lib.biswallet.req;

import com.sysaren.linkme.lib.biswallet.resp.CardChangeResponse;
import com.sysaren.linkme.lib.net.IRequestCallBack;

/** POSTs to base + "/wallet/CardChangeRequest"; answered by {@link CardChangeResponse}. */
public class CardChangeRequest extends WalletRequest<CardChangeResponse> {

    public String jsessionid;
    public String timestamp;
    public String nonce;
    public String encrpytData;
    public String signature;

    public CardChangeRequest(IRequestCallBack<CardChangeResponse> callBack) {
        super(callBack, CardChangeResponse.class);
    }

    /** Payload: its JSON, 3DES-encrypted, is sent as encrpytData. */
    public static class EncrpytData {
        public String source;
        /**
         * The new account; cashaccountidOld below names the one being replaced.
         */
        public String cashaccountidNew;
        public String smsCode;
        public String token;
        /**
         * Travels only inside the encrypted payload, never as a top-level field.
         */
        public String password;
        public String cashaccountidOld;
    }
}
