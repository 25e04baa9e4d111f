/*
 * Shows one express ad in an overlay added to the bottom of the activity, using one of two view
 * sets: the win set, which has a close button, or the normal set, which takes half the screen.
 * init must run before any show call, because it inflates the overlay and looks up every view the
 * other methods touch. showWinAd or showNormalAd points the current container, loading bar and
 * error view at one set, picks the scene, and calls loadAd. loadAd builds the ad view, switches
 * between the loading, error and content states, and preloads the next ad. hideAd hides the
 * overlay and empties both containers, and a tap on the error view retries the last placement.
 */
package org.zenlatec.ad.manager.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import net.vallara.AcbSdk;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.ContainerView;
import net.vallara.express.loader.AcbExpressAdView;
import net.vallara.express.loader.AcbExpressAdManager;
import net.vallara.nativeads.NativeAdLoader;

import org.zenlatec.AlexApplication;
import org.zenlatec.ad.manager.ExpressAdManager;
import org.zenlatec.ads.util.DisplayUtil;
import org.zenlatec.res.R;
import org.zenlatec.support.UnityHttpSupport;

/**
 * 横幅Ad控制器
 * 横幅Ad放置在屏幕底部
 */
public class ExpressAdController {

    /**
     * Ad播放场景，方便对不同场景特制样式
     */
    public enum AdScene {
        /**
         * 赢了
         */
        GAME_WIN,
        /**
         * 未赢
         */
        GAME_NORMAL,
        PURE_NATIVE_DOUBLE,
        PURE_NATIVE_PROFILE,
    }

    private final Activity activity;
    private FrameLayout adRootView;
    /**
     * These fields point at either the win set or the normal set. showWinAd and showNormalAd
     * assign them before loadAd, and the three state methods dereference them, so they are null
     * until one show call has run.
     */
    private FrameLayout currentContainer;
    private FrameLayout adContainer;
    private FrameLayout normalAdContainer;
    private ProgressBar loadingBar;
    private ProgressBar normalLoadingBar;
    private ProgressBar currentLoadingBar;
    private TextView errorView;
    private TextView normalErrorView;
    private TextView currentErrorView;
    private View roundAdView;
    private View normalRoundAdView;
    private NativeAdLoader adLoader;
    private AcbNativeAd nativeAd;
    private LottieAnimationView loadingAnimation; //引导动画

    private AcbExpressAdView adView;
    private boolean adShowing = false;
    private String currentPlacement = ""; //当前广告位
    /**
     * Chooses both the card layout and the target container in createExpressAd, so it must be set
     * before loadAd runs.
     */
    private AdScene adScene = AdScene.GAME_WIN;  //广告播放场景

    public ExpressAdController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Logarithm of value in the given base, e.g. logBase(8, 2) is 3.
     */
    private double logBase(double value, double base) {
        return  Math.log(value) / Math.log(base);
    }

    /**
     * Linear blend: f of 0 gives a, 1 gives b and 0.5 their mean; blending two log2 values at 0.5
     * and raising 2 to the result gives their geometric mean.
     */
    private double lerp(double a, double b, double f) {
        return a + f * (b - a);
    }

    /**
     * Retries with the placement remembered by the last loadAd call.
     */
    private void onErrorClick(View v) {
        loadAd(currentPlacement);
    }

    /**
     * Hiding also releases both containers, so a hidden overlay holds no ad view.
     */
    synchronized private void setAdVisible(boolean visible) {
        adRootView.setVisibility(visible ? View.VISIBLE : View.GONE);
        adShowing = visible;

        if (!visible) {
            release();
        }
    }

