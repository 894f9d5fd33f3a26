/*
 * Robolectric tests of the video player: how it picks a stream from the addresses an api answers,
 * when it switches or retries, what buffering, back, completion, screen-off and network loss do,
 * and how watched time is saved. pick() writes a one-item training list, launches, taps the item
 * and follows to the player, and drain() lets the stream lookup finish. serve() and refused()
 * supply reachable and unreachable addresses. Time moves only through idleFor on the main looper,
 * and the player's 15 second progress check runs on that clock.
 */
package com.example.loseweight;

import static com.example.loseweight.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /** Picks the only item of the training list, whose api is given, and opens the player. */
    static TrainingPlayerActivity pick(String api, String txurl) throws Exception {
        // The api address is spliced in as raw text, so it must not contain a quote; txurl is
        // added only when given.
        writeFile("traininglist.json", "[{\"name\":\"T\",\"pic\":\"\",\"url\":\"vid\",\"type\":\"hd\","
                + "\"mp4\":\"m\",\"api\":\"" + api + "\"" + (txurl == null ? "" : ",\"txurl\":\"" + txurl + "\"") + "}]");
        TrainingActivity training = (TrainingActivity) Start.launch();
        TrainingActivityTest.page(training).l1.performClick();
        // The training screen hands off to the player it started.
        TrainingPlayerActivity player = (TrainingPlayerActivity) follow(training);
        drain();
        return player;
    }

    static ShadowVideoView video(TrainingPlayerActivity p) {
        return shadowOf(p.mVideoView);
    }

    static void idleFor(long millis) {
        // Posted work whose delay falls within the span runs, in time order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void playsTheFirstReachableStreamAndSwitchesAfter15sWithoutProgress() throws Exception {
        String a = serve("/p/a.m3u8", "#EXTM3U");
        String b = serve("/p/b.m3u8", "#EXTM3U");
        // The refused address comes first, so a, the first reachable one, plays, and b waits as
        // the next.
        TrainingPlayerActivity p = pick(serve("/api/ab", "[\"" + refused() + "\",\"" + a + "\",\"" + b + "\"]"), null);
        assertEquals(a, video(p).getVideoPath());
        // Fifteen seconds without progress make the player try the next address and say so in a
        // toast.
        idleFor(15000);
        assertEquals(b, video(p).getVideoPath());
        assertEquals(p.getString(R.string.change_m3u8), toast());
    }

    @Test
    public void anAnswerThatIsNotJsonPlaysTheM3u8AddressAndNoReachableSourcePlaysNothing() throws Exception {
        // The two %s take the item's url and type, "vid" and "hd", which gives base()/m3u8/vid/hd,
        // the address served below.
        Util.sM3u8Url = base() + "/m3u8/%s/%s";
        String m3u8 = serve("/m3u8/vid/hd", "#EXTM3U");
        assertEquals(m3u8, video(pick(serve("/api/text", "no json"), null)).getVideoPath());
        // With no reachable address, the video view is never given a path.
        assertNull(video(pick(serve("/api/none", "[\"" + refused() + "\"]"), null)).getVideoPath());
    }

    @Test
    public void errorsRetryThenTryTheTxUrlThenShowErrorDialogWhichCloses() throws Exception {
        // The item's txurl is appended to this address, here giving /tx?vid=tx1; the served /tx
        // path answers with a stream address.
        Util.sTxService = base() + "/tx?vid=";
        String tx = serve("/p/tx.m3u8", "#EXTM3U");
        serve("/tx", tx);
        TrainingPlayerActivity p = pick(serve("/api/one", "[\"" + serve("/p/one.m3u8", "#EXTM3U") + "\"]"), "tx1");
        idleFor(30000); // the two sources have had their 15 s each
        assertEquals(tx, video(p).getVideoPath());
        String tx2 = serve("/p/tx2.m3u8", "#EXTM3U");
        // The same path now answers with another stream, which shows when the player asks again.
        serve("/tx", tx2);
        MediaPlayer.OnErrorListener error = video(p).getOnErrorListener();
        error.onError(null, 1, -1004); // replays the current source
        assertEquals(tx, video(p).getVideoPath());
        // Each of the next two errors fetches the tx address anew and plays what it now returns.
        for (int i = 0; i < 2; i++) { // asks for the tx address again
            error.onError(null, 1, -1004);
            drain();
            assertEquals(tx2, video(p).getVideoPath());
        }
        assertFalse(ShadowDialog.getLatestDialog() instanceof ErrorDialog);
        // The fourth error in a row gives up with the error dialog.
        error.onError(null, 1, -1004);
        ErrorDialog dialog = (ErrorDialog) ShadowDialog.getLatestDialog();
        // The left button closes the player.
        dialog.findViewById(R.id.button_left).performClick();
        assertTrue(p.isFinishing());
    }

    @Test
    public void aResumedVideoKeepsItsPositionWhileItsStreamsAreFetched() throws Exception {
        // The player resumes from this saved position of 60000 ms.
        prefs("PlaySharedPreferences").edit().putInt("time", 60000).commit();
        List<Runnable> tasks = new ArrayList<>();
        // Async tasks are queued instead of run, so the test decides when the stream lookup
        // finishes relative to the player's checks.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        Intent resume = new Intent(app(), TrainingPlayerActivity.class)
                .putExtra(TrainingPlayerActivity.PLAY_URI, "vid").putExtra(TrainingPlayerActivity.PLAY_TYPE, "hd")
                .putExtra(TrainingPlayerActivity.PLAY_MARK, false).putExtra(TrainingPlayerActivity.PLAY_API,
                        serve("/api/resume", "[\"" + serve("/p/resume.m3u8", "#EXTM3U") + "\"]"));
        TrainingPlayerActivity p = open(TrainingPlayerActivity.class, resume);
        idleFor(1000); // the first check comes before any stream
        for (int i = 0; i < 2; i++) { // the addresses, then their probe
            // The tasks run in order only after the clock has moved, which shows that the saved
            // position survives a check that came before any stream.
            tasks.remove(0).run();
            idle();
        }
        // The resumed position is kept: 60000 ms, not 0.
        assertEquals(60000, p.mVideoView.getCurrentPosition());
    }

    @Test
    public void bufferingShowsUntilTheVideoPlays() throws Exception {
        TrainingPlayerActivity p = pick(serve("/api/buf", "[\"" + serve("/p/buf.m3u8", "#EXTM3U") + "\"]"), null);
        View buffering = p.findViewById(R.id.buffering);
        assertEquals(View.VISIBLE, buffering.getVisibility());
        // Moving the position counts as progress, and the next check, one second later, sees it.
        p.mVideoView.seekTo(2000);
        idleFor(1000);
        assertEquals(View.GONE, buffering.getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.title_text).getVisibility());
        // The listener is a private field of the view, so it is read by reflection.
        MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(p.mVideoView, "mOnInfoListener");
        info.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertTrue(p.mVideoView.isBuffering());
        assertEquals(View.VISIBLE, buffering.getVisibility());
        info.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertFalse(p.mVideoView.isBuffering());
        assertEquals(View.GONE, buffering.getVisibility());
    }

    @Test
    public void backTwiceWithinTheIntervalOrTheEndOfTheVideoCloses() throws Exception {
        TrainingPlayerActivity p = pick(serve("/api/back", "[]"), null);
        idleFor(3000); // the test clock starts near 0, a device's never does
        p.onBackPressed();
        assertEquals(p.getString(R.string.player_quit_toast), toast());
        // Three more seconds put the next press outside the interval, so that press only shows the
        // toast again.
        idleFor(3000);
        p.onBackPressed();
        assertFalse(p.isFinishing());
        // This press follows at once and closes the player.
        p.onBackPressed();
        assertTrue(p.isFinishing());

        TrainingPlayerActivity ended = pick(serve("/api/end", "[\"" + serve("/p/end.m3u8", "#EXTM3U") + "\"]"), null);
        // Completion alone closes the player.
        video(ended).getOnCompletionListener().onCompletion(null);
        assertTrue(ended.isFinishing());
    }

    @Test
    public void leavingAddsTheWatchedSecondsToTheTotal() throws Exception {
        // 100 saved seconds plus 30 watched seconds gives 130.
        prefs("PlaySharedPreferences").edit().putLong("total_watch_time", 100).commit();
        TrainingPlayerActivity p = pick(serve("/api/watch", "[]"), null);
        idleFor(30000);
        // onPause is protected, so it is called by reflection rather than through a lifecycle
        // step.
        ReflectionHelpers.callInstanceMethod(p, "onPause");
        assertEquals(130, prefs("PlaySharedPreferences").getLong("total_watch_time", 0));
    }

    @Test
    public void screenOffOrALostNetworkClosesThePlayer() throws Exception {
        TrainingPlayerActivity p = pick(serve("/api/off", "[]"), null);
        p.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertTrue(p.isFinishing());

        TrainingPlayerActivity q = pick(serve("/api/net", "[]"), null);
        // The connectivity broadcast below is judged against this missing active network.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        q.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(q.getString(R.string.player_network), toast());
        assertTrue(q.isFinishing());
    }
}
