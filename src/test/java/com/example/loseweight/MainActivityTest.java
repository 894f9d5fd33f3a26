/*
 * Robolectric tests of the main screen: which parts the online settings turn on, the version and
 * watched-time text, the paged video grid with its new marks, and how the video and app lists are
 * loaded and refreshed. main() launches the app through Start, and page() reads the SwitcherItem
 * tagged on the view the switcher shows; l1 to l4 are the cells of that page. Other test classes
 * reuse main() and shown(), so their behaviour matters beyond this file.
 */
package com.example.loseweight;

import static com.example.loseweight.Support.*;
import static com.example.loseweight.TrainingActivityTest.name;
import static com.example.loseweight.TrainingActivityTest.selectedDot;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;

import com.example.loseweight.utils.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The app's start once the training list has been seen. */
    static MainActivity main() throws Exception {
        trainingSeen();
        return (MainActivity) Start.launch();
    }

    static SwitcherItem page(MainActivity m) {
        // Each page view carries its SwitcherItem as its tag, and the current view is the page on
        // screen, so the result changes after paging.
        return (SwitcherItem) m.mSwitcher.getCurrentView().getTag();
    }

    static int shown(MainActivity m, int id) {
        return m.findViewById(id).getVisibility();
    }

    static boolean updateChecked() {
        // An update check is detected only by something having been logged under that tag.
        return !ShadowLog.getLogsForTag("UmengUpdateAgent").isEmpty();
    }

    @Test
    public void withoutOnlineSettingsTrainingUpdateAndRecommendationsAreOff() throws Exception {
        MainActivity m = main();
        assertEquals(View.GONE, shown(m, R.id.button_training));
        assertFalse(updateChecked());
        // With recommendations off, the download button keeps its space but is hidden.
        assertEquals(View.INVISIBLE, shown(m, R.id.downapp));
        assertEquals(View.GONE, shown(m, R.id.dianjitishi));
    }

    @Test
    public void onlineSettingsTurnOnTrainingUpdateAndRecommendationsAnimatedOnceADay() throws Exception {
        online("UPDATE_CHANNEL", "other\nofficial");
        online("SURPRISE_SWITCH", "on");
        // A first launch time one day old makes this launch the first one of a new day, which is
        // when the animation runs.
        prefs("PlaySharedPreferences").edit() // last launched the day before
                .putLong("fristLoginInTime", ShadowSystem.currentTimeMillis() - 86400000L).commit();
        ShadowChoreographer.setPaused(true); // frames wait for the clock: the animation repeats for ever
        MainActivity m = main();
        assertEquals(View.VISIBLE, shown(m, R.id.button_training));
        assertTrue(updateChecked());
        assertEquals(View.VISIBLE, shown(m, R.id.downapp));
        assertEquals(View.VISIBLE, shown(m, R.id.dianjitishi));
        assertEquals(View.VISIBLE, shown(m, R.id.recmd_animation));
        // A second launch on the same day hides the animation, so it runs only on the first launch
        // of a day.
        assertEquals(View.GONE, shown(main(), R.id.recmd_animation));
    }

    @Test
    public void showsTheVersionAndTheWatchedTime() throws Exception {
        // 3660 seconds is 1 hour plus 60 seconds, which is drawn as "1 h 1 min".
        prefs("PlaySharedPreferences").edit().putLong("total_watch_time", 3660).commit();
        MainActivity m = main();
        assertEquals("Version 1.0", m.mVersionText.getText().toString());
        StringBuilder drawn = new StringBuilder();
        // The canvas subclass keeps only the drawn text, so the check ignores position and paint.
        m.mCanvasView.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.append(text);
            }
        });
        assertEquals("Trained 1 h 1 min", drawn.toString());
    }

    @Test
    public void videosFourToAPageWithNewMarksAndPaging() throws Exception {
        MainActivity m = main();
        // Two dots mean two pages of up to four videos each.
        assertEquals(2, m.mPointLinearLayout.getChildCount());
        assertEquals("Aerobics", name(page(m).l1));
        assertEquals(View.VISIBLE, page(m).l1.findViewById(R.id.newmark).getVisibility());
        assertEquals(View.GONE, page(m).l3.findViewById(R.id.newmark).getVisibility());
        // Right on the last cell of a page turns to the next page.
        key(page(m).l4, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Dance", name(page(m).l1));
        // The second page has fewer than three videos, so its third cell is hidden but keeps its
        // place.
        assertEquals(View.INVISIBLE, page(m).l3.getVisibility());
        assertEquals(1, selectedDot(m.mPointLinearLayout));
        // Right on the last page stays there.
        key(page(m).l2, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Dance", name(page(m).l1));
        key(page(m).l1, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("Aerobics", name(page(m).l1));
        assertEquals(0, selectedDot(m.mPointLinearLayout));
    }

    @Test
    public void downloadedListIsPreferredAndRefreshedOnlyOnSuccess() throws Exception {
        String item = "{\"name\":\"%s\",\"pic\":\"\",\"url\":\"u\",\"type\":\"t\",\"note\":\"n\",\"key\":\"k\"}";
        // A list.json in the app's files replaces the built-in list at launch.
        writeFile("list.json", "[" + String.format(item, "Mine") + "]");
        MainActivity m = main();
        assertEquals("Mine", name(page(m).l1));
        // A fetch that fails leaves the shown list alone; get() waits for the task, and idle()
        // runs its result on the main thread.
        m.new JsonTask().execute(base() + "/main/missing.json").get();
        idle();
        assertEquals("Mine", name(page(m).l1));
        // serve returns the address it answers at, so the task fetches the new list and the screen
        // switches to it.
        m.new JsonTask().execute(serve("/main/list.json", "[" + String.format(item, "Fresh") + "]")).get();
        idle();
        assertEquals("Fresh", name(page(m).l1));
    }

    @Test
    public void theAppListsAreRefreshedEachUnderItsOwnName() throws Exception {
        // Both lists share the path built from the package name and differ only in suffix; each
        // must land in its own file.
        String lists = "/tuijianapk/shafa/" + app().getPackageName();
        String click = serve(lists + ".recmdclick.json", RecommendTest.apps(2, "click"));
        serve(lists + ".recmdquit.json", RecommendTest.apps(1, "quit"));
        System.setProperty("http.proxyHost", "127.0.0.1"); // the app's hosts answer here
        System.setProperty("http.proxyPort", click.split("[:/]")[4]);
        try {
            MainActivity m = main();
            drain();
            assertEquals(RecommendTest.apps(2, "click"), m.getJsonFromAsset("shafaclick.json"));
            assertEquals(RecommendTest.apps(1, "quit"), m.getJsonFromAsset("shafaquit.json"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void pickingAVideoOpensThePlayerAndClearsItsNewMarkForGood() throws Exception {
        MainActivity m = main();
        page(m).l1.performClick();
        Intent played = shadowOf(m).getNextStartedActivity();
        assertEquals(TrainingPlayerActivity.class.getName(), played.getComponent().getClassName());
        assertEquals("Aerobics", played.getStringExtra(TrainingPlayerActivity.PLAY_TITLE));
        assertEquals("txv1", played.getStringExtra(TrainingPlayerActivity.PLAY_TXURL));
        // Opening a video writes its flag as "false" and leaves the others "true".
        assertEquals("false", new JsonUtils(m).parseJson().get("Aerobics"));
        assertEquals("true", new JsonUtils(m).parseJson().get("Yoga"));
        MainActivity again = main(); // reads the list that still says new
        // The stored flag outweighs the list: the played video's mark stays off and the next
        // video's mark stays on.
        assertEquals(View.GONE, page(again).l1.findViewById(R.id.newmark).getVisibility());
        assertEquals(View.VISIBLE, page(again).l2.findViewById(R.id.newmark).getVisibility());
    }
}
