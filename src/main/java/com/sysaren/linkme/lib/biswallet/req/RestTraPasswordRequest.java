package com.sysaren.linkme.lib.biswallet.req;

import com.sysaren.linkme.lib.biswallet.resp.RestTraPasswordRespone;
import com.sysaren.linkme.lib.net.IRequestCallBack;

/** POSTs to base + "/wallet/RestTraPasswordRequest"; answered by {@link RestTraPasswordRespone}. */
public class RestTraPasswordRequest extends WalletRequest<RestTraPasswordRespone> {

    public String jsessionid;
    public String timestamp;
    public String nonce;
    public String encrpytData;
    public String signature;

    public RestTraPasswordRequest(IRequestCallBack<RestTraPasswordRespone> callBack) {
        super(callBack, RestTraPasswordRespone.class);
    }

    /** Payload: its JSON, 3DES-encrypted, is sent as encrpytData. */
    public static class Data {
        public String newPassword;
        public String source;
        public String smscode;
        public String token;
    }
}
