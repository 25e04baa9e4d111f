/*
 * Running the security check on the Robolectric application with both flags false must throw a
 * SecurityException with the message checkSignNotOK.
 */
package com.telnevex.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IrgSecurityUtilsTest {

    @Test
    public void anUnlistedOrUnreadableSignatureStopsTheCheck() {
        try {
            IrgSecurityUtils.SecurityCheck(RuntimeEnvironment.getApplication(), false, false);
            // Reached only if SecurityCheck returns normally, which turns a silent pass into a
            // failure.
            fail("the check passed");
        } catch (SecurityException e) {
            assertEquals("checkSignNotOK", e.getMessage());
        }
    }
}
