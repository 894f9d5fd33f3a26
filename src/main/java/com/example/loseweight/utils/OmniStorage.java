/*
 * Picks a file for a given folder and name, on external storage when it is mounted and in the
 * app's internal files otherwise, and creates the folder so the caller can write the file at once.
 */
package com.example.loseweight.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class OmniStorage {

    /**
     * The file in folder on the public external storage, where the package installer can read
     * it; in the app's own files when no external storage is mounted. The folder is made.
     */
    public static File getPublicStorageFile(String folder, String fileName, Context context) {
        // Any state other than MEDIA_MOUNTED, including mounted read-only, falls back to internal
        // storage.
        File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : context.getFilesDir();
        File dir = new File(root, folder);
        dir.mkdirs();
        return new File(dir, fileName);
    }
}
