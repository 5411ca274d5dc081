package com.pelnenia.pelnenia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnenia.bluemanhoop.R;
import com.pelnenia.pelnenia.activities.LeftMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import apistub.ApiStubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not part of the test run): the API stand-in on localhost, then LeftMenuActivity as the
 * launcher starts it; prints the left menu and the first feed and writes target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiStubServer server = ApiStubServer.start(ApiStubServer.DEFAULT_PORT);
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            LeftMenuActivity activity = Robolectric.buildActivity(LeftMenuActivity.class, launch).setup().get();
            ListView menu = (ListView) activity.findViewById(R.id.left_menu_list);
            GridView feed = (GridView) activity.findViewById(R.id.article_grid);
            for (int i = 0; i < 100 && (menu.getCount() < 2 || feed == null || feed.getCount() < 2); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
                feed = (GridView) activity.findViewById(R.id.article_grid);
            }
            System.out.println("Left menu:");
            print(menu.getAdapter(), menu, R.id.cell_left_menu_title);
            System.out.println("Feed:");
            print(feed.getAdapter(), feed, R.id.cell_article_title);

            View window = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            File png = new File("target/app-start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void print(Adapter adapter, android.view.ViewGroup parent, int titleId) {
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView title = (TextView) adapter.getView(i, null, parent).findViewById(titleId);
            System.out.println("  " + (title != null ? title.getText() : "(" + adapter.getItem(i) + ")"));
        }
    }
}
