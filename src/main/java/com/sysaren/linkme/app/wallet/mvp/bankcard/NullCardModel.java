package com.sysaren.linkme.app.wallet.mvp.bankcard;

import com.sysaren.linkme.app.wallet.mvp.contract.PlaceholderContract;

public class NullCardModel implements PlaceholderContract.Model {

    public NullCardModel() {
    }

}
