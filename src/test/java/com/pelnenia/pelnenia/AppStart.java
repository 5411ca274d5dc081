/*
 * Runs the app once through AppTestBase.launch and prints the title of every row in the left menu
 * and the article grid. It then draws the window's decor view into an ARGB bitmap and saves it as
 * a PNG. The NATIVE graphics mode lets Robolectric draw real pixels into the bitmap. The server is
 * stopped in finally, so the port is freed even if printing or drawing throws.
 */
package com.pelnenia.pelnenia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.pelnenia.bluemanhoop.R;
import com.pelnenia.pelnenia.activities.LeftMenuActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (not part of the test run): the API stand-in on localhost, then LeftMenuActivity as the
 * launcher starts it; prints the left menu and the first feed and writes target/app-start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        LeftMenuActivity activity = launch(null).get();
        try {
            System.out.println("Left menu:");
            print((AbsListView) activity.findViewById(R.id.left_menu_list), R.id.cell_left_menu_title);
            System.out.println("Feed:");
            print((AbsListView) activity.findViewById(R.id.article_grid), R.id.cell_article_title);

            View window = activity.getWindow().getDecorView();
            // Sized to the decor view's laid-out size; createBitmap throws on a width or height of
            // zero, so this needs the window to have been laid out.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            File png = new File("target/app-start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            // stopServer also clears the static field, so a later launch in the same JVM starts a
            // fresh server.
            stopServer();
        }
    }

    private static void print(AbsListView list, int titleId) {
        for (int i = 0; i < list.getCount(); i++) {
            // getCount counts adapter items, not visible rows, and a null convertView makes the
            // adapter inflate a new cell, so off-screen rows are printed too.
            View cell = list.getAdapter().getView(i, null, (ViewGroup) list);
            TextView title = (TextView) cell.findViewById(titleId);
            // A cell without the title view prints an indented blank line instead of failing.
            System.out.println("  " + (title != null ? title.getText() : ""));
        }
    }
}
