package com.ixdanix.spilsdk.models.config;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The SDK's own part of the game config ("spil"): backend addresses per environment, debug mode,
 * the help center page and the privacy policy texts.
 */
public class SpilConfig {
    public HashMap<String, String> servers = new HashMap<>();
    public boolean debugMode;
    public String helpCenterUrl;
    public ArrayList<PrivacyPolicy> privacyPolicies = new ArrayList<>();

    /** The English ("en") texts, the fallback for a device language without its own entry. */
    public PrivacyPolicy getDefaultEnglishPrivacyPolicy() {
        // The first "en" entry wins. Returns null when there is none, so callers must handle a
        // missing fallback.
        for (PrivacyPolicy privacyPolicy : privacyPolicies) {
            if ("en".equals(privacyPolicy.locale)) {
                return privacyPolicy;
            }
        }
        return null;
    }
}
