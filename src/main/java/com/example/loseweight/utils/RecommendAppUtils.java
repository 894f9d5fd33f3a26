/*
 * Drives the recommended-app list: a single shared instance binds to UpdateService, which
 * downloads APKs and reports back through OnDownLoadListener. The listener set in mConnection
 * updates each AppItem's progress and logo, tracks appStatus, and opens the package installer when
 * a download succeeds. installAppOrOpenIt decides what a tap on an item does: open the installed
 * app, install an APK already on disk, start a download, or show a toast. Call newInstance first
 * so mContext is set, then startService; taps on uninstalled apps are ignored until the service
 * has connected.
 */
package com.example.loseweight.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.example.loseweight.AppItem;
import com.example.loseweight.MainActivity;
import com.example.loseweight.R;
import com.example.loseweight.service.UpdateService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class RecommendAppUtils {

	public static final String APK_FOLDER_NAME = "recmdapk";
	private static SharedPreferences mSharedPreferences;
	private static RecommendAppUtils mRecommendAppUtils;
	/**
	 * Wait before apkDownloadFinish rechecks whether the app got installed, giving the installer
	 * time to run.
	 */
	public static final int DELAY_MILLIS = 15 * 1000; // 15 seconds
	private Context mContext;
	private ArrayList<AppItem> mAppItems;

	private RecommendAppUtils() {
	}

	/**
	 * Lazily creates the one shared instance; every call replaces mContext, so all methods use the
	 * context of the latest caller.
	 */
	public static RecommendAppUtils newInstance(Context context) {
		if (mRecommendAppUtils == null) {
			mRecommendAppUtils = new RecommendAppUtils();
		}
		mRecommendAppUtils.mContext = context;
		mSharedPreferences = context.getSharedPreferences(
				"UpdateService", Context.MODE_PRIVATE);
		return mRecommendAppUtils;
	}

	private boolean mBound;

	public void startService(Context context) {
		// 绑定后台服务
		Intent i = new Intent(context, UpdateService.class);
		// The service is started as well as bound so it keeps running when unbound; binding later
		// triggers onServiceConnected asynchronously.
		context.startService(i);
		context.bindService(i, mConnection, Context.BIND_AUTO_CREATE);
	}

	public void unbindService(Context context) {
		if (mBound && context != null) {
			// Detach the listener first so the service stops calling back into these AppItems
			// after unbinding.
			mService.setOnDownLoadListener(null);
			context.unbindService(mConnection);
			mBound = false;
		}
	}

	/**
	 * Defines callbacks for service binding, passed to bindService()
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			// We've bound to UpdateService, cast the IBinder and get
			// UpdateService instance
			UpdateService.LocalBinder binder = (UpdateService.LocalBinder) service;
			// From here mService is usable, and installAppOrOpenIt may start downloads because
			// mBound is true.
			mService = binder.getService();
			mBound = true;
			mService.setOnDownLoadListener(new OnDownLoadListener() {
				@Override
				public void apkDownloadSuccess(File fileFullName, AppItem appItem) {
					appItem.showFlagLogo();

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(fileFullName),
							"application/vnd.android.package-archive");
					// Needed because mContext need not be an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						mContext.startActivity(intent);
					} catch (Exception e) {
					}
				}

				@Override
				public void apkDownloadStart(AppItem appItem) {
					appItem.showDownloadProgress();
				}

				@Override
				public void apkDownloadFinish(final AppItem appItem) {
					appItem.hideDownloadProgress();
					final String pkgName = appItem.mAppDataItem.pkg;
					if (mContext != null) {
						final Context context = mContext
								.getApplicationContext();
						if (context != null) {
							// Mark the item startable right away, then re-derive its status after
							// DELAY_MILLIS: 2 if installed, 3 if the APK is on disk but not
							// installed, otherwise 1.
							appItem.mAppDataItem.appStatus = 1;
							new Handler()
									.postDelayed(
											new Runnable() {
												@Override
												public void run() {
													boolean isRecoAppInstalled = appInstalledOrNot(
															context, pkgName);
													if (isRecoAppInstalled) {
														appItem.mAppDataItem.appStatus = 2;
													} else {
														// 如果未安装,且下载文件存在,则改变安装状态
														if (appDownedOrNot(appItem.mAppDataItem)) {
															appItem.mAppDataItem.appStatus = 3;
														} else {
															appItem.mAppDataItem.appStatus = 1;
														}
													}
												}
											}, DELAY_MILLIS);
						}
					}
				}

				@Override
				public void apkDownloadFailure(AppItem appItem) {
					if (mContext != null) {
						Toast.makeText(mContext, mService.getString(R.string.downloadfailure),
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void getDownloadProgressInfo(int bytesWritten, int totalSize,
						AppItem appItem) {
					// Scales progress to 0..360; the long cast keeps the product from overflowing,
					// e.g. 50,000,000 bytes × 360 exceeds the int range. 1,000 of 4,000 bytes
					// gives 90.
					int progress = (int) ((long) bytesWritten * 360 / totalSize);
					appItem.setDownLoadProgress(progress);
				}
			});
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// With mBound false, taps on uninstalled apps do nothing until the service reconnects.
			mBound = false;
		}
	};
	private UpdateService mService;

	/**
	 * 判断应用是否已安装
	 * 
	 * @param appDataItem
	 * @return true 或 false
	 */
	public boolean isAppInstalled(MainActivity.AppDataItem appDataItem) {
		PackageInfo pkgInfo = null;

		try {
			pkgInfo = mContext.getPackageManager().getPackageInfo(appDataItem.pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// NameNotFoundException leaves pkgInfo null, so a missing package yields false.
		return pkgInfo != null;
	}

	/**
	 * 判断应用程序是否已经安装
	 * 
	 * @param context
	 * @param packageName
	 * @return true 或 false
	 */
	public boolean appInstalledOrNot(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		boolean app_installed = false;
		try {
			// The call throws NameNotFoundException for unknown packages, so reaching the next
			// line means installed.
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * 判断应用程序未安装时安装包是否已经下载
	 * 
	 * @param appDataItem
	 * @return true 或 false
	 */
	public boolean appDownedOrNot(MainActivity.AppDataItem appDataItem) {
		boolean isAppDowned = false;
		boolean app_installed = appInstalledOrNot(mContext, appDataItem.pkg);
		if (!app_installed) {
			// Downloads are looked up as <pkg>.apk in the APK_FOLDER_NAME folder, the same name
			// installAppOrOpenIt uses.
			String downloadedFileName = appDataItem.pkg + ".apk";
			File downloadFile = OmniStorage.getPublicStorageFile(
					APK_FOLDER_NAME, downloadedFileName, mContext);
			if (downloadFile.exists()) {
				// 如果已存在下载文件
				isAppDowned = true;
			}
		}
		return isAppDowned;
	}

	public void installAppOrOpenIt(AppItem appItem) {
		String pkgName = appItem.mAppDataItem.pkg;
		boolean appInstalled = appInstalledOrNot(mContext, pkgName);
		if (!appInstalled) {
			// Without a bound service nothing happens, since both downloading and the toasts rely
			// on mService.
			if (mBound) {
				String downloadedFileName = pkgName + ".apk";
				File downloadFile = OmniStorage.getPublicStorageFile(
						APK_FOLDER_NAME, downloadedFileName, mContext);
				// appStatus 0: 正在下载; 1: 可开始下载
				if (downloadFile.exists() && appItem.mAppDataItem.appStatus != 0) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(downloadFile),
							"application/vnd.android.package-archive");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						mContext.startActivity(intent);
					} catch (Exception e) {
					}
				} else if (appItem.mAppDataItem.appStatus == 1) {
					// Status 0 marks the download as running, so a second tap reaches the toast
					// branch instead of starting another download.
					mService.startDownloadApk(appItem);
					appItem.mAppDataItem.appStatus = 0;
				} else {
					// Reached when the status is neither 1 nor an installable file exists, e.g.
					// status 0 while downloading, or status 2/3 whose APK was deleted.
					Toast.makeText(mContext, mService.getString(R.string.txt_apk_is_downloading),
							Toast.LENGTH_SHORT).show();
					// a running download (its .part file stands) stays the only one
					if (appItem.mAppDataItem.appStatus != 0
							|| !new File(downloadFile.getPath() + ".part").exists()) {
						// Resets to 1 when the status isn't 0 or no .part file remains, e.g. a
						// download that ended without a callback, so the next tap can start a new
						// download.
						appItem.mAppDataItem.appStatus = 1;
					}
				}
			}
		} else {
			appItem.hideDownloadProgress();
			// appInstalled is always true on this branch, so openApp launches the app.
			openApp(appInstalled, appItem.mAppDataItem);
			MobclickAgent.onEvent(mContext, "recmd_open_installed_app", pkgName);
		}
	}

	public void openApp(boolean appInstalled, MainActivity.AppDataItem appDataItem) {
		if (appInstalled) {
			try {
				PackageManager packageManager = mContext.getPackageManager();
				// Returns null when the package has no launch activity; startActivity then throws
				// and the exception is swallowed.
				Intent intent = packageManager
						.getLaunchIntentForPackage(appDataItem.pkg);
				mContext.startActivity(intent);
			} catch (Exception e) {
			}
		} else {
			// The application context is used so the toast doesn't depend on an Activity.
			Toast.makeText(mContext.getApplicationContext(),
					mContext.getResources().getString(R.string.app_downloading),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 监听下载apk的进度
	 */
	public interface OnDownLoadListener {
		/**
		 * 获取下载的进度信息
		 * 
		 * @param bytesWritten
		 * @param totalSize
		 * @param appItem
		 */
		void getDownloadProgressInfo(int bytesWritten, int totalSize, AppItem appItem);

		/**
		 * 下载成功
		 * 
		 * @param fileFullName
		 * @param appItem
		 */
		void apkDownloadSuccess(File fileFullName, AppItem appItem);

		/**
		 * 下载开始
		 * 
		 * @param appItem
		 */
		void apkDownloadStart(AppItem appItem);

		/**
		 * 下载结束
		 * 
		 * @param appItem
		 */
		void apkDownloadFinish(AppItem appItem);

		/**
		 * 下载失败
		 * 
		 * @param appItem
		 */
		void apkDownloadFailure(AppItem appItem);
	}
}
