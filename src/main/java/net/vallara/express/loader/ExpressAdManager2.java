package net.vallara.express.loader;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.BaseAd;
import net.vallara.ads.fake.FakeRawAd;
import net.vallara.ads.fake.FakeRequest;
import net.vallara.express.common.annotation.AdLoaderMethod;
import net.vallara.express.core.AdManager;
import net.vallara.express.core.LoaderType;

public class ExpressAdManager2 extends AdManager {
    private boolean enabled;

    private ExpressAdManager2() {
        super(LoaderType.EXPRESS);
    }

    private static ExpressAdManager2 instance;

    /**
     * Lazily created singleton; synchronized so two threads cannot each construct an instance.
     */
    public static synchronized ExpressAdManager2 getInstance() {
        if (instance == null) {
            instance = new ExpressAdManager2();
        }
        return instance;
    }

    @AdLoaderMethod
    @Override
    protected <T extends BaseAd> List<T> convertAds(List<BaseAd> sourceAds) {
        return new ArrayList<>();
    }

    @Override
    protected BaseAd createFakeAd(String placement) {
        return new FakeRawAd(FakeRequest.create(placement));
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private static Class[] BLOCKED_CLASSES;

    /**
     * The field is static, so the list applies to every instance, and each call replaces the
     * previous one.
     */
    public void setBlockedClasses(Class... clazz) {
        BLOCKED_CLASSES = clazz;
    }

    @Override
    public ExpressAdLoader newExpressLoader(String placement) {
        return new ExpressAdLoader(placement);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void clearCache() {
        AdManager.clearAllCaches();
    }

    public boolean isBlockedClass(String classname) {
        // A null list, before any setBlockedClasses call, means nothing is blocked.
        if (BLOCKED_CLASSES == null)
            return false;
        List list = new ArrayList();
        for (Class clazz : BLOCKED_CLASSES) {
            // Matching uses fully qualified names from getName(), so a simple class name never
            // matches.
            list.add(clazz.getName());
        }
        return list.contains(classname);
    }

}
