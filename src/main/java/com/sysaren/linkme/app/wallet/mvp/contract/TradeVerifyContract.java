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
         * @param sendTime 发送时间，0 表示停止倒计时
         */
        void saveSendTime(long sendTime);

        /**
         * 显示消息
         *
         * @param fundRedpack 充值金额
         */
        void goToResult(String fundRedpack);

        /**
         * 显示字段错误
         *
         * @param code    错误码
         * @param message 错误消息
         */
        void showErrorDialog(String code, String message);

        /**
         * 显示重试信息
         *
         * @param phone     格式化后的手机号
         * @param selection 光标位置
         */
        void fillPhone(String phone, int selection);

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
        void showSmsSendResult(boolean success, String message);

        /**
         * 显示加载状态
         *
         * @param enabled 是否启用
         */
        void setGetCodeEnabled(boolean enabled);

        /**
         * 隐藏加载状态
         */
        void clearFocus();

        /**
         * 显示短信结果
         *
         * @param code    错误码
         * @param message 消息内容
         */
        void showDialogWithCallback(String code, String message);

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
         * @param mobile              手机号
         * @param bankAcco            银行卡号
         * @param bankSerial          银行编号
         * @param customerAppellation 持卡人姓名
         * @param identityNo          身份证号
         * @return Observable
         */
        Observable<SmsVerificationResponse> fetchSmsVerification(String mobile, String bankAcco,
                                                                  String bankSerial, String customerAppellation,
                                                                  String identityNo);

        /**
         * 提交资金存管登记
         *
         * @param infoId        短信验证返回的信息ID
         * @param money         充值金额
         * @param tradePassword 交易密码
         * @param deducAmount   抵扣金额
         * @param verifyCode    验证码
         * @return Observable
         */
        Observable<FundRegisterResponse> fetchFundRegister(Long infoId, String money,
                                                            String tradePassword, String deducAmount, String verifyCode);
    }
}
