/*
 * Robolectric's application runs in one process, named as asserted, which counts as the main
 * process and not the work process.
 */
package com.telnevex.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IrgProcessUtilTest {

    @Test
    public void theAppProcessIsTheMainProcessAndNotTheWorkProcess() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("org.zenlatec.unityext", IrgProcessUtil.getCurrentProcessName(context));
        assertTrue(IrgProcessUtil.isMainProcess(context));
        assertFalse(IrgProcessUtil.isWorkProcess(context));
    }
}
