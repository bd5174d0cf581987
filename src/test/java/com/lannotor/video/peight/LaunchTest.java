/*
 * Robolectric tests that run LauncherActivity against a local ConfigServer and check the static
 * AppConfig and AdBaseActivity values it derives. Each test writes a JSON data file, starts the
 * server on a free port and points the app at it through the api.baseUrl system property. launch()
 * then idles the main looper until the launcher starts MainActivity and finishes. reset() and
 * stop() restore the shared statics, the server and the property, because derived values persist
 * across launches.
 */
package com.lannotor.video.peight;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lannotor.video.peight.activity.LauncherActivity;
import com.lannotor.video.peight.activity.MainActivity;
import com.lannotor.video.peight.common.AdBaseActivity;
import com.lannotor.video.peight.common.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import server.ConfigServer;

/** Job 2: LauncherActivity asks the config stand-in, derives the ad settings and goes on to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void reset() {
        // Known starting values show which ones a launch changed: vacation 5 and interval 1000
        // survive only when the response is not applied.
        AppConfig.closeAd = false;
        AppConfig.vacation = 5;
        AppConfig.splashCodeId = "splash-code-id";
        AdBaseActivity.adInterval = 1000;
    }

    @After
    public void stop() {
        ConfigServer.stop();
        System.clearProperty("api.baseUrl");
    }

    @Test
    public void launchAsksTheChannelKeyAndReachesMainThroughTheAdSdk() throws Exception {
        serve(ConfigServer.DEFAULT_DATA);
        launch();
        // With a splash code id set, the request key is the channel; the default data gives
        // closeAd false, vacation 1 and a 3-minute interval.
        assertEquals(Collections.singletonList("config vivo"), ConfigServer.received());
        assertFalse(AppConfig.closeAd);
        assertEquals(1, AppConfig.vacation);
        assertEquals(3 * 60 * 1000, AdBaseActivity.adInterval);
        assertTrue(TTAdSdk.isInitSuccess());
    }

    @Test
    public void emptySplashCodeIdAsksThePackageKeyAndClosesAds() throws Exception {
        // An empty splash code id switches the request key to the package name.
        AppConfig.splashCodeId = "";
        serve(ConfigServer.DEFAULT_DATA);
        launch();
        assertEquals(Collections.singletonList("config com.lannotor.video.peight"), ConfigServer.received());
        assertEquals("1.0", AppConfig.vivo);
        assertTrue(AppConfig.closeAd);
    }

    @Test
    public void statusZeroWithChannelEntry11ClosesAdsAndZeroesVacation() throws Exception {
        // With status 0, a channel value of '1.1' closes ads and '1.0' keeps them open; vacation
        // becomes 0 in both cases despite the entry's 2.
        assertTrue(run(entry(200, 0, 2, "'status':'0','vivo':'1.1'")));
        assertEquals(0, AppConfig.vacation);
        assertFalse(run(entry(200, 0, 2, "'status':'0','vivo':'1.0'")));
        assertEquals(0, AppConfig.vacation);
    }

    @Test
    public void closeAdMinusOneLetsTheChannelEntryDecide() throws Exception {
        // closeAd -1 defers to the channel value: '1.1' closes ads and '1.0' does not.
        assertTrue(run(entry(200, -1, 1, "'status':'1','vivo':'1.1'")));
        assertFalse(run(entry(200, -1, 1, "'status':'1','vivo':'1.0'")));
        // vivo is a named channel: without -1, closeAd itself decides.
        assertTrue(run(entry(200, 1, 1, "'status':'1','vivo':'1.0'")));
        assertFalse(run(entry(200, 0, 1, "'status':'1','vivo':'1.1'")));
    }

    @Test
    public void meizuOverridesVacation() throws Exception {
        // This obj value replaces the entry's vacation under either status, but 3 leaves the
        // entry's 2 instead.
        run(entry(200, 0, 1, "'status':'0','meizu':'2'"));
        assertEquals(2, AppConfig.vacation);
        run(entry(200, 0, 2, "'status':'1','meizu':'1'"));
        assertEquals(1, AppConfig.vacation);
        run(entry(200, 0, 2, "'status':'1','meizu':'3'"));
        assertEquals(2, AppConfig.vacation);
    }

    @Test
    public void baiduIsTheIntervalInMinutesAndANonNumberKeepsTheOldOne() throws Exception {
        // The value is in minutes, so 5 gives 300000 ms. The second run keeps that value because
        // the statics are reset only before each test.
        run(entry(200, 0, 1, "'baidu':'5'"));
        assertEquals(300000, AdBaseActivity.adInterval);
        run(entry(200, 0, 1, "'baidu':'five'"));
        assertEquals(300000, AdBaseActivity.adInterval);
    }

    @Test
    public void non200CodeDecidesOnlyCloseAd() throws Exception {
        // With code 500, closeAd 1 still closes ads, but vacation and interval keep their reset
        // values despite the obj.
        assertTrue(run(entry(500, 1, 2, "'status':'0','meizu':'1','baidu':'9'")));
        assertEquals(5, AppConfig.vacation);
        assertEquals(1000, AdBaseActivity.adInterval);
        // A key the server does not know: code 404 and no closeAd.
        AppConfig.closeAd = true;
        assertFalse(run("{'config':{}}"));
    }

    @Test
    public void failingRequestIsTriedThreeTimesThenTheLaunchGoesOn() throws Exception {
        // The data file doesn't exist, so every request fails; the launcher asks three times and
        // then goes on.
        serve(new File(tmp.getRoot(), "missing.json").getPath()); // HTTP 500 on every request
        launch();
        assertEquals(Arrays.asList("config vivo", "config vivo", "config vivo"), ConfigServer.received());
        // With the server stopped, the launch still reaches MainActivity and vacation keeps its
        // reset value.
        ConfigServer.stop(); // server down: connection refused
        launch();
        assertEquals(5, AppConfig.vacation);
    }

    /** A data file whose only config entry is this channel's (vivo). */
    private static String entry(int code, int closeAd, int vacation, String obj) {
        // Builds single-quoted JSON that run() converts to double quotes.
        return "{'config':{'vivo':{'code':" + code + ",'msg':'m','closeAd':" + closeAd + ",'vacation':" + vacation
                + ",'obj':{" + obj + "}}}}";
    }

    /** Launches against a server answering from the data; returns the derived closeAd. */
    private boolean run(String data) throws Exception {
        File file = tmp.newFile();
        // Swapping quotes keeps the literals above readable.
        Files.write(file.toPath(), data.replace('\'', '"').getBytes("UTF-8"));
        serve(file.getPath());
        launch();
        return AppConfig.closeAd;
    }

    private void serve(String dataFile) throws Exception {
        // Port 0 lets the server pick a free port; start returns the base URL to use.
        System.setProperty("api.baseUrl", ConfigServer.start(0, dataFile));
    }

    private void launch() throws Exception {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Polls for up to 15 s of wall time and idles 100 ms of looper time per round, because the
        // request runs off the main thread and the next activity is started from a posted
        // callback.
        long end = System.currentTimeMillis() + 15000;
        while (shadow.peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        Intent next = shadow.getNextStartedActivity();
        assertNotNull("MainActivity not started", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
