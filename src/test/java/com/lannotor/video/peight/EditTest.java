/*
 * Robolectric tests that open EditActivity on a generated clip, work its tabs through real views
 * and check the exported file with the ffmpeg command-line tool. setUp renders a 2-second 320x240
 * clip with four colored quadrants, registers it with TestMedia, empties the work folder and makes
 * each new shadow media player report a video size. open() drives the lifecycle and the main
 * looper. export() clicks export and polls for a toast, and onlyWork() and pixel() then check the
 * single output and sample its colors. The tests need ffmpeg on the PATH and native graphics mode.
 */
package com.lannotor.video.peight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.edmodo.cropper.cropwindow.edge.Edge;
import com.lannotor.video.peight.activity.function.EditActivity;
import com.lannotor.video.peight.entity.MediaModel;
import com.lannotor.video.peight.support.TestMedia;
import com.lannotor.video.peight.util.TimeFormatter;
import com.lannotor.video.peight.view.GraffitiView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/** Job 7: EditActivity's export chain on a 320x240 clip of four quarters (red, lime / blue, white). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditTest {
    private File video;
    private File works;
    /**
     * Shadow of the most recently created MediaPlayer, captured by the create listener so open()
     * can reset its state.
     */
    private ShadowMediaPlayer player;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "quad.mp4");
        // The filter chain fills red, then draws lime top-right, blue bottom-left and white
        // bottom-right, each 160x120. Exit code 0 is asserted, so a missing ffmpeg fails setUp.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "color=c=red:s=320x240:d=2,drawbox=x=160:y=0:w=160:h=120:c=lime:t=fill,drawbox=x=0:y=120:w=160:h=120"
                        + ":c=blue:t=fill,drawbox=x=160:y=120:w=160:h=120:c=white:t=fill", "-pix_fmt", "yuv420p",
                video.getPath()).inheritIO().start().waitFor());
        TestMedia.register(video.getPath());
        works = new File(App.getContext().getWorkPath());
        // Old outputs must go because onlyWork and nothingChangedIsNotExported count the files
        // here.
        for (File f : works.listFiles()) f.delete();
        // Default displayed size; cropCase replaces it before opening.
        videoSize(320, 240);
    }

    /** A phone's player reports the displayed picture size; the shadow reports none by itself. */
    private void videoSize(int w, int h) {
        // The listener runs for each MediaPlayer created afterwards, so it has to be registered
        // before open().
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // EMULATE makes calls in an invalid state behave as on a device instead of throwing.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            // The size is written into the shadow's fields so the player reports this width and
            // height.
            ReflectionHelpers.setField(shadow, "videoWidth", w);
            ReflectionHelpers.setField(shadow, "videoHeight", h);
            this.player = shadow;
        });
    }

    private EditActivity open(int flag) {
        // The model describes the generated clip: 2000 ms, 320x240.
        MediaModel model = new MediaModel();
        model.setPath(video.getPath());
        model.setDuration("00:02");
        model.setDurationV(2000);
        model.setWidth(320);
        model.setHeight(240);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("MediaModel", model).putExtra("FLAG", flag);
        ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class, intent)
                .create().start().postCreate(null).resume();
        // onResume starts the player before the surface exists: on a phone that only posts an error,
        // after which setDataSource is allowed again; the shadow allows it only from IDLE.
        shadowOf(Looper.getMainLooper()).idle();
        player.setState(ShadowMediaPlayer.State.IDLE);
        // Making the activity visible lays out its views, so the crop and merge views get real
        // widths.
        controller.visible().topActivityResumed(true);
        settle();
        return controller.get();
    }

    private static void settle() {
        // Advances 300 ms of main-looper time so posted and delayed work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Presses export and waits for the chain to end in a toast. */
    private static String export(EditActivity activity) throws InterruptedException {
        activity.findViewById(R.id.top_bar_right_image).performClick();
        // Up to 1200 rounds of 50 ms real sleep plus 50 ms of looper time, about a minute of wall
        // time. Export finishes off the main thread and posts its toast back; returns null if no
        // toast came.
        for (int i = 0; i < 1200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private File onlyWork() {
        File[] files = works.listFiles((d, n) -> n.endsWith(".mp4"));
        // Only .mp4 files count, so exactly one must exist and any leftover intermediate mp4 fails
        // the test.
        assertEquals("one result, no intermediate files", 1, files.length);
        return files[0];
    }

    private static int[] pixel(File file, int x, int y) throws Exception {
        // Seeks to 0.5 s, decodes one frame, converts it to rgb24 and crops a 1x1 pixel at (x, y),
        // so stdout holds exactly three bytes R, G, B.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", "0.5", "-i", file.getPath(), "-frames:v", "1",
                "-vf", "format=rgb24,crop=1:1:" + x + ":" + y, "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        byte[] b = p.getInputStream().readAllBytes();
        p.waitFor();
        // Masking with 255 turns the signed bytes into 0-255.
        return new int[]{b[0] & 255, b[1] & 255, b[2] & 255};
    }

    private static void assertColor(int[] expected, int[] actual) {
        // A tolerance of 48 per channel absorbs yuv420p chroma subsampling and encoding loss.
        for (int i = 0; i < 3; i++) assertEquals("channel " + i, expected[i], actual[i], 48);
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * One DOWN, a single MOVE and an UP, which gives GraffitiView one straight segment.
     */
    private static void stroke(View v, float x0, float x1, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y);
        touch(v, MotionEvent.ACTION_MOVE, x1, y);
        touch(v, MotionEvent.ACTION_UP, x1, y);
    }

    @Test
    public void invertFilterIsExportedIntoTheWorkFolder() throws Exception {
        // FLAG 6 opens tab 2, whose filter list is used here.
        EditActivity activity = open(6);
        RecyclerView filters = activity.findViewById(R.id.recyclerEditFilter);
        filters.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("导出成功~", export(activity));
        assertTrue(activity.isFinishing());
        File out = onlyWork();
        // Inverting red (255,0,0) gives (0,255,255) and lime gives (255,0,255); the samples are
        // the centers of the top-left and top-right quadrants.
        assertColor(new int[]{0, 255, 255}, pixel(out, 80, 60));
        assertColor(new int[]{255, 0, 255}, pixel(out, 240, 60));
    }

    @Test
    public void nothingChangedIsNotExported() throws Exception {
        // FLAG 0 opens no tab, so nothing is edited; export must refuse, keep the activity open
        // and write nothing.
        EditActivity activity = open(0);
        assertEquals("您未做任何操作，无需导出！", export(activity));
        assertFalse(activity.isFinishing());
        assertEquals(0, works.listFiles().length);
    }

    @Test
    public void stickerAndStrokeAreMergedAtTheirPlace() throws Exception {
        EditActivity activity = open(4);
        RecyclerView stickers = activity.findViewById(R.id.recyclerEditSticker);
        stickers.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((CheckBox) activity.findViewById(R.id.cbEditTab3)).setChecked(true);
        GraffitiView graffiti = activity.findViewById(R.id.graffitiView);
        // A 16 px stroke along y 200 from x 10 to 310 crosses the bottom quadrants.
        graffiti.setNewPaintWidth(16f);
        stroke(graffiti, 10, 310, 200);
        settle();
        // The merge layer must be exactly the video's 320 px wide, so view coordinates equal video
        // pixels.
        assertEquals(320, activity.findViewById(R.id.flMerge).getWidth());
        assertEquals("导出成功~", export(activity));
        File out = onlyWork();
        // The expected sticker color is the first sticker bitmap's pixel at (20,20), unpacked from
        // ARGB and compared at the frame center.
        int c = BitmapFactory.decodeResource(activity.getResources(), TimeFormatter.stickerIds().get(0)).getPixel(20, 20);
        assertColor(new int[]{(c >> 16) & 255, (c >> 8) & 255, c & 255}, pixel(out, 160, 120));
        // (80,200) lies in the blue quadrant but must read red, the default paint color. (40,230)
        // is below the stroke's band of y 192-208 and must stay blue.
        assertColor(new int[]{255, 0, 0}, pixel(out, 80, 200));
        assertColor(new int[]{0, 0, 255}, pixel(out, 40, 230));
    }

    /** The crop window, dragged to fractions of the crop view, mapped for each stored rotation. */
    private void cropCase(String rotation, int displayW, int displayH, int w, int h, int[] centre) throws Exception {
        // Rotation metadata is added for each call; the displayed size passed to videoSize swaps
        // width and height for 90 and 270.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, rotation);
        videoSize(displayW, displayH);
        EditActivity activity = open(1);
        View crop = activity.findViewById(R.id.cropView);
        // The window is placed through the cropper's static Edge coordinates, at fractions of the
        // crop view: x 0.1-0.6, y 0.1-0.5.
        Edge.LEFT.setCoordinate(0.1f * crop.getWidth());
        Edge.RIGHT.setCoordinate(0.6f * crop.getWidth());
        Edge.TOP.setCoordinate(0.1f * crop.getHeight());
        Edge.BOTTOM.setCoordinate(0.5f * crop.getHeight());
        assertEquals("导出成功~", export(activity));
        File out = onlyWork();
        // Width and height are allowed 2 px of slack for rounding to even sizes.
        assertEquals(w, Integer.parseInt(TestMedia.probe(out.getPath(), "stream=width")), 2);
        assertEquals(h, Integer.parseInt(TestMedia.probe(out.getPath(), "stream=height")), 2);
        assertColor(centre, pixel(out, w / 2, h / 2));
        // Deleting the output and resetting the toasts lets the next cropCase in the same test
        // find one file and a fresh toast.
        out.delete();
        ShadowToast.reset();
    }

    @Test
    public void cropTabCropsForEachRotation() throws Exception {
        // Unrotated, the window is 0.5 × 320 = 160 wide and 0.4 × 240 = 96 tall, spanning x 32-192
        // and y 24-120. Its center (112,72) is in the red quadrant.
        cropCase("0", 320, 240, 160, 96, new int[]{255, 0, 0});
        // For 90 and 270 the view shows a 240x320 picture, so the window is 120 × 128 on screen
        // and the output is 128x120. The center must be blue for 90 and lime for 270.
        cropCase("90", 240, 320, 128, 120, new int[]{0, 0, 255});
        cropCase("270", 240, 320, 128, 120, new int[]{0, 255, 0});
    }

    @Test
    public void flagOpensItsTab() {
        // Each pair is a FLAG and the one tab that must be checked; 0 paired with 0 means no tab
        // is checked.
        int[][] map = {{1, R.id.cbEditTab1}, {3, R.id.cbEditTab4}, {4, R.id.cbEditTab5}, {5, R.id.cbEditTab3},
                {6, R.id.cbEditTab2}, {0, 0}};
        int[] tabs = {R.id.cbEditTab1, R.id.cbEditTab2, R.id.cbEditTab3, R.id.cbEditTab4, R.id.cbEditTab5};
        for (int[] m : map) {
            EditActivity activity = open(m[0]);
            for (int tab : tabs) {
                assertEquals("FLAG " + m[0], tab == m[1], ((CheckBox) activity.findViewById(tab)).isChecked());
            }
        }
    }

    @Test
    public void undoRemovesTheLastStroke() {
        // FLAG 5 opens tab 3, the drawing tab, whose draw mode has to be on for strokes to count.
        EditActivity activity = open(5);
        GraffitiView graffiti = activity.findViewById(R.id.graffitiView);
        stroke(graffiti, 10, 100, 50);
        stroke(graffiti, 10, 100, 100);
        assertEquals(2, graffiti.getPathSum());
        activity.findViewById(R.id.btnUndo).performClick();
        assertEquals(1, graffiti.getPathSum());
    }

    @Test
    public void stickerDroppedOutsideTheLimitsIsRemoved() {
        EditActivity activity = open(4);
        RecyclerView stickers = activity.findViewById(R.id.recyclerEditSticker);
        stickers.findViewHolderForAdapterPosition(0).itemView.performClick();
        stickers.findViewHolderForAdapterPosition(1).itemView.performClick();
        RelativeLayout layer = activity.findViewById(R.id.rlSticker);
        assertEquals(2, layer.getChildCount());
        // Screen height in pixels; a move to 50 px below it puts the raw finger position outside
        // the sticker limits, which shows the delete hint.
        int bottom = activity.getResources().getDisplayMetrics().heightPixels;
        View kept = layer.getChildAt(0), dropped = layer.getChildAt(1);
        // The kept sticker gets a short drag that stays inside the limits.
        stroke(kept, 160, 170, 150);
        touch(dropped, MotionEvent.ACTION_DOWN, 160, 150);
        touch(dropped, MotionEvent.ACTION_MOVE, 160, bottom + 50);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvDelete).getVisibility());
        touch(dropped, MotionEvent.ACTION_UP, 160, bottom + 50);
        // Releasing outside removes only the dropped sticker, so the kept one is left at index 0.
        assertEquals(1, layer.getChildCount());
        assertSame(kept, layer.getChildAt(0));
    }

    @Test
    public void backClosesAnOpenTabFirst() {
        EditActivity activity = open(6);
        // The first back press only unchecks the tab that FLAG 6 opened; the second one finishes.
        activity.onBackPressed();
        assertFalse(((CheckBox) activity.findViewById(R.id.cbEditTab2)).isChecked());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
