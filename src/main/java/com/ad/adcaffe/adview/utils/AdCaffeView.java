/*
 * Gives each ad view a format type, the context that created it, and an image view that the
 * subclass finds after inflating its layout; the fields are protected so that subclasses can set
 * them.
 */
package com.ad.adcaffe.adview.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Base of the SDK's ad views.
 */
public class AdCaffeView extends FrameLayout {
    protected AdCaffeViewType type;
    protected Context mContext;
    protected ImageView imageView;

    public AdCaffeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public AdCaffeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }
}
