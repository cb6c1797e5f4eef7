package com.sysaren.linkme.lib.biswallet.req;

import com.sysaren.linkme.lib.biswallet.resp.CardDelResponse;
import com.sysaren.linkme.lib.net.IRequestCallBack;

/** POSTs to base + "/wallet/CardDelRequest"; answered by {@link CardDelResponse}. */
public class CardDelRequest extends WalletRequest<CardDelResponse> {

    public String jsessionid;
    public String timestamp;
    public String nonce;
    public String encrpytData;
    public String signature;

    public CardDelRequest(IRequestCallBack<CardDelResponse> callBack) {
        super(callBack, CardDelResponse.class);
    }

    /** Payload: its JSON, 3DES-encrypted, is sent as encrpytData. */
    public static class CardDelData {
        public String cashaccountId;
        public String source;
        public String tradePassword;
    }
}
