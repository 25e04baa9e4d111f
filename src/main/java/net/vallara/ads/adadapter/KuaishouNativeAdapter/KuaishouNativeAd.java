/*
 * Wraps one Kuaishou SDK native ad as an AcbNativeAd. The getters read its text and URLs from the
 * SDK ad, and the bind methods place its media into the base container views. The constructor
 * attaches a download listener that logs download events and shows a toast when a download starts.
 * bindPrimaryView puts the SDK's video view into the primary view for video material and otherwise
 * uses the base image binding. registerViewsForInteraction hands the container to the SDK and
 * forwards its click and show callbacks to the base hooks. doRelease drops the SDK ad, after which
 * the getters return empty strings or the default action label.
 */
package net.vallara.ads.adadapter.KuaishouNativeAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.Toast;

import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsAppDownloadListener;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsNativeAd;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.ContainerView.AcbNativeAdContainerView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;
import net.vallara.etl.AcbConfig;
import net.vallara.etl.AcbLog;

public class KuaishouNativeAd extends AcbNativeAd  {

    private static final String logTag = "AcbKuaishouNativeAd";
    /**
     * Call-to-action label used whenever the SDK gives no action text or the ad has been released.
     */
    private static final String defaultActionText = "开始下载";
    /**
     * Set in the constructor and set to null by doRelease, so most methods that read it check for
     * null first.
     */
    private KsNativeAd nativeAd;
    /**
     * Created by the first video bind and reused by later binds, so the SDK builds at most one
     * video view for each wrapped ad.
     */
    private View videoView;
    private Context context;

    public KuaishouNativeAd(AcbAdRequest request, final KsNativeAd nativeAd, final Context context) {
        super(request);
        this.nativeAd = nativeAd;
        this.context = context;

        // Registered once for each wrapped ad; every event except the download start is only
        // logged.
        nativeAd.setDownloadListener(new KsAppDownloadListener() {
            @Override
            public void onIdle() {
                AcbLog.info(logTag, "onIdle");
            }

            @Override
            public void onDownloadStarted() {
                // Uses the context and the SDK ad given at construction, which release keeps.
                Toast.makeText(KuaishouNativeAd.this.context, "正在下载 " + nativeAd.getAppName(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgressUpdate(int totalBytes) {
                AcbLog.info(logTag, "onProgressUpdate" + totalBytes);
            }

            @Override
            public void onDownloadFinished() {
                AcbLog.info(logTag, "onDownloadFinished");
            }

            @Override
            public void onDownloadFailed() {
                AcbLog.info(logTag, "onDownloadFailed");
            }

            @Override
            public void onInstalled() {
                AcbLog.info(logTag, "onInstalled");
            }


        });

    }

    @Override
    protected void bindPrimaryView(Context context, AcbNativeAdPrimaryView primaryView) {
        // material type 1 is a video ad
        if (nativeAd != null && nativeAd.getMaterialType() == 1) {

            if (videoView == null) {
                // The config flag defaults to true, so a request without videoStartMuted plays
                // muted: optBoolean gives true and soundEnabled becomes false. Only an explicit
                // false turns sound on.
                boolean soundEnabled = !AcbConfig.optBoolean(adRequest.getConfigMap(), true, new String[]{"videoStartMuted"});
                KsAdVideoPlayConfig videoPlayConfig = new KsAdVideoPlayConfig.Builder()
                        .videoSoundEnable(soundEnabled)
                        .dataFlowAutoStart(true)
                        .build();

                videoView = nativeAd.getVideoView(this.context, videoPlayConfig);
            }
            // The SDK may return no view; then nothing is added and the primary view stays empty.
            if (videoView == null) {
                return;
            }
            // A view may have only one parent, so the cached view is detached from its previous
            // container before it is added again; Android throws when adding a view that still has
            // a parent.
            ViewParent parent = videoView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(videoView);
            }
            primaryView.addContentView(videoView);

        } else {
            // Non-video material uses the base class's image binding, then stretches the image to
            // fill its view with FIT_XY.
            super.bindPrimaryView(context, primaryView);
            ImageView imageView = primaryView.getNormalImageView();
            if (imageView != null) {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
    }

    @Override
    public void prefetchResources() {

    }

    @Override
    protected void registerViewsForInteraction(View container, List<View> clickViews) {
        // After release there is no SDK ad to register, so the views get no interaction handling.
        if (nativeAd == null) {
            return;
        }
        // The whole container is the only click target handed to the SDK; container must be a
        // ViewGroup or the cast below throws.
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(container);
        nativeAd.registerViewForInteraction(
                (ViewGroup) container,
                clickViewList,
                new KsNativeAd.AdInteractionListener() {

                    @Override
                    public void onAdClicked(View view, KsNativeAd ad) {
                        AcbLog.info(logTag, "onAdClicked");
                        // Callbacks that arrive after release are dropped, so the base hooks never
                        // fire for a released ad.
                        if (nativeAd != null) {
                            KuaishouNativeAd.this.onAdClicked();
                        }

                    }

                    @Override
                    public void onAdShow(KsNativeAd ad) {
                        if (nativeAd != null) {
                            AcbLog.debug(logTag, "onAdShow");
                            onAdDisplayed();
                        }
                    }

                    @Override
                    public boolean handleDownloadDialog(DialogInterface.OnClickListener clickListener) {
                        return false;
                    }
                }

        );
    }

    @Override
    protected boolean useCustomContainerView(AcbNativeAdContainerView acbContainer) {
        return false;
    }

    @Override
    protected void onBindContainerView(AcbNativeAdContainerView containerView) {
        super.onBindContainerView(containerView);
        // Replaces whatever the ad-choice slot holds with a single image of the SDK's logo, sized
        // to its content.
        ViewGroup iconView = containerView.getAdChoiceView();
        if (iconView != null) {
            iconView.removeAllViews();
            iconView.setVisibility(View.VISIBLE);
            ImageView imageView = new ImageView(containerView.getContext());
            imageView.setImageBitmap(nativeAd.getSdkLogo());
            iconView.addView(imageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected void doRelease() {
        super.doRelease();
        // Clearing the field makes every getter fall back to an empty string or the default action
        // label.
        if (nativeAd != null) {
            nativeAd = null;
        }
    }

    @Override
    public String getBody() {
        return nativeAd == null ? "" : nativeAd.getAdDescription();
    }

    @Override
    public String getIconUrl() {
        if (nativeAd == null) {
            return "";
        }
        String iconUrl = nativeAd.getAppIconUrl();
        return iconUrl == null ? "" : iconUrl;
    }

    @Override
    public String getImageUrl() {
        if (nativeAd == null) {
            return "";
        }
        String imageUrl = "";
        // Only the first image is reported; a null list, an empty list or a null URL all give "".
        List<KsImage> imageList = nativeAd.getImageList();
        if (imageList != null && !imageList.isEmpty()) {
            String firstImageUrl = imageList.get(0).getImageUrl();
            imageUrl = firstImageUrl == null ? "" : firstImageUrl;
        }

        return imageUrl;
    }

    @Override
    public String getCallToAction() {
        String actionText = nativeAd == null ? defaultActionText : nativeAd.getActionDescription();
        // A null and an empty SDK text both fall back to the default, e.g. "" from
        // getActionDescription returns defaultActionText.
        return TextUtils.isEmpty(actionText) ? defaultActionText : actionText;
    }

    @Override
    public String getTitle() {
        // The title is taken from the SDK's ad source field.
        return nativeAd == null ? "" : nativeAd.getAdSource();
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public String getPackageName() {
        return "";
    }
}
