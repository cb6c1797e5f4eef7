package com.sysaren.linkme.lib.biswallet.req;

import com.sysaren.linkme.lib.biswallet.resp.VerifyNewPwdResponse;
import com.sysaren.linkme.lib.net.IRequestCallBack;

/** POSTs to base + "/wallet/VerifyNewPwdRequest"; answered by {@link VerifyNewPwdResponse}. */
public class VerifyNewPwdRequest extends WalletRequest<VerifyNewPwdResponse> {

    public String jsessionid;
    public String timestamp;
    public String nonce;
    public String encrpytData;
    public String signature;

    public VerifyNewPwdRequest(IRequestCallBack<VerifyNewPwdResponse> callBack) {
        super(callBack, VerifyNewPwdResponse.class);
    }

    /** Payload: its JSON, 3DES-encrypted, is sent as encrpytData. */
    public static class Data {
        public String oldPwd;
        public String source;
        public String newPwd;
    }
}
