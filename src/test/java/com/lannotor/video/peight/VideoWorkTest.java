/*
 * Tests run the trim, watermark, compress and extract screens on videos made by TestMedia and
 * check the files left in the app's work folder with TestMedia.probe. Each screen is opened
 * through start, which keeps its controller in the screen field so a test can destroy it later.
 * The work runs off the main thread, so await keeps running the main looper until a condition
 * shows the result. The test object itself subscribes to EventBus and counts RefreshEvents,
 * letting each success check for exactly one refresh and the failure test for none.
 */
package com.lannotor.video.peight;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.edmodo.cropper.cropwindow.edge.Edge;
import com.lannotor.video.peight.activity.CompressVidActivity;
import com.lannotor.video.peight.activity.SimplePlayer;
import com.lannotor.video.peight.activity.function.CutTimeActivity;
import com.lannotor.video.peight.activity.function.ExtractionAudioActivity;
import com.lannotor.video.peight.activity.function.RelogoActivity;
import com.lannotor.video.peight.common.AppConfig;
import com.lannotor.video.peight.entity.MediaModel;
import com.lannotor.video.peight.entity.RefreshEvent;
import com.lannotor.video.peight.support.TestMedia;
import com.lannotor.video.peight.view.VideoCropSeekBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Jobs 6, 8, 9, 10: trim, remove a watermark, compress and extract audio through Debian's ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class VideoWorkTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * JUnit makes a new test object per test, so this count starts at zero in each one.
     */
    private int refreshes;
    /**
     * Holds the controller of the latest start call; the extract test uses it to destroy the
     * screen.
     */
    private ActivityController<? extends Activity> screen;

    @Before
    public void setUp() {
        // Set before any screen is built so every screen here runs with ads off.
        AppConfig.closeAd = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        // Registered per test and unregistered in tearDown; otherwise old test objects would keep
        // counting events on the default bus.
        EventBus.getDefault().register(this);
        // A new MediaPlayer ignores seekTo before it has a source; the shadow would post a seek-complete and crash.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setSeekDelay(-1);
            // A phone's player reports the picture size of TestMedia's videos; the shadow none.
            ReflectionHelpers.setField(shadow, "videoWidth", 320);
            ReflectionHelpers.setField(shadow, "videoHeight", 240);
        });
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onRefresh(RefreshEvent event) {
        refreshes++;
    }

    @Test
    public void cutKeepsTheChosenRangeInTheWorkFolder() {
        File in = TestMedia.video(tmp.getRoot(), "in.mp4", 5, true);
        CutTimeActivity a = start(CutTimeActivity.class, "MediaModel", model(in, 5));
        VideoCropSeekBar bar = a.findViewById(R.id.video_crop_seek_bar);
        // touch moves the nearest thumb, so the order matters: on a 5 s video 3000 is nearer the
        // end thumb and moves it to 3 s, then 1000 is nearer the start thumb; tapping 1000 first
        // would leave 3000 equally far from both.
        touch(bar, 3000, 5000);
        touch(bar, 1000, 5000);
        assertEquals("00:01", text(a, R.id.tv_start_time));
        assertEquals("00:03", text(a, R.id.tv_end_time));
        // The right top-bar icon starts the save, and the screen finishes when it is done.
        a.findViewById(R.id.top_bar_right_image).performClick();
        await(a::isFinishing);
        File out = onlyWork(".mp4");
        // The kept range is 1 s to 3 s, so the output must last about 2 s, within 0.3 s.
        assertEquals(2.0, Double.parseDouble(TestMedia.probe(out.getPath(), "format=duration")), 0.3);
        assertEquals("视频保存成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, refreshes);
    }

    @Test
    public void relogoSavesASameSizeVideoAndPlaysIt() {
        File in = TestMedia.video(tmp.getRoot(), "logo.mp4", 2, true);
        // Puts the box from a quarter to three quarters of the crop view on both axes.
        RelogoActivity a = relogo(in, 0.25f, 0.75f);
        // Success shows as the screen starting SimplePlayer; the saved file must keep the input's
        // 320x240.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(SimplePlayer.class.getName(), play.getComponent().getClassName());
        File out = onlyWork(".mp4");
        assertEquals("320", TestMedia.probe(out.getPath(), "stream=width"));
        assertEquals("240", TestMedia.probe(out.getPath(), "stream=height"));
        assertEquals(1, refreshes);
    }

    @Test
    public void compressHalvesTheSizeAndLowersTheBitrate() {
        File in = TestMedia.video(tmp.getRoot(), "big.mp4", 3, true);
        // Pixel 40 and quality 40 on a 3 s input must give 160x120, half of 320x240, and a lower
        // video bitrate than the input.
        File out = compress(in, 3, 40, 40);
        assertEquals("160", TestMedia.probe(out.getPath(), "stream=width"));
        assertEquals("120", TestMedia.probe(out.getPath(), "stream=height"));
        assertTrue(Long.parseLong(TestMedia.probe(out.getPath(), "stream=bit_rate"))
                < Long.parseLong(TestMedia.probe(in.getPath(), "stream=bit_rate")));
        // The outcome is shown in a dialog, not a toast.
        assertTrue(dialogSays("压缩成功!"));
    }

    /** 33% of 320x240 is 105.6x79.2: halved, truncated and doubled it gives the even 104x78. */
    @Test
    public void compressScaleRoundsDownToEvenSizes() {
        // A 1-second input without audio is enough, since only the output size is checked.
        File out = compress(TestMedia.video(tmp.getRoot(), "odd.mp4", 1, false), 1, 23, 90);
        assertEquals("104", TestMedia.probe(out.getPath(), "stream=width"));
        assertEquals("78", TestMedia.probe(out.getPath(), "stream=height"));
    }

    @Test
    public void extractWritesAnMp3AndSaveMovesItToTheWorkFolder() {
        // Every source gets a 2000 ms duration in the shadow player, which the audio seek bar then
        // uses as its max.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        File in = TestMedia.video(tmp.getRoot(), "song.mp4", 2, true);
        ExtractionAudioActivity a = start(ExtractionAudioActivity.class, "MediaModel", model(in, 2));
        // The audio panel becomes visible once extraction is done; its name label gives the file
        // name in the temp folder.
        await(() -> a.findViewById(R.id.ll_audio).getVisibility() == View.VISIBLE);
        String name = text(a, R.id.tv_audio_name);
        File temp = new File(App.getContext().getTempDir(), name);
        assertEquals("mp3", TestMedia.probe(temp.getPath(), "stream=codec_name"));
        // The description begins with the 2 s duration as 00:02 and three spaces.
        assertTrue(text(a, R.id.tv_audio_des).startsWith("00:02   "));
        assertEquals(2000, ((SeekBar) a.findViewById(R.id.seek_bar_audio)).getMax());
        // Saving moves the file: it appears in the work folder under the same name and the temp
        // copy is gone.
        a.findViewById(R.id.top_bar_right_text).performClick();
        await(a::isFinishing);
        assertTrue(new File(App.getContext().getWorkPath(), name).length() > 0);
        assertFalse(temp.exists());
        // Destroying the screen must release its player, leaving the shadow in END; the player is
        // read from the private "player" field.
        screen.destroy();
        MediaPlayer player = ReflectionHelpers.getField(a, "player");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void failuresSayIt() throws Exception {
        // trim: ffmpeg can't read the input, the partial file goes and the screen says so
        File bad = tmp.newFile("bad.mp4");
        // A text file named .mp4 is the unreadable input for both trim and compress.
        Files.write(bad.toPath(), "not a video".getBytes());
        CutTimeActivity cut = start(CutTimeActivity.class, "MediaModel", model(bad, 5));
        cut.findViewById(R.id.top_bar_right_image).performClick();
        // The failure toast appears while the trim screen stays open.
        await(() -> "视频保存失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cut.isFinishing());
        // watermark: a box over the whole view is the whole frame, which delogo refuses
        relogo(TestMedia.video(tmp.getRoot(), "full.mp4", 1, true), 0f, 1f);
        await(() -> "处理失败，可能格式不支持或已处理过！".equals(ShadowToast.getTextOfLatestToast()));
        // compress: no video in the input
        start(CompressVidActivity.class, "model", model(bad, 5)).findViewById(R.id.qmui_dialog_edit_right_icon).performClick();
        await(() -> dialogSays("压缩失败，请更换视频资源!"));
        // extract: a video without audio offers a retry
        ExtractionAudioActivity ex = start(ExtractionAudioActivity.class, "MediaModel",
                model(TestMedia.video(tmp.getRoot(), "mute.mp4", 1, false), 1));
        // The empty view must show both the failure text and a retry label.
        await(() -> has(ex.findViewById(R.id.empty_view), "提取失败了！") && has(ex.findViewById(R.id.empty_view), "重试"));
        // No job here may leave an .mp4 or .mp3 in the work folder, and no refresh may be posted.
        assertEquals(0, work(".mp4").length + work(".mp3").length);
        assertEquals(0, refreshes);
    }

    private RelogoActivity relogo(File in, float from, float to) {
        // This screen takes a plain path under "videoPath", unlike the others, which take a
        // MediaModel.
        RelogoActivity a = start(RelogoActivity.class, "videoPath", in.getPath());
        VideoView video = a.findViewById(R.id.video_view);
        // The shadow VideoView never prepares a real file, so its prepared listener is called by
        // hand with a player reporting 320x240, the size of TestMedia's videos.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return 320;
            }

            @Override
            public int getVideoHeight() {
                return 240;
            }
        });
        // Runs the work posted after prepare so the crop view has a size before the edges are set.
        shadowOf(getMainLooper()).idle();
        View crop = a.findViewById(R.id.crop_view);
        // Edge coordinates are static and given in the crop view's pixels: on a 400 px wide view,
        // from 0.25 and to 0.75 set LEFT to 100 and RIGHT to 300.
        Edge.LEFT.setCoordinate(crop.getWidth() * from);
        Edge.RIGHT.setCoordinate(crop.getWidth() * to);
        Edge.TOP.setCoordinate(crop.getHeight() * from);
        Edge.BOTTOM.setCoordinate(crop.getHeight() * to);
        // Starts the job; callers wait for the result themselves.
        a.findViewById(R.id.top_bar_right_text).performClick();
        return a;
    }

    private File compress(File in, int seconds, int pixel, int quality) {
        // Both seek bars are set before the click that starts compression.
        CompressVidActivity a = start(CompressVidActivity.class, "model", model(in, seconds));
        ((SeekBar) a.findViewById(R.id.sb_pixel)).setProgress(pixel);
        ((SeekBar) a.findViewById(R.id.sb_quality)).setProgress(quality);
        a.findViewById(R.id.qmui_dialog_edit_right_icon).performClick();
        // A failed compression never shows this dialog, so await throws after a minute.
        await(() -> dialogSays("压缩成功!"));
        return onlyWork(".mp4");
    }

    private <T extends Activity> T start(Class<T> type, String key, java.io.Serializable extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, extra);
        // setup() brings the screen to resumed; the controller is kept in screen, and the idle
        // runs what the screen posted while starting.
        screen = Robolectric.buildActivity(type, intent).setup();
        T activity = type.cast(screen.get());
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Fills a 320x240 model: 5 seconds gives durationV 5000 and duration "00:05", and the size is
     * the byte count with a B suffix; the two-digit seconds field only suits clips under a minute.
     */
    private static MediaModel model(File file, int seconds) {
        MediaModel m = new MediaModel();
        m.setPath(file.getPath());
        m.setName(file.getName());
        m.setDurationV(seconds * 1000L);
        m.setDuration(String.format("00:%02d", seconds));
        m.setWidth(320);
        m.setHeight(240);
        m.setSize(file.length() + "B");
        return m;
    }

    /** Taps the seek bar (half a pixel past) where the nearest thumb moves to ms of a durationMs video. */
    private static void touch(VideoCropSeekBar bar, long ms, long durationMs) {
        // The thumb is 12 dp in pixels and the track spans from thumb to width minus thumb: at
        // density 1 and width 324, 3000 ms of 5000 gives 12 + 300 × 0.6 + 0.5 = 192.5.
        float thumb = 12 * bar.getResources().getDisplayMetrics().density;
        float x = thumb + (bar.getWidth() - 2 * thumb) * ms / durationMs + 0.5f;
        // A single ACTION_DOWN at y = 10 is the whole tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
    }

    /** Lets the main looper run the posted callbacks until the condition holds (at most a minute). */
    private static void await(BooleanSupplier condition) {
        // Checks after each idle and sleeps 50 ms between passes so background threads can finish;
        // an interrupt becomes an AssertionError so callers need no throws clause.
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    private static File[] work(String ext) {
        // listFiles returns null when the folder is missing; an empty array makes the count read
        // zero instead.
        File[] files = new File(App.getContext().getWorkPath()).listFiles((d, n) -> n.endsWith(ext));
        return files == null ? new File[0] : files;
    }

    private static File onlyWork(String ext) {
        File[] files = work(ext);
        // Exactly one file, which also fails if an earlier run left files behind.
        assertEquals(1, files.length);
        return files[0];
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean dialogSays(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog counts, and only while showing; its whole view tree is searched.
        return dialog != null && dialog.isShowing() && has(dialog.getWindow().getDecorView(), message);
    }

    private static boolean has(View view, String text) {
        // A match needs a TextView holding exactly the text and actually shown, so a hidden label
        // with the same words does not count; groups are searched depth-first and stop at the
        // first match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (has(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
