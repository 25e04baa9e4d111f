/*
 * Holds two fixed policy addresses, for the privacy policy and the terms of use, returned by
 * static getters, plus a lazily created singleton instance.
 */
package org.zenlatec;

public class PolicyUrls {
    private static PolicyUrls instance;

    public static PolicyUrls getInstance() {
        if (instance == null) {
            synchronized (PolicyUrls.class) {
                if (instance == null) {
                    instance = new PolicyUrls();
                }
            }
        }
        return instance;
    }

    public static String getPrivacyUrl() {
        return "https://cdn.vendor.example/game/game_privacy.htm";
    }

    public static String getTermsUrl() {
        return "https://cdn.vendor.example/game/game_termsofuse.htm";
    }

}
