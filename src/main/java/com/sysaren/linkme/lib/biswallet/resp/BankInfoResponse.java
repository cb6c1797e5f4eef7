/*
 * Gson maps the data object onto DataBean by field name; missing keys leave fields null.
 */
package com.sysaren.linkme.lib.biswallet.resp;

import com.sysaren.linkme.lib.bisnet.PAResponse;

public class BankInfoResponse extends PAResponse {

    public DataBean data;

    public static class DataBean {
        public String bankSerial;
        public String bankName;
        public String agreement;
        public String url;
    }
}
