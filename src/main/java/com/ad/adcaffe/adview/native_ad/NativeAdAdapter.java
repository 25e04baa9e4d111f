package com.ad.adcaffe.adview.native_ad;

/**
 * The sizes a native ad is shown in: icon and main image, in dp.
 */
public class NativeAdAdapter {
    private final int iconWidth;
    private final int iconHeight;
    private final int imageWidth;
    private final int imageHeight;

    public NativeAdAdapter(int iconWidth, int iconHeight, int imageWidth, int imageHeight) {
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }
}
