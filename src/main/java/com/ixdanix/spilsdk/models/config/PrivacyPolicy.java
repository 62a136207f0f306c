/*
 * A plain data holder filled from the config, one object per language, with one nested class per
 * screen; SpilConfig.getDefaultEnglishPrivacyPolicy picks the entry whose locale is exactly "en".
 */
package com.ixdanix.spilsdk.models.config;

/**
 * The texts of the four privacy policy screens in one language.
 */
public class PrivacyPolicy {
    /**
     * Compared with equals, so only "en" itself is found as the English fallback; "EN" or "en_GB"
     * are not.
     */
    public String locale;
    public Main main;
    public Info info;
    public Ads ads;
    public Settings settings;

    public static class Main {
        public String description;
        public String accept;
        public String settings;
    }

    public static class Info {
        public String description;
        public String ok;
    }

    public static class Ads {
        public String title;
        public String personalisedAds;
        public String description;
        public String save;
    }

    public static class Settings {
        public String title;
        public String personalisedContent;
        public String personalisedAds;
        public String rememberSettings;
        public String understandHow;
        public String socialMedia;
        public String description;
        public String learnMore;
        /**
         * Link text and address come as pairs: learnMore with learnMoreUrl, privacyPolicy with
         * privacyPolicyUrl.
         */
        public String learnMoreUrl;
        public String privacyPolicy;
        public String privacyPolicyUrl;
        public String save;
    }
}
