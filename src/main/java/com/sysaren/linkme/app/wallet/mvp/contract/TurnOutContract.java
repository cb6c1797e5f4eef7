package com.sysaren.linkme.app.wallet.mvp.contract;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BusView;
import com.sysaren.linkme.lib.biswallet.resp.BindBankResponse;
import com.sysaren.linkme.lib.biswallet.resp.TurnOutResponse;

import rx.Observable;

/**
 * 提现MVP Contract
 */
public class TurnOutContract {

    /**
     * View接口
     * 定义提现界面的所有UI操作
     */
    public interface View extends BusView {

        /**
         * 显示绑定银行卡列表
         *
         * @param response API响应
         */
        void showBindBank(BindBankResponse response);

        /**
         * 交易密码错误
         *
         * @param message 消息内容
         */
        void showPasswordError(String message);

        /**
         * 显示提现结果
         *
         * @param response API响应
         */
        void showTurnOutResult(TurnOutResponse response);

        /**
         * 显示网络错误
         */
        void showNetError();
    }

    /**
     * Model接口
     */
    public interface Model extends BaseModel {

        /**
         * 获取绑定银行卡列表
         *
         * @return Observable
         */
        Observable<BindBankResponse> fetchBindBank();

        /**
         * 提交提现请求
         *
         * @param tradePassword 交易密码
         * @param applySum      提现金额
         * @param cashAccountId 银行卡ID
         * @param realTimeFlag  到账方式
         * @return Observable
         */
        Observable<TurnOutResponse> submitTurnOut(String tradePassword, String applySum,
                                                   String cashAccountId, String realTimeFlag);
    }
}
