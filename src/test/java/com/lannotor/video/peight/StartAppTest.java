/*
 * Runs the whole start flow under Robolectric with native graphics on a fixed 360x640 dp xhdpi
 * screen. ConfigServer serves its default data, and two sample videos go into the work folder
 * first. Each screen is then built from the intent the previous one started, so extras pass along
 * as they would on a device. The final MainActivity is drawn into a bitmap and written as a PNG.
 */
package com.lannotor.video.peight;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lannotor.video.peight.activity.LauncherActivity;
import com.lannotor.video.peight.activity.MainActivity;
import com.lannotor.video.peight.activity.StartActivity;
import com.lannotor.video.peight.support.TestMedia;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.ConfigServer;

/**
 * The app's start as a user meets it (the README's start command): the config stand-in on
 * 127.0.0.1, StartActivity, the privacy prompt accepted, LauncherActivity, then MainActivity, whose
 * screen is saved as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

    @After
    public void stop() {
        // Runs even when the test fails, so the server and the base URL never carry over to
        // another test.
        ConfigServer.stop();
        System.clearProperty("api.baseUrl");
    }

    @Test
    public void acceptedPromptLeadsThroughLauncherToMain() throws Exception {
        // Port 0 picks a free port; the base URL must be in place before StartActivity and
        // LauncherActivity run.
        System.setProperty("api.baseUrl", ConfigServer.start(0, ConfigServer.DEFAULT_DATA));
        File works = new File(App.getContext().getWorkPath());
        // Two samples of 2 and 3 seconds, one with audio and one without, so the main screen has
        // files to list.
        TestMedia.video(works, "sample_1.mp4", 2, true);
        TestMedia.video(works, "sample_2.mp4", 3, false);

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.privacyAgree).performClick();
        Intent launcher = next(start);
        assertEquals(LauncherActivity.class.getName(), launcher.getComponent().getClassName());

        // LauncherActivity is built from the intent StartActivity queued, so any extras reach it
        // unchanged.
        LauncherActivity launch = Robolectric.buildActivity(LauncherActivity.class, launcher).setup().get();
        Intent main = next(launch);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Lets posted layout and loading run before drawing; a decor view still at zero size would
        // make createBitmap throw.
        shadowOf(getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // xhdpi is twice mdpi density, so the 360x640 dp qualifier gives a 720x1280 pixel window.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The relative path resolves against the test's working directory.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
        System.out.println("Main screen saved as " + png.getAbsolutePath());
    }

    /** Runs the main looper until the activity starts another one (the launch waits on HTTP). */
    private static Intent next(Activity activity) throws InterruptedException {
        // Peeks so the intent stays queued while waiting, then pops it once; up to 15 seconds, and
        // the not-null assertion makes a timeout fail at this point.
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }
}
