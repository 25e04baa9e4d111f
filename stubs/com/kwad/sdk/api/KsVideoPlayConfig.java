/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): play settings of a full-screen show. */
package com.kwad.sdk.api;

/**
 * Carries only the sound flag; soundOn counts a null config as sound on.
 */
public class KsVideoPlayConfig {
    final boolean soundEnable;

    private KsVideoPlayConfig(boolean soundEnable) {
        this.soundEnable = soundEnable;
    }

    static boolean soundOn(KsVideoPlayConfig config) {
        return config == null || config.soundEnable;
    }

    public static class Builder {
        private boolean soundEnable = true;

        public Builder videoSoundEnable(boolean enable) {
            this.soundEnable = enable;
            return this;
        }

        public KsVideoPlayConfig build() {
            return new KsVideoPlayConfig(soundEnable);
        }
    }
}
