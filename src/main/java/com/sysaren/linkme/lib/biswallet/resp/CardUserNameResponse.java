/*
 * Gson fills data.customerAppellation and data.mobile by name; absent keys stay null.
 */
package com.sysaren.linkme.lib.biswallet.resp;

import com.sysaren.linkme.lib.bisnet.PAResponse;

public class CardUserNameResponse extends PAResponse {

    public DataBean data;

    public static class DataBean {
        public String customerAppellation;
        public String mobile;
    }
}
