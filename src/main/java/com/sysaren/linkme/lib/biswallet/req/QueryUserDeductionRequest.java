/*
 * A one-field wallet call: exec() posts jsessionid when it is set, or an empty form when it is
 * null, and parses the answer into QueryUserDeductionResponse.
 */
package com.sysaren.linkme.lib.biswallet.req;

import com.sysaren.linkme.lib.biswallet.resp.QueryUserDeductionResponse;
import com.sysaren.linkme.lib.net.IRequestCallBack;

/** POSTs to base + "/wallet/QueryUserDeductionRequest"; answered by {@link QueryUserDeductionResponse}. */
public class QueryUserDeductionRequest extends WalletRequest<QueryUserDeductionResponse> {

    public String jsessionid;

    public QueryUserDeductionRequest(IRequestCallBack<QueryUserDeductionResponse> callBack) {
        super(callBack, QueryUserDeductionResponse.class);
    }
}
