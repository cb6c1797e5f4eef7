/*
 * Names the user actions the wallet hands to the tracking contract's recordAction and
 * recordActionKeyValue. The logger concatenates the constant into its line, so the name as written
 * here is what appears after "track" in the log. Renaming a constant changes the logged text.
 */
package com.sysaren.linkme.lib.tracking.entity;

/**
 * Stand-in for the maker's tracking catalogue (replaces the event types of the analytics service
 * of the larger app): the user actions the wallet records.
 */
public final class DataRecordType {

    /**
     * Private and empty so the class is never instantiated; it only hosts the nested enum.
     */
    private DataRecordType() {
    }

    /**
     * Has no fields or methods, so each constant carries only its name, which enum toString
     * returns for the log line.
     */
    public enum Actions {
        WALLET_ADD_BACK_INFO_NEXT,
        WALLET_ADD_BACK_NEXT,
        WALLET_ADD_BACK_NEXT2,
        WALLET_ADD_BACK_SMS_REGET,
        WALLET_ADD_BACK_SMS_SUBMIT,
        WALLET_BANK_LIST,
        WALLET_BANK_LIST_ADD_BANK,
        WALLET_CHANGE_BACK_ADD_BANK,
        WALLET_CHANGE_PWD_NEXT,
        WALLET_CHANGE_PWD_NEXT2,
        WALLET_CHANGE_PWD_SUBMIT,
        WALLET_CHECK_BANK_SUBMIT,
        WALLET_CLICK_BIND_BANK,
        WALLET_DETAIL_CHANGE_BANK,
        WALLET_DETAIL_CHANGE_RESULT,
        WALLET_DETAIL_DEL_RESULT,
        WALLET_DETAIL_SET_DEFULT,
        WALLET_DETAIL_UNBIND_BANK,
        WALLET_FIRST_TURN_IN,
        WALLET_FIRST_TURN_IN_FINISH,
        WALLET_FIRST_TURN_IN_NEXT,
        WALLET_FORGET_PWD_NEXT,
        WALLET_PWD_MAN_CHANGE,
        WALLET_PWD_MAN_FORGET,
        WALLET_SET_TRADE_PWD_NEXT,
        WALLET_SHOPPING_GUIDE_CLK,
        WALLET_SHOPPING_GUIDE_SHOW,
        WALLET_TUEN_IN_ADD_BANK,
        WALLET_TURN_IN,
        WALLET_TURN_IN_FINISH,
        WALLET_TURN_IN_FORGET_PWD,
        WALLET_TURN_IN_PWD_ERR,
        WALLET_TURN_IN_SUBMIT,
        WALLET_TURN_OUT,
        WALLET_TURN_OUT_FINISH,
        WALLET_TURN_OUT_FORGET_PWD,
        WALLET_TURN_OUT_PWD_ERR,
        WALLET_TURN_OUT_SUMIT,
        WALLET_VERIFY_GET_SMS,
        WALLET_VERIFY_NO_SMS,
        WALLET_VERIFY_REGET_SMS,
        WALLET_VERIFY_SUBMIT
    }
}
