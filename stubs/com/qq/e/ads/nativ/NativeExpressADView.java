/*
 * Stand-in for the GDT ad SDK (com.qq.e): one express ad. render() draws its creative
 * and reports render success; it reports exposure once on screen, click when the creative is
 * tapped and close when its close control is tapped (it then leaves its parent).
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import adstandin.StandInAds;

public class NativeExpressADView extends FrameLayout {
    private final String text;
    private final int width;
    private NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, ADSize size, String text, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.text = text;
        this.width = size.width;
        this.listener = listener;
    }

    public void render() {
        if (listener == null || getChildCount() > 0) {
            return;
        }
        setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));
        addView(StandInAds.creative(getContext(), text, "Close",
                v -> { if (listener != null) listener.onADClicked(this); },
                v -> close()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        StandInAds.whenShown(this, () -> { if (listener != null) listener.onADExposure(this); });
        StandInAds.post(() -> { if (listener != null) listener.onRenderSuccess(this); });
    }

    private void close() {
        StandInAds.detach(this);
        if (listener != null) {
            listener.onADClosed(this);
        }
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
