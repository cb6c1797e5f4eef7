package com.sysaren.linkme.app.wallet.mvp.contract;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BusView;

/**
 * 空MVP Contract
 */
public class CardDetailContract {

    /**
     * View接口
     */
    public interface View extends BusView {
    }

    /**
     * Model接口
     */
    public interface Model extends BaseModel {
    }
}
