/*
 * Sends quick taps to the title bar's debug view as paired down and up touch events. A pause
 * longer than the tap window starts the count again, and the tenth tap in a run opens an
 * AlertDialog that lists the feed's URL. Choosing that item puts the bare URL on the clipboard.
 */
package com.pelnenia.pelnenia.activities;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pelnenia.bluemanhoop.R;
import com.pelnenia.pelnenia.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: ten quick taps on the title bar's debug view list the feed's API URL; a tap copies it. */
public class ApiRequestsViewTest extends AppTestBase {

    private static void tap(View view, int times) {
        for (int i = 0; i < times; i++) {
            // Both events use the same uptime, so each tap has zero duration; (1, 1) lies inside
            // the view.
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        }
    }

    @Test
    public void tenQuickTapsListTheFeedUrlAndATapCopiesIt() throws Exception {
        LeftMenuActivity activity = launch(null).get();
        View debug = activity.getActionBar().getCustomView().findViewById(R.id.nav_bar_debug_view);

        // Five taps, a pause, nine taps: the count started again, no dialog yet
        tap(debug, 5);
        // idleFor only moves Robolectric's clock, so the real sleep below is what makes the
        // wall-clock gap.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Thread.sleep(1100); // the tap times are System.currentTimeMillis()
        tap(debug, 9);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The tenth tap of the new run opens the dialog.
        tap(debug, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The api_url string plus the first-page feed request, limit 30, as checked in FeedTest.
        String url = activity.getString(R.string.api_url) + "posts?vertical=basketball&limit=30";
        assertEquals("Articles Settings URL: " + url, shadowOf(dialog).getItems()[0].toString());

        shadowOf(dialog).clickOnItem(0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The clipboard gets the URL without the "Articles Settings URL: " label shown in the
        // dialog item.
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
