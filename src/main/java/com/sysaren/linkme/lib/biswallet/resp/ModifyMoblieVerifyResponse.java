/*
 * Gson fills data.mobile and data.safeCode by field name; absent keys stay null.
 */
package com.sysaren.linkme.lib.biswallet.resp;

import com.sysaren.linkme.lib.bisnet.PAResponse;

public class ModifyMoblieVerifyResponse extends PAResponse {

    public DataBean data;

    public static class DataBean {
        public String mobile;
        public String safeCode;
    }
}
