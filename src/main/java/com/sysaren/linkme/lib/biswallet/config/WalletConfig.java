package com.sysaren.linkme.lib.biswallet.config;

/**
 * Addresses of the wallet server. The base URL is the system property {@code wallet.server.url},
 * loopback by default; web pages live under base + "/page/".
 */
public class WalletConfig {

    public static final String SERVER_URL_PROPERTY = "wallet.server.url";
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8089";

    private static final WalletConfig INSTANCE = new WalletConfig();

    public static WalletConfig getInstance() {
        return INSTANCE;
    }

    /** Read on every call, so tests can point it at a server started on a free port. */
    public String getServerUrl() {
        String url = System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public String getSerTimeUrl() {
        return getServerUrl() + "/serverTime";
    }

    public String getMainPageUrl() {
        return page("mainPage");
    }

    public String getTaxNoticesUrl() {
        return page("taxNotices");
    }

    public String getTransferInRule() {
        return page("transferInRule");
    }

    public String getTransferOutRule() {
        return page("transferOutRule");
    }

    public String getTransferQuickOutRule() {
        return page("transferQuickOutRule");
    }

    public String getDaHuaProtocol() {
        return page("daHuaProtocol");
    }

    private String page(String name) {
        return getServerUrl() + "/page/" + name;
    }
}
