package com.sysaren.linkme.app.wallet.mvp.contract;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BusView;
import com.sysaren.linkme.lib.biswallet.resp.FundRegisterResponse;
import com.sysaren.linkme.lib.biswallet.resp.SmsVerificationResponse;

import rx.Observable;

/**
 * 资金存管登记MVP Contract
 */
public class TradeVerifyContract {

    /**
     * View接口
     * 定义资金存管登记界面的所有UI操作
     */
    public interface TradeVerifyView extends BusView {

        /**
         * 开始倒计时
         *
         * @param millisInFuture 倒计时总长度
         */
        void saveSendTime(long millisInFuture);

        /**
         * 显示消息
         *
         * @param message 消息内容
         */
        void goToResult(String message);

        /**
         * 显示字段错误
         *
         * @param field   字段名
         * @param message 错误消息
         */
        void showErrorDialog(String field, String message);

        /**
         * 显示重试信息
         *
         * @param errorCode 错误码
         * @param count     重试次数
         */
        void fillPhone(String errorCode, int count);

        /**
         * 设置按钮状态
         *
         * @param enabled 是否启用
         */
        void setPhoneEnabled(boolean enabled);

        /**
         * 显示注册状态
         *
         * @param success 是否成功
         * @param message 消息内容
         */
        void showGetCodeError(boolean success, String message);

        /**
         * 显示加载状态
         *
         * @param loading 是否显示
         */
        void setGetCodeEnabled(boolean loading);

        /**
         * 隐藏加载状态
         */
        void clearFocus();

        /**
         * 显示短信结果
         *
         * @param token 令牌
         * @param code  验证码
         */
        void showDialogWithCallback(String token, String code);

        /**
         * 显示加载状态（通用）
         */
        void disableGetCode();

        /**
         * 发送失败，可重新获取
         */
        void enableRecapture();

        /**
         * 显示失败
         */
        void focusCodeInput();

        /**
         * 清空输入
         */
        void showGetCode();

        /**
         * 跳转到下一步
         */
        void startCountdown();
    }

    /**
     * Model接口
     */
    public interface Model extends BaseModel {

        /**
         * 获取资金存管短信验证码
         *
         * @param phone           手机号
         * @param cer             身份证
         * @param account         存管账号
         * @param type            验证码类型
         * @param freshVerifyCode 是否刷新验证码
         * @return Observable
         */
        Observable<SmsVerificationResponse> fetchSmsVerification(String phone, String cer,
                                                                  String account, String type,
                                                                  String freshVerifyCode);

        /**
         * 提交资金存管登记
         *
         * @param timestamp       时间戳
         * @param verificationcode 验证码
         * @param password        密码
         * @param bankcardId      银行卡ID
         * @param bizId           业务ID
         * @return Observable
         */
        Observable<FundRegisterResponse> fetchFundRegister(Long timestamp, String verificationcode,
                                                            String password, String bankcardId, String bizId);
    }
}
