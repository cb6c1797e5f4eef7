package com.sysaren.linkme.lib.biswallet.req;

import com.sysaren.linkme.lib.biswallet.resp.SendSMSForgetResponse;
import com.sysaren.linkme.lib.net.IRequestCallBack;

/** POSTs to base + "/wallet/SendSMSForgetRequest"; answered by {@link SendSMSForgetResponse}. */
public class SendSMSForgetRequest extends WalletRequest<SendSMSForgetResponse> {

    public String jsessionid;
    public String timestamp;
    public String nonce;
    public String encrpytData;
    public String signature;

    public SendSMSForgetRequest(IRequestCallBack<SendSMSForgetResponse> callBack) {
        super(callBack, SendSMSForgetResponse.class);
    }

    /** Payload: its JSON, 3DES-encrypted, is sent as encrpytData. */
    public static class Data {
        public String source;
        public String safeCode;
    }
}
