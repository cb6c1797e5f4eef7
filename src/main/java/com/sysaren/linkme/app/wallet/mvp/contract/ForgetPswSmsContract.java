package com.sysaren.linkme.app.wallet.mvp.contract;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BusView;
import com.sysaren.linkme.lib.biswallet.resp.ModifyMoblieVerifyResponse;
import com.sysaren.linkme.lib.biswallet.resp.SendSMSForgetResponse;

import rx.Observable;

/**
 * 忘记密码MVP Contract
 */
public class ForgetPswSmsContract {

    /**
     * View接口
     * 定义忘记密码界面的所有UI操作
     */
    public interface ForgetPswSmsView extends BusView {

        /**
         * 显示短信发送结果
         *
         * @param response API响应
         */
        void onSmsSent(SendSMSForgetResponse response);

        /**
         * 开始倒计时
         *
         * @param seconds 倒计时长度
         */
        void saveSendTime(long seconds);

        /**
         * 显示验证结果
         *
         * @param isSuccess 是否成功
         * @param message   结果消息
         */
        void onResult(boolean isSuccess, String message);

        /**
         * 身份验证通过，用安全码发送短信
         *
         * @param safeCode 安全码
         */
        void onIdentityVerified(String safeCode);

        /**
         * 发送失败，可重新获取
         */
        void enableRecapture();
    }

    /**
     * Model接口
     */
    public interface Model extends BaseModel {

        /**
         * 获取忘记密码短信验证码
         *
         * @param safeCode 安全码
         * @return Observable
         */
        Observable<SendSMSForgetResponse> fetchSmsForget(String safeCode);

        /**
         * 验证姓名和身份证号
         *
         * @param custName 姓名
         * @param idCardNo 身份证号
         * @return Observable
         */
        Observable<ModifyMoblieVerifyResponse> verifyMobile(String custName, String idCardNo);
    }
}
