package org.zenlatec.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
