/*
 * Network helpers for the players: a connectivity check, a playlist address built from a template,
 * and two lookups that ask a service for a video's playable address. The lookups block on HTTP, so
 * they belong off the main thread.
 */
package com.example.loseweight;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Util {
    /** The video site's m3u8 playlist of a video id and its type (resolution). */
    static String sM3u8Url = "http://pl.videosite.example/playlist/m3u8?vid=%s&type=%s";
    /** The address services that answer a video id with the playable address as plain text. */
    static String sMp4Service = "http://api.videosite.example/mp4?vid=";
    static String sTxService = "http://vv.txvideo.example/geturl?vid=";

    public static boolean checkConnectivity(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True only with an active network that is connected; no network at all gives false.
        return info != null && info.isConnected();
    }

    public static String getM3u8Url(String id, String type) {
        // id fills the first %s and type the second.
        return String.format(sM3u8Url, id, type);
    }

    public static String getMp4(String id) {
        return askAddress(sMp4Service, id);
    }

    public static String getTxUrl(String id) {
        return askAddress(sTxService, id);
    }

    private static String askAddress(String service, String id) {
        String address = SimpleHttpClient.get(service + id);
        // A failed request and a blank reply both give null, so callers test one value.
        if (address == null || address.trim().length() == 0) {
            return null;
        }
        // Trimmed so a trailing newline in the reply doesn't end up in the address.
        return address.trim();
    }
}
