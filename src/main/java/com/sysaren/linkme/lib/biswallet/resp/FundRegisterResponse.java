/*
 * Gson puts the answer's data.fundRedpack here; data is null when it is absent.
 */
package com.sysaren.linkme.lib.biswallet.resp;

import com.sysaren.linkme.lib.bisnet.PAResponse;

public class FundRegisterResponse extends PAResponse {

    public DataBean data;

    public static class DataBean {
        public String fundRedpack;
    }
}
