/* Stand-in for the GroMore mediation SDK (com.bytedance.msdk): how a video ad plays. */
package com.bytedance.msdk.api;

public class TTVideoOption {
    final boolean muted;

    private TTVideoOption(boolean muted) {
        this.muted = muted;
    }

    public static class Builder {
        private boolean muted;

        public Builder setMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        /**
         * The volume and the network extra options are ignored in this stub; GroMore's builder
         * keeps them.
         */
        public Builder setAdmobAppVolume(float volume) {
            return this;
        }

        public Builder setGDTExtraOption(GDTExtraOption option) {
            return this;
        }

        public Builder setBaiduExtraOption(BaiduExtraOptions option) {
            return this;
        }

        public TTVideoOption build() {
            return new TTVideoOption(muted);
        }
    }
}
