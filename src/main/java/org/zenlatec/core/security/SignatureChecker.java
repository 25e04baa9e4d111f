/*
 * Groups the app's integrity checks behind one shared instance. init starts, in order, an IP
 * fetch, the device session SDK and the native tamper library. isSecure needs both the Java and
 * native signature checks to pass and SecurityUtils.checkSecurity to return true.
 * validateAndEnable runs the native validation, throws on a signature mismatch, then calls
 * checkSecurity with its second flag set. init must run first, because every check reads the
 * stored Application and the native calls need the library it loads.
 */
package org.zenlatec.core.security;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class SignatureChecker {
    private static SignatureChecker instance;

    public static final String TAG = "d";

    /**
     * Creates the instance with double-checked locking; the constructor is also public, so other
     * instances can exist.
     */
    public static SignatureChecker getInstance() {
        if (instance == null) {
            synchronized (SignatureChecker.class) {
                if (instance == null) {
                    instance = new SignatureChecker();
                }
            }
        }
        return instance;
    }

    private Application application;


    IpFetchTask ipTask;


    private void startIpFetch() {
        ipTask = new IpFetchTask();
        ipTask.execute();
    }

    private AliyunDeviceChecker deviceCheck;

    private void initDeviceCheck(Context context, String key) {
        deviceCheck = new AliyunDeviceChecker();
        deviceCheck.init(context, key);

    }

    private void initTamperCheck(Application app) {
        TamperCheck.init(app);
    }

    /**
     * A SecurityException from the check is swallowed and the method returns false.
     */
    private boolean checkRisk () {
        boolean riskFree = false;
        try {
            riskFree = SecurityUtils.checkSecurity(application, false);
        } catch (SecurityException e) {

        }
        return riskFree;
    }

    private void enableRiskCheck() {
        SecurityUtils.checkSecurity(application, true);
    }

    /**
     * Both results are logged as one analytics event; a missing package or an unloaded native
     * library is logged and yields false.
     */
    private boolean checkJavaAndNativeSignature() {
        boolean javaSignCheck = false;
        boolean nativeSignCheck = false;
        try {
            javaSignCheck = new TamperCheck().verifySignature(application);
            nativeSignCheck = TamperCheck.nativeCheck();
            Log.d(TAG, "java check:" + javaSignCheck);
            Log.d(TAG, "native check:" + nativeSignCheck);
            EventLogger.logEvent(application, "checkSignature", "java", Boolean.toString(javaSignCheck), "native", Boolean.toString(nativeSignCheck));

            if (javaSignCheck && nativeSignCheck) {
                return true;
            }

        } catch (PackageManager.NameNotFoundException | UnsatisfiedLinkError e) {
            Log.wtf(TAG, e);
        }
        return false;
    }

    private void validateSignature() {
        try {
            TamperCheck.validate();
            // A signature matching no known value throws SecurityException out of this method;
            // only a missing package is caught.
            if (!new TamperCheck().verifySignature(application)) {
                throw new SecurityException("invalidSignature");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.wtf(TAG, e);
        }
    }


    public SignatureChecker() {
    }

    public void init(Application app, String key) {
        application = app;

        startIpFetch();

        initDeviceCheck(application, key);
        initTamperCheck(application);


    }


    public boolean isSecure() {
        return checkJavaAndNativeSignature() && checkRisk();
    }

    public void validateAndEnable() {
        validateSignature();
        enableRiskCheck();
    }

    /**
     * Returns what SecurityUtils.isAccessibilityEnabled reports for the given context.
     */
    public boolean isDeviceSafe(Context context) {
        return SecurityUtils.isAccessibilityEnabled(context);
    }
}
