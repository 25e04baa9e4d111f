/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): a draw (vertical video) ad and its view. */
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

import adstandin.TimedCreative;

/**
 * Gives a view that plays for 15 seconds and reports to the set listener: onAdShow then
 * onVideoPlayStart when it starts, clicks, and the end of play.
 */
public class KsDrawAd {
    static final long PLAY_MILLIS = 15000;
    private final long posId;
    private AdInteractionListener listener;

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onVideoPlayEnd();

        void onVideoPlayError();

        void onVideoPlayPause();

        void onVideoPlayResume();

        void onVideoPlayStart();
    }

    KsDrawAd(long posId) {
        this.posId = posId;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public View getDrawView(Context context) {
        return TimedCreative.create(context, KsAdSDK.adText("Kuaishou draw ad", posId, true), null, PLAY_MILLIS,
                new TimedCreative.Forward<>(() -> listener,
                        target -> {
                            target.onAdShow();
                            target.onVideoPlayStart();
                        }, AdInteractionListener::onAdClicked, AdInteractionListener::onVideoPlayEnd, null, null));
    }
}
