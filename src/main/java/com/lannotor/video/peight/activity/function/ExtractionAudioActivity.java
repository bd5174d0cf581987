/*
 * Extracts the audio track of the media loaded from the intent into an MP3 in the app's temp
 * directory by running an ffmpeg command, then lets the user preview it and save it to the work
 * directory. initViews picks the output name and starts extraction. A successful extraction adds a
 * save button and prepares the MediaPlayer. The play button, seek bar, progress handler and
 * pause/resume all read and write savedPosition as the shared playback position. The empty view's
 * loading state serves as the busy flag that blocks leaving the screen, and onDestroy deletes the
 * temp file and releases the player.
 */
package com.lannotor.video.peight.activity.function;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.lannotor.video.peight.App;
import com.lannotor.video.peight.R;
import com.lannotor.video.peight.ViewIds;
import com.lannotor.video.peight.util.FileUtils;
import com.lannotor.video.peight.util.GalleryUtils;
import com.lannotor.video.peight.util.TimeFormatter;

import editor.CutCallback;
import editor.FfmpegCommand;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public final class ExtractionAudioActivity extends MediaActivity {
    /**
     * Created with the activity but given a data source only after extraction succeeds; it is
     * released in onDestroy, which is why the success callback checks isDestroyed first.
     */
    private final MediaPlayer player = new MediaPlayer();
    /**
     * Bound to the main looper so handleMessage can update views directly.
     */
    private final ProgressHandler progressHandler = new ProgressHandler(Looper.getMainLooper());
    private String outputName;
    private String outputPath;
    /**
     * True while the user drags the seek bar, so the progress loop stops overwriting the thumb
     * mid-drag.
     */
    private boolean seeking;
    /**
     * Playback position in milliseconds, restored by play, resume and seek-bar release and reset
     * to 0 when playback completes.
     */
    private int savedPosition;

    /**
     * Builds a command of the form "-i <source> -vn -acodec mp3 <outputPath>". Here -vn drops the
     * video stream and the audio is encoded as MP3 into the temp file chosen in initViews.
     */
    private void extractAudio() {
        StringBuilder command = new StringBuilder();
        command.append("-i ");
        command.append(getMediaModel().getPath());
        command.append(" -vn -acodec mp3 ");
        command.append(outputPath);

        // Both result callbacks switch to the UI thread with runOnUiThread before touching any
        // view; progress reports are ignored.
        FfmpegCommand.execute(command.toString(), 0L, new CutCallback() {
            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The player is released once the screen is gone.
                        if (isDestroyed()) return;
                        QMUIEmptyView emptyView = (QMUIEmptyView) findCachedView(ViewIds.empty_view);
                        {
                            QMUITopBarLayout topBarLayout = (QMUITopBarLayout) findCachedView(ViewIds.top_bar);
                            {
                                // The save button is added only here, so an export cannot be
                                // started before the MP3 exists.
                                topBarLayout.addRightTextButton("保存", R.id.top_bar_right_text).setOnClickListener(
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                requestPermissionsThenExport();
                                            }
                                        });
                            }
                            // This form of show ends the loading state, which is what lets
                            // doOnBackPressed leave the screen again.
                            emptyView.show("提取成功~", null);
                        }

                        setupAudioPlayer();
                    }
                });
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((QMUIEmptyView) findCachedView(ViewIds.empty_view)).show(false, "提取失败了！", null,
                                "重试", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ((QMUIEmptyView) findCachedView(ViewIds.empty_view)).show(true, "正在提取...", null, null, null);
                                        extractAudio();
                                    }
                                });
                    }
                });
            }
        });
    }

    private void setupAudioPlayer() {
        {
            LinearLayout linearLayout = (LinearLayout) findCachedView(ViewIds.ll_audio);
            linearLayout.setVisibility(View.VISIBLE);
        }
        {
            TextView textView = (TextView) findCachedView(ViewIds.tv_audio_name);
            textView.setText(outputName);
        }

        {
            TextView textView = (TextView) findCachedView(ViewIds.tv_audio_des);
            // The duration text comes from the source media model, not from the MP3, and is
            // followed by the size of the extracted file.
            textView.setText(getMediaModel().getDuration());
            textView.append("   ");
            textView.append(FileUtils.formatSize(new File(outputPath)));
        }

        try {
            // prepare runs synchronously on the UI thread; once it fires onPrepared, the seek
            // bar's max is set to the duration in milliseconds, so bar progress equals player
            // position.
            player.setDataSource(outputPath);
            player.setLooping(false);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    SeekBar seekBar = (SeekBar) findCachedView(ViewIds.seek_bar_audio);
                    seekBar.setMax(player.getDuration());
                }
            });
            // On completion the icon, bar and player all go back to 0, so the next press of play
            // starts from the beginning.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    ((QMUIAlphaImageButton) findCachedView(ViewIds.btn_play)).setImageResource(R.mipmap.ic_play);
                    //恢复初始位置
                    savedPosition = 0;
                    SeekBar seekBar = (SeekBar) findCachedView(ViewIds.seek_bar_audio);
                    seekBar.setProgress(savedPosition);
                    player.seekTo(savedPosition);
                }
            });
            player.prepare();
        } catch (IOException e) {
            // The IOException is rethrown unchanged but unchecked, so it propagates out of the
            // UI-thread callback.
            throw sneakyThrow(e);
        }
        //播放器状态变化事件
        findCachedView(ViewIds.btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing stores the current position. Resuming seeks to savedPosition first,
                // because a seek-bar drag while paused may have changed it.
                if (player.isPlaying()) {
                    savedPosition = player.getCurrentPosition();
                    ((QMUIAlphaImageButton) findCachedView(ViewIds.btn_play)).setImageResource(R.mipmap.ic_play);
                    player.pause();
                } else {
                    player.seekTo(savedPosition);
                    ((QMUIAlphaImageButton) findCachedView(ViewIds.btn_play)).setImageResource(R.mipmap.ic_pause);
                    player.start();
                    // Starts the progress loop, which ends on its own once the player stops
                    // playing.
                    progressHandler.sendProgressTick();
                }
            }
        });

        //进度条事件
        SeekBar seekBar = (SeekBar) findCachedView(ViewIds.seek_bar_audio);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                TextView tvPlayTime = (TextView) findCachedView(ViewIds.tv_play_time);
                // fromUser is ignored, so the time label follows both user drags and the handler's
                // updates.
                tvPlayTime.setText(TimeFormatter.format(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                // The position is read from the bar when the drag ends. If the player is paused,
                // the next play seeks there again through savedPosition.
                savedPosition = ((SeekBar) findCachedView(ViewIds.seek_bar_audio)).getProgress();
                player.seekTo(savedPosition);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fun_extraction_audio;
    }

    @Override
    protected void initViews() {
        {
            QMUITopBarLayout topBarLayout = (QMUITopBarLayout) findCachedView(ViewIds.top_bar);
            topBarLayout.setTitle("音频提取");
            topBarLayout.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doOnBackPressed();
                }
            });
        }
        // If no media could be loaded, nothing is extracted and outputPath stays null.
        if (loadMediaFromIntent()) {
            // The same name is reused for the saved copy in the work directory.
            outputName = "audio_" + FileUtils.getUniqueName() + ".mp3";
            outputPath = App.getContext().getTempDir() + "/" + outputName;

            extractAudio();
        }

        showBanner((FrameLayout) findCachedView(ViewIds.frame_first), (FrameLayout) findCachedView(ViewIds.frame_second));
    }

    @Override
    protected void exportVideo() {
        ((QMUIEmptyView) findCachedView(ViewIds.empty_view)).show(true, "正在保存...", null, null, null);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String desPath = App.getContext().getWorkPath() + "/" + outputName;
                if (FileUtils.copyFile(outputPath, desPath)) {
                    FileUtils.deleteFile(outputPath);
                    GalleryUtils.scanFile(ExtractionAudioActivity.this, desPath);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ExtractionAudioActivity.this, "保存成功~", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            QMUIEmptyView emptyView = (QMUIEmptyView) findCachedView(ViewIds.empty_view);
                            emptyView.show("保存失败了！", "请检查视频是否有误！");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Lazily created map from view id to View. A lookup that returns null is stored but found
     * again on the next call, because null is treated as a miss.
     */
    private HashMap viewCache;

    public View findCachedView(int id) {
        if (viewCache == null) viewCache = new HashMap();
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    protected void onDestroy() {
        // Deletes the temp file even when a save has already removed it. Pending ticks are cleared
        // before release so the handler never queries a released player.
        FileUtils.deleteFile(outputPath);
        progressHandler.removeCallbacksAndMessages(null);
        player.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The position is recorded even when the player is paused, so onResume can seek back to
        // it.
        savedPosition = player.getCurrentPosition();
        ((QMUIAlphaImageButton) findCachedView(ViewIds.btn_play)).setImageResource(R.mipmap.ic_play);
        if (player.isPlaying()) {
            player.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The seek restores the position without starting playback; the icon was already set to
        // play in onPause.
        player.seekTo(savedPosition);
    }

    @Override
    protected void doOnBackPressed() {
        QMUIEmptyView emptyView = (QMUIEmptyView) findCachedView(ViewIds.empty_view);
        // While the empty view is loading, extraction or saving is in progress, so back shows a
        // notice instead of leaving.
        if (emptyView.isLoading()) {
            QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this);
            builder.setMessage("正在提取或保存中，请稍后！");
            builder.addAction("确定", DismissDialogListener.instance);
            builder.show();
        } else {
            super.doOnBackPressed();
        }
    }

    // rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception is thrown as-is. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }

    /**
     * Drives the seek bar while playing: each message updates the position, then posts a runnable
     * that sends the next message 50 ms later, about 20 updates a second.
     */
    private final class ProgressHandler extends Handler {
        private final Runnable tickRunnable = new Runnable() {
            @Override
            public void run() {
                sendProgressTick();
            }
        };

        ProgressHandler(Looper looper) {
            super(looper);
        }

        void sendProgressTick() {
            sendEmptyMessage(0);
        }

        @Override
        public void handleMessage(Message msg) {
            // The loop ends here once playback is paused or completes; play restarts it with
            // sendProgressTick.
            if (!player.isPlaying()) {
                return;
            }
            savedPosition = player.getCurrentPosition();
            if (!seeking) {
                SeekBar seekBar = (SeekBar) findCachedView(ViewIds.seek_bar_audio);
                seekBar.setProgress(savedPosition);
            }

            // The runnable re-enters through sendEmptyMessage, so each tick runs handleMessage
            // again.
            postDelayed(tickRunnable, 50L);
        }
    }
}
