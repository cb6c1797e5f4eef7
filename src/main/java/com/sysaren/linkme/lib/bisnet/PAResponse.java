package com.sysaren.linkme.lib.bisnet;

/**
 * Base of every wallet-server answer: {"code":"200","msg":"...","data":...}.
 */
public class PAResponse {

    public String code;
    public String msg;

    /** The code as a number, -1 when it is missing or not a number. */
    public int code() {
        try {
            return Integer.parseInt(code.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public boolean isOK() {
        return "200".equals(code);
    }

    /** The session has lapsed: the user must sign in again. */
    public boolean expire() {
        return "602".equals(code);
    }
}
