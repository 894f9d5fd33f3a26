/*
 * Robolectric tests that drive the main screen's buttons and back key, and check which dialog or
 * activity opens and what it shows. dialog() and page() read the dialog shown last and the address
 * its web view loaded last, so each check must come right after the click that opened it.
 * Preferences written before launch, such as the last check-in time, set up the state a screen
 * reads. main() launches a fresh main screen on each call, which lets a test check what was
 * persisted.
 */
package com.example.loseweight;

import static com.example.loseweight.MainActivityTest.main;
import static com.example.loseweight.MainActivityTest.shown;
import static com.example.loseweight.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Robolectric keeps returning the latest dialog after it is dismissed, so a closed dialog can
     * still be inspected, as the isShowing checks below rely on.
     */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String page() {
        // This fails on a cast or null if the latest dialog has no webview, so call it only after
        // a web dialog has opened.
        return shadowOf((WebView) dialog().findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void helpOpensTheHelpPageAndItsRedPointStaysGone() throws Exception {
        MainActivity m = main();
        // The red point shows before the help page has ever been opened.
        assertEquals(View.VISIBLE, shown(m, R.id.promptpoint));
        m.findViewById(R.id.help).performClick();
        assertTrue(dialog() instanceof HtmlDialog);
        assertEquals("http://static.appvendor.example/prompt/index.html?1.0", page());
        assertEquals(View.GONE, shown(m, R.id.promptpoint));
        // A second launch also hides it, so opening help is remembered across launches and not
        // only on the screen at hand.
        assertEquals(View.GONE, shown(main(), R.id.promptpoint));
    }

    @Test
    public void theMoreMenuOpensHelpOrTheRecommendedApps() throws Exception {
        MainActivity m = main();
        m.findViewById(R.id.more).performClick();
        Dialog more = dialog();
        more.findViewById(R.id.more_help).performClick();
        // Choosing help from the menu dismisses the menu before the help page opens.
        assertFalse(more.isShowing());
        assertEquals("http://static.appvendor.example/prompt/index.html?1.0", page());
        assertEquals(View.GONE, shown(m, R.id.promptpoint));

        m.findViewById(R.id.more).performClick();
        dialog().findViewById(R.id.more_recommend).performClick();
        // The recommended apps are an activity, so they are found among started activities rather
        // than dialogs; its "recmd" extra is "click" on this path and "quit" on the back path
        // tested below.
        Intent apps = shadowOf(m).getNextStartedActivity();
        assertEquals(RecommendAppDialog.class.getName(), apps.getComponent().getClassName());
        assertEquals("click", apps.getStringExtra("recmd"));
    }

    @Test
    public void theShopButtonOpensTheShopPage() throws Exception {
        main().findViewById(R.id.shop).performClick();
        assertTrue(dialog() instanceof BuyDialog);
        assertEquals("http://static.appvendor.example/shop", page());
    }

    /** The last check-in was the day before. */
    static void yesterday() {
        // 86400000 ms is 24 × 60 × 60 × 1000, one full day before the shadow clock's current time.
        prefs(PunchCardActivity.PREFERENCES).edit().putLong(PunchCardActivity.LAST_PUNCH_TIME,
                ShadowSystem.currentTimeMillis() - 86400000L).commit();
    }

    @Test
    public void checkInCountsOnceADayAndBackReturnsToTheMainScreen() throws Exception {
        MainActivity m = main();
        m.findViewById(R.id.punch_card_btn).performClick();
        // The main screen finishes as it opens the check-in screen, and follow hands on to the
        // activity it started.
        assertTrue(m.isFinishing());
        PunchCardActivity p = (PunchCardActivity) follow(m);
        TextView days = (TextView) p.findViewById(R.id.punch_days);
        assertEquals("Days checked in: 0", days.getText().toString());
        // The last check-in is set back a day, so the first click counts and the second click on
        // the same day does not: 0 becomes 1, not 2.
        yesterday();
        p.findViewById(R.id.punch).performClick();
        p.findViewById(R.id.punch).performClick();
        assertEquals("Days checked in: 1", days.getText().toString());
        // After the last check-in is moved back again, one click counts: 1 becomes 2.
        yesterday();
        p.findViewById(R.id.punch).performClick();
        assertEquals("Days checked in: 2", days.getText().toString());
        // Back from check-in must start the main screen again, since that screen finished on the
        // way in.
        p.onBackPressed();
        assertTrue(follow(p) instanceof MainActivity);
    }

    @Test
    public void backAsksForFeedbackOnTheFirstAndThirdPressAndOtherwiseWhetherToQuit() throws Exception {
        MainActivity m = main();
        // On one launch, the first back gives FeedBackDialog, the second MengDialog and the third
        // FeedBackDialog again.
        m.onBackPressed();
        assertTrue(dialog() instanceof FeedBackDialog);
        dialog().onBackPressed();
        assertFalse(dialog().isShowing());
        m.onBackPressed();
        assertTrue(dialog() instanceof MengDialog);
        dialog().findViewById(R.id.button_left).performClick(); // continue
        assertFalse(m.isFinishing());
        m.onBackPressed();
        assertTrue(dialog() instanceof FeedBackDialog);
        dialog().findViewById(R.id.button_left).performClick(); // it helps
        // The feedback choice is checked through the log that Robolectric captured under that tag.
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals("feedback=helpful")));
        assertTrue(m.isFinishing());

        MainActivity later = main();
        // Four minutes pass on the main looper's clock, after which the first back press asks
        // whether to quit instead of asking for feedback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        later.onBackPressed();
        assertTrue(dialog() instanceof MengDialog);
        dialog().findViewById(R.id.button_right).performClick(); // quit
        assertTrue(later.isFinishing());
    }

    @Test
    public void withRecommendationsBackOffersTheAppsWhoseBackClosesTheMainScreen() throws Exception {
        // online sets the remote switch before launch, so recommendations are on when the main
        // screen reads them.
        online("SURPRISE_SWITCH", "on");
        MainActivity m = main();
        m.onBackPressed();
        dialog().onBackPressed();
        m.onBackPressed();
        // Here the apps are started for a result, and that result is how the main screen learns to
        // close.
        Intent apps = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals("quit", apps.getStringExtra("recmd"));
        RecommendAppDialog quit = recommend(apps);
        assertEquals(View.VISIBLE, quit.findViewById(R.id.quit).getVisibility());
        quit.onBackPressed();
        assertTrue(quit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(quit).getResultCode());
        // Handing RESULT_OK back to the main screen makes it finish; nothing else closes it in
        // this test.
        shadowOf(m).receiveResult(apps, Activity.RESULT_OK, null);
        assertTrue(m.isFinishing());
    }
}
