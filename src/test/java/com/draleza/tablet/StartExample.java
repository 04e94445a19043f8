package com.draleza.tablet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start example (not part of the test run): Robolectric plays the device, stubs/ the two servers.
 * Launches the app, waits for Home's stream, prints the texts on screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws IOException {
        MainActivity main = AppTestSupport.launch();
        // Waits for rows in both the nav list and the dual data content, so the screenshot shows
        // Home with its stream loaded.
        AppTestSupport.waitForRows(main, R.id.nav_list, 1);
        AppTestSupport.waitForRows(main, R.id.dual_data_content, 1);
        AppTestSupport.idle();

        View window = main.getWindow().getDecorView();
        System.out.println("Screen texts:");
        for (String text : AppTestSupport.texts(window)) {
            System.out.println("  " + text);
        }
        // createBitmap throws on a zero width or height, so the waits above must have let the
        // window lay out first.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream does not create
        // target/ if it is missing.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
