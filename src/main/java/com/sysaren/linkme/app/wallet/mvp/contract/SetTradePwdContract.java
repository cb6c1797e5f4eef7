package com.sysaren.linkme.app.wallet.mvp.contract;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BusView;

/**
 * 空MVP Contract
 */
public class SetTradePwdContract {

    /**
     * View接口
     */
    public interface SetTradePwdView extends BusView {
    }

    /**
     * Model接口
     */
    public interface Model extends BaseModel {
    }
}
