/*
 * Serves stored strategy data through ContentProvider.call. In the main process, onCreate parses
 * the JSON kept in preferences into a MetaContentBean. save_data replaces both the stored JSON and
 * that parsed copy. get_content returns one entry's content by numeric group id, and get_msg
 * returns the whole parsed object serialized back to JSON. Every reply Bundle holds a String under
 * topic_key; in other processes nothing is loaded, so lookups give empty strings and saves are
 * ignored.
 */
package com.telnevex.framework.abtest;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.telnevex.framework.abtest.bean.FuncStrategyContentBean;
import com.telnevex.framework.abtest.bean.MetaContentBean;
import com.telnevex.framework.abtest.utils.GsonUtils;
import com.telnevex.framework.utils.IrgProcessUtil;

import common.prefs.core.SharedPrefsProvider;

public class ABTestProvider extends ContentProvider {
    private static final String STRATEGY_JSON_KEY = "strategy.json";
    public static final String KEY_TOPIC_CONTENT = "topic_key";
    public static final String METHOD_GET_CONTENT = "get_content";
    public static final String METHOD_SAVE_DATA = "save_data";
    public static final String METHOD_GET_MSG = "get_msg";

    /**
     * Assigned only in the main process; the process check in saveData keeps it from being used
     * while null.
     */
    private SharedPreferences prefs;
    /**
     * In-memory parse of the stored JSON, read and written under the instance lock by getContent
     * and saveData, while buildMessageBundle reads it without that lock.
     */
    private MetaContentBean metaContent;

    private Bundle buildMessageBundle() {
        String json = GsonUtils.toJson(metaContent);
        if (json == null) {
            json = "";
        }
        final Bundle bundle = new Bundle();
        bundle.putString(KEY_TOPIC_CONTENT, json);
        return bundle;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // A null method throws NullPointerException from the String switch; unknown method names
        // return null.
        switch (method) {
            case METHOD_GET_CONTENT:
                return getContent(arg);
            case METHOD_SAVE_DATA:
                saveData(arg);
                return null;
            case METHOD_GET_MSG:
                return buildMessageBundle();
            default:
                return null;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    public synchronized Bundle getContent(String arg) {
        Bundle bundle = new Bundle();
        if (metaContent == null || metaContent.getFunc_strategy() == null || metaContent.getFunc_strategy().size() == 0) {
            bundle.putString(KEY_TOPIC_CONTENT, "");
            return bundle;
        }

        // Reached only when the list is non-empty; a null or non-numeric arg throws
        // NumberFormatException here. The first entry whose stg_g_id matches wins: with entries 3
        // and 7 and arg "7", the second entry's content is returned, while "5" falls through to an
        // empty string.
        int groupId = Integer.parseInt(arg);
        for (int i = 0; i < metaContent.getFunc_strategy().size(); i++) {
            FuncStrategyContentBean strategyContentBean = metaContent.getFunc_strategy().get(i);
            if (strategyContentBean.getStg_g_id() == groupId) {
                bundle.putString(KEY_TOPIC_CONTENT, strategyContentBean.getContent());
                return bundle;
            }
        }
        bundle.putString(KEY_TOPIC_CONTENT, "");
        return bundle;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        if (IrgProcessUtil.isMainProcess(getContext())) {
            prefs = SharedPrefsProvider.getPreferences(getContext().getApplicationContext(), "sp_abtest_data");
            metaContent = GsonUtils.fromJson(prefs.getString(STRATEGY_JSON_KEY, ""), MetaContentBean.class);
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    public synchronized void saveData(String json) {
        if (!IrgProcessUtil.isMainProcess(getContext())) {
            return;
        }
        // The raw JSON is stored before it is parsed, and apply writes to disk asynchronously, so
        // the in-memory copy is replaced without waiting for the write.
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(STRATEGY_JSON_KEY, json);
        edit.apply();

        metaContent = GsonUtils.fromJson(json, MetaContentBean.class);
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
