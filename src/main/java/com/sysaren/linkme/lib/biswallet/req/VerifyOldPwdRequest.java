package com.sysaren.linkme.lib.biswallet.req;

import com.sysaren.linkme.lib.biswallet.resp.VerifyOldPwdRespone;
import com.sysaren.linkme.lib.net.IRequestCallBack;

/** POSTs to base + "/wallet/VerifyOldPwdRequest"; answered by {@link VerifyOldPwdRespone}. */
public class VerifyOldPwdRequest extends WalletRequest<VerifyOldPwdRespone> {

    public String jsessionid;
    public String timestamp;
    public String nonce;
    public String encrpytData;
    public String signature;

    public VerifyOldPwdRequest(IRequestCallBack<VerifyOldPwdRespone> callBack) {
        super(callBack, VerifyOldPwdRespone.class);
    }

    /** Payload: its JSON, 3DES-encrypted, is sent as encrpytData. */
    public static class Data {
        public String password;
        public String source;
    }
}
