package com.sysaren.linkme.lib.biswallet.req;

import com.sysaren.linkme.lib.biswallet.resp.TurnOutResponse;
import com.sysaren.linkme.lib.net.IRequestCallBack;

/** POSTs to base + "/wallet/TurnOutRequest"; answered by {@link TurnOutResponse}. */
public class TurnOutRequest extends WalletRequest<TurnOutResponse> {

    public String jsessionid;
    public String timestamp;
    public String nonce;
    public String encrpytData;
    public String signature;

    public TurnOutRequest(IRequestCallBack<TurnOutResponse> callBack) {
        super(callBack, TurnOutResponse.class);
    }

    /** Payload: its JSON, 3DES-encrypted, is sent as encrpytData. */
    public static class EncrpytData {
        public String tradePassword;
        public String applySum;
        public String cashaccountId;
        public String realTimeFlag;
        public String source;
    }
}
