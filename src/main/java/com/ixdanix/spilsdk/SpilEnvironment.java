package com.ixdanix.spilsdk;

/**
 * The backend environment the SDK talks to; its name picks the address in defaultGameConfig.json
 * and is stored under "unitySdkEnvironment".
 */
public enum SpilEnvironment {
    PRODUCTION("production"),
    STAGING("staging");

    /**
     * This lower-case string, not the constant's name, is what gets stored and looked up.
     */
    private final String name;

    SpilEnvironment(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
