package com.sysaren.linkme.lib.biswallet.req;

import com.sysaren.linkme.lib.biswallet.resp.BindBankResponse;
import com.sysaren.linkme.lib.net.IRequestCallBack;

/** POSTs to base + "/wallet/BindBankRequest"; answered by {@link BindBankResponse}. */
public class BindBankRequest extends WalletRequest<BindBankResponse> {

    public String jsessionid;
    public String timestamp;
    public String nonce;
    public String encrpytData;
    public String signature;

    public BindBankRequest(IRequestCallBack<BindBankResponse> callBack) {
        super(callBack, BindBankResponse.class);
    }

    /** Payload: its JSON, 3DES-encrypted, is sent as encrpytData. */
    public static class EncrpytData {
        public String source;
    }
}
