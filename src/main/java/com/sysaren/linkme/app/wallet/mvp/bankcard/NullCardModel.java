/*
 * Implements CardDetailContract.Model while declaring no members beyond a constructor.
 */
package com.sysaren.linkme.app.wallet.mvp.bankcard;

import com.sysaren.linkme.app.wallet.mvp.contract.CardDetailContract;

public class NullCardModel implements CardDetailContract.Model {

    public NullCardModel() {
    }

}
