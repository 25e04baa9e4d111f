/*
 * Builds the view for an express interstitial by inflating the layout chosen by an Effect and
 * placing the ad's own view inside content_view. It also wires the close button to finish the
 * hosting activity. Effect maps each style to a layout resource and resolves names
 * case-insensitively, with a fallback.
 */
package net.vallara.ads.interstitialad.ExpressInterstitial.layout;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;

import net.vallara.ads.interstitialad.ExpressInterstitial.ExpressInterstitialAd;
import net.vallara.common.R;

public class ExpressInterstitialLayout {

    public static View inflateView(final Activity activity, ViewGroup container, Effect effect, ExpressInterstitialAd expressInterstitial) {
        // With attachToRoot false, container only supplies layout params, and the caller adds the
        // returned view.
        ViewGroup layout = (ViewGroup) LayoutInflater.from(activity).inflate(effect.getLayoutId(), container, false);
        View nativeView = expressInterstitial.getExpressAd().createAdView(activity);
        if (nativeView != null) {
            // A view can have only one parent, so an ad view still attached elsewhere is detached
            // by clearing its old parent before addView.
            if (nativeView.getParent() != null && nativeView.getParent() instanceof ViewGroup) {
                ((ViewGroup) nativeView.getParent()).removeAllViews();
            }
            ViewGroup contentView = (ViewGroup) layout.findViewById(R.id.content_view);
            // The ad fills content_view in both width and height.
            contentView.addView(nativeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        TextView closeButton = (TextView) layout.findViewById(R.id.close_btn);
        // A layout without close_btn gets no close handler.
        if (null != closeButton) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
        return layout;
    }

    public enum Effect {
        EXPRESS_1(R.layout.acb_express_interstitial_effect_1), EXPRESS_2(R.layout.acb_express_interstitial_effect_2),
        EXPRESS_3(R.layout.acb_express_interstitial_effect_3),;

        private int layoutId;

        Effect(int id) {
            layoutId = id;
        }

        private static final HashMap<String, Effect> effectsByName;

        static {
            // Keys are lowercased constant names, for example "express_1".
            effectsByName = new HashMap<String, Effect>();
            for (Effect type : values()) {
                effectsByName.put(type.toString().toLowerCase(Locale.ENGLISH), type);
            }
        }

        public static Effect fromName(String name) {
            // Locale.ENGLISH keeps lowercasing independent of the device locale. "Express_3" finds
            // EXPRESS_3, while an unknown name such as "foo" falls back to EXPRESS_2.
            Effect effect = effectsByName.get(name.toLowerCase(Locale.ENGLISH));
            return effect != null ? effect : EXPRESS_2;
        }

        public int getLayoutId() {
            return layoutId;
        }
    }
}
