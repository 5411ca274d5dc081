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
import java.util.concurrent.atomic.AtomicBoolean;

import apistub.ApiStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class WebServiceHelperTest extends AppTestBase {

    @Test
    public void settingsFlatteningKeepsOnlyObjectsAtEveryLevel() throws Exception {
        File data = File.createTempFile("settings", ".json");
        data.deleteOnExit();
        Files.write(data.toPath(), ("{\"articles\": [], \"settings\": [\"junk\", 5, null,"
                + " {\"android\": {\"ios\": \"x\", \"odd\": 7, \"mainnav\": {\"text\": \"x\", \"list\": [1],"
                + "   \"only\": {\"setting_name\": \"Only\", \"setting_value\": \"{base}/api/posts\", \"sort_key\": 1}}}, \"web\": []},"
                + " {\"web\": {\"keys\": {\"byline\": {\"setting_name\": \"mobile_byline\", \"setting_value\": \"credit\"}}}}]}")
                .getBytes(StandardCharsets.UTF_8));
        ApiStubServer odd = new ApiStubServer(0, data.getPath());
        odd.start();
        ApiClient.getService();
        Field baseUrl = ApiClient.class.getDeclaredField("baseUrl");
        baseUrl.setAccessible(true);
        Object apiUrl = baseUrl.get(null);
        baseUrl.set(null, "http://localhost:" + odd.getPort() + "/api/");
        try {
            final AtomicBoolean loaded = new AtomicBoolean();
            WebServiceHelper.getInstance().loadSettings(new WebServiceHelper.SettingsLoadCallback() {
                @Override
                public void onSettingsLoaded() {
                    loaded.set(true);
                }

                @Override
                public void onResult(boolean didTimeout) {
                    throw new AssertionError("settings failed, timeout " + didTimeout);
                }
            });
            idleUntil(loaded::get);
        } finally {
            baseUrl.set(null, apiUrl);
            odd.stop();
        }

        List<Settings> rows = new Settings().query(Arrays.asList(new QueryOrder("name", true)), null);
        assertEquals(2, rows.size());
        assertEquals("Only", rows.get(0).name);
        assertEquals("mainnav", rows.get(0).settingsGroup);
        assertEquals("keys", rows.get(1).settingsGroup);
        assertEquals("credit", WebServiceHelper.getInstance().byline);
    }

    @Test
    public void buildLimitUrlAppendsTheLimitWithQuestionMarkOrAmpersand() {
        WebServiceHelper helper = WebServiceHelper.getInstance();
        Settings setting = new Settings();
        assertNull(helper.buildLimitUrl(5, null));
        assertNull(helper.buildLimitUrl(5, setting));
        setting.url = "";
        assertNull(helper.buildLimitUrl(5, setting));
        setting.url = "http://h/api/posts";
        assertEquals("http://h/api/posts?limit=5", helper.buildLimitUrl(5, setting));
        setting.url = "http://h/api/posts?cat=1";
        assertEquals("http://h/api/posts?cat=1&limit=5", helper.buildLimitUrl(5, setting));
    }
}
