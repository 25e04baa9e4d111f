package org.zenlatec.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.umeng.analytics.MobclickAgent;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The checks Unity calls fail closed here: no native tamper library, a certificate off the list. */
@RunWith(RobolectricTestRunner.class)
public class NativeAPISecurityTest {

    @Test
    public void validationFailsWithoutTheNativeCheckAndIsReported() {
        assertFalse(NativeAPI.IsValidate());
        assertTrue(MobclickAgent.events.stream().anyMatch(e -> e.id.equals("blacklist")));
    }

    @Test
    public void environmentCheckRejectsAnUnknownSigningCertificate() {
        Application app = RuntimeEnvironment.getApplication();
        Signature unknown = new Signature(new byte[]{1, 2, 3, 4});
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{unknown};
        info.signingInfo = new SigningInfo(2, Collections.singletonList(unknown), Collections.emptyList(), null);

        SecurityException e = assertThrows(SecurityException.class, NativeAPI::CheckSecurity);
        assertEquals("checkSignNotOK", e.getMessage());
    }
}
