/*
 * Blocking HTTP helper: get reads a url's body as a UTF-8 string and gives null on any status but
 * 200 or on any I/O error, and download stores that body as a private app file. Both block on the
 * network, so they belong off the main thread.
 */
package com.example.loseweight;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SimpleHttpClient {
    static final String TAG = "SimpleHttpClient";

    /**
     * Stores the body of url as the app's private file fileName. Nothing is written when the
     * request fails, so the previous copy (or the bundled asset) stays in use.
     */
    public static void download(String url, String fileName, Context context) {
        String body = get(url);
        if (body == null) {
            return;
        }
        try {
            FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                // An error while opening or writing is only logged, so callers never see it.
                out.write(body.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "can't store " + fileName, e);
        }
    }

    /** The body of url, or null when the request fails. */
    public static String get(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(MainActivity.URL_CONNECTION_TIMEOUT);
            conn.setReadTimeout(MainActivity.URL_CONNECTION_READ_TIMEOUT);
            // Any status other than 200, such as 404 or 500, gives null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return convertStreamToString(conn.getInputStream());
        } catch (IOException e) {
            Log.w(TAG, "can't get " + url + ": " + e);
            return null;
        } finally {
            // Runs on every path, the early null return included.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static String convertStreamToString(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoded once at the end, so a multi-byte character split across two 4096-byte reads
            // still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when a read fails; this method owns the stream it is
            // given.
            is.close();
        }
    }
}
