package com.sysaren.linkme.lib.biswallet.req;

import com.sysaren.linkme.lib.biswallet.resp.AddBankCardSmsResponse;
import com.sysaren.linkme.lib.net.IRequestCallBack;

/** POSTs to base + "/wallet/AddBankCardSmsRequest"; answered by {@link AddBankCardSmsResponse}. */
public class AddBankCardSmsRequest extends WalletRequest<AddBankCardSmsResponse> {

    /**
     * These five fields are the top-level body, and the card data is only in encrpytData.
     */
    public String jsessionid;
    public String timestamp;
    public String nonce;
    public String encrpytData;
    public String signature;

    /**
     * The response class given here must match the type argument so the callback gets an
     * AddBankCardSmsResponse.
     */
    public AddBankCardSmsRequest(IRequestCallBack<AddBankCardSmsResponse> callBack) {
        super(callBack, AddBankCardSmsResponse.class);
    }

    /** Payload: its JSON, 3DES-encrypted, is sent as encrpytData. */
    public static class EncrpytData {
        public String bankAcco;
        public String bankSerial;
        public String mobile;
        public String customerAppellation;
        public String source;
    }
}
