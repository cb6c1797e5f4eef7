/*
 * A form for one wallet call: the inherited exec() posts the non-null ones among the five String
 * fields and hands the parsed SmsAddCardResponse to the callback.
 */
package com.sysaren.linkme.lib.biswallet.req;

import com.sysaren.linkme.lib.biswallet.resp.SmsAddCardResponse;
import com.sysaren.linkme.lib.net.IRequestCallBack;

/** POSTs to base + "/wallet/SmsAddCardRequest"; answered by {@link SmsAddCardResponse}. */
public class SmsAddCardRequest extends WalletRequest<SmsAddCardResponse> {

    public String jsessionid;
    public String timestamp;
    public String nonce;
    /**
     * exec() reads only this class's fields, so EncrpytData's values are sent only within this
     * text.
     */
    public String encrpytData;
    public String signature;

    public SmsAddCardRequest(IRequestCallBack<SmsAddCardResponse> callBack) {
        super(callBack, SmsAddCardResponse.class);
    }

    /** Payload: its JSON, 3DES-encrypted, is sent as encrpytData. */
    public static class EncrpytData {
        public String bankAcco;
        public String bankSerial;
        public String mobile;
        public String customerAppellation;
        public String source;
    }
}
