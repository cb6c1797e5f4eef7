/*
 * Gson fills data's three String fields and its nested yieldDate object, which maps onto the
 * separate YieldDate class; any absent object stays null.
 */
package com.sysaren.linkme.lib.biswallet.resp;

import com.sysaren.linkme.lib.bisnet.PAResponse;

public class TurnInResponse extends PAResponse {

    public DataBean data;

    public static class DataBean {
        public String money;
        public String deductionMoney;
        public String realityMoney;
        public YieldDate yieldDate;
    }

    public static class YieldDate {
        public String yieldValidDate;
        public String yieldToAccountDate;
        public String nowDate;
    }
}
