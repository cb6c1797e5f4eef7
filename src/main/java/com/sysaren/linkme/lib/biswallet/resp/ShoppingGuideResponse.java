/*
 * Gson fills data.adJumpUrl and data.adPicUrl by name; absent keys stay null.
 */
package com.sysaren.linkme.lib.biswallet.resp;

import com.sysaren.linkme.lib.bisnet.PAResponse;

public class ShoppingGuideResponse extends PAResponse {

    public DataBean data;

    public static class DataBean {
        public String adJumpUrl;
        public String adPicUrl;
    }
}
