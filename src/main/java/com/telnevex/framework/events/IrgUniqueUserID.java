/*
 * Keeps one lazily created instance that yields a stable user identifier once init has supplied
 * the Application and a preferences store. getCustomerUserID first reads a saved id. It then falls
 * back in order to the IMEI, the OAID, the Android ID and a random UUID, and saves the chosen
 * value with its type so later calls and launches reuse it. init must run before the id getters,
 * because they dereference the application and preferences fields.
 */
package com.telnevex.framework.events;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.telnevex.framework.utils.IrgMiitHelper;

import common.prefs.core.SharedPrefsProvider;

import java.util.UUID;

public class IrgUniqueUserID {

    private static final String UNIQUE_ID_TYPE_KEY = "irg.app.uniqueId.type " ;

    private static final String UNIQUE_ID_KEY = "irg.app.uniqueId";

    /**
     * These type codes are saved beside the id to record which source produced it; TYPE_UNKNOWN is
     * read back when no type was stored.
     */
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_INSTALLATION_UUID = 0;
    public static final int TYPE_IMEI = 1;
    public static final int TYPE_OAID = 2;
    public static final int TYPE_SSAID = 3;

    private static IrgUniqueUserID instance;

    private Application application;

    private String uniqueId ;
    private int uniqueIdType = TYPE_UNKNOWN ;

    private SharedPreferences preferences;

    private void saveUniqueId(){
        if(TextUtils.isEmpty(uniqueId)){
            return ;
        }
        // The two values are written in separate edits, and each is applied asynchronously.
        preferences.edit().putString(UNIQUE_ID_KEY,uniqueId).apply();
        preferences.edit().putInt(UNIQUE_ID_TYPE_KEY,uniqueIdType).apply();
    }
    /**
     * Creates the single instance on first call; the second null check inside the lock keeps two
     * threads that both saw null from each constructing one.
     */
    public static IrgUniqueUserID getInstance(){
        if(instance == null){
            synchronized (IrgUniqueUserID.class){
                if(instance == null){
                    instance = new IrgUniqueUserID() ;
                }
            }
        }
        return instance ;
    }

    public String getAndroidID(){
        return Settings.System.getString(application.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getCustomerUserID(){
        // The in-memory id is used once set; only an empty value triggers the reload and fallback
        // chain below.
        if(TextUtils.isEmpty(uniqueId)){
            uniqueId  = preferences.getString(UNIQUE_ID_KEY,"");
            uniqueIdType = preferences.getInt(UNIQUE_ID_TYPE_KEY,TYPE_UNKNOWN) ;
            if(TextUtils.isEmpty(uniqueId)){
                // Each step overwrites the type only while the id is still empty, so the type ends
                // up matching the source that produced it; e.g. no IMEI on Android Q, an empty
                // OAID and a present Android ID give TYPE_SSAID. A saved id keeps its saved type.
                uniqueId = getIMEI();
                uniqueIdType = TYPE_IMEI ;
            }

            if(TextUtils.isEmpty(uniqueId)){
                uniqueId = getOAID();
                uniqueIdType = TYPE_OAID ;
            }

            if(TextUtils.isEmpty(uniqueId)){
                uniqueId = getAndroidID();
                uniqueIdType = TYPE_SSAID ;
            }

            if(TextUtils.isEmpty(uniqueId)){
                uniqueId = getInstallUUID();
                uniqueIdType = TYPE_INSTALLATION_UUID ;
            }
            saveUniqueId();
        }

        return uniqueId ;
    }

    public String getIMEI(){
        String imei = null ;
        try {
            TelephonyManager manager = (TelephonyManager) application.getApplicationContext().
                    getSystemService(Context.TELEPHONY_SERVICE);
            // The IMEI is read only below Android Q, with getImei from O on and getDeviceId
            // before; any exception, such as a missing phone-state permission, is printed and
            // yields null.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                    imei = manager.getImei();
                }else{
                    imei = manager.getDeviceId() ;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei ;
    }

    public String getInstallUUID(){
        // Yields a new UUID on every call; it stays stable only because getCustomerUserID saves
        // it.
        return UUID.randomUUID().toString();
    }

    public String getOAID(){
        return IrgMiitHelper.getOAID() ;
    }

    public int getType(){
        return uniqueIdType;
    }

    public void init(Application application) {
        this.application = application;
        preferences = SharedPrefsProvider.getPreferences(application,"irg.app.uniqueId");
        // The OAID helper is initialised only on API 23 and above.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            IrgMiitHelper miitHelper = new IrgMiitHelper(application);
            miitHelper.initOAID();
        }
    }

}
