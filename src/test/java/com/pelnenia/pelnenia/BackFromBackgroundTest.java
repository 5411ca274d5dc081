/*
 * Drives one activity through stop and restart. While the app is in the background, error dialogs
 * are dropped and the push change does not take effect; returning reloads settings into the
 * database and applies the push preference. The second test shows that a stop coming after another
 * activity has resumed does not count as going to the background. localStored checks for the
 * "Local" settings row, so deleting that row first turns its return into a sign that a reload ran.
 */
package com.pelnenia.pelnenia;

import com.pelnenia.bluemanhoop.R;
import com.pelnenia.pelnenia.activities.LeftMenuActivity;
import com.pelnenia.pelnenia.database.modelobjects.Settings;
import com.pelnenia.pelnenia.push.PushManager;
import com.pelnenia.pelnenia.util2.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;

/** Job 14: stop, start and resume of the activity reloads settings and clears push settings. */
public class BackFromBackgroundTest extends AppTestBase {

    private static boolean localStored() {
        return !new Settings().query(null, "name == \"Local\"").isEmpty();
    }

    @Test
    public void returnFromBackgroundReloadsSettingsAndDropsDialogsMeanwhile() throws Exception {
        ActivityController<LeftMenuActivity> controller = launch(null);
        assertTrue(PushManager.getInstance().isPushEnabled());
        // The preference is turned off here, but PushManager keeps reporting enabled until the
        // activity comes back.
        AppPreferences.setPushEnabled(false);
        new Settings().deleteRows("name == \"Local\"");
        assertFalse(localStored());

        controller.pause().stop();
        // Shown while stopped; the null latest dialog below shows it was not displayed.
        AppDelegate.showErrorDialog(R.string.settings_refresh_error_title, R.string.settings_refresh_error_message, controller.get());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(PushManager.getInstance().isPushEnabled());

        controller.restart().resume();
        // Polls until the reload has written the deleted "Local" row again.
        idleUntil(BackFromBackgroundTest::localStored);
        assertFalse(PushManager.getInstance().isPushEnabled());
    }

    @Test
    public void aStopAfterTheNextActivityResumedIsNoMoveToBackground() throws Exception {
        ActivityController<LeftMenuActivity> first = launch(null);
        first.pause();
        // The second activity is created, started and resumed before the first is stopped, the
        // order in which one activity replaces another.
        LeftMenuActivity second = Robolectric.buildActivity(LeftMenuActivity.class).setup().get();
        first.stop();
        AppDelegate.showErrorDialog(R.string.settings_refresh_error_title, R.string.settings_refresh_error_message, second);
        // The dialog appears because the app still counts as in the foreground.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
