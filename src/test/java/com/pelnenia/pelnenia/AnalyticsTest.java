/*
 * Launches the app with no tracker id, runs a pause and resume, then reads Robolectric's captured
 * log. It checks that screen and settings-load timing events appear under the Analytics tag and
 * that nothing is logged under GAv4. messages turns the log items of one tag into plain strings,
 * so the checks can use contains and regex matches.
 */
package com.pelnenia.pelnenia;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AnalyticsTest extends AppTestBase {

    /**
     * Keeps only the msg of each item; a tag that was never logged gives an empty list.
     */
    private static List<String> messages(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    // No tracker id is configured (google_analytics is empty): screens and timed API events are
    // still logged, and no hit is sent.
    @Test
    public void screensAndTimedApiEventsAreLoggedAndNothingIsSentWithoutATrackerId() throws Exception {
        launch(null).pause().resume();
        // Drains work posted to the main looper by the pause and resume before the log is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(messages("Missing Key").contains("Missing Google Analytics Tracker ID"));
        List<String> logged = messages("Analytics");
        assertTrue(logged.toString(), logged.contains("Screen - News Feed"));
        for (String label : new String[]{"API Time Millieconds", "System Time Milliseconds", "Total Time Milliseconds"}) {
            boolean found = false;
            for (String message : logged) {
                // |= keeps found true once any message matches; \\d+ needs a whole number after
                // the label, e.g. "WebService - Load Settings - Total Time Milliseconds - 412".
                found |= message.matches("WebService - Load Settings - " + label + " - \\d+");
            }
            assertTrue(label + " in " + logged, found);
        }
        assertEquals(0, ShadowLog.getLogsForTag("GAv4").size());
    }
}
