package com.sysaren.linkme.app.wallet.mvp.bankcard;

import com.sysaren.linkme.app.wallet.mvp.contract.ReservedContract;

public class PlaceholderModel implements ReservedContract.Model {
}
