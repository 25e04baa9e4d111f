/*
 * Ties the shared start-once logic of VendorSdkStarter to the GDT SDK under the vendor key "GDT".
 * The app id is therefore read from vendors/GDT/appId and passed to GDTAdSdk.init. Both public
 * methods delegate to the one starter.
 */
package net.vallara.common.sdk;

import android.app.Application;
import android.os.Handler;

import com.qq.e.comm.managers.GDTAdSdk;

/**
 * Start-up of the GDT SDK, shared by the Gdt adapters.
 */
public class GdtAdCommon {

    private static final VendorSdkStarter STARTER = new VendorSdkStarter("GDT") {
        @Override
        protected void start(Application application, String appId) {
            GDTAdSdk.init(application, appId);
        }
    };

    public static void initialize(Application application, Runnable runnable, Handler handler) {
        STARTER.initialize(application, runnable, handler);
    }

    public static boolean isAlreadyInit() {
        return STARTER.isInitialized();
    }
}
