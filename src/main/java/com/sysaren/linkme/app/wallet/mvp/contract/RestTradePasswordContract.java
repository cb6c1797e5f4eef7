package com.sysaren.linkme.app.wallet.mvp.contract;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BusView;
import com.sysaren.linkme.lib.biswallet.resp.RestTraPasswordRespone;

import rx.Observable;

/**
 * 重置交易密码MVP Contract
 */
public class RestTradePasswordContract {

    /**
     * View接口
     * 定义重置交易密码界面的所有UI操作
     */
    public interface View2 extends BusView {

        /**
         * 显示加载状态
         */
        void showLoading5();

        /**
         * 隐藏加载状态
         */
        void hideLoading8();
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
