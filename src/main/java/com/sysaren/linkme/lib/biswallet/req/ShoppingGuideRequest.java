/*
 * Posts only jsessionid through the inherited exec(), leaving it out of the form when null; the
 * answer is parsed into ShoppingGuideResponse for the callback.
 */
package com.sysaren.linkme.lib.biswallet.req;

import com.sysaren.linkme.lib.biswallet.resp.ShoppingGuideResponse;
import com.sysaren.linkme.lib.net.IRequestCallBack;

/** POSTs to base + "/wallet/ShoppingGuideRequest"; answered by {@link ShoppingGuideResponse}. */
public class ShoppingGuideRequest extends WalletRequest<ShoppingGuideResponse> {

    public String jsessionid;

    public ShoppingGuideRequest(IRequestCallBack<ShoppingGuideResponse> callBack) {
        super(callBack, ShoppingGuideResponse.class);
    }
}
