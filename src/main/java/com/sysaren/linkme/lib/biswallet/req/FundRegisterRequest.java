/*
 * Wallet-server request that places a fund purchase. The amount, password, code and infoId go
 * inside an encrypted Param payload next to the session id, timestamp, nonce and signature.
 */
package com.sysaren.linkme.lib.biswallet.req;

import com.sysaren.linkme.lib.biswallet.resp.FundRegisterResponse;
import com.sysaren.linkme.lib.net.IRequestCallBack;

/** POSTs to base + "/wallet/FundRegisterRequest"; answered by {@link FundRegisterResponse}. */
public class FundRegisterRequest extends WalletRequest<FundRegisterResponse> {

    public String jsessionid;
    public String timestamp;
    public String nonce;
    public String encrpytData;
    public String signature;

    public FundRegisterRequest(IRequestCallBack<FundRegisterResponse> callBack) {
        super(callBack, FundRegisterResponse.class);
    }

    /** Payload: its JSON, 3DES-encrypted, is sent as encrpytData. */
    public static class Param {
        /**
         * A Long here, while AccountAndPayInfo.infoId is a String, so a caller copying from there
         * must parse it.
         */
        public Long infoId;
        /**
         * The amount is text, not a number, so the caller controls its decimal form.
         */
        public String money;
        public String source;
        public String tradePassword;
        public String verifyCode;
        public String deducAmount;
    }
}
