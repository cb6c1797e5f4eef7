/*
 * Five String form fields with no payload class of its own: encrpytData is posted as the caller
 * sets it, null fields are left out, and the answer becomes SmsVerificationResponse.
 */
package com.sysaren.linkme.lib.biswallet.req;

import com.sysaren.linkme.lib.biswallet.resp.SmsVerificationResponse;
import com.sysaren.linkme.lib.net.IRequestCallBack;

/** POSTs to base + "/wallet/SmsVerificationRequest"; answered by {@link SmsVerificationResponse}. */
public class SmsVerificationRequest extends WalletRequest<SmsVerificationResponse> {

    public String jsessionid;
    public String timestamp;
    public String nonce;
    public String encrpytData;
    public String signature;

    public SmsVerificationRequest(IRequestCallBack<SmsVerificationResponse> callBack) {
        super(callBack, SmsVerificationResponse.class);
    }
}
