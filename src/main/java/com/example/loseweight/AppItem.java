/*
 * Inflates one recommended-app cell and binds it to an AppDataItem. The name and remote icon are
 * shown, and the flag appears when the package is installed or its download is recorded. A click
 * hands the whole cell to RecommendAppUtils to install or open the app. The download ring is
 * driven from outside through the show, hide and progress methods.
 */
package com.example.loseweight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.loseweight.utils.RecommendAppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/** One recommended app: icon, name, a flag once downloaded or installed, a download ring. */
public class AppItem extends FrameLayout implements View.OnClickListener {
    /**
     * Public because the download service reads the app's url and package from the cell; null
     * until setViewData runs.
     */
    public MainActivity.AppDataItem mAppDataItem;
    private final ImageView mIcon;
    private final TextView mName;
    private final ImageView mFlag;
    private final ProgressBar mProgress;

    public AppItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.app_item, this);
        mIcon = (ImageView) findViewById(R.id.app_icon);
        mName = (TextView) findViewById(R.id.app_name);
        mFlag = (ImageView) findViewById(R.id.app_flag);
        mProgress = (ProgressBar) findViewById(R.id.app_progress);
        setOnClickListener(this);
    }

    public void setViewData(MainActivity.AppDataItem appDataItem) {
        mAppDataItem = appDataItem;
        mName.setText(appDataItem.appName);
        ImageLoader.getInstance().displayImage(appDataItem.pic, mIcon);
        RecommendAppUtils utils = RecommendAppUtils.newInstance(getContext());
        // Recomputed on every bind, so a reused cell never keeps an earlier app's flag; either
        // check alone is enough to show it.
        boolean flag = utils.appInstalledOrNot(getContext(), appDataItem.pkg)
                || utils.appDownedOrNot(appDataItem);
        mFlag.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    public void showFlagLogo() {
        mFlag.setVisibility(View.VISIBLE);
    }

    public void showDownloadProgress() {
        // Reset to 0 before showing, so a ring used for an earlier download doesn't start from its
        // old value.
        mProgress.setProgress(0);
        mProgress.setVisibility(View.VISIBLE);
    }

    public void hideDownloadProgress() {
        mProgress.setVisibility(View.GONE);
    }

    /** sweep: the ring's sweep in degrees, 0 to 360. */
    public void setDownLoadProgress(int sweep) {
        mProgress.setProgress(sweep);
    }

    @Override
    public void onClick(View v) {
        RecommendAppUtils.newInstance(getContext()).installAppOrOpenIt(this);
    }
}
