package com.sysaren.linkme.lib.biswallet.req;

import com.sysaren.linkme.lib.biswallet.resp.DefaultCardResponse;
import com.sysaren.linkme.lib.net.IRequestCallBack;

/** POSTs to base + "/wallet/DefaultCardRequest"; answered by {@link DefaultCardResponse}. */
public class DefaultCardRequest extends WalletRequest<DefaultCardResponse> {

    public String jsessionid;
    public String timestamp;
    public String nonce;
    public String encrpytData;
    public String signature;

    public DefaultCardRequest(IRequestCallBack<DefaultCardResponse> callBack) {
        super(callBack, DefaultCardResponse.class);
    }

    /** Payload: its JSON, 3DES-encrypted, is sent as encrpytData. */
    public static class EncrpyData {
        public String source;
        public String cashaccountId;
        public String tradePassword;
    }
}
