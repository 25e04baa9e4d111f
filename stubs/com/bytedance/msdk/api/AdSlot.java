/* Stand-in for the GroMore mediation SDK (com.bytedance.msdk): what a load asks for. Style 1 asks for SDK-drawn (express) ads. */
package com.bytedance.msdk.api;

public class AdSlot {
    public static final int TYPE_EXPRESS_AD = 1;
    final int adCount;
    final int imageWidth;
    final int imageHeight;
    final int adStyleType;
    final boolean muted;
    final boolean video;

    private AdSlot(Builder builder) {
        this.adCount = builder.adCount;
        this.imageWidth = builder.imageWidth;
        this.imageHeight = builder.imageHeight;
        this.adStyleType = builder.adStyleType;
        this.muted = builder.videoOption != null && builder.videoOption.muted;
        this.video = builder.videoOption != null;
    }

    public int getAdCount() {
        return adCount;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public boolean isExpress() {
        return adStyleType == TYPE_EXPRESS_AD;
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * setBannerSize, setOrientation and setSupportDeepLink drop their argument in this stub, while
     * the GroMore SDK's builder keeps each value in the slot it builds.
     */
    public static class Builder {
        private int adCount = 1;
        private int imageWidth;
        private int imageHeight;
        private int adStyleType;
        private TTVideoOption videoOption;

        public Builder setAdCount(int count) {
            this.adCount = count;
            return this;
        }

        public Builder setBannerSize(int size) {
            return this;
        }

        public Builder setTTVideoOption(TTVideoOption option) {
            this.videoOption = option;
            return this;
        }

        public Builder setImageAdSize(int width, int height) {
            this.imageWidth = width;
            this.imageHeight = height;
            return this;
        }

        public Builder setAdStyleType(int type) {
            this.adStyleType = type;
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
