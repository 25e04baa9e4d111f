package com.telnevex.framework.abtest;

import android.content.Context;
import android.net.Uri;

public class ProcessManager {
    public static final String AUTHORITY_NAME = ".ABTestProvider";

    public static Uri createDataContentUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + AUTHORITY_NAME);
    }
}
