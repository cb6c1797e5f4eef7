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
         * @param success    是否成功
         */
        void showStatus(String message, boolean success);

        /**
         * 原密码验证成功
         *
         * @param oldPassword 原交易密码
         */
        void showSuccess(String oldPassword);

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
         * @param password 验证通过的交易密码
         */
        void showVerifiedPassword(String password);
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
         * @param password      交易密码
         * @param cashAccountId 银行卡ID
         * @return Observable
         */
        Observable<T> queryPayAccount(String password, String cashAccountId);

        /**
         * 提交提现账户设置
         *
         * @param password      交易密码
         * @param cashAccountId 银行卡ID
         * @return Observable
         */
        Observable<T> submitPayAccount(String password, String cashAccountId);
    }
}
