package com.sysaren.linkme.app.wallet.mvp.contract;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BusView;

/**
 * 空MVP Contract
 */
public class ReservedContract {

    /**
     * View接口
     */
    public interface View2 extends BusView {
    }

    /**
     * Model接口
     */
    public interface Model extends BaseModel {
    }
}
