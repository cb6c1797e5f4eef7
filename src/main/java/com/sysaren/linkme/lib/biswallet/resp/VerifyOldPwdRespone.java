package com.sysaren.linkme.lib.biswallet.resp;

import com.sysaren.linkme.lib.bisnet.PAResponse;

/** No member of data is read: it is kept as Gson gives it. */
public class VerifyOldPwdRespone extends PAResponse {

    public Object data;
}
