/*
 * Abstract base for splash ad adapters that adds nothing to AcbAdapter beyond a constructor
 * passing the context and request through.
 */
package net.vallara.ads.base;

import android.content.Context;

/**
 * Splash广告的Adapter基类，所有实现了Acb Splash 的开发者需要继承此基类并实现必要的方法
 */
public abstract class AcbSplashAdapter extends AcbAdapter {

    protected AcbSplashAdapter(Context context, AcbAdRequest adRequest) {
        super(context, adRequest);
    }

}
