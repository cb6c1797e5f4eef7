/*
 * A form for one wallet call: the caller fills the five String fields, then the inherited exec()
 * posts the non-null ones and parses the answer into OpenAccountResponse.
 */
package com.sysaren.linkme.lib.biswallet.req;

import com.sysaren.linkme.lib.biswallet.resp.OpenAccountResponse;
import com.sysaren.linkme.lib.net.IRequestCallBack;

/** POSTs to base + "/wallet/OpenAccountRequest"; answered by {@link OpenAccountResponse}. */
public class OpenAccountRequest extends WalletRequest<OpenAccountResponse> {

    public String jsessionid;
    public String timestamp;
    public String nonce;
    /**
     * EncrpytData is not itself a form field; its values reach the server only inside this
     * encrypted text.
     */
    public String encrpytData;
    public String signature;

    public OpenAccountRequest(IRequestCallBack<OpenAccountResponse> callBack) {
        super(callBack, OpenAccountResponse.class);
    }

    /** Payload: its JSON, 3DES-encrypted, is sent as encrpytData. */
    public static class EncrpytData {
        public String infoId;
        public String tradePassword;
        public String handset;
        public String verifyCode;
        public String orderNo;
        public String source;
    }
}
