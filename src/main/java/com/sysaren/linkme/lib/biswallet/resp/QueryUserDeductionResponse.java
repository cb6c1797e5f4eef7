/*
 * Gson maps data's seven keys onto DataBean as Strings, so any arithmetic on them needs parsing
 * first; absent keys stay null.
 */
package com.sysaren.linkme.lib.biswallet.resp;

import com.sysaren.linkme.lib.bisnet.PAResponse;

public class QueryUserDeductionResponse extends PAResponse {

    public DataBean data;

    public static class DataBean {
        public String totalDeduction;
        public String state;
        public String deduction;
        public String minAmount;
        public String percent;
        public String surplusDay;
        public String nextUseDate;
    }
}
