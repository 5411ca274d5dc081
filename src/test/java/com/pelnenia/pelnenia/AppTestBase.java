package com.pelnenia.pelnenia;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.pelnenia.bluemanhoop.R;
import com.pelnenia.pelnenia.activities.LeftMenuActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import apistub.ApiStubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app: the API stand-in of stubs/ on the port of the api_url string
 * (started once for the test run), and LeftMenuActivity started as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Shared by every test class in the JVM: set by the first launch and kept until stopServer.
     */
    private static ApiStubServer server;

    protected static synchronized void startServer() throws Exception {
        if (server == null) {
            // The stub listens on api_url's port so the app's requests reach it; getPort gives -1
            // when the URL names no port.
            int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_url)).getPort();
            server = ApiStubServer.start(port);
        }
    }

    /**
     * Throws NullPointerException when no server is running; clearing the field makes the next
     * startServer start a new one.
     */
    protected static synchronized void stopServer() {
        server.stop();
        server = null;
    }

    /** Taps a row of a list or grid as a user does. */
    protected static void tap(android.widget.AdapterView<?> list, int position) {
        // Passes a freshly built row view and the adapter's item id, as a real click does.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** Idles the main looper (where Retrofit answers) until the condition holds, at most 10 s. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // 200 rounds of 50 ms give the 10 s bound; the looper idles before each check so answers
        // already posted are handled first.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        // One last check after the final sleep, failing with "timed out waiting".
        assertTrue("timed out waiting", condition.call());
    }

    /** Starts the app with the given intent's extras and waits until the menu and feed have loaded. */
    protected ActivityController<LeftMenuActivity> launch(Intent intent) throws Exception {
        startServer();
        // A null intent means the launcher's MAIN/LAUNCHER intent.
        Intent launch = intent != null ? intent : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final ActivityController<LeftMenuActivity> controller = Robolectric.buildActivity(LeftMenuActivity.class, launch).setup();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The views are looked up on every check because the feed grid may not exist until
                // its fragment's view does.
                android.widget.ListView menu = (android.widget.ListView) controller.get().findViewById(R.id.left_menu_list);
                android.widget.GridView grid = (android.widget.GridView) controller.get().findViewById(R.id.article_grid);
                return menu.getCount() > 1 && grid != null && grid.getCount() > 1;
            }
        });
        return controller;
    }
}
