/*
 * Maps each trade-password check purpose to the string stored in CardInfo.use.
 */
package com.sysaren.linkme.lib.biswallet.bean;

/**
 * What a trade-password check leads to.
 */
public enum PwdCheckEnum {
    DEFAULT("default"),
    DELETE("delete"),
    CHANGE("change"),
    SET_OLD_PWD("set_old_pwd");

    private final String value;

    PwdCheckEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
