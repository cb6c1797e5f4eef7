package com.sysaren.linkme.lib.biswallet.req;

import com.sysaren.linkme.lib.biswallet.resp.TurnInResponse;
import com.sysaren.linkme.lib.net.IRequestCallBack;

/** POSTs to base + "/wallet/TurnInRequest"; answered by {@link TurnInResponse}. */
public class TurnInRequest extends WalletRequest<TurnInResponse> {

    public String jsessionid;
    public String timestamp;
    public String nonce;
    public String encrpytData;
    public String signature;

    public TurnInRequest(IRequestCallBack<TurnInResponse> callBack) {
        super(callBack, TurnInResponse.class);
    }

    /** Payload: its JSON, 3DES-encrypted, is sent as encrpytData. */
    public static class Data {
        public String cashaccountId;
        public String money;
        public String source;
        public String tradePassword;
        public String deducAmount;
    }
}
