/*
 * Wallet-server request whose only field is the session id.
 */
package com.sysaren.linkme.lib.biswallet.req;

import com.sysaren.linkme.lib.biswallet.resp.CardUserNameResponse;
import com.sysaren.linkme.lib.net.IRequestCallBack;

/** POSTs to base + "/wallet/CardUserNameResquest"; answered by {@link CardUserNameResponse}. */
public class CardUserNameResquest extends WalletRequest<CardUserNameResponse> {

    /**
     * The only field this request carries.
     */
    public String jsessionid;

    public CardUserNameResquest(IRequestCallBack<CardUserNameResponse> callBack) {
        super(callBack, CardUserNameResponse.class);
    }
}
