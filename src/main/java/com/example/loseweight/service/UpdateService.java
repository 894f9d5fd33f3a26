/*
 * Bound service that downloads a recommended app's APK to public storage. startDownloadApk makes a
 * .part file and reports the start; a worker thread then streams the body into it, renames it to
 * pkg.apk and records it in preferences. Every listener call goes through tell, which posts to the
 * main looper, so events reach the listener on the main thread in the order posted. Clients get
 * the service through LocalBinder and set one listener, which each later call replaces.
 */
package com.example.loseweight.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.example.loseweight.AppItem;
import com.example.loseweight.MainActivity;
import com.example.loseweight.utils.OmniStorage;
import com.example.loseweight.utils.RecommendAppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the recommended apps off the main thread and tells the listener on the main
 * thread. A finished download is recorded for the main screen to offer its install.
 */
public class UpdateService extends Service {
    static final String TAG = "UpdateService";
    /**
     * Returned by every bind, so all clients reach this same instance.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * Tied to the main looper, so posted events run on the main thread whichever thread posts
     * them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Read on the main thread when each event runs, not when it is posted.
     */
    private RecommendAppUtils.OnDownLoadListener mListener;

    public class LocalBinder extends Binder {
        public UpdateService getService() {
            return UpdateService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void setOnDownLoadListener(RecommendAppUtils.OnDownLoadListener listener) {
        mListener = listener;
    }

    public void startDownloadApk(final AppItem appItem) {
        // Read once on the calling thread, so the worker keeps this app's url and package even if
        // the cell is rebound meanwhile.
        final MainActivity.AppDataItem app = appItem.mAppDataItem;
        final File file = OmniStorage.getPublicStorageFile(RecommendAppUtils.APK_FOLDER_NAME,
                app.pkg + ".apk", this);
        // written under another name first, so a partial file never counts as downloaded;
        // made before the download starts, so a running download is seen from its first moment
        final File part = new File(file.getPath() + ".part");
        try {
            // Returns false when the file already exists; that is not treated as an error, and the
            // download overwrites it.
            part.createNewFile();
        } catch (IOException e) {
            Log.w(TAG, "can't make " + part, e); // the download then fails and says so
        }
        tell(new Event() {
            public void to(RecommendAppUtils.OnDownLoadListener l) {
                l.apkDownloadStart(appItem);
            }
        });
        // A new thread for each call; nothing limits how many run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(app.url, part, appItem);
                    // Renamed only after the whole body is written, so pkg.apk exists only for
                    // complete downloads; a failed rename counts as a failed download.
                    if (!part.renameTo(file)) {
                        throw new IOException("can't rename " + part);
                    }
                    // needInstall and the package's file path go into the preferences named after
                    // TAG.
                    getSharedPreferences(TAG, Context.MODE_PRIVATE).edit()
                            .putBoolean("needInstall", true)
                            .putString(app.pkg, file.getPath()).apply();
                    // Success and finish are posted as one event, so both run back to back on the
                    // main thread.
                    tell(new Event() {
                        public void to(RecommendAppUtils.OnDownLoadListener l) {
                            l.apkDownloadSuccess(file, appItem);
                            l.apkDownloadFinish(appItem);
                        }
                    });
                } catch (IOException e) {
                    Log.w(TAG, "download of " + app.url + " failed", e);
                    // The partial file is removed, so a later try starts from nothing.
                    part.delete();
                    tell(new Event() {
                        public void to(RecommendAppUtils.OnDownLoadListener l) {
                            l.apkDownloadFailure(appItem);
                            l.apkDownloadFinish(appItem);
                        }
                    });
                }
            }
        }).start();
    }

    private void download(String url, File part, final AppItem appItem) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status but 200 fails the whole download.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            // -1 when the length is unknown, or too large for an int; then no progress is reported
            // at all.
            final int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[64 * 1024];
                int n;
                int written = 0;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    written += n;
                    // Copied to a final local because the posted event runs later, after written
                    // has moved on.
                    final int bytesWritten = written;
                    if (total > 0) {
                        // One post per read, e.g. a 10 MB file in 64 KB buffers posts at least 160
                        // progress events, more when reads return less than a full buffer.
                        tell(new Event() {
                            public void to(RecommendAppUtils.OnDownLoadListener l) {
                                l.getDownloadProgressInfo(bytesWritten, total, appItem);
                            }
                        });
                    }
                }
            } finally {
                // Both streams are closed on every path, a failed read included.
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * One deferred listener call, so tell can run it later on the main thread.
     */
    private interface Event {
        void to(RecommendAppUtils.OnDownLoadListener listener);
    }

    /** Hands the event to the listener on the main thread, if one is set by then. */
    private void tell(final Event event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the post runs, so an event with no listener by then is dropped.
                if (mListener != null) {
                    event.to(mListener);
                }
            }
        });
    }
}
