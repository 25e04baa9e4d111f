package org.zenlatec.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.provider.Settings;

import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zenlatec.core.security.SignatureChecker;

/**
 * The checks Unity calls fail closed here: there is no native tamper library and no signing
 * certificate on the allow-list.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAPISecurityTest {

    @Test
    public void validationFailsWithoutTheNativeCheckAndIsReported() {
        assertFalse(NativeAPI.IsValidate());
        assertTrue(MobclickAgent.events.stream().anyMatch(e -> e.id.equals("blacklist")));
    }

    @Test
    public void environmentCheckRejectsABuildWithoutAnAllowedCertificate() {
        SecurityException e = assertThrows(SecurityException.class, NativeAPI::CheckSecurity);
        assertEquals("checkSignNotOK", e.getMessage());
    }

    @Test
    public void anEnabledAccessibilityServiceMakesTheDeviceUnsafe() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        assertTrue(SignatureChecker.getInstance().isDeviceSafe(RuntimeEnvironment.getApplication()));
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        assertFalse(SignatureChecker.getInstance().isDeviceSafe(RuntimeEnvironment.getApplication()));
    }
}
