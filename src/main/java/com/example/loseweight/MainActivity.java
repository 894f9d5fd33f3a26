/*
 * Runs the app's home screen: it pages a video catalogue four tiles at a time through a two-view
 * ViewSwitcher, opens the player for a chosen tile, and shows a watch-progress view fed from saved
 * preferences. onCreate reads remote config and the build channel to decide whether update checks,
 * the training button and the recommended-app corner are shown. It then builds the catalogue from
 * a cached or bundled list.json and starts background downloads that refresh those caches. Each
 * time the catalogue is rebuilt, parseJson, setPoint and initViewSwitcher must run in that order,
 * as both onCreate and JsonTask do. The recommend lists and the not-recommend flag are static, so
 * they outlive one activity instance. The back key leads to a feedback, quit or recommendation
 * dialog depending on how soon after launch it is pressed.
 */
package com.example.loseweight;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.example.loseweight.utils.JsonUtils;
import com.example.loseweight.utils.RecommendAppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
    public CanvasView mCanvasView;
    private TextView mDianjitishi;
    public ImageView mShowImage;
    public DisplayImageOptions mOptions;
    static final String TAG = "MAINACTIVITY";
    static Boolean TAPJOY_PLAY = false;
    /**
     * Tiles per page; play() and setPoint() both use it, so changing it changes the page count and
     * which item a tile index maps to.
     */
    public static final int NUMBER_PER_SCREEN = 4;
    public LinearLayout mDownApp;
    private RecommendAppUtils mRecommendAppUtils;
    public TextView mAppText;
    public ImageView mApppoint;
    public TextView mAppNotInstalled;
    private ImageView mRecmdAnimation;
    private ObjectAnimator mObjectAnimator;

    public ImageView mAppImage;

    private RelativeLayout mPunchCardButton;

    public ViewSwitcher mSwitcher;
    LinearLayout mPointLinearLayout;
    AddPoint mPageIndicator;
    public ImageView mPromptPoint;
    public TextView mVersionText;
    public SharedPreferences mSharedPreferences;
    public long mTotalWatchTime;
    private int mScreenNo = 0;
    private int mScreenCount = 0;
    private int mCurrentScreenNo = 0;
    /**
     * Used as a preference key, not as a value: the key string is literally "false". A stored
     * "true" under it means the prompt page was opened, which keeps mPromptPoint hidden in
     * onCreate.
     */
    public String PREFERENCES_prompt = "false";
    public SharedPreferences mDownloadedSharedPreferences;
    private String umeng;
    /**
     * Milliseconds (three minutes) after onCreate during which back presses are counted toward the
     * feedback dialog in onBackPressed.
     */
    static final long APPLICATION_QUIT_TIME = 180000;
    private Handler mHandler;
    static final int QUIT = 0;
    static final int ANIMATOR = 0;
    /**
     * Delay in milliseconds before every other replay of the recommend animation; the replays in
     * between wait 1000 ms.
     */
    static final long ANIMATOR_DELAY = 3000;

    static final int URL_CONNECTION_TIMEOUT = 8000;
    static final int URL_CONNECTION_READ_TIMEOUT = 30000;
    private JsonUtils jsonUtils;
    public SharedPreferences.Editor editor;
    private boolean isTodayFirstLogin;
    private long mFirstLoginInTime;
    /**
     * Remote switch value, set to "off" when empty. Only "off" hides the recommend corner, and
     * only "on" also allows the animation, so any other value shows the corner without animating
     * it.
     */
    private String SURPRISE_SWITCH;
    private String[] mNotUpdateArray;
    /**
     * Channels for which recommendations are suppressed, matched against the channel name after
     * lowercasing and trimming it.
     */
    private String[] mNotRecmdArray;
    /**
     * Flips on each animation end to choose the short or the long restart delay; it starts true,
     * so the first replay uses the short one.
     */
    private Boolean isSecondTime;

    public static boolean mIsThreadRun = false;

    private JsonTask mJsonTask;

    public Button btnTraining;

    TrainingWukongVideoView mVideoView = null;

    private boolean isFirst = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobclickAgent.updateOnlineConfig(this);
        // Must come before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        btnTraining = (Button) findViewById(R.id.button_training);

        mDownloadedSharedPreferences = getSharedPreferences("downloaded",
                Context.MODE_PRIVATE);

        mRecommendAppUtils = RecommendAppUtils.newInstance(this);
        mAppNotInstalled = (TextView) findViewById(R.id.appnotinstalled);
        mApppoint = (ImageView) findViewById(R.id.apppoint);

        mRecmdAnimation = (ImageView) findViewById(R.id.recmd_animation);

        mDownApp = (LinearLayout) findViewById(R.id.downapp);

        jsonUtils = new JsonUtils(this);

        mNotUpdateArray = new String[] { "huantv", "chuangwei", "chuangweiott",
                "xiaomi" };

        mNotRecmdArray = new String[] { "huantv", "chuangwei", "chuangweiott",
                "xiaomi", "qdheji" };

        // The channel name comes from the manifest meta-data key UMENG_CHANNEL, and every channel
        // check below compares against it.
        ApplicationInfo appInfo = null;
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        umeng = appInfo.metaData.getString("UMENG_CHANNEL");

        // UPDATE_CHANNEL holds one channel per line. Only listed channels get the update check and
        // keep the training button; all others lose the button. The channel is lowercased and
        // trimmed but the entries are compared as they are, so an entry written in capitals never
        // matches.
        String hideChannel = MobclickAgent.getConfigParams(MainActivity.this,
                "UPDATE_CHANNEL");
        String[] umengArray = hideChannel.split(System
                .getProperty("line.separator"));
        boolean isExist = false;// 在渠道里
        boolean umengMark = false;// 不在渠道里

        SURPRISE_SWITCH = MobclickAgent.getConfigParams(MainActivity.this,
                "SURPRISE_SWITCH");
        if (TextUtils.isEmpty(SURPRISE_SWITCH)) {
            SURPRISE_SWITCH = "off";
        }

        for (int i = 0; i < umengArray.length; i++) {
            if (umeng.toLowerCase().trim().equals(umengArray[i])) {
                isExist = true;
            }
        }
        Log.v("ROBIN", "isExist" + isExist);
        if (!isExist) {
            umengMark = true;
        }

        Log.v("ROBIN", umengMark + "umengMark");
        if (!umengMark) {
            UmengUpdateAgent.setUpdateOnlyWifi(false);
            UmengUpdateAgent.update(this);
        } else {
            btnTraining.setVisibility(View.GONE);
        }

        // HIDE_RCMD is matched exactly, without lowercasing. A match only leaves mDownApp
        // untouched, and the SURPRISE_SWITCH branch below sets its visibility again either way.
        String hideRcmd = MobclickAgent.getConfigParams(MainActivity.this,
                "HIDE_RCMD");
        String[] rcmdArray = hideRcmd.split(System
                .getProperty("line.separator"));
        boolean rcmdMark = false;

        for (int i = 0; i < rcmdArray.length; i++) {
            if (umeng.equals(rcmdArray[i])) {
                rcmdMark = true;
                break;
            }
        }

        if (!rcmdMark) {
            mDownApp.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < mNotRecmdArray.length; i++) {
            if (umeng.toLowerCase().trim().equals(mNotRecmdArray[i])) {
                mNotRecmdMark = true;
                break;
            }
        }
        Log.v("ROBIN", "mNotRecmdMark" + mNotRecmdMark);

        mSharedPreferences = getSharedPreferences("PlaySharedPreferences",
                Activity.MODE_PRIVATE);
        // Non-null means the prompt page has been opened at some point, so the new-prompt dot
        // stays hidden.
        String point = mSharedPreferences.getString(PREFERENCES_prompt, null);
        mTotalWatchTime = mSharedPreferences.getLong("total_watch_time", 0);
        Log.v(TAG, "MAINACITIVITY:" + mTotalWatchTime);
        mVersionText = (TextView) findViewById(R.id.version);
        String versionname = getVersion(MainActivity.this);
        mVersionText.setText(getResources().getString(R.string.version)
                + versionname);

        mCanvasView = (CanvasView) findViewById(R.id.canvas);

        mShowImage = (ImageView) findViewById(R.id.show);

        btnTraining = (Button) findViewById(R.id.button_training);

        mPromptPoint = (ImageView) findViewById(R.id.promptpoint);


        mPunchCardButton = (RelativeLayout) findViewById(R.id.punch_card_btn);

        mDianjitishi = (TextView) findViewById(R.id.dianjitishi);

        if (point != null) {
            mPromptPoint.setVisibility(View.GONE);
        }

        // The switcher holds exactly two screens. nextPage and prevPage refill whichever one is
        // hidden before animating to it, so these two views serve every page.
        mSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
        SwitcherItem item1 = new SwitcherItem(MainActivity.this);
        SwitcherItem item2 = new SwitcherItem(MainActivity.this);
        mSwitcher.addView(item1.mScreenView);
        mSwitcher.addView(item2.mScreenView);

        mPointLinearLayout = (LinearLayout) findViewById(R.id.point);
        mAppText = (TextView) findViewById(R.id.downappname);
        mAppImage = (ImageView) findViewById(R.id.downapppic);

        // Each of these reads the downloaded copy in app storage first and falls back to the
        // bundled asset of the same name.
        String jsonStr = getJsonFromAsset("list.json"); // 先读本地，再收到的数据异步通知适配器
        String recmdclick = getJsonFromAsset("recmdclick.json");
        String recmdquit = getJsonFromAsset("recmdquit.json");
        String shafaclick = getJsonFromAsset("shafaclick.json");
        String shafaquit = getJsonFromAsset("shafaquit.json");

        // ImageLoader
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.showtext)
                .showImageOnFail(R.drawable.showtext).cacheInMemory(false)
                .cacheOnDisc(false).bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        // A failed or empty load leaves the showtext drawable in place. Nothing is cached in
        // memory or on disk, so the image is fetched again on every creation.
        ImageLoader.getInstance().displayImage(
                "http://down.appvendor.example/showtext/showtext.png", mShowImage,
                mOptions);

        // Visibility of the recommend corner: a switch of "off" hides it, a suppressed channel
        // hides it, and otherwise it is shown. Its dot stays until downapp(View) clears isNewApp.
        if (SURPRISE_SWITCH.toLowerCase().trim().equals("off")) {
            Log.v("ROBIN", "是否开启了点击有惊喜");
            mDownApp.setVisibility(View.INVISIBLE);
            mApppoint.setVisibility(View.INVISIBLE);
            mAppNotInstalled.setVisibility(View.INVISIBLE);
            mDianjitishi.setVisibility(View.GONE);
            mRecmdAnimation.setVisibility(View.GONE);
        } else if (mNotRecmdMark) {
            Log.v("ROBIN", "没有推荐");
            mDownApp.setVisibility(View.INVISIBLE);
            mApppoint.setVisibility(View.INVISIBLE);
            mAppNotInstalled.setVisibility(View.INVISIBLE);
            mDianjitishi.setVisibility(View.GONE);
            mRecmdAnimation.setVisibility(View.GONE);
        } else if (!mNotRecmdMark) {
            mDownApp.setVisibility(View.VISIBLE);
            mDianjitishi.setVisibility(View.VISIBLE);
            if (mSharedPreferences.getBoolean("isNewApp", true)) {
                mApppoint.setVisibility(View.VISIBLE);
            } else {
                mApppoint.setVisibility(View.GONE);
            }
        }

        // Order matters: setPoint needs items to count pages, and initViewSwitcher needs the
        // AddPoint that setPoint creates.
        parseJson(jsonStr);
        setPoint();
        initViewSwitcher();

        // The recommend lists are parsed only here, so files that AppListSyncRunnable downloads
        // during this run are used the next time the activity is created.
        parseAppJson(recmdclick, appDataItems);
        parseAppJson(recmdquit, recmdQuitAppItems);
        parseAppJson(shafaclick, shafaAppItems);
        parseAppJson(shafaquit, shafaQuitAppItems);

        mAppText.setText(getString(R.string.txt_recommend_info));

        mJsonTask = new JsonTask();

        // Both branches start the same refresh; they differ only in which list address resource is
        // downloaded into list.json.
        if (umeng.equals("chuangwei")) {
            mJsonTask.execute(getString(R.string.chuangweilist));
            // AsyncTask.execute(Runnable) queues on the default serial executor, so the four
            // recommend downloads run after JsonTask's list download has finished.
            AsyncTask.execute(AppListSyncRunnable);
        } else {
            mJsonTask.execute(getString(R.string.list));
            AsyncTask.execute(AppListSyncRunnable);
        }

        // 获取屏幕像素啊
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度（像素）
        int height = metric.heightPixels; // 屏幕高度（像素）
        int dpi = metric.densityDpi; // 屏幕密度DPI
        String valuesType = getString(R.string.valuestype);
        // Reported as width|height|dpi|valuestype, for example 1920|1080|320 followed by the
        // valuestype string.
        String screenParameter = width + "|" + height + "|" + dpi + "|"
                + valuesType;
        MobclickAgent.onEvent(MainActivity.this, "screen_parameter",
                screenParameter);

        // Marks the start of the quit window that onBackPressed measures against
        // APPLICATION_QUIT_TIME.
        applicationStartTime = System.currentTimeMillis();
        mFirstLoginInTime = mSharedPreferences.getLong("fristLoginInTime", 0);
        editor = mSharedPreferences.edit();
        // A first-login time from today means this is a repeat launch, so isClicked is cleared and
        // the animation will not loop. On the day's first launch the default time of 0 is not
        // today, so the new time is stored and isClicked is set; that keeps the animation looping
        // until the recommend page is opened.
        if (DateUtils.isToday(mFirstLoginInTime)) {
            isTodayFirstLogin = false;
            mSharedPreferences.edit().putBoolean("isClicked", false).apply();
        } else {
            isTodayFirstLogin = true;
            mFirstLoginInTime = applicationStartTime;
            editor.putLong("fristLoginInTime", mFirstLoginInTime).apply();
            mSharedPreferences.edit().putBoolean("isClicked", true).apply();
        }
        // Only the literal "on" starts the animation, and it also needs the day's first launch and
        // a channel that is not suppressed.
        if (SURPRISE_SWITCH.toLowerCase().trim().equals("on")
                && isTodayFirstLogin && !mNotRecmdMark) {
            isSecondTime = true;
            startRecmdAnimation();
        }
    }

    // 签到
    public void punchCard(View view) {
        Log.v("ROBIN", "签到");
        // Finishes the home screen after starting the punch-card screen, so the home screen is not
        // left on the back stack beneath it.
        final Intent intent = new Intent(this, PunchCardActivity.class);
        overridePendingTransition(R.anim.activity_in_anim, 0);
        startActivity(intent);
        MainActivity.this.finish();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Watch time is re-read here so that a value saved while this activity was in the
        // background shows on return. A negative stored value is displayed as zero.
        mSharedPreferences = getSharedPreferences("PlaySharedPreferences",
                Activity.MODE_PRIVATE);
        mTotalWatchTime = mSharedPreferences.getLong("total_watch_time", 0);
        if (mTotalWatchTime < 0)
            mTotalWatchTime=0;        
        change();
        // Runs only when recommendations are allowed; both calls walk appDataItems, the click
        // list.
        if (!mNotRecmdMark) {
            installApk();
            refreshNotDownloadApp();
        }
        MobclickAgent.onResume(this);
    }

    public void refreshNotDownloadApp() {
        int count = 0; // 循环列表所有的应用，查询未下载应用的个数
        for (int i = 0; i < appDataItems.size(); i++) {
            if (mRecommendAppUtils.appDownedOrNot(appDataItems.get(i))) {
                count++;
            }
        }
        // Example: three entries for which appDownedOrNot is true show "3" followed by the
        // appnotinstalled text and hide the new-app dot. When there are none, the label is hidden.
        if (count == 0) {
            mAppNotInstalled.setVisibility(View.GONE);
        } else {
            mAppNotInstalled.setText(count + getString(R.string.appnotinstalled));
            mAppNotInstalled.setVisibility(View.VISIBLE);
            mApppoint.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
        // The menu key opens the recommend page like the corner button, but through the variant
        // that leaves isNewApp set. The event is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            downapp();
        }
        return super.onKeyDown(keyCode, keyevent);
    }

    @Override
    public void onBackPressed() {
        // feedbackCount is persistent, so it counts early back presses across all launches, not
        // just this one.
        int count = mSharedPreferences.getInt("feedbackCount", 0);
        long currentTime = System.currentTimeMillis();
        if (currentTime - applicationStartTime < APPLICATION_QUIT_TIME) {
            count++;
            mSharedPreferences.edit().putInt("feedbackCount", count).apply();
            // Presses 1 and 3 inside the window ask for feedback, and every other count falls
            // through. Example: a second press within three minutes gives count 2 and shows the
            // quit or recommend dialog. A press after the window never changes the count.
            if (count != 1 && count != 3) {
                if (SURPRISE_SWITCH.toLowerCase().trim().equals("off")) {
                    MengDialog quitDialog = new MengDialog(this, R.style.quit);
                    quitDialog.show();
                } else if (mNotRecmdMark) {
                    MengDialog quitDialog = new MengDialog(this, R.style.quit);
                    quitDialog.show();
                } else {
                    MobclickAgent.onEvent(this, "dialog");
                    final Intent intent = new Intent(this,
                            RecommendAppDialog.class);
                    intent.putExtra("recmd", "quit");
                    // Request code 0 is matched in onActivityResult, where RESULT_OK closes this
                    // activity.
                    startActivityForResult(intent, 0);
                }
            } else {
                FeedBackDialog feedBackDialog = new FeedBackDialog(this,
                        R.style.quit);
                feedBackDialog.show();
            }
        } else {
            if (SURPRISE_SWITCH.toLowerCase().trim().equals("off")) {
                MengDialog quitDialog = new MengDialog(this, R.style.quit);
                quitDialog.show();
            } else if (mNotRecmdMark) {
                MengDialog quitDialog = new MengDialog(this, R.style.quit);
                quitDialog.show();
            } else {
                MobclickAgent.onEvent(this, "dialog");
                final Intent intent = new Intent(this, RecommendAppDialog.class);
                intent.putExtra("recmd", "quit");
                startActivityForResult(intent, 0);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the quit recommendation uses request 0. A RESULT_OK from it ends the home screen;
        // any other result leaves it open.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    public void change() {
        mCanvasView.setWatchProgress(mTotalWatchTime);
    }

    public void onContinue() {
        MobclickAgent.onEvent(this, "continue");
    }

    public void onQuit() {
        MobclickAgent.onEvent(this, "quit");
        // The superclass back handling finishes the activity and skips this class's dialog logic;
        // after that, background processes of this package are asked to be killed.
        super.onBackPressed();
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(getPackageName());
    }

    /**
     * One catalogue entry, with every field kept as a string from list.json. api and txurl stay
     * null when absent, adstart defaults to "0" and isnew to "false".
     */
    public static class DataItem {
        public String name;
        public String pic;
        public String url;
        public String type;
        public String api;
        public String key;
        public String adstart;
        public String note;
        public String txurl;
        public String isnew;
    }

    /**
     * One recommended app; appStatus is set to 1 on every parse. The getters return the outer
     * class's static lists themselves, so callers see and can change the same objects.
     */
    public static class AppDataItem {
        public String appName;
        public String pic;
        public String pkg;
        public String url;
        public int appStatus;

        public ArrayList<AppDataItem> getRecmdQuitAppItems() {
            return recmdQuitAppItems;
        }

        public ArrayList<AppDataItem> getAppDataItems() {
            return appDataItems;
        }

        public ArrayList<AppDataItem> getShafaQuitAppItems() {
            return shafaQuitAppItems;
        }

        public ArrayList<AppDataItem> getShafaAppItems() {
            return shafaAppItems;
        }
    }

    /**
     * Static, and only ever set to true in this class, so once a suppressed channel is seen it
     * stays set for the life of the process. TrainingPlayerActivity also receives it as the "not
     * recmd" extra.
     */
    private static boolean mNotRecmdMark = false;
    /**
     * The four recommend lists, filled in onCreate from recmdclick, recmdquit, shafaclick and
     * shafaquit JSON. Because they are static, they are shared with AppDataItem's getters and with
     * any other instance.
     */
    private static ArrayList<AppDataItem> appDataItems = new ArrayList<AppDataItem>();
    private static ArrayList<AppDataItem> recmdQuitAppItems = new ArrayList<AppDataItem>();
    private static ArrayList<AppDataItem> shafaQuitAppItems = new ArrayList<AppDataItem>();
    private static ArrayList<AppDataItem> shafaAppItems = new ArrayList<AppDataItem>();
    private long applicationStartTime = 0; // 记录应用的第一个页面启动的时间

    /**
     * Catalogue in file order. parseJson appends to it, so a reload must clear it first, as
     * JsonTask does.
     */
    private ArrayList<DataItem> items = new ArrayList<DataItem>();
    /**
     * Maps each video name to its isnew flag and is persisted through jsonUtils. Entries already
     * present are not overwritten by a reload.
     */
    private HashMap<String, String> map = new HashMap<String, String>();

    /**
     * Tries the private app file of this name first, the name that this class's downloads save to,
     * and falls back to the asset of the same name. Each failure is reported as an analytics
     * event. Returns "" when both fail, and later parsing turns that into an empty list.
     */
    public String getJsonFromAsset(String jsonname) {
        String json = "";
        boolean flag = true;
        try {
            FileInputStream ins = this.openFileInput(jsonname);
            json = SimpleHttpClient.convertStreamToString(ins);
        } catch (Exception ex) {
            flag = false;
            MobclickAgent.onEvent(this, "dirfailure");
        }
        if (!flag) {
            json = "";
            StringBuilder stringBuilder = new StringBuilder();
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    getAssets().open(jsonname)))) {
                String line;
                // Lines are joined with no newline between them.
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }
                json = stringBuilder.toString();
            } catch (IOException e) {
                e.printStackTrace();
                MobclickAgent.onEvent(this, "assetfailure");
            }
        }
        return json;
    }

    /**
     * Appends one DataItem per array element, merges each name into the stored isnew map, then
     * writes the map back. The keys name, pic, url, type, note and key are required; a missing one
     * throws, and the catch ends the loop. The items added before the bad element are kept, and
     * the map write is skipped.
     */
    public void parseJson(String v) {
        HashMap<String, String> stored = jsonUtils.parseJson(); // keeps the flags already cleared
        if (stored != null)
            map = stored;
        try {
            JSONArray json = new JSONArray(v);
            for (int i = 0; i < json.length(); i++) {
                JSONObject j = json.getJSONObject(i);
                String name = j.getString("name");
                String pic = j.getString("pic");
                String url = j.getString("url");
                String type = j.getString("type");
                String note = j.getString("note");
                String api = null;
                String txurl = null;
                String key = j.getString("key");
                String adstart = "0";
                String isnew = "false";
                if (j.has("api"))
                    api = j.getString("api");
                if (j.has("txurl"))
                    txurl = j.getString("txurl");
                if (j.has("adstart"))
                    adstart = j.getString("adstart");
                if (j.has("isnew"))
                    isnew = j.getString("isnew");

                DataItem item = new DataItem();
                item.name = name;
                item.pic = pic;
                item.url = url;
                item.type = type;
                item.api = api;
                item.txurl = txurl;
                item.note = note;
                item.key = key;
                item.adstart = adstart;
                item.isnew = isnew;
                items.add(item);

                // A name already in the map keeps its stored flag, so a video whose flag play()
                // set to "false" stays read even if the list still says "true". Example: stored
                // {A:false} plus a list with A:true and B:true gives {A:false, B:true}.
                if (map != null && !map.containsKey(name)) {
                    map.put(name, isnew);
                } else if (map == null)
                    map.put(name, isnew);
            }
            jsonUtils.writeToLocal(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the target list and then fills it. A malformed element stops parsing and keeps the
     * elements before it. The parameter hides the static appDataItems, so only the list passed in
     * changes.
     */
    public void parseAppJson(String v, ArrayList<AppDataItem> appDataItems) {
        appDataItems.clear();
        try {
            JSONArray json = new JSONArray(v);
            for (int i = 0; i < json.length(); i++) {
                JSONObject j = json.getJSONObject(i);
                String name = j.getString("name");
                String pic = j.getString("pic");
                String pkg = j.getString("pkg");
                String url = j.getString("url");

                AppDataItem item = new AppDataItem();
                item.appName = name;
                item.pic = pic;
                item.pkg = pkg;
                item.url = url;
                item.appStatus = 1;
                appDataItems.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the visible screen with page mCurrentScreenNo and focuses its first tile; after a
     * reload this keeps the user on the page they were viewing.
     */
    public void initViewSwitcher() {
        mPageIndicator.setCurrentPage(mCurrentScreenNo);
        SwitcherItem switcherItem = (SwitcherItem) mSwitcher.getCurrentView()
                .getTag();
        switcherItem.setNext(mCurrentScreenNo, items);
        switcherItem.l1.requestFocus();
    }

    public void nextPage() {
        // Stops at the last page, mScreenCount - 1. The hidden screen is filled before showNext,
        // so the slide brings in the new page's tiles.
        if (mScreenNo < mScreenCount - 1) {
            mSwitcher.setInAnimation(this, R.anim.slide_in_right);
            mSwitcher.setOutAnimation(this, R.anim.slide_out_left);
            mScreenNo++;
            mCurrentScreenNo = mScreenNo;

            SwitcherItem switcherItem = (SwitcherItem) mSwitcher.getNextView()
                    .getTag();
            mPageIndicator.setCurrentPage(mScreenNo);
            switcherItem.setNext(mScreenNo, items);
            mSwitcher.showNext();
        }
    }

    public void prevPage() {
        if (mScreenNo > 0) {
            mSwitcher.setInAnimation(this, R.anim.slide_in_left);
            mSwitcher.setOutAnimation(this, R.anim.slide_out_right);
            mScreenNo--;
            mCurrentScreenNo = mScreenNo;

            // With two children, the hidden view is both the next and the previous one, so
            // getNextView returns the view that showPrevious will reveal. Focus then goes to its
            // l4 tile rather than l1.
            SwitcherItem switcherItem = (SwitcherItem) mSwitcher.getNextView()
                    .getTag();

            mPageIndicator.setCurrentPage(mScreenNo);
            switcherItem.setprev(mScreenNo, items);
            mSwitcher.showPrevious();
            switcherItem.l4.requestFocus();
        }
    }

    void play(int item) {
        int itemline = mScreenNo;
        // Example: on page 2 (mScreenNo 2), tile 3 maps to 2*4+3 = 11 and plays only if items
        // holds at least 12 entries. Taps on empty tiles do nothing.
        int itemNo = itemline * NUMBER_PER_SCREEN + item;
        if (items != null && items.size() > itemNo) {
            String name = items.get(itemNo).name;
            String url = items.get(itemNo).url;
            String type = items.get(itemNo).type;
            String api = items.get(itemNo).api;
            String txurl = items.get(itemNo).txurl;
            String note = items.get(itemNo).note;
            String key = items.get(itemNo).key;
            String adstart = items.get(itemNo).adstart;
            MobclickAgent.onEvent(this, "drama", name);

            Intent i = new Intent();
            i.setClass(this, TrainingPlayerActivity.class);
            i.putExtra("com.wukongtv.player.stream_title", name); // 影片名称
            i.putExtra("com.wukongtv.player.stream_uri", url); // 影片url
            i.putExtra("com.wukongtv.player.stream_type", type); // 影片type
            i.putExtra("com.wukongtv.player.stream_api", api); // 影片api
            i.putExtra(TrainingPlayerActivity.PLAY_TXURL, txurl); // 影片txurl
            i.putExtra("com.wukongtv.player.stream_note", note); // note
            i.putExtra("com.wukongtv.player.stream_key", key); // key
            i.putExtra("com.wukongtv.player.stream_adstart", adstart);
            i.putExtra("not recmd", mNotRecmdMark); // 是否显示推荐

            // Opening a video clears its "new" flag in the stored map; the isnew strings in items
            // are not changed.
            HashMap<String, String> videoMap = jsonUtils.parseJson();
            if (videoMap != null) {
                String value = videoMap.get(name);
                if ("true".equals(value)) {
                    videoMap.put(name, "false");
                    jsonUtils.writeToLocal(videoMap);
                }
            }
            startActivity(i);
        }
    }

    public void prompt(View v) {
        MobclickAgent.onEvent(this, "prompt_button");
        String versionname = getVersion(MainActivity.this);
        String url = "http://static.appvendor.example/prompt/index.html?"
                + versionname;
        HtmlDialog htmlDialog = new HtmlDialog(this, R.style.htmldialog, url);
        htmlDialog.show();
        // Storing "true" under the PREFERENCES_prompt key keeps the dot hidden in later onCreate
        // calls.
        editor = mSharedPreferences.edit();
        editor.putString(PREFERENCES_prompt, "true");
        editor.apply();
        mPromptPoint.setVisibility(View.GONE);
    }

    /**
     * Menu variant of prompt(View); it is the same except for the analytics event name.
     */
    public void prompt() {
        MobclickAgent.onEvent(this, "prompt_menu");
        String versionname = getVersion(MainActivity.this);
        String url = "http://static.appvendor.example/prompt/index.html?"
                + versionname;
        HtmlDialog htmlDialog = new HtmlDialog(this, R.style.htmldialog, url);
        htmlDialog.show();
        editor = mSharedPreferences.edit();
        editor.putString(PREFERENCES_prompt, "true");
        editor.apply();
        mPromptPoint.setVisibility(View.GONE);
    }

    public void setPoint() {
        // Ceiling division: 10 items give 3 pages, 8 give 2 and 0 give 0. Each call builds a new
        // AddPoint, so a reload replaces the indicator with one for the new count.
        if (items.size() % NUMBER_PER_SCREEN == 0) {
            mScreenCount = items.size() / NUMBER_PER_SCREEN;
        } else
            mScreenCount = items.size() / NUMBER_PER_SCREEN + 1;
        mPageIndicator = new AddPoint(this, mPointLinearLayout, mScreenCount);
    }

    public String getVersion(Context context) {
        String versionName;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = context.getString(R.string.version_unknown);
        }
        return versionName;
    }

    public void more(View v) {
        MoreDialog recommendDialog = new MoreDialog(this, R.style.dialog);
        recommendDialog.show();
    }

    public void other(View v) {
        MobclickAgent.onEvent(this, "goumai_dialog");
        String url = "http://static.appvendor.example/shop";
        BuyDialog buyDialog = new BuyDialog(this, R.style.htmldialog, url);
        buyDialog.show();
        // Copies the shown dialog's window attributes and overrides only width and height. The
        // dialog then fills the screen height and wraps its content width, and every other
        // attribute stays as it was.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = buyDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    public void downapp(View v) {
        // Opening the recommend page stops the looping animation. Clearing isClicked makes
        // onAnimationEnd hide the view instead of restarting it, and end() triggers that callback
        // at once.
        if (mSharedPreferences.getBoolean("isClicked", false)) {
            mSharedPreferences.edit().putBoolean("isClicked", false).apply();
            // the animator only exists when the recommend animation was started
            if (mObjectAnimator != null) {
                mObjectAnimator.end();
            }
        }
        final Intent intent = new Intent(this, RecommendAppDialog.class);
        intent.putExtra("recmd", "click");
        startActivity(intent);
        MobclickAgent.onEvent(this, "recmd_show_recmd_page");
        mApppoint.setVisibility(View.GONE);
        // Only this button path clears isNewApp, so the corner dot stays off in later onCreate
        // calls.
        mSharedPreferences.edit().putBoolean("isNewApp", false).apply();
    }

    /**
     * Menu-key variant; it is the same as downapp(View) except that isNewApp is left set, so the
     * dot can reappear on the next onCreate.
     */
    public void downapp() {
        if (mSharedPreferences.getBoolean("isClicked", false)) {
            mSharedPreferences.edit().putBoolean("isClicked", false).apply();
            if (mObjectAnimator != null) {
                mObjectAnimator.end();
            }
        }
        final Intent intent = new Intent(this, RecommendAppDialog.class);
        intent.putExtra("recmd", "click");
        startActivity(intent);
        MobclickAgent.onEvent(this, "recmd_show_recmd_page");
        mApppoint.setVisibility(View.GONE);
    }

    public void training(View v) {
        MobclickAgent.onEvent(this, "training");
        final Intent i = new Intent(this, TrainingActivity.class);
        // The training_mark extra is passed as the string "true", not as a boolean, and this
        // activity then finishes.
        i.putExtra("com.example.loseweight.training_mark", "true");
        startActivity(i);
        finish();
    }

    /**
     * Runs off the main thread. It builds each remote file name from this package's name and saves
     * the file under the local name that getJsonFromAsset reads in onCreate.
     */
    private Runnable AppListSyncRunnable = new Runnable() {
        @Override
        public void run() {
            String appKey = null;
            try {
                PackageInfo info = getPackageManager().getPackageInfo(
                        getPackageName(), 0);
                appKey = info.packageName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            SimpleHttpClient.download("http://down.appvendor.example/tuijianapk/"
                    + appKey + ".recmdclick.json", "recmdclick.json",
                    MainActivity.this);
            SimpleHttpClient.download("http://down.appvendor.example/tuijianapk/"
                    + appKey + ".recmdquit.json", "recmdquit.json",
                    MainActivity.this);
            SimpleHttpClient.download("http://down.appvendor.example/tuijianapk/shafa/"
                    + appKey + ".recmdquit.json", "shafaquit.json",
                    MainActivity.this);
            SimpleHttpClient.download("http://down.appvendor.example/tuijianapk/shafa/"
                    + appKey + ".recmdclick.json", "shafaclick.json",
                    MainActivity.this);
        }
    };

    /**
     * Offers to install recommended apps whose package is absent but for which the UpdateService
     * preferences hold a file path under the package name. The path entry is cleared after each
     * attempt, even when the file is missing or the installer cannot start. needInstall is cleared
     * at the end, so each pending file is offered at most once.
     */
    public void installApk() {
        SharedPreferences sharedPreferences = getSharedPreferences(
                "UpdateService", Context.MODE_PRIVATE);
        boolean isNeedInstall = sharedPreferences
                .getBoolean("needInstall", false);
        if (isNeedInstall) {
            for (int j = 0; j < appDataItems.size(); j++) {
                if (!(mRecommendAppUtils.appInstalledOrNot(this,
                        appDataItems.get(j).pkg))) {
                    if (sharedPreferences
                            .getString(appDataItems.get(j).pkg, null) != null) {
                        File file = new File(sharedPreferences.getString(
                                appDataItems.get(j).pkg, null));
                        if (file.exists()) {
                            Intent installIntent = new Intent(
                                    Intent.ACTION_VIEW);
                            installIntent.setDataAndType(Uri.fromFile(file),
                                    "application/vnd.android.package-archive");
                            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(installIntent);
                            } catch (Exception e) {

                            }

                        }
                        sharedPreferences.edit()
                                .putString(appDataItems.get(j).pkg, null)
                                .apply();
                    }
                }
            }
            sharedPreferences.edit().putBoolean("needInstall", false).apply();
        }
    }

    public static interface ImageProgressCallback {
        int getImageProgress(int progress);
    }

    /**
     * Loads the translatexanimator animator onto mRecmdAnimation and restarts it on each end while
     * isClicked is true, alternating 1000 ms and ANIMATOR_DELAY pauses. Example: starting with
     * isSecondTime true, the replays wait 1000, 3000, 1000, 3000 ms.
     */
    private void startRecmdAnimation() {
        mRecmdAnimation.setVisibility(View.VISIBLE);
        mObjectAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(this,
                R.anim.translatexanimator);
        mObjectAnimator.setTarget(mRecmdAnimation);
        mObjectAnimator.start();

        mObjectAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // The default of true keeps the loop going when the key is missing. downapp sets
                // the key to false and then calls end(), which arrives here and hides the view.
                if (mSharedPreferences.getBoolean("isClicked", true)) {
                    if (isSecondTime) {
                        Log.v("ROBIN", "播放动画");
                        animation.setStartDelay(1000);
                        animation.start();
                        isSecondTime = false;
                    } else {
                        Log.v("ROBIN", "间隔时间久一些");
                        animation.setStartDelay(ANIMATOR_DELAY);
                        animation.start();
                        isSecondTime = true;
                    }
                } else {
                    mRecmdAnimation.setVisibility(View.GONE);
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    /**
     * Downloads the list address passed to execute into list.json off the main thread. Then, on
     * the main thread, it re-reads that file (or the bundled asset if the file cannot be opened)
     * and rebuilds the pages.
     */
    class JsonTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String jsonUrl = params[0];
            SimpleHttpClient.download(jsonUrl, "list.json", MainActivity.this);
            // The result is unused; onPostExecute reads the saved file instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            String jsonStr = getJsonFromAsset("list.json");
            // parseJson appends, so items is cleared first; setPoint and initViewSwitcher then
            // rebuild the indicator and the visible page for the new list.
            items.clear();
            parseJson(jsonStr);
            setPoint();
            initViewSwitcher();
        }
    }
}
