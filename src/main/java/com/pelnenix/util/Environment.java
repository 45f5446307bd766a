package com.pelnenix.util;

/**
 * The server environment a build runs against (resource cc_environment).
 */
public enum Environment {
    DEVELOPMENT,
    QA,
    STAGING,
    HOTFIX,
    PRODUCTION;

    /**
     * @return the environment of that name (case ignored), or DEVELOPMENT for any other value
     */
    public static Environment fromString(String name) {
        if (name != null) {
            for (Environment environment : values()) {
                if (environment.name().equalsIgnoreCase(name.trim())) {
                    return environment;
                }
            }
        }
        return DEVELOPMENT;
    }
}
