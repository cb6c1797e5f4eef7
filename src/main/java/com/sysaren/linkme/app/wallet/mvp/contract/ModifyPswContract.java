package com.sysaren.linkme.app.wallet.mvp.contract;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BusView;
import com.sysaren.linkme.lib.biswallet.resp.VerifyNewPwdResponse;

import rx.Observable;

/**
 * 验证新交易密码MVP Contract
 */
public class ModifyPswContract {

    /**
     * View接口
     * 定义验证新交易密码界面的所有UI操作
     */
    public interface ModifyPswView extends BusView {

        /**
         * 修改成功
         */
        void onModifySuccess();

        /**
         * 修改失败，清空输入
         */
        void onInputCleared();
    }

    /**
     * Model接口
     */
    public interface Model extends BaseModel {

        /**
         * 验证新交易密码
         *
         * @param oldTradePassword 原交易密码
         * @param newTradePassword 新交易密码
         * @return Observable
         */
        Observable<VerifyNewPwdResponse> verifyNewPassword(String oldTradePassword, String newTradePassword);
    }
}
