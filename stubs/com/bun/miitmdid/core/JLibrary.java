/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid.core.JLibrary): loads nothing; it only checks
 * that a context is given.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
    }
}
