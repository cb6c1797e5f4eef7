package com.sysaren.linkme.app.wallet.mvp.contract;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BusView;
import com.sysaren.linkme.lib.biswallet.resp.CardUserNameResponse;
import com.sysaren.linkme.lib.biswallet.resp.ModifyMoblieVerifyResponse;
import com.sysaren.linkme.lib.biswallet.resp.SendSMSForgetResponse;

import rx.Observable;

/**
 * 更改手机号MVP Contract
 */
public class ModifyMobileContract {

    /**
     * View接口
     * 定义更改手机号界面的所有UI操作
     */
    public interface View extends BusView {

        /**
         * 显示修改结果
         *
         * @param method    方法名
         * @param mobile    手机号
         * @param iDcardno  身份证号
         * @param name      姓名
         * @param account  银行卡号
         */
        void showModifyResult(String method, String mobile, String iDcardno,
                              String name, String account);

        /**
         * 显示消息
         *
         * @param message 消息内容
         */
        void showMessage(String message);

        /**
         * 显示错误
         *
         * @param errorMsg 错误消息
         */
        void showError(String errorMsg);

        /**
         * 获取持卡人姓名失败
         */
        void onCardUserNameFailed();
    }

    /**
     * Model接口
     */
    public interface Model extends BaseModel {

        /**
         * 获取持卡人信息
         *
         * @return Observable
         */
        Observable<CardUserNameResponse> fetchCardUserName();

        /**
         * 获取忘记密码短信
         *
         * @param iDcardno 身份证号
         * @return Observable
         */
        Observable<SendSMSForgetResponse> fetchSmsForget(String iDcardno);

        /**
         * 验证修改后的手机号
         *
         * @param mobile      手机号
         * @param verifycode  验证码
         * @return Observable
         */
        Observable<ModifyMoblieVerifyResponse> verifyModifiedMobile(String mobile, String verifycode);
    }
}
