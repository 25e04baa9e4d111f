/*
 * Initialises the framework and checks that the framework context is the application. It also
 * checks that IrgUniqueUserID yields a non-empty OAID, stores it in preferences, uses it as the
 * customer user id with type TYPE_OAID, and stores that id too.
 */
package com.telnevex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.telnevex.framework.events.IrgUniqueUserID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IrgFrameworkManagerTest {

    @Test
    public void startGivesTheStandInOaidAndAStableUserId() {
        Application app = RuntimeEnvironment.getApplication();
        IrgFrameworkManager.init(app);

        assertSame(app, IrgFrameworkManager.getContext());
        IrgUniqueUserID ids = IrgUniqueUserID.getInstance();
        String oaid = ids.getOAID();
        assertFalse(oaid.isEmpty());
        // The default "" makes the assertion fail if the OAID was not written to the package-named
        // preferences file.
        assertEquals(oaid, app.getSharedPreferences(app.getPackageName() + "_oaid", 0).getString("oaid", ""));
        // No IMEI on this API level, so the OAID becomes the user id, and it is kept.
        String userId = ids.getCustomerUserID();
        assertEquals(oaid, userId);
        assertEquals(IrgUniqueUserID.TYPE_OAID, ids.getType());
        // The user id must be stored under this key, so a later read gets the same value.
        assertEquals(userId, app.getSharedPreferences("irg.app.uniqueId", 0).getString("irg.app.uniqueId", ""));
    }
}
