/*
 * Obtains the device OAID through the MdidSdkHelper SDK and keeps it in a static field shared by
 * every instance and in a per-app preferences file. The constructor opens the preferences,
 * initializes JLibrary and then starts the SDK, which reports its result back through OnSupport.
 * initOAID can fill the static value from preferences without waiting for the SDK. getOAID returns
 * whatever has been stored so far, which is an empty string until one of those paths stores a
 * non-empty value.
 */
package com.telnevex.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import common.prefs.core.SharedPrefsProvider;

public class IrgMiitHelper implements IIdentifierListener {
    /**
     * Static, so getOAID and every instance see the last value found; it is replaced only by a
     * non-empty OAID.
     */
    private static String cachedOaid = "";
    /**
     * Cleared only when JLibrary.InitEntry throws; after that, OnSupport ignores any result the
     * SDK reports.
     */
    private boolean isInited = true;
    private final Context appContext;
    SharedPreferences prefs;

    public IrgMiitHelper(Context context) {
        appContext = context.getApplicationContext();
        // The preferences file is named after the package plus "_oaid", for example
        // "com.example.app_oaid".
        prefs = SharedPrefsProvider.getPreferences(appContext, appContext.getPackageName() + "_" + "oaid");
        initLibrary();
        callFromReflect();
    }

    private int getDeviceIds() {
        // Passing this registers OnSupport as the callback; the returned int is the status code
        // that callFromReflect checks.
        return MdidSdkHelper.InitSdk(appContext, true, this);
    }

    private void callFromReflect() {
        // A code not listed below falls through without any log.
        int errCode = this.getDeviceIds();
        // MSA SDK init error codes
        if (errCode == 1008612) {
            Log.i("oaid", "Device not support");
        } else if (errCode == 1008613) {
            Log.i("oaid", "Load config file failed");
        } else if (errCode == 1008611) {
            Log.i("oaid", "Manufacture not support");
        } else if (errCode == 1008614) {
            Log.i("oaid", "Async delayed");
        } else if (errCode == 1008615) {
            Log.i("oaid", "Failed during reflection");
        }
    }

    public static String getOAID() {
        return cachedOaid;
    }

    /**
     * Returns without changes when the supplier is null, when JLibrary failed to initialize, or
     * when the device reports no support.
     */
    @Override
    public void OnSupport(boolean idSupport, IdSupplier supplier) {
        String oaid = "";
        if (supplier == null) {
            return;
        }
        if (!isInited ) {
            return;
        }
        if (idSupport) {
            try {
                oaid = supplier.getOAID();
            }catch (Exception e){
                e.printStackTrace();
            }
            // An empty or failed read leaves both the cached value and the stored preference as
            // they were.
            if (!TextUtils.isEmpty(oaid)) {
                this.cachedOaid = oaid;
                SharedPreferences.Editor ed = prefs.edit();
                ed.putString("oaid", oaid);
                ed.apply();

            }
            Log.i("GetOAID", this.cachedOaid);
        }
    }

    private void initLibrary() {
        try {
            JLibrary.InitEntry(appContext);
        } catch (Exception e) {
            isInited = false;
            e.printStackTrace();
            Log.i("oaid", "Failed to initialize JLibrary Entry");
        }
    }

    public void initOAID(){
        String oaidFromSP = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Stored values are read only on Android M and above; on older versions cachedOaid is
            // left untouched.
            oaidFromSP = prefs.getString("oaid", "");
            if (TextUtils.isEmpty(oaidFromSP)) {
                try {
                    IrgMiitHelper.getOAID();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A stored value wins over the SDK path, so the cache is filled here before any
                // callback arrives.
                this.cachedOaid = oaidFromSP;
                Log.i("GetOAIDInSP", oaidFromSP);
            }
        }
    }

}
