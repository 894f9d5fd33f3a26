/*
 * Persists a map of string keys to string values as one JSON object in a private file of the app,
 * and reads it back into a new map. writeToLocal replaces the whole file on each call, so
 * parseJson sees only the last map written, never a merge. Both methods go through the Context
 * given at construction. Failures never throw: a failed write is only logged, and a failed read
 * returns null.
 */
package com.example.loseweight.utils;

import android.content.Context;
import android.util.Log;

import com.example.loseweight.SimpleHttpClient;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/** Keeps the videos' "new" flags (name to "true" or "false") in a private file. */
public class JsonUtils {
    static final String FILE_NAME = "newflags.json";
    private final Context mContext;

    public JsonUtils(Context context) {
        mContext = context;
    }

    public void writeToLocal(HashMap<String, String> map) {
        try {
            // MODE_PRIVATE truncates any existing file, so keys left out of map are gone after
            // this write.
            FileOutputStream out = mContext.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
            try {
                // An empty map writes "{}", which parseJson reads back as an empty map rather than
                // null.
                out.write(new JSONObject(map).toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.w("JsonUtils", "can't store the new flags", e);
        }
    }

    /** The stored flags, or null when nothing is stored. */
    public HashMap<String, String> parseJson() {
        try {
            // A file that was never written raises FileNotFoundException, an IOException, and that
            // ends in the null return below.
            JSONObject json = new JSONObject(
                    SimpleHttpClient.convertStreamToString(mContext.openFileInput(FILE_NAME)));
            HashMap<String, String> map = new HashMap<String, String>();
            Iterator<String> names = json.keys();
            while (names.hasNext()) {
                String name = names.next();
                // getString turns a non-string value, such as a JSON boolean true, into its text
                // "true".
                map.put(name, json.getString(name));
            }
            return map;
        } catch (IOException e) {
            return null;
        } catch (JSONException e) {
            // A file that is not a JSON object also gives null, the same answer as no file at all.
            return null;
        }
    }
}
