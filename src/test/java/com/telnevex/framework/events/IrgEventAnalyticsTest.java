/*
 * Events logged before the analytics SDK is configured are held back. Once it is initialised, they
 * are sent in call order ahead of any new event. Each event's parameters form key/value pairs.
 */
package com.telnevex.framework.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.telnevex.framework.IrgFrameworkManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IrgEventAnalyticsTest {

    @Test
    public void eventsWaitForUmengAndAreSentInOrder() {
        Application app = RuntimeEnvironment.getApplication();
        IrgFrameworkManager.init(app);
        MobclickAgent.events.clear();

        // The trailing "odd" has no value and does not appear in the expected {k=1}, so only
        // complete pairs are sent.
        IrgEventAnalytics.logEvent("first", "k", "1", "odd");
        IrgEventAnalytics.logEvent("second");
        assertTrue(MobclickAgent.events.isEmpty());

        UMConfigure.init(app, "key", "umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        IrgEventAnalytics.logEvent("third", "s", "x");

        // Recorded as name followed by its parameter map.
        assertEquals("[first{k=1}, second{}, third{s=x}]", MobclickAgent.events.toString());
    }
}
