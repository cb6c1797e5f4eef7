package com.sysaren.linkme.immutable;

/**
 * The environment the app runs in. Staging ("stg") builds allow screenshots of the secure screens;
 * every other build is production. The environment is the system property {@code linkme.env}
 * (e.g. {@code -Dlinkme.env=stg}); without it the app runs as production.
 */
public final class Environment {

    public static final String PROPERTY = "linkme.env";

    private Environment() {
    }

    public static boolean isStg() {
        return "stg".equalsIgnoreCase(System.getProperty(PROPERTY, "").trim());
    }
}
