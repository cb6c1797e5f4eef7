package com.sysaren.linkme.lib.biswallet.req;

import com.sysaren.linkme.lib.biswallet.resp.CardChangeSmsResponse;
import com.sysaren.linkme.lib.net.IRequestCallBack;

/** POSTs to base + "/wallet/CardChangeSmsRequest"; answered by {@link CardChangeSmsResponse}. */
public class CardChangeSmsRequest extends WalletRequest<CardChangeSmsResponse> {

    public String jsessionid;
    public String timestamp;
    public String nonce;
    public String encrpytData;
    public String signature;

    public CardChangeSmsRequest(IRequestCallBack<CardChangeSmsResponse> callBack) {
        super(callBack, CardChangeSmsResponse.class);
    }

    /** Payload: its JSON, 3DES-encrypted, is sent as encrpytData. */
    public static class EncrpytData {
        public String source;
        public String cashaccountId;
    }
}
