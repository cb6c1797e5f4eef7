/*
 * Gson reads data.bankList, a JSON array, into BankListBean objects and keeps the answer's order;
 * data or bankList is null when its key is missing, so check both before iterating.
 */
package com.sysaren.linkme.lib.biswallet.resp;

import com.sysaren.linkme.lib.bisnet.PAResponse;

import java.util.List;

public class FundBankListResponse extends PAResponse {

    public DataBean data;

    public static class DataBean {
        public List<BankListBean> bankList;

        /** A bank the wallet accepts, with its limits and its agreement page. */
        public static class BankListBean {
            public String icon;
            public String bankName;
            public String bankSerial;
            public String singleLimit;
            public String dayLimit;
            public String monthLimit;
            public String agreement;
            public String url;
        }
    }
}
