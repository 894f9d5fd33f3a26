/*
 * Application subclass whose only work is setting up the shared ImageLoader with default settings
 * before any activity starts.
 */
package com.example.loseweight;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class LoseWeightApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Every screen shows its pictures through ImageLoader, which works only once initialized
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
