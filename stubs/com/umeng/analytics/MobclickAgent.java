/*
 * Stand-in for the analytics and online-settings SDK, which can't be had here.
 * Events are written to the log; online settings are read from a store on the
 * device that the service would fill and that tests and runs write.
 */
package com.umeng.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class MobclickAgent {
    public static final String TAG = "MobclickAgent";
    /** The preferences file that holds the online settings, one key each. */
    public static final String ONLINE_CONFIG = "umeng_online_config";

    private static SharedPreferences config(Context context) {
        return context.getSharedPreferences(ONLINE_CONFIG, Context.MODE_PRIVATE);
    }

    /**
     * Unlike the real SDK, which fetches the online settings from its server, this only logs the
     * stored keys and fetches nothing.
     */
    public static void updateOnlineConfig(Context context) {
        Log.i(TAG, "no online-settings service; stored settings: " + config(context).getAll().keySet());
    }

    public static String getConfigParams(Context context, String key) {
        return config(context).getString(key, "");
    }

    public static void onEvent(Context context, String event) {
        Log.i(TAG, event);
    }

    public static void onEvent(Context context, String event, String value) {
        Log.i(TAG, event + "=" + value);
    }

    public static void onEvent(Context context, String event, int value) {
        Log.i(TAG, event + "=" + value);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause " + context.getClass().getSimpleName());
    }
}
