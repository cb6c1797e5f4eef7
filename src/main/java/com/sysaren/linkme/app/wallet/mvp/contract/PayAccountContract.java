package com.sysaren.linkme.app.wallet.mvp.contract;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BusView;
import com.sysaren.linkme.lib.bisnet.PAResponse;

import rx.Observable;

/**
 * 提现账户设置MVP Contract
 */
public class PayAccountContract {

    /**
     * View接口
     * 定义提现账户设置界面的所有UI操作
     */
    public interface View extends BusView {

        /**
         * 显示查询结果
         *
         * @param message    消息内容
         * @param isAlipay   状态标志
         */
        void showStatus(String message, boolean isAlipay);

        /**
         * 显示成功消息
         *
         * @param message 消息内容
         */
        void showSuccess(String message);

        /**
         * 显示错误消息
         *
         * @param message 消息内容
         */
        void showError(String message);

        /**
         * 清空密码输入
         */
        void clearPasswordInput();

        /**
         * 跳转银行卡列表
         */
        void jumpToCardList();

        /**
         * 显示消息
         *
         * @param message 消息内容
         */
        void showVerifiedPassword(String message);
    }

    /**
     * Model接口
     *
     * @param <T> 响应类型 extends PAResponse
     */
    public interface Model<T extends PAResponse> extends BaseModel {

        /**
         * 查询提现账户状态
         *
         * @param paymentType 支付类型
         * @param payPwd      支付密码
         * @return Observable
         */
        Observable<T> queryPayAccount(String paymentType, String payPwd);

        /**
         * 提交提现账户设置
         *
         * @param account    账号
         * @param realName   真实姓名
         * @return Observable
         */
        Observable<T> submitPayAccount(String account, String realName);
    }
}
