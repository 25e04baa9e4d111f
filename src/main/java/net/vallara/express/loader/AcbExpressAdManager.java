/*
 * Keeps one lazily created express-ad manager that builds an ExpressAdLoader for each placement,
 * supplies fake native ads as created ads, and holds an enabled flag plus a class-wide list of
 * blocked classes that is checked by class name.
 */
package net.vallara.express.loader;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.fake.FakeAdFactory;
import net.vallara.ads.fake.FakeNativeAd;
import net.vallara.core.common.annotation.Exposed;
import net.vallara.loader.AdType;
import net.vallara.loader.BaseAdManager;

public class AcbExpressAdManager extends BaseAdManager {
    private boolean enabled;

    private AcbExpressAdManager() {
        super(AdType.EXPRESS);
    }

    private static AcbExpressAdManager instance;

    /**
     * Synchronized so that concurrent first calls create a single instance, which every later call
     * returns.
     */
    public static synchronized AcbExpressAdManager getInstance() {
        if (instance == null) {
            instance = new AcbExpressAdManager();
        }
        return instance;
    }

    @Exposed
    @Override
    protected <T extends AcbAd> List<T> filterAds(List<AcbAd> sourceAds) {
        // Returns a fresh empty list whatever sourceAds holds, so this filter keeps none of the
        // given ads.
        return new ArrayList<>();
    }

    @Override
    protected AcbAd createAd(String placement) {
        return new FakeNativeAd(FakeAdFactory.create(placement));
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Static, so one value is shared by every instance even though it is set through an instance
     * method.
     */
    private static Class[] BLOCKED_CLASSES;

    public void setBlockedClasses(Class... clazz) {
        // Keeps the varargs array as passed, so calling with no arguments stores an empty array
        // and isBlockedClass then returns false for every name.
        BLOCKED_CLASSES = clazz;
    }

    @Override
    public ExpressAdLoader createLoader(String placement) {
        return new ExpressAdLoader(placement);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void clearCache() {
        BaseAdManager.clearAllCaches();
    }

    /**
     * Compares against Class.getName() values, so callers must pass fully qualified names; for
     * example, String.class matches "java.lang.String" but not "String".
     */
    public boolean isBlockedClass(String classname) {
        if (BLOCKED_CLASSES == null)
            return false;
        List list = new ArrayList();
        for (Class clazz : BLOCKED_CLASSES) {
            list.add(clazz.getName());
        }
        return list.contains(classname);
    }

}
