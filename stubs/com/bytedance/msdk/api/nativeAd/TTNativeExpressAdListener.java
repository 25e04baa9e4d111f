/* Stand-in for the GroMore mediation SDK (com.bytedance.msdk): clicks, shows and rendering of an SDK-drawn native ad. */
package com.bytedance.msdk.api.nativeAd;

import android.view.View;

public interface TTNativeExpressAdListener extends TTNativeAdListener {
    void onRenderSuccess(View view, float width, float height);

    void onRenderFail(View view, String msg, int code);
}
