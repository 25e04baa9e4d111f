package common.prefs.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens a named private SharedPreferences file for the framework libraries.
 */
public class SharedPrefsProvider {
    public static SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
