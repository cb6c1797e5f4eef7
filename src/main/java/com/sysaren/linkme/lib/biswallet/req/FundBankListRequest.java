/*
 * Wallet-server request for the bank list, whose only field is the session id.
 */
package com.sysaren.linkme.lib.biswallet.req;

import com.sysaren.linkme.lib.biswallet.resp.FundBankListResponse;
import com.sysaren.linkme.lib.net.IRequestCallBack;

/** POSTs to base + "/wallet/FundBankListRequest"; answered by {@link FundBankListResponse}. */
public class FundBankListRequest extends WalletRequest<FundBankListResponse> {

    /**
     * Nothing else is sent, so the request carries no card or amount.
     */
    public String jsessionid;

    public FundBankListRequest(IRequestCallBack<FundBankListResponse> callBack) {
        super(callBack, FundBankListResponse.class);
    }
}
