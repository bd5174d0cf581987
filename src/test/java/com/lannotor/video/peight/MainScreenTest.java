/*
 * Robolectric tests for MainActivity's list of works, SimplePlayer playback and
 * PickerVideoActivity's selection and hand-off. setUp turns ads off, finds the work folder and
 * installs VideoStore under the MediaStore authority, so picker queries see only rows added by
 * addVideo. Works are real video files that TestMedia writes into the work folder. Assertions read
 * the adapters' data lists through items() and the empty view's title through title(). Storage
 * access is toggled through the shadow AppOpsManager, and sizeText reproduces the expected KB/MB
 * text.
 */
package com.lannotor.video.peight;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lannotor.video.peight.activity.CompressVidActivity;
import com.lannotor.video.peight.activity.MainActivity;
import com.lannotor.video.peight.activity.PickerVideoActivity;
import com.lannotor.video.peight.activity.SimplePlayer;
import com.lannotor.video.peight.activity.function.CutTimeActivity;
import com.lannotor.video.peight.activity.function.EditActivity;
import com.lannotor.video.peight.activity.function.RelogoActivity;
import com.lannotor.video.peight.common.AppConfig;
import com.lannotor.video.peight.entity.MediaModel;
import com.lannotor.video.peight.entity.RefreshEvent;
import com.lannotor.video.peight.support.TestMedia;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 3-5: my works list, playing a work, and the picker behind the four function buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private File works;

    @Before
    public void setUp() {
        AppConfig.closeAd = true;
        works = new File(App.getContext().getWorkPath());
        // The provider is registered for each test, so every test starts with an empty store.
        Robolectric.setupContentProvider(VideoStore.class, MediaStore.AUTHORITY);
    }

    @Test
    public void worksInTheWorkFolderAreListedWithDurationAndSize() {
        File a = TestMedia.video(works, "a.mp4", 2, false);
        File b = TestMedia.video(works, "b.mp4", 3, true);
        // Modification times of 1,000,000 and 2,000,000 ms fix the order, and the newer b must
        // come first.
        a.setLastModified(1_000_000);
        b.setLastModified(2_000_000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<MediaModel> data = items(main, R.id.list);
        assertEquals(Arrays.asList("b.mp4", "a.mp4"), Arrays.asList(data.get(0).getName(), data.get(1).getName()));
        assertEquals("00:03", data.get(0).getDuration());
        assertEquals(320, data.get(0).getWidth());
        assertEquals(sizeText(a.length()), data.get(1).getSize());
        assertEquals(View.GONE, main.findViewById(R.id.emptyView).getVisibility());
        View row = ((RecyclerView) main.findViewById(R.id.list)).getChildAt(0);
        // The second row line joins the duration and the size text with " - ".
        assertEquals("00:03 - " + sizeText(b.length()), ((TextView) row.findViewById(R.id.tv_item2)).getText().toString());
    }

    @Test
    public void withoutStoragePermissionTheEmptyViewAsksAndAGrantReloads() {
        TestMedia.video(works, "c.mp4", 1, false);
        // MODE_IGNORED for the all-files-access op leaves the list empty and sets the empty view
        // to ask for permission.
        setAllFilesAccess(AppOpsManager.MODE_IGNORED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("未授权，点击获取存储权限", title(main));
        assertEquals(0, items(main, R.id.list).size());
        main.findViewById(R.id.emptyView).performClick();
        // Tapping the empty view opens the system settings screen for all-files access.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, asked.intent.getAction());
        setAllFilesAccess(AppOpsManager.MODE_ALLOWED);
        // Access is granted before a RESULT_CANCELED result arrives, so the reload follows the
        // permission state, not the result code.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertEquals("c.mp4", items(main, R.id.list).get(0).getName());
    }

    @Test
    public void tappingAWorkPlaysItInSimplePlayerAndBackLeaves() throws Exception {
        File d = TestMedia.video(works, "d.mp4", 2, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RecyclerView) main.findViewById(R.id.list)).getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SimplePlayer.class.getName(), intent.getComponent().getClassName());
        assertEquals(d.getAbsolutePath(), intent.getStringExtra("url"));
        SimplePlayer player = Robolectric.buildActivity(SimplePlayer.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        // The player's MediaPlayer sits in a private field, so it is read reflectively to reach
        // its shadow.
        Field field = com.xiao.nicevideoplayer.NiceVideoPlayer.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        ShadowMediaPlayer shadow = shadowOf((android.media.MediaPlayer) field.get(player.findViewById(R.id.video_player)));
        assertEquals(DataSource.toDataSource(d.getAbsolutePath()), shadow.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void eachFunctionButtonOpensThePickerWithItsFlag() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.btnType0, R.id.btnType1, R.id.btnType2, R.id.btnType3};
        // The buttons in order open the picker with flags 0 to 3.
        for (int flag = 0; flag < 4; flag++) {
            main.findViewById(buttons[flag]).performClick();
            shadowOf(getMainLooper()).idle();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(PickerVideoActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(flag, intent.getIntExtra("flag", -1));
        }
    }

    @Test
    public void pickerListsDeviceVideosAndATapSelectsASecondTapDeselects() {
        // Two rows: 4 s and 1 MiB, then 65 s and 2 KiB.
        addVideo("/sdcard/DCIM/one.mp4", 4_000, 1_048_576);
        addVideo("/sdcard/DCIM/two.mp4", 65_000, 2_048);
        PickerVideoActivity picker = picker(0);
        List<MediaModel> data = items(picker, R.id.recycler_picker_video);
        assertEquals(2, data.size());
        // 65,000 ms shows as 01:05 and 1,048,576 bytes as 1.0MB; list order is insertion order
        // because VideoStore ignores sortOrder.
        assertEquals("01:05", data.get(1).getDuration());
        assertEquals("1.0MB", data.get(0).getSize());
        View confirm = picker.findViewById(R.id.ib_picker_video);
        // Each pair is the row tapped and the confirm button's visibility afterwards. A second tap
        // on the selected row deselects it, while tapping another row moves the selection and
        // keeps the button visible.
        int[][] taps = {{0, View.VISIBLE}, {0, View.GONE}, {1, View.VISIBLE}, {0, View.VISIBLE}, {0, View.GONE}};
        for (int[] tap : taps) {
            row(picker, tap[0]).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals("after tapping row " + tap[0], tap[1], confirm.getVisibility());
        }
    }

    @Test
    public void confirmOpensTheScreenOfTheModeWithTheChosenVideo() {
        addVideo("/sdcard/DCIM/one.mp4", 4_000, 1_048_576);
        Class<?>[] screens = {CutTimeActivity.class, EditActivity.class, RelogoActivity.class, CompressVidActivity.class};
        for (int mode = 0; mode < 4; mode++) {
            PickerVideoActivity picker = picker(mode);
            row(picker, 0).performClick();
            picker.findViewById(R.id.ib_picker_video).performClick();
            Intent intent = shadowOf(picker).getNextStartedActivity();
            assertEquals(screens[mode].getName(), intent.getComponent().getClassName());
            // The path travels differently per screen: a string extra for mode 2, and a MediaModel
            // under "model" for mode 3 or "MediaModel" otherwise.
            String path = mode == 2 ? intent.getStringExtra("videoPath")
                    : ((MediaModel) intent.getSerializableExtra(mode == 3 ? "model" : "MediaModel")).getPath();
            assertEquals("/sdcard/DCIM/one.mp4", path);
            if (mode == 1) {
                // EditActivity receives FLAG 4, which EditTest ties to the sticker tab.
                assertEquals(4, intent.getIntExtra("FLAG", -1));
            }
            assertTrue(picker.isFinishing());
        }
    }

    @Test
    public void aRefreshEventReloadsTheList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("还没有我的视频，开始创作吧~", title(main));
        TestMedia.video(works, "e.mp4", 1, false);
        EventBus.getDefault().post(new RefreshEvent());
        // 500 ms of looper time lets the posted event and the reload run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("e.mp4", items(main, R.id.list).get(0).getName());
        assertEquals(View.GONE, main.findViewById(R.id.emptyView).getVisibility());
    }

    private static PickerVideoActivity picker(int flag) {
        Intent intent = new Intent(App.getContext(), PickerVideoActivity.class).putExtra("flag", flag);
        return Robolectric.buildActivity(PickerVideoActivity.class, intent).setup().get();
    }

    private static View row(Activity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.recycler_picker_video)).getChildAt(position);
    }

    @SuppressWarnings("unchecked")
    private static List<MediaModel> items(Activity activity, int listId) {
        return ((BaseQuickAdapter<MediaModel, ?>) ((RecyclerView) activity.findViewById(listId)).getAdapter()).getData();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.emptyView).findViewById(R.id.empty_view_title)).getText().toString();
    }

    private static String sizeText(long bytes) {
        // Example: 2048 bytes gives 2.0KB and 1,048,576 gives 1.0MB; String.format uses the
        // default locale for the decimal separator.
        return bytes < 1024 * 1024 ? String.format("%.1fKB", bytes / 1024.0) : String.format("%.1fMB", bytes / 1048576.0);
    }

    private static void setAllFilesAccess(int mode) {
        App app = App.getContext();
        // The op is derived from MANAGE_EXTERNAL_STORAGE and set for this app's uid and package
        // only.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.permissionToOp(Manifest.permission.MANAGE_EXTERNAL_STORAGE),
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    private static void addVideo(String path, long durationMs, long size) {
        ContentValues values = new ContentValues();
        // Values are stored under their MediaStore column names, so query projections find them by
        // those names.
        values.put(MediaStore.Video.Media.DATA, path);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, new File(path).getName());
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        values.put(MediaStore.Video.Media.WIDTH, 320);
        values.put(MediaStore.Video.Media.HEIGHT, 240);
        values.put(MediaStore.Video.Media.SIZE, size);
        App.getContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The device's media store for the runs: keeps inserted rows and answers queries with them. */
    public static class VideoStore extends ContentProvider {
        /**
         * Rows live as long as the provider instance; delete and update never remove or change
         * them.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor has exactly the requested columns, and a column that was never inserted
            // comes back null. Selection, arguments and sort order are ignored, so every row
            // matches and rows come in insertion order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The returned id is the row count after the insert, so the first row gets 1.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
