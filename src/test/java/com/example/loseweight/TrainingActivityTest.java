/*
 * Drives TrainingActivity, first reached through Start.launch, by reading the current switcher
 * page's four cells and which dot in mPointLinearLayout is selected. The bundled list has five
 * items: two dots, with only l1 shown on page two, means four plus one, and the fifth is
 * "Stretch". The tests check D-pad paging and its bounds, the downloaded list file taking
 * precedence and being replaced only when a fetch succeeds, the start and back paths into
 * MainActivity, and the extras passed to the player. Each test gets a fresh application, but pages
 * served through Support stay on its server for later tests.
 */
package com.example.loseweight;

import static com.example.loseweight.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrainingActivityTest {

    static TrainingSwitcherItem page(TrainingActivity a) {
        // The current view's tag is the TrainingSwitcherItem that holds the cells l1 to l4.
        return (TrainingSwitcherItem) a.mSwitcher.getCurrentView().getTag();
    }

    static String name(View cell) {
        return ((TextView) cell.findViewById(R.id.name)).getText().toString();
    }

    /**
     * Gives the index of the first selected dot, or -1 if none is selected.
     */
    static int selectedDot(LinearLayout dots) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (dots.getChildAt(i).isSelected()) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void firstLaunchShowsBundledListFourToAPage() throws Exception {
        // The cast holds only because a fresh install's first launch lands on TrainingActivity.
        TrainingActivity a = (TrainingActivity) Start.launch();
        assertEquals("Warm-up", name(page(a).l1));
        assertEquals("Legs", name(page(a).l4));
        // With four items a page, two dots means five to eight items.
        assertEquals(2, a.mPointLinearLayout.getChildCount());
        assertEquals(0, selectedDot(a.mPointLinearLayout));
    }

    @Test
    public void dpadPagesWithinBoundsAndDotsFollow() throws Exception {
        TrainingActivity a = (TrainingActivity) Start.launch();
        // Left on the first page changes nothing.
        key(page(a).l1, KeyEvent.KEYCODE_DPAD_LEFT); // no page before the first
        assertEquals("Warm-up", name(page(a).l1));
        // Right from l4, the page's last cell, turns to page two, which holds only the fifth item.
        key(page(a).l4, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Stretch", name(page(a).l1));
        assertEquals(View.INVISIBLE, page(a).l2.getVisibility());
        assertEquals(1, selectedDot(a.mPointLinearLayout));
        key(page(a).l1, KeyEvent.KEYCODE_DPAD_RIGHT); // no page after the last
        assertEquals("Stretch", name(page(a).l1));
        key(page(a).l1, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("Warm-up", name(page(a).l1));
        // Turning back shows all four cells again, so the hidden state from page two does not
        // carry over.
        assertEquals(View.VISIBLE, page(a).l4.getVisibility());
        assertEquals(0, selectedDot(a.mPointLinearLayout));
    }

    @Test
    public void downloadedListIsPreferredAndRefreshedOnlyOnSuccess() throws Exception {
        // A saved list of one item is used at launch instead of the bundled one, giving a single
        // dot.
        writeFile("traininglist.json", "[{\"name\":\"Mine\",\"pic\":\"\",\"url\":\"u\",\"type\":\"t\",\"mp4\":\"m\",\"api\":\"a\"}]");
        TrainingActivity a = (TrainingActivity) Start.launch();
        assertEquals("Mine", name(page(a).l1));
        assertEquals(1, a.mPointLinearLayout.getChildCount());

        // A 404 answers this path; get() waits for the background step and idle runs the result,
        // which must leave the list unchanged.
        a.new JsonTask().execute(base() + "/training/missing.json").get();
        idle();
        assertEquals("Mine", name(page(a).l1));

        // Nine items N0 to N8 need ceil(9/4) = 3 pages and so 3 dots.
        StringBuilder list = new StringBuilder("[");
        for (int i = 0; i < 9; i++) {
            list.append(i == 0 ? "" : ",").append("{\"name\":\"N").append(i)
                    .append("\",\"pic\":\"\",\"url\":\"u\",\"type\":\"t\",\"mp4\":\"m\",\"api\":\"a\"}");
        }
        a.new JsonTask().execute(serve("/training/list.json", list + "]")).get();
        idle();
        assertEquals("N0", name(page(a).l1));
        assertEquals(3, a.mPointLinearLayout.getChildCount());
        // The successful fetch also replaced the stored list, which now includes the last item.
        assertTrue(a.getJsonFromAsset().contains("N8"));

        // Page two would show N4 to N7 at this point.
        key(page(a).l4, KeyEvent.KEYCODE_DPAD_RIGHT); // paged on before the next refresh
        a.new JsonTask().execute(base() + "/training/list.json").get();
        idle();
        // l1 now gives N0, so a refresh returns the display to the first page.
        page(a).l1.performClick();
        assertEquals("N0", shadowOf(a).getNextStartedActivity().getStringExtra(TrainingPlayerActivity.PLAY_TITLE));
    }

    @Test
    public void startOrBackOpensMainAndLaterLaunchesSkipThere() throws Exception {
        TrainingActivity a = (TrainingActivity) Start.launch();
        // Start opens MainActivity and finishes this activity.
        a.findViewById(R.id.start).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // A second launch goes straight to MainActivity, so the first run must have stored that
        // training was seen.
        assertTrue(Start.launch() instanceof MainActivity);

        // Opened with TRAINING_MARK set to "true", the activity stays open even after training was
        // marked seen.
        Intent again = new Intent(app(), TrainingActivity.class)
                .putExtra(TrainingActivity.TRAINING_MARK, "true");
        TrainingActivity shown = open(TrainingActivity.class, again);
        assertFalse(shown.isFinishing());
        shown.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickingAnItemOpensThePlayerWithItsExtras() throws Exception {
        TrainingActivity a = (TrainingActivity) Start.launch();
        // Page two, then l1, picks the fifth bundled item.
        key(page(a).l4, KeyEvent.KEYCODE_DPAD_RIGHT);
        page(a).l1.performClick();
        Intent played = shadowOf(a).getNextStartedActivity();
        assertEquals(TrainingPlayerActivity.class.getName(), played.getComponent().getClassName());
        assertEquals("Stretch", played.getStringExtra(TrainingPlayerActivity.PLAY_TITLE));
        // The URI, TX URL and API extras are all taken from that fifth entry of the bundled list.
        assertEquals("tr5", played.getStringExtra(TrainingPlayerActivity.PLAY_URI));
        assertEquals("tx5", played.getStringExtra(TrainingPlayerActivity.PLAY_TXURL));
        assertEquals("http://config.app.example/newzdy/api/training5.json",
                played.getStringExtra(TrainingPlayerActivity.PLAY_API));
    }
}
