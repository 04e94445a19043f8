package com.draleza.tablet;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class LaunchTest {

    @Test
    public void launchShowsNavFromConfig() {
        MainActivity main = AppTestSupport.launch();
        RecyclerView nav = AppTestSupport.waitForRows(main, R.id.nav_list, 8);
        System.out.println(AppTestSupport.texts(main.getWindow().getDecorView()));
        assertTrue(AppTestSupport.texts(nav).contains("Home"));
    }
}