    /**
     * Builds the ad view for the current scene, attaches it so it fills that scene's container,
     * and returns it for loadAd to keep in adView.
     */
    private AcbExpressAdView createExpressAd(String placement) {
        final AcbExpressAdView expressAd = new AcbExpressAdView(activity, placement, "");
        AcbSdk.getInstance().setTopActivity(activity);

        expressAd.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        ContainerView.Config customLayout = null;
        if(adScene == AdScene.GAME_NORMAL) { //使用自定义布局（可适配Native+布局要求）
            customLayout = new ContainerView.Config(R.layout.ad_layout_game_native);
        } else {
            customLayout = new ContainerView.Config(R.layout.ad_profile_layout);
        }

        customLayout.setAdChoiceViewId(R.id.ad_conner); //配置广告标记的id
        customLayout.setTitleViewId(R.id.title_text); //配置广告标题的id
        customLayout.setIconViewId(R.id.image_view); //配置广告Icon的id

        /**
         * 配置可点击View的Id
         */
        if(adScene == AdScene.GAME_NORMAL) {
            customLayout.setBodyViewId(R.id.content_text);
            customLayout.setActionViewId(R.id.download_btn);
        } else {
            customLayout.setActionViewId(R.id.action_view);
        }
        expressAd.setCustomLayout(customLayout);
        //设置广告事件监听
        expressAd.setExpressAdViewListener(new AcbExpressAdView.ExpressAdViewListener() {
            // Counts clicks on this one ad view only; the view made by the next loadAd starts
            // again at zero.
            int clickCount = 0; //广告点击次数
            @Override
            public void onAdClosed(AcbExpressAdView ad) {
                // 广告领取奖励，一般指点击关闭
                hideAd();
                // Preloads the fixed placement RABBITE, not the placement that was just shown.
                preload("RABBITE");
            }

            @Override
            public void onAdClicked(AcbExpressAdView ad) {
                // 广告被点击
                ad.getAdDisplayedCpmInfo(); //广告CPM信息
                ad.getAdDisplayedEcpm(); //广告ECPM
                clickCount++;
                // From the second click on, each click hides through ExpressAdManager and adds one
                // to the stored total, so clicks 2 and 3 add two.
                if(clickCount >= 2) {  //点击2次，就不再展示了
                    ExpressAdManager.instance.hide();
                    recordExpressClick();
                }
            }

            @Override
            public void onAdShown(AcbExpressAdView ad) {
                // 广告展示
                ad.getAdDisplayedCpmInfo(); //广告CPM信息
                float ecpm = ad.getAdDisplayedEcpm();
                // Passes the eCPM of the shown ad to UnityHttpSupport.
                UnityHttpSupport.instance.SendEcpmCurrentExpressAd(ecpm);
            }
        });
        //广告自动刷新时间 0: 不刷新
        expressAd.setAutoSwitchAd(0);
        if(adScene == AdScene.GAME_NORMAL) {
            normalAdContainer.addView(expressAd, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            adContainer.addView(expressAd, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return expressAd;
    }

    //记录广告点击次数
    private void recordExpressClick() {
        // Reads the stored click total, adds one and writes it back; a missing key starts from 0,
        // and commit writes synchronously.
        SharedPreferences sp = AlexApplication.getInstance().getSharedPreferences("WeChatInfo", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        int totalCount = sp.getInt("ExpressClickCount", 0);
        totalCount++;
        editor.putInt("ExpressClickCount", totalCount);
        editor.commit();
    }

    private void bindViews() {
        // Views are found through the activity, so init must add the overlay before this runs.
        adContainer = activity.findViewById(R.id.ad_container_view);

        loadingBar = activity.findViewById(R.id.ad_loading_progress_bar);
        errorView = activity.findViewById(R.id.ad_error_view);
        roundAdView = activity.findViewById(R.id.game_round_ad_view);

        errorView.setOnClickListener(this::onErrorClick);
        activity.findViewById(R.id.ad_close_btn).setOnClickListener(v -> hideAd());

        //添加引导动画
        loadingAnimation = activity.findViewById(R.id.loading_animation_view);

        {
            //调整布局
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adContainer.getLayoutParams();
            //下面2行的作用：当手机的高度不足以容纳分隔，动画，正方形广告等布局时，把广告的高度调小一点，以适配小分辨率的手机
            int FIT_HEIGHT = (int) ((DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(60f)) / 1.399999976158142);
            // Worked example for a 1080x1920 screen, taking 60dp as 180px and 32dp as 96px. FIT is
            // (1080-180)/1.4 = 642. The scale is sqrt(1080/750 x 1920/1334) = 1.4396, which times
            // 855 gives 1230, so MAX is 1920-1230-96 = 594 and the height becomes 594.
            int MAX_HEIGHT = DisplayUtil.getScreenHeight(activity) - (int) (Math.pow(2.0, lerp(logBase(DisplayUtil.getScreenWidth(activity) / 750.0, 2.0), logBase(DisplayUtil.getScreenHeight(activity) / 1334.0, 2.0), 0.5)) * 855) - DisplayUtil.dpToPx(32f);
            layoutParams.height = FIT_HEIGHT < MAX_HEIGHT ? FIT_HEIGHT : MAX_HEIGHT;

            adContainer.setLayoutParams(layoutParams);

            //调整动画布局
            FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) loadingAnimation.getLayoutParams();
            // Repeats the container computation so the animation gets the same height as
            // adContainer.
            int FIT_HEIGHT_1 = (int) ((DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(60f)) / 1.399999976158142);
            int MAX_HEIGHT_1 = DisplayUtil.getScreenHeight(activity) - (int) (Math.pow(2.0, lerp(logBase(DisplayUtil.getScreenWidth(activity) / 750.0, 2.0), logBase(DisplayUtil.getScreenHeight(activity) / 1334.0, 2.0), 0.5)) * 855) - DisplayUtil.dpToPx(32f);
            layoutParams1.height = FIT_HEIGHT_1 < MAX_HEIGHT_1 ? FIT_HEIGHT_1 : MAX_HEIGHT_1;

            loadingAnimation.setLayoutParams(layoutParams1);
        }

        //适配Native+ Rabbite
        normalAdContainer = activity.findViewById(R.id.ad_container_view_normal);
        normalLoadingBar = activity.findViewById(R.id.ad_loading_progress_bar_normal);
        normalErrorView = activity.findViewById(R.id.ad_error_view_normal);
        normalRoundAdView = activity.findViewById(R.id.game_round_ad_view_normal);
        normalErrorView.setOnClickListener(this::onErrorClick);

        {
            //调整布局
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) normalAdContainer.getLayoutParams();
            // Half the screen height less 32dp; e.g. with 32dp as 96px, 1920/2 - 96 = 864.
            layoutParams.height = (DisplayUtil.getScreenHeight(activity) / 2) - DisplayUtil.dpToPx(32f);
            normalAdContainer.setLayoutParams(layoutParams);
        }
    }

    private void loadAd(final String placement) {
        // Stored so that a tap on the error view retries this placement.
        currentPlacement = placement;
        // Empties both containers first, so the new ad view is their only child.
        release();
        showLoadingState();

        adView = createExpressAd(placement);

        // A cached ad is shown at once, without waiting for the prepare callback.
        if (adView.isAdReady()) { // 缓存的。
            adView.showAd(); // 展示广告
            showAdContent();
            // The next ad is preloaded on every outcome, including close and load failure.
            preload(placement);
        } else {
            adView.prepareAd(new AcbExpressAdView.PrepareAdListener() {

                @Override
                public void onAdCanceled(AcbExpressAdView ad) {
                    hideAd();
                    preload(placement);
                }

                @Override
                public void onAdReady(AcbExpressAdView ad, float ecpm) {
                    ad.showAd();
                    // Ad广告加载完毕
                    showAdContent();
                    preload(placement);
                }

                @Override
                public void onAdFailed(AcbExpressAdView ad, AcbError error) {
                    ad.destroy();
                    showErrorState();
                    preload(placement);
                }
            });
        }
    }

    /**
     * Content state: the animation and container are visible, the spinner and error are gone.
     * INVISIBLE in the other states keeps the container's space reserved in the layout.
     */
    private void showAdContent() {
        loadingAnimation.setVisibility(View.VISIBLE); //显示引导动画
        currentContainer.setVisibility(View.VISIBLE);
        currentLoadingBar.setVisibility(View.GONE);
        currentErrorView.setVisibility(View.GONE);
    }

    private void showErrorState() {
        loadingAnimation.setVisibility(View.INVISIBLE); //隐藏引导动画
        currentContainer.setVisibility(View.INVISIBLE);
        currentLoadingBar.setVisibility(View.GONE);
        currentErrorView.setVisibility(View.VISIBLE);
    }

    private void showLoadingState() {
        loadingAnimation.setVisibility(View.INVISIBLE); //隐藏引导动画
        currentContainer.setVisibility(View.INVISIBLE);
        currentLoadingBar.setVisibility(View.VISIBLE);
        currentErrorView.setVisibility(View.GONE);
    }

    /**
     * 隐藏Ad
     */
    synchronized public void hideAd() {
        // The lock only covers posting the task; the visibility change and the release run later
        // on the UI thread.
        activity.runOnUiThread(() -> {
            setAdVisible(false);
        });
    }

    public void setPosition(int x, int y, int width, int height) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Unity gives the ad area as left, top, width and height in screen pixels; the size is kept
        // within the screen.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.min(width, dm.widthPixels),
                Math.min(height, dm.heightPixels), Gravity.TOP | Gravity.START);
        // Margins count from the top-left because of TOP|START; e.g. a width of 2000 on a
        // 1080px-wide screen becomes 1080.
        params.leftMargin = x;
        params.topMargin = y;
        adRootView.setLayoutParams(params);
    }

