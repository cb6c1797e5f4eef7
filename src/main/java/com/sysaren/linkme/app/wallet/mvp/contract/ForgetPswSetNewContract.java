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
         * @param CerNo              身份证号
         * @param SMSVerificationCode 验证码
         * @param Password           新密码
         * @return Observable
         */
        Observable<RestTraPasswordRespone> resetTradePassword(String CerNo, String SMSVerificationCode, String Password);
    }
}
