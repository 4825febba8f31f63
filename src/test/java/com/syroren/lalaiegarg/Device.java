/*
 * Shared test driver. Tests call launch first, then open to tap a row, then pass to advance time.
 * open depends on the intent that the launched activity recorded, and pass only runs main-looper
 * tasks that fall due within the given time.
 */
package com.syroren.lalaiegarg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's part, which Robolectric plays: starts the app from its launcher intent, taps a row,
 * starts the activity that the app asked for, and lets time pass. Robolectric's MediaPlayer
 * decodes no audio, so it is told the opened track's real length, read from its MP3 asset.
 */
final class Device {

    private Device() {
    }

    static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // Uses the package manager's launch intent, so tests follow the manifest's launcher
        // activity instead of naming a class.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so the list is
        // laid out before its rows are read.
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** The list's rows, which HorizontalListView holds in its one child. */
    static ViewGroup rows(Activity main) {
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.list)).getChildAt(0);
    }

    static View row(Activity main, int position) {
        return rows(main).getChildAt(position);
    }

    /** Taps the row and starts the intent that the tap sent, as Android would. */
    static ActivityController<DetailAct> open(Activity main, int position) throws Exception {
        row(main, position).performClick();
        // getNextStartedActivity removes the intent from Robolectric's queue, so each tap's intent
        // can be read only once.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The path is relative to the working directory, so tests must run from the module root.
        // The group extra names the MP3 file.
        int length = (int) new Mp3File("src/main/assets/mp3/" + intent.getStringExtra("group") + ".mp3")
                .getLengthInMilliseconds();
        // Every data source then reports this length with no preparation delay. It has to be set
        // before the activity is built so that its player picks it up.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(length, 0));
        return Robolectric.buildActivity(DetailAct.class, intent).setup();
    }

    static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static File screenshot(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // A zero-sized decor view would make createBitmap throw, so this needs a laid-out window
        // and native graphics, as RunApp sets.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist, and an earlier file with the same name is
        // overwritten.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
