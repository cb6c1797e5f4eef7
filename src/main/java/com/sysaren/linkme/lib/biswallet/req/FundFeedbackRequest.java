/*
 * Wallet-server feedback request with plain top-level fields: session id, message, star and
 * actiCode.
 */
package com.sysaren.linkme.lib.biswallet.req;

import com.sysaren.linkme.lib.biswallet.resp.FundFeedbackResponse;
import com.sysaren.linkme.lib.net.IRequestCallBack;

/** POSTs to base + "/wallet/FundFeedbackRequest"; answered by {@link FundFeedbackResponse}. */
public class FundFeedbackRequest extends WalletRequest<FundFeedbackResponse> {

    public String jsessionid;
    public String msg;
    /**
     * Kept as a String like every other field here, so the caller formats any number itself.
     */
    public String star;
    public String actiCode;

    public FundFeedbackRequest(IRequestCallBack<FundFeedbackResponse> callBack) {
        super(callBack, FundFeedbackResponse.class);
    }
}
