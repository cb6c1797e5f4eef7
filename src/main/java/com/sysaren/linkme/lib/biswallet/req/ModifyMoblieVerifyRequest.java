/*
 * A form for one wallet call: the inherited exec() posts each of the five String fields that is
 * non-null and gives the callback the parsed ModifyMoblieVerifyResponse.
 */
package com.sysaren.linkme.lib.biswallet.req;

import com.sysaren.linkme.lib.biswallet.resp.ModifyMoblieVerifyResponse;
import com.sysaren.linkme.lib.net.IRequestCallBack;

/** POSTs to base + "/wallet/ModifyMoblieVerifyRequest"; answered by {@link ModifyMoblieVerifyResponse}. */
public class ModifyMoblieVerifyRequest extends WalletRequest<ModifyMoblieVerifyResponse> {

    public String jsessionid;
    public String timestamp;
    public String nonce;
    /**
     * Data's own fields are never posted, since exec() reads only this class's public fields.
     */
    public String encrpytData;
    public String signature;

    public ModifyMoblieVerifyRequest(IRequestCallBack<ModifyMoblieVerifyResponse> callBack) {
        super(callBack, ModifyMoblieVerifyResponse.class);
    }

    /** Payload: its JSON, 3DES-encrypted, is sent as encrpytData. */
    public static class Data {
        public String custName;
        public String identityno;
        public String safeCode;
        public String source;
    }
}