    /**
     * 显示未赢广告
     */
    synchronized public void showNormalAd(String placement, float weight) {
        activity.runOnUiThread(() -> {
            // Switches the current views to the normal set before loadAd, whose state methods use
            // them.
            this.currentContainer = this.normalAdContainer;
            this.currentLoadingBar = this.normalLoadingBar;
            this.currentErrorView = this.normalErrorView;
            this.roundAdView.setVisibility(View.GONE);
            this.normalRoundAdView.setVisibility(View.VISIBLE);
            // Hides the shared close button, which showWinAd turns back on.
            activity.findViewById(R.id.ad_close_btn).setVisibility(View.GONE);

            this.adScene = AdScene.GAME_NORMAL; //设置场景类型
            setAdVisible(true);
            loadAd(placement);
        });
    }

    /**
     * 初始化Ad
     */
    public void init() {
        // Inflated without a parent; the layout params below give it its size and bottom
        // placement.
        this.adRootView = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.activity_unity_support_ad_layout, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.BOTTOM;
        activity.addContentView(this.adRootView, params);
        // Stays hidden until a show call makes it visible.
        this.adRootView.setVisibility(View.GONE);
        // Must follow addContentView, since bindViews finds the views through the activity.
        bindViews();
    }

    public void preload(String placement) {
        // Asks the SDK manager to preload one ad for the placement.
        AcbExpressAdManager.getInstance().preload(1, placement);
    }

    public void release() {
        // The null checks let release run before init or twice in a row.
        if (adLoader != null) {
            adLoader.cancel();
            adLoader = null;
        }

        if (nativeAd != null) {
            nativeAd.release();
            nativeAd = null;
        }

        if (adContainer != null) {
            adContainer.removeAllViews();
        }

        if (normalAdContainer != null) {
            normalAdContainer.removeAllViews();
        }
    }

    /**
     * 显示赢了的广告
     */
    synchronized public void showWinAd(String placement) {
        activity.runOnUiThread(() -> {
            // Win scene: points the current views at the win set and shows the close button, whose
            // handler calls hideAd.
            this.currentContainer = this.adContainer;
            this.currentLoadingBar = this.loadingBar;
            this.currentErrorView = this.errorView;
            this.roundAdView.setVisibility(View.VISIBLE);
            this.normalRoundAdView.setVisibility(View.GONE);
            activity.findViewById(R.id.ad_close_btn).setVisibility(View.VISIBLE);

            this.adScene = AdScene.GAME_WIN; //设置场景类型
            setAdVisible(true);
            loadAd(placement);
        });
    }
}
