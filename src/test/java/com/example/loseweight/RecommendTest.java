/*
 * Robolectric tests of the recommended-apps screen: paging of the app grid, downloading an app
 * that is not installed with a progress ring and offering it for install, opening an app already
 * installed, and what the main screen shows about downloaded apps that are not installed. open()
 * turns recommendations on, launches the main screen, taps its button and turns the started intent
 * into the screen. cell() reaches a view inside one page's fragment. apps() builds the app lists
 * that are written to files or served, and apk() gives the path where a downloaded package is
 * kept, which the tests check and create directly.
 */
package com.example.loseweight;

import static com.example.loseweight.MainActivityTest.main;
import static com.example.loseweight.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.loseweight.utils.OmniStorage;
import com.example.loseweight.utils.RecommendAppUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

    /**
     * apps(2, "u") gives names A0 and A1, packages com.example.a0 and com.example.a1, and urls u0
     * and u1, all with empty pictures.
     */
    static String apps(int count, String url) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < count; i++) {
            json.append(i == 0 ? "" : ",").append("{\"name\":\"A").append(i).append("\",\"pic\":\"\",")
                    .append("\"pkg\":\"com.example.a").append(i).append("\",\"url\":\"").append(url).append(i).append("\"}");
        }
        return json + "]";
    }

    /** The main screen with recommendations on, and the apps its recommend button opens. */
    static RecommendAppDialog open() throws Exception {
        online("SURPRISE_SWITCH", "on");
        MainActivity m = main();
        m.findViewById(R.id.downapp).performClick();
        return recommend(shadowOf(m).getNextStartedActivity());
    }

    static ViewPager pager(RecommendAppDialog d) {
        return (ViewPager) d.findViewById(R.id.viewpager);
    }

    static View cell(RecommendAppDialog d, int page, int id) {
        // getView is null until the pager has created that page's fragment.
        Fragment fragment = ((SlideRecommendAppDialogPagerAdapter) pager(d).getAdapter()).getItem(page);
        return fragment.getView().findViewById(id);
    }

    static File apk(String pkg) {
        // This is the same folder and name the app uses, so the tests see the file the download
        // writes.
        return OmniStorage.getPublicStorageFile(RecommendAppUtils.APK_FOLDER_NAME, pkg + ".apk", app());
    }

    @Test
    public void theButtonAndTheMenuKeyOpenTheAppsEightThenNineToAPage() throws Exception {
        RecommendAppDialog d = open();
        // The built-in list fills two pages, and the second page holds only two apps.
        assertEquals(2, pager(d).getAdapter().getCount());
        assertEquals(View.VISIBLE, cell(d, 0, R.id.item_eight).getVisibility());
        assertEquals("Kids", ((TextView) cell(d, 1, R.id.item_two).findViewById(R.id.app_name)).getText());
        assertEquals(View.INVISIBLE, cell(d, 1, R.id.item_three).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.next).getVisibility());
        pager(d).setCurrentItem(1);
        // On the last page the next arrow hides and the previous arrow shows.
        assertEquals(View.INVISIBLE, d.findViewById(R.id.next).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.pre).getVisibility());

        // With 18 apps, eight on the first page and nine on each page after it, the pages hold 8,
        // 9 and 1: three pages.
        writeFile("recmdclick.json", apps(18, "u"));
        MainActivity m = main();
        // The menu key on the main screen opens the same list as the button.
        m.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(3, pager(recommend(shadowOf(m).getNextStartedActivity())).getAdapter().getCount());
    }

    @Test
    public void anAppNotInstalledIsDownloadedWithTheRingThenAskedToInstall() throws Exception {
        serve("/apk/a0", "x".repeat(7_000_000)); // more than an int can take times 360
        // The urls become base()/apk/a0 and base()/apk/a1; only the first is served, so the second
        // app's download fails.
        writeFile("recmdclick.json", apps(2, base() + "/apk/a"));
        RecommendAppDialog d = open();
        AppItem item = (AppItem) cell(d, 0, R.id.item_one);
        ProgressBar ring = (ProgressBar) item.findViewById(R.id.app_progress);
        item.performClick();
        // idle lets the download start and the ring show.
        idle();
        assertEquals(View.VISIBLE, ring.getVisibility());
        item.performClick(); // taps while it downloads only say so
        item.performClick();
        // Each of the two taps made during the download shows a toast.
        assertEquals(2, ShadowToast.shownToastCount());
        // The download runs off the main thread, so the test polls until the installer is started.
        waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        Intent install = shadowOf(d).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk("com.example.a0").getPath(), install.getData().getPath());
        // A full ring reads 360 whatever the size of the file.
        assertEquals(360, ring.getProgress());
        assertEquals(View.GONE, ring.getVisibility());
        assertEquals(View.VISIBLE, item.findViewById(R.id.app_flag).getVisibility());
        assertEquals(7_000_000, apk("com.example.a0").length());
        // A later tap on the downloaded app offers the same file for install again.
        item.performClick();
        assertEquals(install.getData(), shadowOf(d).getNextStartedActivity().getData());

        AppItem failing = (AppItem) cell(d, 0, R.id.item_two);
        failing.performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(d.getString(R.string.downloadfailure), ShadowToast.getTextOfLatestToast());
        // A failed download leaves no file behind.
        assertFalse(apk("com.example.a1").exists());
    }

    @Test
    public void aDownloadThatEndsWhileTheAppsAreClosedIsOfferedWhenTheyOpenAgain() throws Exception {
        serve("/apk/a0", "apk");
        writeFile("recmdclick.json", apps(1, base() + "/apk/a"));
        online("SURPRISE_SWITCH", "on");
        MainActivity m = main();
        m.findViewById(R.id.downapp).performClick();
        RecommendAppDialog d = recommend(shadowOf(m).getNextStartedActivity());
        cell(d, 0, R.id.item_one).performClick();
        d.onBackPressed();
        d.onStop(); // as Android does once it is gone, while the download runs
        waitFor(() -> apk("com.example.a0").exists());
        m.findViewById(R.id.downapp).performClick();
        RecommendAppDialog again = recommend(shadowOf(m).getNextStartedActivity());
        cell(again, 0, R.id.item_one).performClick();
        // Two taps on the reopened screen end with the installer for the file downloaded earlier.
        cell(again, 0, R.id.item_one).performClick();
        assertEquals(apk("com.example.a0").getPath(), shadowOf(again).getNextStartedActivity().getData().getPath());
    }

    @Test
    public void anInstalledAppOpens() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.weather";
        shadowOf(app().getPackageManager()).installPackage(info);
        ComponentName weather = new ComponentName("com.example.weather", "com.example.weather.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The package needs an activity with a launcher filter, or the screen finds nothing to
        // open.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(weather);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(weather, launcher);
        RecommendAppDialog d = open();
        AppItem item = (AppItem) cell(d, 0, R.id.item_one);
        // The installed flag shows at once for an app that is already installed.
        assertEquals(View.VISIBLE, item.findViewById(R.id.app_flag).getVisibility());
        item.performClick();
        assertEquals(weather, shadowOf(d).getNextStartedActivity().getComponent());
    }

    @Test
    public void theMainScreenCountsDownloadsNotInstalledAndOffersPendingInstalls() throws Exception {
        // createNewFile returns true only when the file did not exist, so files left over from
        // another test would fail here.
        assertTrue(apk("com.example.music").createNewFile());
        assertTrue(apk("com.example.chess").createNewFile());
        // needInstall, with a package mapped to a file path, makes the main screen offer that
        // install on launch.
        prefs("UpdateService").edit().putBoolean("needInstall", true)
                .putString("com.example.music", apk("com.example.music").getPath()).commit();
        MainActivity m = main();
        TextView count = (TextView) m.findViewById(R.id.appnotinstalled);
        // Both files in the folder are counted, not only the one named in the preferences.
        assertEquals("2 apps not installed", count.getText().toString());
        assertEquals(View.VISIBLE, count.getVisibility());
        Intent install = shadowOf(m).getNextStartedActivity();
        assertEquals(apk("com.example.music").getPath(), install.getData().getPath());
        // The flag is cleared once the install has been offered.
        assertFalse(prefs("UpdateService").getBoolean("needInstall", true));
    }
}
