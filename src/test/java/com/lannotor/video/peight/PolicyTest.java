/*
 * Tests for PrivacyActivity: type 1 loads a bundled agreement page, while type 0 requests the
 * policy from ConfigServer at the address held in the "api.baseUrl" system property and falls back
 * to the bundled policy page. Each serve call writes a fresh data file, starts the server on it
 * and opens a new policy screen, then waits until the web view has loaded either a URL or data.
 * The After method stops the server and clears the property so no later test reaches an old
 * address.
 */
package com.lannotor.video.peight;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.lannotor.video.peight.activity.PrivacyActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import server.ConfigServer;

/** Job 12: the policy page from the server with the bundled page as fallback; the agreement page. */
@RunWith(RobolectricTestRunner.class)
public class PolicyTest {

    /**
     * The asset URL the policy screen loads whenever it does not show the server's text.
     */
    private static final String BUNDLED = "file:///android_asset/privacy_policy.html";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void stop() {
        ConfigServer.stop();
        System.clearProperty("api.baseUrl");
    }

    @Test
    public void agreementComesFromTheBundledPage() {
        assertEquals("file:///android_asset/user_agreement.html", open(1).getLastLoadedUrl());
    }

    @Test
    public void policyShowsTheServersTextElseTheBundledPage() throws Exception {
        // The server sends the text HTML-escaped; the page must hold it unescaped and loaded as
        // data with a base URL, not as a URL.
        ShadowWebView page = serve("{'code':200,'obj':{'privContent':'&lt;p&gt;policy text&lt;/p&gt;'}}");
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("<p>policy text</p>"));

        // Fallback cases: no obj at all, an empty privContent, and a non-200 code even with
        // content present.
        assertEquals(BUNDLED, serve("{'code':200}").getLastLoadedUrl());
        assertEquals(BUNDLED, serve("{'code':200,'obj':{'privContent':''}}").getLastLoadedUrl());
        assertEquals(BUNDLED, serve("{'code':500,'obj':{'privContent':'x'}}").getLastLoadedUrl());
        // With the server stopped but the property still set, the request cannot connect, and the
        // bundled page is shown as well.
        ConfigServer.stop();
        assertEquals(BUNDLED, waitLoaded(open(0)).getLastLoadedUrl());
    }

    @Test
    public void secondTipReplacesTheFirst() {
        // Two tips and a single dismiss must leave no dialog showing, so the second tip replaces
        // the first rather than stacking on it.
        PrivacyActivity activity = start(1);
        activity.showTipDialog("a");
        activity.showTipDialog("b");
        activity.dismissTipDialog();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
    }

    private ShadowWebView serve(String policy) throws Exception {
        File data = tmp.newFile();
        // Nests the policy under the package name and turns single quotes into double ones, so
        // {'code':200} is written as {"policy":{"com.lannotor.video.peight":{"code":200}}}.
        Files.write(data.toPath(), ("{'policy':{'com.lannotor.video.peight':" + policy + "}}").replace('\'', '"').getBytes("UTF-8"));
        // Port 0 lets the server choose a free port; the returned base URL must be set before open
        // builds the screen.
        System.setProperty("api.baseUrl", ConfigServer.start(0, data.getPath()));
        return waitLoaded(open(0));
    }

    private static PrivacyActivity start(int type) {
        // The "type" extra chooses which page the activity shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
    }

    private static ShadowWebView open(int type) {
        return shadowOf((WebView) start(type).findViewById(R.id.webView));
    }

    /** The policy request runs on an io thread; its answer is delivered on the main looper. */
    private static ShadowWebView waitLoaded(ShadowWebView page) throws InterruptedException {
        // Polls for up to 15 seconds, advancing the looper clock 100 ms and sleeping 10 ms of real
        // time per pass so the io thread can answer; on timeout the page is still returned and the
        // caller's assertion reports the failure.
        long end = System.currentTimeMillis() + 15000;
        while (page.getLastLoadedUrl() == null && page.getLastLoadDataWithBaseURL() == null
                && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return page;
    }
}
