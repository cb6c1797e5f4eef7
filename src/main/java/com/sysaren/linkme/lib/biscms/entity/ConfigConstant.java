package com.sysaren.linkme.lib.biscms.entity;

/**
 * Stand-in for the maker's CMS keys (replaces the switch catalogue of the CMS of the larger app):
 * the names of the CMS switches the wallet reads.
 */
public final class ConfigConstant {

    private ConfigConstant() {
    }

    public interface Column {
        /** Shows the shopping-guide banner on the pay result page. */
        String WALLET_GWJX_SWITCH = "wallet_gwjx_switch";
    }
}
