/*
 * Stand-in for the update SDK, which can't be had here: with no update
 * service to ask, every check logs that no update was found.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
    public static final String TAG = "UmengUpdateAgent";
    private static boolean sUpdateOnlyWifi = true;

    public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
        sUpdateOnlyWifi = updateOnlyWifi;
    }

    /**
     * Unlike the real SDK, no server is asked and no dialog is shown; the Wi-Fi flag only changes
     * the log text.
     */
    public static void update(Context context) {
        Log.i(TAG, "update check for " + context.getPackageName()
                + (sUpdateOnlyWifi ? " (wifi only)" : "") + ": no update found");
    }
}
