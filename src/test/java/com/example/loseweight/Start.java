/*
 * Launches the app as the launcher would and, when run as a test, dumps what the first lasting
 * screen shows. launch() resolves the launcher intent for the app's package, builds and sets up
 * that activity, and follows each screen that finishes at once to the one it started, so callers
 * get the screen the user would see. start() then prints the view tree without gone views and
 * renders the decor view to a PNG, at the size fixed by the class's screen qualifiers.
 */
package com.example.loseweight;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as Android does: the launcher activity from the manifest, followed to the
 * screen it opens. Prints the views and writes target/start.png.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** The launcher's intent and the activity it resolves to, set up. */
    static Activity launch() throws ClassNotFoundException {
        // animations take their time, as on a device
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale",
                ReflectionHelpers.ClassParameter.from(float.class, 1f));
        // setPackage keeps the lookup to this app's own launcher activity.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity returns null when nothing matches, and the next line would then fail.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(main, 0);
        // setup() takes the activity through create, start and resume and makes it visible.
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), main)
                .setup().get();
        // a screen that closes at once hands on to the one it opened
        while (activity.isFinishing()) {
            // Each round hands on to the next started activity, until one of them stays open.
            activity = Support.follow(activity);
        }
        return activity;
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        System.out.println(activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // With the class's qualifiers the decor view spans 960 by 540 dp, which at xhdpi's density
        // of 2 is 1920 by 1080 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so the target folder must exist under the working directory the
        // tests run in.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view, String indent) {
        // The children of a gone view are skipped as well.
        if (view.getVisibility() == View.GONE) {
            return;
        }
        // getResourceEntryName gives the bare id name, such as "webview" for R.id.webview.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Only INVISIBLE can reach this besides VISIBLE, since GONE returned above.
        String shown = view.getVisibility() == View.VISIBLE ? "" : " (invisible)";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + shown);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of the tree indents two more spaces.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
