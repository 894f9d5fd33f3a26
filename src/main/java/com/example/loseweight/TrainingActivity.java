/*
 * Shows a first-run screen listing training videos, four per screen, on a ViewSwitcher whose two
 * screen views are reused in turn as pages change. The list comes from a traininglist.json copy in
 * app storage or, failing that, the bundled asset. A JsonTask then downloads a fresh copy and, on
 * completion, reparses it, rebuilds the page indicator and returns to page one. Choosing an item
 * starts TrainingPlayerActivity with the item's fields as extras, and start or back records a
 * preference flag and opens MainActivity. A later launch with the flag set and no training mark
 * goes straight to MainActivity.
 */
package com.example.loseweight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingActivity extends Activity {

    /**
     * Items per screen; slot s on screen n is mItems index n*4+s, so screen 2 slot 1 is index 9.
     */
    public static final int NUMBER_PER_SCREEN = 4;
    public static final String TRAINING_MARK = "com.example.loseweight.training_mark";
    public SharedPreferences mSharedPreferences;
    public SharedPreferences.Editor mEditor;
    /**
     * Used as the preference key, not as a boolean; start stores "true" under it, and onCreate
     * only checks that some value exists.
     */
    public String PREFERENCES_TRAINING = "false";
    static final int URL_CONNECTION_TIMEOUT = 8000;
    static final int URL_CONNECTION_READ_TIMEOUT = 30000;

    public LinearLayout mPointLinearLayout;
    public ImageView mPromptPoint;
    public ViewSwitcher mSwitcher;
    public DisplayImageOptions mOptions;
    public AddPoint mPageIndicator;

    private int mScreenNo = 0;
    private int mScreenCount = 0;
    /**
     * Copied from the intent in onCreate; null is treated as "false", so only an explicit other
     * value keeps this screen open once the flag is set.
     */
    private String mTrainingmark;
    private JsonTask mJsonTask;

    /**
     * Filled by parseJson and cleared only in JsonTask before reparsing; without that clear, a
     * second parse would append duplicates.
     */
    private ArrayList<DataItem> mItems = new ArrayList<DataItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.training_activity);
        mSwitcher = (ViewSwitcher)findViewById(R.id.viewSwitcher);
        // The page methods cast each screen view's tag back to TrainingSwitcherItem, so both views
        // must come from these items.
        TrainingSwitcherItem switcherItem1 = new TrainingSwitcherItem( this);
        TrainingSwitcherItem switcherItem2 = new TrainingSwitcherItem( this);
        mSwitcher.addView(switcherItem1.mScreenView);
        mSwitcher.addView(switcherItem2.mScreenView);
        mPointLinearLayout = (LinearLayout)findViewById(R.id.point);
        String jsonStr = getJsonFromAsset();

        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.showtext)
                .showImageOnFail(R.drawable.showtext)
                .cacheInMemory(false)
                .cacheOnDisc(false)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        // Order matters: parseJson fills mItems, setPoint counts screens and creates
        // mPageIndicator, and initViewSwitcher uses both.
        parseJson(jsonStr);
        setPoint();
        initViewSwitcher();

        mJsonTask = new JsonTask();
        // Runs in the background; onPostExecute redraws from whatever file is available then.
        mJsonTask.execute("http://config.app.example/newzdy/traininglist.json");

        mSharedPreferences = getSharedPreferences("TrainingSharedPreferences", Context.MODE_PRIVATE);
        mTrainingmark = getIntent().getStringExtra(TRAINING_MARK);
        if (mTrainingmark == null) mTrainingmark = "false";
        String training = mSharedPreferences.getString(PREFERENCES_TRAINING, null);

        // Skip the training screen once it has been seen, unless opened explicitly
        if (null != training && mTrainingmark.equals("false")) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            this.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the start button, so it also marks training as seen.
        start(null);
    }

    public void initViewSwitcher(){
        // Resets to screen 0 and fills the currently shown view with the first four items.
        mScreenNo = 0;
        mPageIndicator.setCurrentPage(0);
        final TrainingSwitcherItem switcherItem = (TrainingSwitcherItem)mSwitcher.getCurrentView().getTag();
        switcherItem.setNext(0, mItems);
        switcherItem.l1.requestFocus();
    }

    public void nextPage() {
        // Stops at the last screen, mScreenCount-1.
        if (mScreenNo < mScreenCount-1) {
            mSwitcher.setInAnimation(this, R.anim.slide_in_right);
            mSwitcher.setOutAnimation(this, R.anim.slide_out_left);
            mScreenNo++;
            // The hidden view is filled with the new screen before showNext, so two views are
            // enough for any page count.
            TrainingSwitcherItem switcherItem = (TrainingSwitcherItem)mSwitcher.getNextView().getTag();
            mPageIndicator.setCurrentPage(mScreenNo);
            switcherItem.setNext(mScreenNo, mItems);
            mSwitcher.showNext();
        }

    }

    public void prevPage() {
        if (mScreenNo > 0) {
            mSwitcher.setInAnimation(this, R.anim.slide_in_left);
            mSwitcher.setOutAnimation(this, R.anim.slide_out_right);
            mScreenNo--;
            // With two children, the hidden view is also the one showPrevious reveals, so it is
            // filled through getNextView here too.
            TrainingSwitcherItem switcherItem = (TrainingSwitcherItem)mSwitcher.getNextView().getTag();
            mPageIndicator.setCurrentPage(mScreenNo);
            switcherItem.setprev(mScreenNo, mItems);
            mSwitcher.showPrevious();
            // After moving back, focus goes to l4 of the revealed view.
            switcherItem.l4.requestFocus();
        }

    }

    public static class DataItem
    {
        public String dataName;
        public String name;
        public String pic;
        public String url;
        public String type;
        public String mp4;
        public String api;
        public String aqyurl;
        public String txurl;
    }


    void play(int item) {
        // The index combines the current screen with item, the slot within that screen.
        int itemline = mScreenNo;
        String name = mItems.get(itemline*NUMBER_PER_SCREEN+item).name;
        String url = mItems.get(itemline*NUMBER_PER_SCREEN+item).url;
        String mp4 = mItems.get(itemline*NUMBER_PER_SCREEN+item).mp4;
        String type = mItems.get(itemline*NUMBER_PER_SCREEN+item).type;
        String api = mItems.get(itemline*NUMBER_PER_SCREEN+item).api;
        String txUrl = mItems.get(itemline*NUMBER_PER_SCREEN+item).txurl;

        MobclickAgent.onEvent(this, "drama", name);

        Intent i = new Intent();
        i.setClass(this, TrainingPlayerActivity.class);
        i.putExtra("com.wukongtv.player.stream_title", name);
        i.putExtra("com.wukongtv.player.stream_uri", url);
        i.putExtra("com.wukongtv.player.stream_type", type);
        i.putExtra("com.wukongtv.player.stream_mp4", mp4);
        i.putExtra("com.wukongtv.player.stream_api", api);
        i.putExtra("com.wukongtv.player.stream_mark", true);
        i.putExtra("com.wukongtv.player.stream_txurl", txUrl);
        startActivity(i);
    }

    public void setPoint(){
        // Ceiling division: 10 items give 10/4+1=3 screens, 8 give 2, and none give 0.
        if (mItems.size()%NUMBER_PER_SCREEN == 0){
            mScreenCount = mItems.size()/NUMBER_PER_SCREEN;
        } else {
            mScreenCount = mItems.size() /NUMBER_PER_SCREEN +1;
        }
        // A new indicator is made on each call, including after every download.
        mPageIndicator = new AddPoint(this , mPointLinearLayout, mScreenCount );
    }

    // Prefers the downloaded copy and falls back to the bundled asset
    public String getJsonFromAsset() {
        final String JSON_FILE_NAME = "traininglist.json";

        String json = "";
        // Any failure opening or reading the stored file, including its absence, falls back to the
        // asset.
        boolean internalJsonFile = true;
        try {
            FileInputStream ins = openFileInput(JSON_FILE_NAME);
            json = SimpleHttpClient.convertStreamToString(ins);
        }
        catch (final Exception e) {
            internalJsonFile = false;
        }
        if (!internalJsonFile) {
            json = "";
            StringBuilder stringBuilder = new StringBuilder();
            // Lines are joined without separators, which JSON parsing tolerates between tokens.
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    getAssets().open(JSON_FILE_NAME)))) {
                String line;
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // An unreadable asset yields "", which parseJson rejects, leaving mItems empty.
                return json;
            }
            json = stringBuilder.toString();
        }
        return json;
    }

    public void parseJson(String json) {
        try {
            JSONArray jObject = new JSONArray(json);

            for (int i = 0; i < jObject.length(); i++) {
                JSONObject jsonObject = jObject.getJSONObject(i);
                // name, pic, url, type, mp4 and api are required: a missing one throws and stops
                // the loop, keeping the items already added.
                String name = jsonObject.getString("name");
                String pic = jsonObject.getString("pic");
                String url = jsonObject.getString("url");
                String type = jsonObject.getString("type");
                String mp4 = jsonObject.getString("mp4");
                String api = jsonObject.getString("api");

                String aqyurl = null;
                // aqyurl and txurl are optional and stay null when absent.
                if (jsonObject.has("aqyurl")) {
                    aqyurl = jsonObject.getString("aqyurl");
                }

                String txurl = null;
                if (jsonObject.has("txurl")) {
                    txurl = jsonObject.getString("txurl");
                }

                // dataName is the item's position in the array, as a string.
                String s = ""+i;

                DataItem item = new DataItem();
                item.dataName = s;
                item.name = name;
                item.pic = pic;
                item.url = url;
                item.type = type;
                item.mp4 = mp4;
                item.aqyurl = aqyurl;
                item.api = api;
                item.txurl = txurl;

                mItems.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    public void start(View view) {
        MobclickAgent.onEvent(this, "main");
        // The flag is written with apply, so the write completes in the background while
        // MainActivity starts.
        mEditor = mSharedPreferences.edit();
        mEditor.putString(PREFERENCES_TRAINING, "true");
        mEditor.apply();
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        this.finish();
    }

    class JsonTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            final String url = urls[0];
            // Hands the url and target file name to SimpleHttpClient.download; the returned result
            // is always null.
            SimpleHttpClient.download(url, "traininglist.json", TrainingActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs on the main thread after the download, reading the file the same way as at
            // startup.
            String jsonStr = getJsonFromAsset();
            // Clearing first keeps the list from holding both the old and the new entries.
            mItems.clear();
            parseJson(jsonStr);
            setPoint();
            initViewSwitcher();

        }

    }
}
