/*
 * Gives the Robolectric tests shared helpers for four jobs: a loopback HTTP server that answers
 * from an in-memory map of paths, seeding of the app's preference stores and private files,
 * opening of activities, and driving of the main looper by hand. The server starts on the first
 * base() call and then lives for the whole JVM, so PAGES entries written by one test stay visible
 * to later ones. Results posted from background threads only run when idle, waitFor, drain or key
 * spins the looper, so tests call one of them after starting work.
 */
package com.example.loseweight;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.example.loseweight.service.UpdateService;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: a local HTTP server, the device's stores, waiting for tasks. */
class Support {
    /**
     * One instance per JVM, created lazily inside the synchronized base().
     */
    private static HttpServer server;
    /** Path to body; any other path answers 404. */
    static final Map<String, byte[]> PAGES = new ConcurrentHashMap<>();

    static synchronized String base() throws IOException {
        if (server == null) {
            // Port 0 lets the system pick a free port, and a backlog of 0 takes the system
            // default.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                // getPath drops any query string, so "/a?x=1" is looked up as "/a".
                byte[] body = PAGES.get(exchange.getRequestURI().getPath());
                // A length of -1 sends no body at all, which a 404 needs; 0 would mean a chunked
                // body instead.
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    exchange.getResponseBody().write(body);
                }
                // Closing ends the exchange; without it the client would keep waiting for the
                // response to end.
                exchange.close();
            });
            // Four threads let several requests from background tasks be answered at once.
            server.setExecutor(Executors.newFixedThreadPool(4));
            server.start();
        }
        // The result has no trailing slash, so the paths joined to it must start with "/".
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves body at path and returns its address. */
    static String serve(String path, String body) throws IOException {
        // The page is stored before its address is returned, so any request to it finds it;
        // serving the same path again replaces the body.
        PAGES.put(path, body.getBytes(StandardCharsets.UTF_8));
        return base() + path;
    }

    /** An address where nothing listens. */
    static String refused() throws IOException {
        // The socket is closed on return, so the port is free and connecting to it is refused
        // while nothing else binds it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/none";
        }
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static void online(String key, String value) {
        // commit writes synchronously, so the value is in place before an activity reads it; the
        // stub MobclickAgent reads settings from this same file.
        prefs("umeng_online_config").edit().putString(key, value).commit();
    }

    static void trainingSeen() {
        prefs("TrainingSharedPreferences").edit().putString("false", "true").commit();
    }

    static void writeFile(String name, String body) throws IOException {
        // MODE_PRIVATE truncates any earlier file of that name in the app's files directory.
        try (FileOutputStream out = app().openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
    }

    static void idle() {
        // Runs only what is already due on the main looper; delayed posts stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 400 rounds of 25 ms sleep give about ten seconds before the test fails.
        for (int i = 0; i < 400; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /** Lets the AsyncTasks queued so far, and those their results queue, finish. */
    static void drain() throws Exception {
        for (int i = 0; i < 3; i++) {
            // execute() queues on the serial default executor, so get() on this empty task only
            // returns once every task queued before it has finished.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... none) {
                    return null;
                }
            }.execute().get();
            // Running the looper delivers onPostExecute, which may queue further tasks; three
            // rounds cover that many levels.
            idle();
        }
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the recommended apps as RecommendAppDialog's start does, bound to a real UpdateService. */
    static RecommendAppDialog recommend(Intent intent) {
        Intent service = new Intent(app(), UpdateService.class);
        // The binder from a created UpdateService is registered so that a bindService call for
        // this component receives it.
        shadowOf((Application) app()).setComponentNameAndServiceForBindService(
                service.getComponent(), Robolectric.buildService(UpdateService.class, service).create().get().onBind(service));
        return open(RecommendAppDialog.class, intent);
    }

    /** Opens the activity that a started with startActivity. */
    static Activity follow(Activity a) throws ClassNotFoundException {
        // getNextStartedActivity removes the intent it returns; it is null if nothing was started,
        // and then the next line throws.
        Intent next = shadowOf(a).getNextStartedActivity();
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Presses the key with the view focused, as the D-pad does. */
    static void key(View view, int keyCode) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays out what was shown
        // Focus comes first so the view's key handling treats it as the focused cell.
        view.requestFocus();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }
}
