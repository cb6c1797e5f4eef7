package com.sysaren.linkme.app.wallet.mvp.contract;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BusView;
import com.sysaren.linkme.lib.biswallet.resp.BindBankResponse;
import com.sysaren.linkme.lib.biswallet.resp.QueryUserDeductionResponse;
import com.sysaren.linkme.lib.biswallet.resp.TurnInResponse;

import rx.Observable;

/**
 * 充值MVP Contract
 */
public class TurnInContract {

    /**
     * View接口
     * 定义充值界面的所有UI操作
     */
    public interface View extends BusView {

        /**
         * 显示绑定银行卡列表
         *
         * @param response  API响应
         * @param isClear   是否清空旧数据
         */
        void showBankList(BindBankResponse response, boolean isClear);

        /**
         * 显示手续费信息
         *
         * @param response API响应
         */
        void showDeduction(QueryUserDeductionResponse response);

        /**
         * 显示抵扣金错误
         *
         * @param message 消息内容
         */
        void showDeductionError(String message);

        /**
         * 显示充值结果
         *
         * @param response   API响应
         * @param isLinkPay  是否快捷支付
         */
        void showTurnInResult(TurnInResponse response, boolean isLinkPay);

        /**
         * 显示密码错误
         *
         * @param errorMsg 错误消息
         */
        void showPasswordError(String errorMsg);

        /**
         * 隐藏抵扣金
         */
        void hideDeduction();

        /**
         * 显示网络错误
         */
        void showNetError();

        /**
         * 清空密码输入
         */
        void resetPasswordInput();

        /**
         * 隐藏网络错误
         */
        void hideNetError();

        /**
         * 关闭密码弹框
         */
        void dismissPasswordDialog();
    }

    /**
     * Model接口
     */
    public interface Model extends BaseModel {

        /**
         * 获取手续费信息
         *
         * @return Observable
         */
        Observable<QueryUserDeductionResponse> fetchDeduction();

        /**
         * 提交充值请求
         *
         * @param cashAccountId 银行卡ID
         * @param money         充值金额
         * @param tradePassword 交易密码
         * @param deducAmount   抵扣金额
         * @return Observable
         */
        Observable<TurnInResponse> submitTurnIn(String cashAccountId, String money,
                                                String tradePassword, String deducAmount);

        /**
         * 获取绑定银行卡列表
         *
         * @return Observable
         */
        Observable<BindBankResponse> fetchBindBank();
    }
}
