/*
 * Drives WebServiceHelper's settings load against a local ApiStubServer that serves a JSON file,
 * then reads the saved Settings rows back from the database. It also checks how buildLimitUrl
 * joins the limit to a URL. loadSettingsFrom points ApiClient at the stub for one load and
 * restores it afterwards, so one test can run several loads against fresh data in turn.
 */
package com.pelnenia.pelnenia.api;

import com.pelnenia.pelnenia.AppTestBase;
import com.pelnenia.pelnenia.database.modelobjects.Settings;
import com.quavonix.database.modelobjects.QueryOrder;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import apistub.ApiStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class WebServiceHelperTest extends AppTestBase {

    /** Loads the settings from an API stand-in that answers with the given data, until done. */
    private static void loadSettingsFrom(String data, WebServiceHelper.SettingsLoadCallback callback, Callable<Boolean> done) throws Exception {
        // The data goes through a temporary file because the stub server takes a file path, and
        // deleteOnExit removes the file when the JVM ends.
        File file = File.createTempFile("settings", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server choose a free port, which is read back with getPort.
        ApiStubServer odd = new ApiStubServer(0, file.getPath());
        odd.start();
        // getService runs first. Then the private static baseUrl is read, swapped for the stub's
        // address by reflection, and restored in finally along with stopping the server, even when
        // the wait throws.
        ApiClient.getService();
        Field baseUrl = ApiClient.class.getDeclaredField("baseUrl");
        baseUrl.setAccessible(true);
        Object apiUrl = baseUrl.get(null);
        baseUrl.set(null, "http://localhost:" + odd.getPort() + "/api/");
        try {
            WebServiceHelper.getInstance().loadSettings(callback);
            idleUntil(done);
        } finally {
            baseUrl.set(null, apiUrl);
            odd.stop();
        }
    }

    @Test
    public void settingsFlatteningKeepsOnlyObjectsAndAFailedSaveKeepsTheStoredOnes() throws Exception {
        final AtomicBoolean loaded = new AtomicBoolean();
        // The strings, number and null in "settings" are skipped. Under "android", "x" and 7 are
        // skipped, and "mainnav" yields only "only", since "text" and "list" are not objects.
        // "web": [] is skipped, while the second element's "web" object yields "byline" in group
        // "keys". Each setting's group is the key of the object that holds it.
        loadSettingsFrom("{\"articles\": [], \"settings\": [\"junk\", 5, null,"
                + " {\"android\": {\"ios\": \"x\", \"odd\": 7, \"mainnav\": {\"text\": \"x\", \"list\": [1],"
                + "   \"only\": {\"setting_name\": \"Only\", \"setting_value\": \"{base}/api/posts\", \"sort_key\": 1}}}, \"web\": []},"
                + " {\"web\": {\"keys\": {\"byline\": {\"setting_name\": \"mobile_byline\", \"setting_value\": \"credit\"}}}}]}",
                new WebServiceHelper.SettingsLoadCallback() {
                    @Override
                    public void onSettingsLoaded() {
                        loaded.set(true);
                    }

                    @Override
                    public void onResult(boolean didTimeout) {
                        // A failed load here means the flattening rejected good data, so the test
                        // stops at once.
                        throw new AssertionError("settings failed, timeout " + didTimeout);
                    }
                }, loaded::get);

        // Sorting by name puts "Only" before "mobile_byline" because uppercase letters sort before
        // lowercase ones.
        List<Settings> rows = new Settings().query(Arrays.asList(new QueryOrder("name", true)), null);
        assertEquals(2, rows.size());
        assertEquals("Only", rows.get(0).name);
        assertEquals("mainnav", rows.get(0).settingsGroup);
        assertEquals("keys", rows.get(1).settingsGroup);
        // The setting named mobile_byline also sets the helper's byline field to its value.
        assertEquals("credit", WebServiceHelper.getInstance().byline);

        // A setting that can't be saved keeps the stored ones and reports an error
        final AtomicBoolean failed = new AtomicBoolean();
        // sort_key "first" is not a number, so this one setting can't be saved.
        loadSettingsFrom("{\"articles\": [], \"settings\": [{\"android\": {\"mainnav\": {\"bad\": {\"setting_name\": \"Bad\", \"sort_key\": \"first\"}}}}]}",
                new WebServiceHelper.SettingsLoadCallback() {
                    @Override
                    public void onSettingsLoaded() {
                        throw new AssertionError("a failed save loaded");
                    }

                    @Override
                    public void onResult(boolean didTimeout) {
                        // The wait ends only on a failure that is not a timeout; a timeout leaves
                        // the flag false.
                        failed.set(!didTimeout);
                    }
                }, failed::get);
        // The count stays at 2, the rows from the first load.
        assertEquals(2, new Settings().query(null, null).size());
    }

    @Test
    public void buildLimitUrlAppendsTheLimitWithQuestionMarkOrAmpersand() {
        WebServiceHelper helper = WebServiceHelper.getInstance();
        Settings setting = new Settings();
        // A null setting, a null URL and an empty URL all give null instead of a URL.
        assertNull(helper.buildLimitUrl(5, null));
        assertNull(helper.buildLimitUrl(5, setting));
        setting.url = "";
        assertNull(helper.buildLimitUrl(5, setting));
        setting.url = "http://h/api/posts";
        assertEquals("http://h/api/posts?limit=5", helper.buildLimitUrl(5, setting));
        setting.url = "http://h/api/posts?cat=1";
        // An existing query makes the limit join with '&' instead of '?'.
        assertEquals("http://h/api/posts?cat=1&limit=5", helper.buildLimitUrl(5, setting));
    }
}
