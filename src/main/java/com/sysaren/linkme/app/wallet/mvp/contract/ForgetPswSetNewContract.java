package com.sysaren.linkme.app.wallet.mvp.contract;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BusView;
import com.sysaren.linkme.lib.biswallet.resp.RestTraPasswordRespone;

import rx.Observable;

/**
 * 重置交易密码MVP Contract
 */
public class ForgetPswSetNewContract {

    /**
     * View接口
     * 定义重置交易密码界面的所有UI操作
     */
    public interface ForgetPswSetNewView extends BusView {

        /**
         * 重置成功
         */
        void onResetSuccess();

        /**
         * 重置失败，清空输入
         */
        void onInputCleared();
    }

    /**
     * Model接口
     */
    public interface Model extends BaseModel {

        /**
         * 重置交易密码
         *
         * @param newPassword 新密码
         * @param smsCode     验证码
         * @param token       短信验证令牌
         * @return Observable
         */
        Observable<RestTraPasswordRespone> resetTradePassword(String newPassword, String smsCode, String token);
    }
}
