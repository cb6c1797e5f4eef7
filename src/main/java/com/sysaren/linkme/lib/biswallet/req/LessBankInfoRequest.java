/*
 * Wallet-server card lookup with the same plain fields as BankInfoRequest plus money. It is
 * answered by the same BankInfoResponse type.
 */
package com.sysaren.linkme.lib.biswallet.req;

import com.sysaren.linkme.lib.biswallet.resp.BankInfoResponse;
import com.sysaren.linkme.lib.net.IRequestCallBack;

/** POSTs to base + "/wallet/LessBankInfoRequest"; answered by {@link BankInfoResponse}. */
public class LessBankInfoRequest extends WalletRequest<BankInfoResponse> {

    public String jsessionid;
    public String bankAcco;
    public String nonce;
    public String timestamp;
    /**
     * The one field BankInfoRequest lacks; it is sent as plain top-level text.
     */
    public String money;
    public String signature;

    public LessBankInfoRequest(IRequestCallBack<BankInfoResponse> callBack) {
        super(callBack, BankInfoResponse.class);
    }
}
