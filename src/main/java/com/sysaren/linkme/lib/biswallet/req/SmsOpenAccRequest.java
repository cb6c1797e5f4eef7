/*
 * A form for one wallet call: the caller fills the five String fields and calls the inherited
 * exec(), which posts the non-null ones and parses SmsOPenAccResponse.
 */
package com.sysaren.linkme.lib.biswallet.req;

import com.sysaren.linkme.lib.biswallet.resp.SmsOPenAccResponse;
import com.sysaren.linkme.lib.net.IRequestCallBack;

/** POSTs to base + "/wallet/SmsOpenAccRequest"; answered by {@link SmsOPenAccResponse}. */
public class SmsOpenAccRequest extends WalletRequest<SmsOPenAccResponse> {

    public String jsessionid;
    public String timestamp;
    public String nonce;
    /**
     * AccountInfo's seven values reach the server only inside this text; exec() never reads the
     * nested class's fields.
     */
    public String encrpytData;
    public String signature;

    public SmsOpenAccRequest(IRequestCallBack<SmsOPenAccResponse> callBack) {
        super(callBack, SmsOPenAccResponse.class);
    }

    /** Payload: its JSON, 3DES-encrypted, is sent as encrpytData. */
    public static class AccountInfo {
        public String bankAcco;
        public String bankSerial;
        public String customerAppellation;
        public String identityNo;
        public String identityType;
        public String mobile;
        public String source;
    }
}
