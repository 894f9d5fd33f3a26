/*
 * Plays one training video full-screen from a list of candidate streams, retrying and falling back
 * to other sources when playback fails. onCreate reads the launching intent and starts
 * FetchStreamTask, which gets stream URLs from the API extra; SelectStreamTask then probes each
 * URL, plays the first that answers and keeps the rest in mCanPlayList. A main-thread Handler runs
 * the checks: MSG_CHECK every second tracks progress and hides the spinner, and MSG_CHANGE_VIDEO
 * switches source if nothing has played after 15 seconds. onError replays the current stream, then
 * tries TxVideoTask, then shows an error dialog. onPause stores the resume position and total
 * watch time in shared preferences and sends buffering statistics to the analytics agent.
 */
package com.example.loseweight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingPlayerActivity extends Activity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener {
	/**
	 * Registered in onCreate for screen and connectivity broadcasts and unregistered in onDestroy.
	 */
	ScreenStatReceiver screenStatReceiver;
	public static final String PLAY_NUM = "com.wukongtv.player.stream_num";
	public static final String PLAY_TXURL = "com.wukongtv.player.stream_txurl";
	/**
	 * Upper bound for mRetryTimes in onError: the first retry replays the current stream, and
	 * later retries use TxVideoTask until the count reaches this value.
	 */
	public static final int RETRY_TIMES = 3;
	public static final String PLAY_MARK = "com.wukongtv.player.stream_mark";
	// Activity parameter key, i.e. , the title of the media.
	public static final String PLAY_TITLE = "com.wukongtv.player.stream_title";
	public static final String PLAY_TYPE = "com.wukongtv.player.stream_type";
	public static final String PLAY_URI = "com.wukongtv.player.stream_uri";
	public static final String PLAY_URI_AQY = "" ;
	public static final String PLAY_API = "com.wukongtv.player.stream_api";
	public static final String PLAY_MP4 = "com.wukongtv.player.stream_mp4";
	/**
	 * A second back press within this many milliseconds of the first finishes the activity.
	 */
	private static final int BACK_PRESSED_INTERVAL = 2500;
	// Activity save instance key, i.e. , the playing progress of the media.
	public static final String PLAYING_POSITION = "com.wukongtv.player.playing_progress";
	/**
	 * Timestamp in milliseconds that MSG_CHECK_SLOW compares against; the check stops repeating
	 * once more than 6500 ms have passed since it.
	 */
	public static long PLAY_KEYDOWN = 0;
	/**
	 * Preference key for the running watch total in seconds, which onPause adds to.
	 */
	public static final String TOTAL_WATCH_TIME = "total_watch_time";
	public static final String PREFERENCES_TITLE = "PlaySharedPreferences";
	public static final String PREFERENCES_NAME = "name";
	public static final String PREFERENCES_URL = "url";
	public static final String PREFERENCES_URI_AQY = "";
	public static final String PREFERENCES_TYPE = "type";
	public static final String PREFERENCES_NUM = "num";
	/**
	 * Handler message codes; MSG_CHECK repeats every second, MSG_CHECK_SLOW every 4 seconds during
	 * buffering, MSG_CHANGE_VIDEO 15 seconds after a source starts.
	 */
	public static final int MSG_CHECK = 0x821;
	public static final int MSG_CHECK_SLOW = 0x822;
	public static final int MSG_CHANGE_VIDEO = 0x824;
	public static DisplayImageOptions mOptions;
	public TrainingWukongVideoView mVideoView;
	/**
	 * Raw body written by the getjson worker thread and parsed on the main thread when the 0x123
	 * message arrives.
	 */
	public String response;
	private View mBufferingIcon;
	private ImageView mBufferingSpin;
	/**
	 * Last state applied by showBufferingAnimation, so repeated calls with the same value change
	 * nothing.
	 */
	private boolean mBufferingShowing;
	private String mYoukuID;
	private String mAiqiyiID;
	private String mType;
	private String mTitle;
	private String mNum;
	private String mApi;
	private String mCurrentStream;
	private long currentBackPressedTime=0;
	private TextView mTitleText;
	private TextView mExitText;
	/**
	 * Set in onCreate; onPause and sendTotalTimeStatistics measure elapsed time from it.
	 */
	private long mStartTime = 0;
	private long mCountedSeconds = 0; // of the time since onCreate, what an earlier pause added
	/**
	 * Count of buffering starts, reset in every onResume and reported from onPause.
	 */
	private int mBufferFrequency = 0;
	/**
	 * Start of the open buffering interval in milliseconds; 0 means no interval is open.
	 */
	private long mBufferStartTime = 0;
	/**
	 * Sum of buffering intervals in milliseconds, each counted as at least 1000.
	 */
	private long mTotalBufferingTime = 0;
	private int mRetryTimes = 0;
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor mEditor;
	/**
	 * Filled by parseJson with up to three entries from the position feed.
	 */
	public ArrayList<DataItem> mItems = new ArrayList<DataItem>();
	private String mTxUrl;
	private Handler mDelayHandler;
	/**
	 * When false, onCreate resumes from the position saved under "time" by the last onPause.
	 */
	private Boolean mMark;
	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;
	/**
	 * Non-null while a TxVideoTask started from onError is running, so a second error does not
	 * start another; the task clears it when it finishes.
	 */
	private TxVideoTask mTxVideoTask;
	private boolean mIsYoukuAddr = true;
	private ChangeResolutionTask mChangeTask;
	private TextView mBufferingText;
	public static boolean mIsThreadRun = false;
	private Toast mQuitToast;
	private HuaweiMp4Task mHuaweiTask;
	/**
	 * Becomes true at the first progress past mLastPosition; onPause uses it to tell "not played"
	 * from a real session.
	 */
	boolean mPlayed = false;
	/**
	 * Resume point in milliseconds that videoPlay and rePlay seek to before starting.
	 */
	int mLastPosition = 0;
	public MoreTvDialog mMoretvdialog;
	// can play list
	private List<String> mCanPlayList;
	
	// 当前播放视频  index 
	private int mCanPlayUrlIndex = 0;

	@SuppressLint({ "ShowToast", "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.training_player_videoview);
		// One receiver handles screen off, screen on and connectivity changes; see
		// ScreenStatReceiver for the actions taken.
		screenStatReceiver = new ScreenStatReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter
				.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(screenStatReceiver, intentFilter);
		mFormatBuilder = new StringBuilder();
		// The formatter writes into mFormatBuilder, which stringForTime clears before each use.
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		mVideoView = (TrainingWukongVideoView) findViewById(R.id.surface_view);
		mBufferingIcon = findViewById(R.id.buffering);
		mBufferingSpin = (ImageView) findViewById(R.id.buffering_spin);
		mCanPlayList = new ArrayList<String>();
		final Intent intent = getIntent();
		mYoukuID = intent.getStringExtra(PLAY_URI);
		if (mYoukuID == null) {
			finish();
		}

		mAiqiyiID = intent.getStringExtra(PLAY_URI_AQY);
		mType = intent.getStringExtra(PLAY_TYPE);
		if (mType == null) {
			finish();
		}
		mTitle = intent.getStringExtra(PLAY_TITLE);
		if (mTitle == null) {
			mTitle = "";
		}

		mNum = intent.getStringExtra(PLAY_NUM);
		if (mNum == null) {
			mNum = "";
		}

		mApi = intent.getStringExtra(PLAY_API);
		if (mApi == null) {
			mApi = "";
		}

		mTxUrl = intent.getStringExtra(PLAY_TXURL);
		// Defaults to true, so a saved position is used only when the caller passes false
		// explicitly.
		mMark = intent.getBooleanExtra(PLAY_MARK, true);
		mQuitToast = Toast.makeText(this, R.string.player_quit_toast,
				Toast.LENGTH_SHORT);
		mQuitToast.setGravity(Gravity.CENTER, 0, 0);

		mSharedPreferences = getSharedPreferences(PREFERENCES_TITLE, MODE_PRIVATE);
		if (!mMark) {
			// For example a stored 42000 makes playback seek to 42 seconds once a stream starts.
			mLastPosition = mSharedPreferences.getInt("time", 0);
		}

			// 是否URL合法
			if (!TextUtils.isEmpty(mApi)) {
				// Starts the source chain: FetchStreamTask, then SelectStreamTask, which calls
				// videoPlay.
				new FetchStreamTask().execute(mApi); // 获取视频 fetch 方法
			} else {
				MobclickAgent.onEvent(this, "error_null");
				finish();
			}

		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Code 100, MediaPlayer.MEDIA_ERROR_SERVER_DIED, skips every retry step and goes
				// straight to the error dialog.
				if (what != 100) {
					Log.v("MANDY", "视频播放是否出现error");
						// 1 检测source是否消耗完毕
						if(mCanPlayUrlIndex<mCanPlayList.size()){
							Log.v("MANDY", "mCanPlayUrlIndex"+mCanPlayUrlIndex);
							return true;
						}
						// 2 重新播放当前源
						if (mRetryTimes < 1) {
							mRetryTimes++;
							if (mCurrentStream != null) {
								rePlay(mCurrentStream);								
						
							}
							MobclickAgent.onEvent(TrainingPlayerActivity.this, "retry", mRetryTimes);
							return true;
						}else if (mRetryTimes>=1&&mRetryTimes<RETRY_TIMES&&!TextUtils.isEmpty(mTxUrl)) {
							// 3 调用 tx api播放
							mRetryTimes++;
							if (mTxVideoTask == null) {
								mTxVideoTask = new TxVideoTask();
								mTxVideoTask.execute(mTxUrl);
							}
							return true;
						} 
				}
				

				// Reported as "what|extra", for example what 1 and extra -1004 give "1|-1004".
				String errorWhat = what + "|" + extra;
				MobclickAgent.onEvent(TrainingPlayerActivity.this, "error", errorWhat);
				MobclickAgent.onEvent(TrainingPlayerActivity.this, "error_drama", mTitle);

				ErrorDialog errorDialog = new ErrorDialog(
						TrainingPlayerActivity.this);
				// Closing the dialog through its callback ends the player.
				errorDialog.setCallBack(new ErrorDialog.CallBack() {

					@Override
					public void setActivityCallBack() {
						finish();

					}
				});
				errorDialog.show();
				return true;
			}
		});

		mTitleText = (TextView) findViewById(R.id.title_text);
		mExitText = (TextView) findViewById(R.id.tuichu_text);
		mTitleText.setText(mTitle);

		mBufferingText = (TextView) findViewById(R.id.buffering_text);
		// The spinner stays until MSG_CHECK sees real progress.
		showBufferingAnimation(true);

		mStartTime = System.currentTimeMillis();

		mDelayHandler = new Handler(new Handler.Callback() {

			public boolean handleMessage(Message msg) {
				boolean result = true;

				if (msg.what == MSG_CHECK) {
					// Progress must pass mLastPosition, so after a resume seek to 42000 ms the
					// spinner hides only once playback moves beyond 42 seconds.
					if (mVideoView.isPlaying() && !mVideoView.isBuffering()
							&& mVideoView.getCurrentPosition() > mLastPosition) {
						if (!mPlayed) {
							mPlayed = true;
							showBufferingAnimation(false);
						}
					}
					int position = mVideoView.getCurrentPosition();// 获取当前播放进度
					// Saved every second while playing, so the next tick compares against it and
					// rePlay/videoPlay resume from about here; until then the resume position stays.
					if (mVideoView.isPlaying()) {
						mLastPosition = position;
					}

					// Reschedules itself; the loop ends only when onDestroy, onCompletion or the
					// exit path on back press removes the messages.
					mDelayHandler.sendEmptyMessageDelayed(MSG_CHECK, 1000);

				} else {
					if (msg.what == MSG_CHECK_SLOW) {
						if (System.currentTimeMillis() - PLAY_KEYDOWN > 6500) {
							return true;
						}
						// Keeps polling every 4 seconds while buffering lasts; onInfo removes this
						// message at buffering end.
						mDelayHandler
								.sendEmptyMessageDelayed(MSG_CHECK_SLOW, 4000);// 继续检查
					} else if( msg.what== 0x123){
						
						// Sent by the getjson thread after it has stored response.
						parseJson(response);
					} else if (msg.what == MSG_CHANGE_VIDEO) {
						// 15秒后播放进度仍未开始，视为当前源无法播放
						if (mVideoView.getCurrentPosition() < 500) {
							// The index still grows once the list is used up; from then on no
							// further switch is scheduled and onError goes on to its retry steps.
							mCanPlayUrlIndex++ ;  // 当前源播放有问题，播放下一个源
							
							if (mCanPlayUrlIndex < mCanPlayList.size()) {
								// 当前是否有效播放源
								Log.i("log", "切源了");
								if (mCanPlayList != null ) {
									videoPlay(mCanPlayList.get(mCanPlayUrlIndex));
									mDelayHandler.sendEmptyMessageDelayed(MSG_CHECK, 1000);
									// A new 15-second window starts for the newly chosen source.
									mDelayHandler.sendEmptyMessageDelayed(MSG_CHANGE_VIDEO, 15000);
								}
							}
							Toast.makeText(TrainingPlayerActivity.this, R.string.change_m3u8, Toast.LENGTH_SHORT).show();
						}
					}
					result = false;
				}
				return result;
			}

		});

		// 启动播放状态检查（1秒）和切源检查（15秒）
		mDelayHandler.sendEmptyMessageDelayed(MSG_CHECK, 1000);
		mDelayHandler.sendEmptyMessageDelayed(MSG_CHANGE_VIDEO, 15000);

		mRetryTimes = 0;

		// Image loader options: a placeholder for empty URIs and failed loads, with no memory or
		// disk caching.
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.loadingmore)
				.showImageOnFail(R.drawable.loadingmore).cacheInMemory(false)
				.cacheOnDisc(false).bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();


	
	}

	
	/*
	 * 获取JSON数据，并通知Handler解析到集合中
	 */
	public void getjson(){	      
		// Runs the blocking request off the main thread, then hands off through mDelayHandler so
		// parseJson runs on the main thread after response is set.
		new Thread() {
			@Override
			public void run() {
				response = TrainingPlayerActivity.this.sendGet(
						"http://openapi.moretv.com.cn/openApi/Service/Position?page=index",
						null);
				mDelayHandler.sendEmptyMessage(0x123);
			}
		}.start();
		
	}
	   /**
	    * Blocking GET that returns the body with a newline before each line, so lines "a" and "b"
	    * give "\na\nb"; on any exception it returns what was read so far, possibly an empty
	    * string.
	    */
	   public String sendGet(String url,String params)
	    {
	        String result = "";
	        BufferedReader in = null;
			try {
				URL realUrl = new URL(url);
				// 打开和URL-之间的连接
				URLConnection conn = realUrl.openConnection();
				// 设置通用的请求属性
				conn.setRequestProperty("accept", "*/*");
				conn.setRequestProperty("connection", "Keep-Alive");
				conn.setRequestProperty("user-agent",
						"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
				// 建立实际的连接
				conn.connect();
				// 获取所有响应头字段
				Map<String, List<String>> map = conn.getHeaderFields();
				// 遍历所有的响应头字段并打印
				for (String key : map.keySet()) {
					// Response headers are only printed to standard output.
					System.out.println(key + "--->" + map.get(key));
				}
				// 定义 BufferedReader输入流来读取URL的响应
				in = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				String line;
				while ((line = in.readLine()) != null) {
					result += "\n" + line;
				}
			} catch (Exception e) {
				System.out.println("error:" + e);
				e.printStackTrace();
			} finally {
				// The reader is closed on both success and failure paths.
				if (in != null) {
					try {
						in.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}

			}
			return result;
		}

	    
	    
	    
	    
	    /**
	     * Expects an object whose "position" value is itself an object with a "positionItems"
	     * array, and turns the first three items into DataItem entries. A missing field stays
	     * null; fewer than three items makes getJSONObject throw, and entries already added remain
	     * in mItems.
	     */
	    public void parseJson(String response){
	        try {
				JSONObject jsonObject = new JSONObject(response);
				if(jsonObject.has("position")){
				  String position = jsonObject.getString("position");
				  // getString returns the nested object's JSON text, which is parsed again here.
				  JSONObject jsonObject2 = new JSONObject(position);
				if(jsonObject2.has("positionItems")){
					String positionItems = jsonObject2.getString("positionItems");
					JSONArray jsonArray = new JSONArray(positionItems);
					for(int i = 0;i<3;i++){
						JSONObject jsonObject3 = jsonArray.getJSONObject(i);
					    String name = null;
					    String pic = null;
					    String api = null;
						if(jsonObject3.has("title")){
						name = jsonObject3.getString("title");
						}
						if(jsonObject3.has("value")){
							pic = jsonObject3.getString("value");
						}
						if(jsonObject3.has("link_data")){
							api =jsonObject3.getString("link_data");
						}
						DataItem item = new DataItem();
						item.Name = name;
						item.Pic = pic;
						item.Api = api;
						mItems.add(item);
					}
				    }
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	
	
	/**
	 * Plain holder for one feed item: Name from "title", Pic from "value", Api from "link_data".
	 */
	public class DataItem {
		public String Name;
		public String Pic;
		public String Api;
	}

	/**
	 * Splits milliseconds into h:mm:ss, or mm:ss under an hour: 3725000 gives "1:02:05" and 65000
	 * gives "01:05".
	 */
	private String stringForTime(long timeMs) {
		long totalSeconds = timeMs / 1000;

		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;

		// Clearing the shared builder is needed, or the formatter would append to the previous
		// result.
		mFormatBuilder.setLength(0);
		if (hours > 0) {
			return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds)
					.toString();
		} else {
			return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	/**
	 * Records the URI in mCurrentStream for onError's replay and attaches this activity's
	 * completion and info listeners before seeking to mLastPosition.
	 */
	public void videoPlay(String uri) {
		mCurrentStream = uri;
		mVideoView.setVideoPath(uri);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnInfoListener(this);
		mVideoView.requestFocus();
		mVideoView.seekTo(mLastPosition);
		mVideoView.start();
	}

	/**
	 * Like videoPlay but leaves mCurrentStream and the listeners as they are.
	 */
	public void rePlay(String uri) {

		mVideoView.setVideoPath(uri);
		mVideoView.requestFocus();
		mVideoView.seekTo(mLastPosition);
		mVideoView.start();
	}

	@Override
	protected void onDestroy() {
		if (screenStatReceiver != null) {
			unregisterReceiver(screenStatReceiver);
		}
		// Stops the three timer loops so none runs after the activity is destroyed.
		mDelayHandler.removeMessages(MSG_CHECK);
		mDelayHandler.removeMessages(MSG_CHECK_SLOW);
		mDelayHandler.removeMessages(MSG_CHANGE_VIDEO);
		super.onDestroy();
	
	}

	@Override
	protected void onPause() {
		// Whole seconds since onCreate; those no earlier pause added go to the stored running total.
		long endtime = (System.currentTimeMillis() - mStartTime) / 1000;
		// Only seconds not yet counted are added: a first pause at 90 s with a stored 300 saves
		// 390 and marks 90, and a second pause at 150 s adds 60 for 450.
		long totalWatchTime = endtime - mCountedSeconds
				+ mSharedPreferences.getLong(TOTAL_WATCH_TIME, 0);
		mCountedSeconds = endtime;
		mEditor = mSharedPreferences.edit();
		int position = mVideoView.getCurrentPosition();
		mEditor.putString(PREFERENCES_URL, mYoukuID);
		mEditor.putString(PREFERENCES_TYPE, mType);
		mEditor.putString(PREFERENCES_NUM, mNum);
		// Read back as mLastPosition on the next launch when PLAY_MARK is false.
		mEditor.putInt("time", position);
		mEditor.putLong(TOTAL_WATCH_TIME, totalWatchTime);
		mEditor.putString(PREFERENCES_NAME, mTitle);
		mEditor.putString(PREFERENCES_URI_AQY, mAiqiyiID);
		mEditor.apply();

		// Closes any open buffering interval so it is included in the totals below.
		sendBufferTime();
		String bufferFrequency = String.valueOf(mBufferFrequency);
		if (mBufferFrequency != 0) {
			MobclickAgent.onEvent(TrainingPlayerActivity.this,
					"buffer_frequency", bufferFrequency);
		}

		// Sessions with no seen progress report "notplayed" with the elapsed seconds; others
		// report buffering share.
		if (!mPlayed && endtime < 1000) {
			MobclickAgent.onEvent(TrainingPlayerActivity.this, "notplayed",
					String.valueOf(endtime));
		} else {
			sendTotalTimeStatistics();
		}
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onUserLeaveHint() {
		if (mMoretvdialog!= null) {
			mMoretvdialog.dismiss();
		}
		if (!this.isFinishing()) {
			finish();
		}
		super.onUserLeaveHint();
	}

	/**
	 * Buffering share as a whole percent: 6000 ms buffered over 40000 ms elapsed gives 15, and
	 * since 40 s is under 60 s it also goes out as "buffer_percent_60".
	 */
	private void sendTotalTimeStatistics() {
		long currentPlayingDuration = System.currentTimeMillis() - mStartTime;
		long bufferingTimeQuota = 0;

		if (currentPlayingDuration != 0) {
			bufferingTimeQuota = (mTotalBufferingTime * 100)
					/ currentPlayingDuration;

			MobclickAgent.onEvent(TrainingPlayerActivity.this,
					"total_buffer_percent",
					String.valueOf(bufferingTimeQuota));
		}

		if (currentPlayingDuration < 30 * 1000) {
			MobclickAgent.onEvent(TrainingPlayerActivity.this,
					"buffer_percent_30", String.valueOf(bufferingTimeQuota));
		} else if (currentPlayingDuration < 60 * 1000) {
			MobclickAgent.onEvent(TrainingPlayerActivity.this,
					"buffer_percent_60", String.valueOf(bufferingTimeQuota));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		mBufferFrequency = 0;

	}

	@Override
	public void onBackPressed() {
		// Presses at 0 and 2000 ms exit; presses at 0 and 3000 ms only show the toast again and
		// start a new window.
		if (System.currentTimeMillis() - currentBackPressedTime > BACK_PRESSED_INTERVAL) {
			currentBackPressedTime = System.currentTimeMillis();

			mQuitToast.show();

		} else {
			// Model and host are joined and lower-cased so a single substring test covers both.
			String model = Build.MODEL.toLowerCase();
			model += Build.HOST.toLowerCase();
			// On matching devices playback and all pending messages are stopped before finishing.
			if (model.contains("mibox")) {
				if (mVideoView != null) {
					mVideoView.stopPlayback();
				}
				if (mDelayHandler != null) {
					mDelayHandler.removeCallbacksAndMessages(null);
				}
			}
			finish();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			int playing_progress = savedInstanceState.getInt(PLAYING_POSITION,
					0);
			// A saved 0 is treated the same as nothing saved.
			if (playing_progress != 0 && mVideoView != null) {
				mVideoView.seekTo(playing_progress);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The position is stored only when the view reports a playback state.
		if (mVideoView != null && mVideoView.isInPlaybackState()) {
			outState.putInt(PLAYING_POSITION, mVideoView.getCurrentPosition());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mVideoView != null) {
			mVideoView.endPause();
		}
		if (mDelayHandler != null) {
			mDelayHandler.removeCallbacksAndMessages(null);
		}
		finish(); 
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		return;
	}

	/**
	 * 处理缓冲开始和结束的信息：显示或隐藏缓冲动画，并统计缓冲次数和时长。
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
		case 1005:
			mBufferFrequency++;
			// Start of the interval that sendBufferTime measures.
			mBufferStartTime = System.currentTimeMillis();
			showBufferingAnimation(true);
			// MSG_CHECK_SLOW begins 6 seconds into a buffering interval and is removed when
			// buffering ends.
			mDelayHandler.sendEmptyMessageDelayed(MSG_CHECK_SLOW, 6000);

			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
		case 1006:
			sendBufferTime();
			mDelayHandler.removeMessages(MSG_CHECK_SLOW);
			showBufferingAnimation(false);
			mBufferingText.setText(R.string.player_buffering_text);

			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * Reports the open interval in a duration bucket, for example 3500 ms as "2-5", and adds it to
	 * the total with a floor of one second, so 300 ms counts as 1000.
	 */
	private void sendBufferTime() {
		if (mBufferStartTime != 0) {
			long endtime = System.currentTimeMillis() - mBufferStartTime;
			if (endtime > 0 && endtime <= 2000) {
				MobclickAgent.onEvent(TrainingPlayerActivity.this,
						"buffer_time", "0-2");
			} else if (endtime > 2000 && endtime <= 5000) {
				MobclickAgent.onEvent(TrainingPlayerActivity.this,
						"buffer_time", "2-5");
			} else if (endtime > 5000 && endtime <= 10000) {
				MobclickAgent.onEvent(TrainingPlayerActivity.this,
						"buffer_time", "5-10");
			} else if (endtime > 10000 && endtime <= 15000) {
				MobclickAgent.onEvent(TrainingPlayerActivity.this,
						"buffer_time", "10-15");
			} else {
				MobclickAgent
						.onEvent(TrainingPlayerActivity.this, "buffer_time",
								"15~");
			}
			if (endtime < 1000) {
				endtime = 1000;
			}
			mTotalBufferingTime += endtime;
			// Resetting closes the interval, so the call from onPause after a buffering end adds
			// nothing twice.
			mBufferStartTime = 0;
		}
	}

	/**
	 * 视频缓冲进度条 播放视频是，判断是否需要加载动画效果
	 */
	private void showBufferingAnimation(boolean show) {
		if (show != mBufferingShowing) {

			if (show) {
				mBufferingIcon.setVisibility(View.VISIBLE);
				// The spinner's background has to be an AnimationDrawable for this cast to work.
				AnimationDrawable animationDrawable = (AnimationDrawable) mBufferingSpin.getBackground();
				animationDrawable.start();
			} else {
				mBufferingSpin.clearAnimation();
				mBufferingIcon.setVisibility(View.GONE);
				// Title and exit hint appear only once the spinner has been hidden.
				mTitleText.setVisibility(View.VISIBLE);
				mExitText.setVisibility(View.VISIBLE);
			}
			mBufferingShowing = show;
		}
	}

	/**
	 * 监听键盘动作，确认键时让视频控件获取焦点
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			mVideoView.requestFocus(); // 视频播放管理控制
		}
		return super.onKeyDown(keyCode, event);
	}
		
	
	
	/**
	 * Probes candidates in order, keeps those whose request does not throw, appends a URL resolved
	 * from mTxUrl last, and on the main thread plays the first entry and publishes the list.
	 */
	class SelectStreamTask extends AsyncTask<String, Void, String> {
		List<String> canPlayList;

		/**
		 * Returns false only when the request throws; a reachable server with a non-200 status
		 * still counts as playable. Connect timeout 5 s, read timeout 30 s, and the body is closed
		 * unread.
		 */
		public boolean requestDetect(String url) {
			boolean ok = true;
			HttpClient httpclient = new DefaultHttpClient();
			HttpParams http_params = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(http_params, 5000);
			HttpConnectionParams.setSoTimeout(http_params, 30000);
			HttpGet httpget = new HttpGet(url);
			try {
				HttpResponse response = httpclient.execute(httpget);
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					int stateCode = response.getStatusLine().getStatusCode();
					if (stateCode == 200) {
						InputStream instream = entity.getContent();
						instream.close();
					}
				}
			} catch (Exception e) {
				ok = false;
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return ok;
		}

		@Override
		protected String doInBackground(String... params) {
			canPlayList = new ArrayList<String>();
			for (String url : params) {
				if (requestDetect(url)) {
					canPlayList.add(url);
				}
			}
			String txUrl = TextUtils.isEmpty(mTxUrl) ? null : Util.getTxUrl(mTxUrl);
			if (txUrl != null) {
				canPlayList.add(txUrl);
			}

			// The result travels in canPlayList, so the returned value is null.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// With no playable candidate nothing starts, and the timers keep running.
			if (canPlayList != null && canPlayList.size() > 0) {
				videoPlay(canPlayList.get(0));
				mCanPlayList = canPlayList;
				Log.v("MANDY", "mCanPlayList"+mCanPlayList.size());
			}
		}

	}

	/**
	 * Turns the API reply into candidate URLs: a JSON array of strings is used as given, and any
	 * failure gives one URL from Util.getM3u8Url.
	 */
	class FetchStreamTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected String[] doInBackground(String... params) {
			String[] results = null;
			String json = SimpleHttpClient.get(params[0]); // 获取来的 json
			try {
				JSONArray streamArray = new JSONArray(json);
				int len = streamArray.length(); // length
				results = new String[len];
				for (int i = 0; i < len; i++) {
					results[i] = streamArray.getString(i);
				}
			} catch (Exception e) { // 不是json 直接解析 处理
				results = new String[] { Util.getM3u8Url(mYoukuID, mType) };
			}
			return results;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Because failures produce one element, only an empty array such as "[]" reaches the
			// fallback to TxVideoTask.
			if (result != null && result.length > 0) { // 是否返回 视频 播放 URL
				new SelectStreamTask().execute(result);
			} else {
				if (!TextUtils.isEmpty(mTxUrl)) { // 不为空 即使腾讯视频
					new TxVideoTask().execute(mTxUrl);
				}
			}

		}
	}

	/**
	 * Resolves a stream URL from mTxUrl when the device is online, replays it at mLastPosition,
	 * and clears mTxVideoTask either way.
	 */
	class TxVideoTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String txID = params[0];
			return Util.checkConnectivity(TrainingPlayerActivity.this) ? Util
					.getTxUrl(txID) : null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				rePlay(result);

			}
			mTxVideoTask = null;
		}
	}

	/**
	 * Fetches an MP4 address for the given ID when online, replays it without changing
	 * mCurrentStream, and reports the switch with an event and a toast.
	 */
	class ChangeResolutionTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String youkuID = params[0];
			return Util.checkConnectivity(TrainingPlayerActivity.this) ? Util
					.getMp4(youkuID) : null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				rePlay(result);
				MobclickAgent
						.onEvent(TrainingPlayerActivity.this, "replay");
				Toast.makeText(TrainingPlayerActivity.this, R.string.change_resolution, Toast.LENGTH_SHORT).show();

			}
		}
	}

	/**
	 * Same fetch as ChangeResolutionTask, but plays through videoPlay, so the result becomes
	 * mCurrentStream.
	 */
	class HuaweiMp4Task extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String youkuID = params[0];
			return Util.checkConnectivity(TrainingPlayerActivity.this) ? Util
					.getMp4(youkuID) : null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				videoPlay(result);

			}
		}
	}

	public class ScreenStatReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Screen off pauses and ends the player; screen on does nothing; losing connectivity
			// shows a toast and ends it.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				mVideoView.pause();
				finish();
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			} 
			else if (intent.getAction().equals(
					android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
				boolean isconnect = Util.checkConnectivity(context);
				if (!isconnect) {
					Toast.makeText(
							getApplicationContext(),
							R.string.player_network,
							Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}

	}

	/**
	 * Opens the purchase dialog on a fixed page; the window size is changed after show so the
	 * dialog wraps its width and fills the height.
	 */
	public void more() {
		MobclickAgent
				.onEvent(TrainingPlayerActivity.this, "playactivity_more_dialog");
		String url = "http://static.videoshop.example/shop";

		BuyDialog buyDialog = new BuyDialog(TrainingPlayerActivity.this,
				R.style.htmldialog, url);
		buyDialog.show();

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = buyDialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);

	}

}
