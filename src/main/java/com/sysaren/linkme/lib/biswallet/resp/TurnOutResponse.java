/*
 * Gson fills data.saleDate and data.dealTime as Strings; absent keys stay null.
 */
package com.sysaren.linkme.lib.biswallet.resp;

import com.sysaren.linkme.lib.bisnet.PAResponse;

public class TurnOutResponse extends PAResponse {

    public DataBean data;

    public static class DataBean {
        public String saleDate;
        public String dealTime;
    }
}
