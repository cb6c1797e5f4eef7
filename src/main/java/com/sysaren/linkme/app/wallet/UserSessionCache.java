/*
 * Keeps the user name and ID card values in one shared in-memory map, keyed by a field prefix plus
 * the current session id from WalletHelper, so values stored under one session are not returned
 * after the session id changes.
 */
package com.sysaren.linkme.app.wallet;

import com.sysaren.linkme.app.wallet.util.WalletHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户session缓存
 */
public class UserSessionCache {
    private static UserSessionCache instance;

    private Map<String, String> cache = new HashMap<>();

    private UserSessionCache() {
    }

    public static synchronized UserSessionCache getInstance() {
        if (instance == null) {
            instance = new UserSessionCache();
        }
        return instance;
    }

    public void setUserName(String userName) {
        cache.put("userName_" + WalletHelper.getSessionId(), userName);
    }

    /**
     * Removes the entries of every session, not only the current one.
     */
    public void clear() {
        cache.clear();
    }

    public void setIdCard(String idCard) {
        cache.put("idCard_" + WalletHelper.getSessionId(), idCard);
    }

    public String getUserName() {
        return cache.get("userName_" + WalletHelper.getSessionId());
    }

    public String getIdCard() {
        return cache.get("idCard_" + WalletHelper.getSessionId());
    }
}
