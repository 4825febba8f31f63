/*
 * A runner that prints and saves instead of asserting. It lists the titles, screenshots the main
 * screen, and optionally opens a row and reports the player and pager state after the chosen
 * playback time. Its native graphics mode is what lets Device.screenshot draw real pixels.
 */
package com.syroren.lalaiegarg;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app with Robolectric as the device: mvn -q test -Dtest=RunApp prints the list's
 * titles and saves target/main.png; -Dopen=N taps row N (from 0), lets -Dplay seconds (default 4)
 * of playback pass after the automatic start, prints the player's state and saves target/detail.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        Activity main = Device.launch();
        ViewGroup rows = Device.rows(main);
        for (int i = 0; i < rows.getChildCount(); i++) {
            System.out.println(i + ": " + ((TextView) rows.getChildAt(i).findViewById(R.id.track_name)).getText());
        }
        System.out.println("screenshot: " + Device.screenshot(main, "main"));
        String open = System.getProperty("open");
        // Without -Dopen, the run stops after the main screen.
        if (open == null) {
            return;
        }
        DetailAct detail = Device.open(main, Integer.parseInt(open)).get();
        // The extra 3000 ms covers the delay before playback starts automatically. play may be a
        // fraction, so 1.5 gives 1500 ms.
        Device.pass(3000 + (long) (1000 * Double.parseDouble(System.getProperty("play", "4"))));
        System.out.println("title: " + DetailAct.title_NAME);
        System.out.println("slides: " + detail.mViewPager.getAdapter().getCount()
                + ", showing slide " + (detail.mViewPager.getCurrentItem() + 1));
        System.out.println("position: " + detail.mediaPlayer.getCurrentPosition() + " of "
                + detail.mediaPlayer.getDuration() + " ms, playing: " + detail.mediaPlayer.isPlaying());
        System.out.println("screenshot: " + Device.screenshot(detail, "detail"));
    }
}
