/*
 * Lets the user preview a chosen video, pick a resolution scale and a bit-rate fraction with two
 * seek bars, and re-encode the video through an FFmpeg command. The video and its metadata arrive
 * in the intent as a serialized model. Playback runs in a VideoView, and a main-looper handler
 * copies its position into a seek bar every 50 ms while it plays. Saving first requests storage
 * permissions, then builds the command and subscribes a CompressTask to it, which reports success,
 * progress and failure back through the CompressListener callbacks. The scale and quality fields
 * set by the seek bars are read only when the command is built.
 */
package com.lannotor.video.peight.activity

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.lannotor.video.peight.App
import com.lannotor.video.peight.R
import com.lannotor.video.peight.ViewIds
import com.lannotor.video.peight.common.AdBaseActivity
import com.lannotor.video.peight.entity.MediaModel
import com.lannotor.video.peight.entity.RefreshEvent
import com.lannotor.video.peight.entity.RxFFmpegMediaInfo
import com.lannotor.video.peight.util.CompressTask
import com.lannotor.video.peight.util.FileUtils
import com.lannotor.video.peight.util.GalleryUtils
import com.lannotor.video.peight.util.PermissionHelper
import com.lannotor.video.peight.util.ProgressHelper
import com.lannotor.video.peight.util.TimeFormatter
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import java.util.HashMap

/**
 * Implements CompressListener so the CompressTask created in compressVideo reports back to this
 * activity.
 */
class CompressVidActivity : AdBaseActivity(), CompressTask.CompressListener {
    companion object Starter {
        /**
         * Passes the model under the "model" key, which initViews casts back to MediaModel; a null
         * context starts nothing.
         */
        fun start(context: Context?, model: MediaModel) {
            context?.startActivity<CompressVidActivity>("model" to model)
        }
    }

    private lateinit var model: MediaModel
    /**
     * Fraction applied to both video dimensions, set to (progress + 10) / 100 by the pixel seek
     * bar, so it never falls below 0.10; it stays 0.5 until that bar first changes.
     */
    private var scale = 0.5f
    /**
     * Fraction of the source bit rate requested for the output, derived the same way from the
     * quality seek bar.
     */
    private var quality = 0.5f
    /**
     * True while the user drags the playback seek bar, so the progress handler does not overwrite
     * the thumb position.
     */
    private var seeking = false
    /**
     * Kept so onDestroy can dispose the running compression; it is null until the first save.
     */
    private var compressor: CompressTask? = null
    private var viewCache: HashMap<Int, View?>? = null
    private val progressHandler = PlayProgressHandler()

    /**
     * Each message copies the playback position into the seek bar and reposts the runnable after
     * 50 ms while the video plays. Once the video is not playing, the loop stops and the play icon
     * is restored.
     */
    private inner class PlayProgressHandler : Handler(Looper.getMainLooper()) {
        private val runnable = Runnable { sendTick() }

        // Starts the tick loop. It is called when playback starts, and each pending runnable later
        // re-enters here.
        fun sendTick() {
            sendEmptyMessage(0)
        }

        override fun handleMessage(msg: Message) {
            if ((findViewCached(ViewIds.video_view) as VideoView).isPlaying) {
                if (!seeking) {
                    (findViewCached(ViewIds.sb_video) as SeekBar).progress = (findViewCached(ViewIds.video_view) as VideoView).currentPosition
                }
                // The runnable sends the next message, so the loop continues only as long as each
                // tick still finds the video playing.
                postDelayed(runnable, 50)
            } else {
                (findViewCached(ViewIds.ib_play) as QMUIAlphaImageButton).setImageResource(R.mipmap.ic_video_play)
            }
        }
    }

    // Looks up views by id once and caches them.
    fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A null lookup result is stored as null, so it is retried on the next call rather than
        // served from the map.
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun getLayoutId(): Int = R.layout.activity_compress_vid

    override fun initViews() {
        (findViewCached(ViewIds.top_bar) as QMUITopBarLayout).setTitle("视频压缩")
        (findViewCached(ViewIds.top_bar) as QMUITopBarLayout).addLeftBackImageButton().setOnClickListener { doOnBackPressed() }
        (findViewCached(ViewIds.top_bar) as QMUITopBarLayout).addRightTextButton("保存", R.id.qmui_dialog_edit_right_icon).setOnClickListener {
            // Compression starts only from onGranted, after both storage permissions are granted.
            PermissionHelper.request(this, object : PermissionHelper.PermissionCallback {
                override fun onGranted() {
                    compressVideo()
                }
            }, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
        }
        // Must run before bindVideoInfo, which reads the model path and metadata from this
        // lateinit field.
        model = intent.getSerializableExtra("model") as MediaModel
        bindListeners()
        bindVideoInfo()
        showBanner(
            findViewCached(ViewIds.banner_container) as FrameLayout,
            findViewCached(ViewIds.ad_container) as FrameLayout
        )
    }

    /**
     * Loads the source, positions the player 100 ms in, and sizes the seek bar to the model
     * duration. The bar's progress is later written from VideoView.currentPosition, so the
     * duration and the playback position share one scale.
     */
    private fun bindVideoInfo() {
        if ((findViewCached(ViewIds.video_view) as VideoView).isPlaying) {
            (findViewCached(ViewIds.video_view) as VideoView).pause()
        }
        (findViewCached(ViewIds.video_view) as VideoView).setVideoPath(model.path)
        (findViewCached(ViewIds.video_view) as VideoView).seekTo(100)
        (findViewCached(ViewIds.sb_video) as SeekBar).progress = 0
        (findViewCached(ViewIds.sb_video) as SeekBar).max = model.durationV.toInt()
        (findViewCached(ViewIds.tv_video_time_end) as TextView).text = model.duration
        (findViewCached(ViewIds.tv_compress_vid_info) as TextView).text = model.width.toString() + "x" + model.height + "  " + model.size;
    }

    private fun bindListeners() {
        (findViewCached(ViewIds.video_view) as VideoView).setOnCompletionListener {
            (findViewCached(ViewIds.ib_play) as QMUIAlphaImageButton).setImageResource(R.mipmap.ic_video_play)
            (findViewCached(ViewIds.video_view) as VideoView).seekTo(100)
            (findViewCached(ViewIds.sb_video) as SeekBar).progress = 0
        }
        (findViewCached(ViewIds.ib_play) as QMUIAlphaImageButton).setOnClickListener {
            // Toggles playback. Only the start branch kicks the progress handler, which stops on
            // its own after a pause.
            if ((findViewCached(ViewIds.video_view) as VideoView).isPlaying) {
                (findViewCached(ViewIds.video_view) as VideoView).pause()
                (findViewCached(ViewIds.ib_play) as QMUIAlphaImageButton).setImageResource(R.mipmap.ic_video_play)
            } else {
                (findViewCached(ViewIds.video_view) as VideoView).start()
                (findViewCached(ViewIds.ib_play) as QMUIAlphaImageButton).setImageResource(R.mipmap.ic_video_pause)
                progressHandler.sendTick()
            }
        }
        (findViewCached(ViewIds.sb_video) as SeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Fires both for user drags and for progress set by the handler, so the elapsed-time
            // label tracks both.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                (findViewCached(ViewIds.tv_video_time_start) as TextView).text = TimeFormatter.format(progress.toLong())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                seeking = true
            }

            // The player seeks once, on release, to the final thumb position.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                seeking = false
                (findViewCached(ViewIds.video_view) as VideoView).seekTo((findViewCached(ViewIds.sb_video) as SeekBar).progress)
            }
        })
        (findViewCached(ViewIds.sb_pixel) as SeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Maps progress to a percentage offset by 10. For example, progress 40 gives 50, scale
            // 0.5 and the label "50%"; progress 0 gives the 10% floor.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val value = progress + 10
                scale = value / 100f
                (findViewCached(ViewIds.tv_pixel) as TextView).text = value.toString() + "%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        (findViewCached(ViewIds.sb_quality) as SeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Uses the same mapping as the pixel bar: progress 70 gives 80% and quality 0.8.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val value = progress + 10
                quality = value / 100f
                (findViewCached(ViewIds.tv_quality) as TextView).text = value.toString() + "%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /**
     * Builds and runs the FFmpeg command. It takes the input path, a scale filter and a target
     * video bit rate, and writes to a uniquely named .mp4 file in the app work directory.
     */
    private fun compressVideo() {
        showTipDialog("正在压缩")
        val mediaInfo = RxFFmpegMediaInfo(model.path)
        mediaInfo.print()
        val output = App.getContext().workPath + "/" + FileUtils.getUniqueName() + ".mp4"
        val list = RxFFmpegCommandList().apply {
            append("-i")
            append(model.path)
            append("-vf")
            // Scales each side by scale and rounds down to an even number. For example, width 1919
            // at 0.5 gives trunc(479.75)*2 = 958; H.264 with 4:2:0 chroma needs even frame sizes.
            append("scale=trunc(iw*$scale/2)*2:trunc(ih*$scale/2)*2")
            append("-b:v")
            // The target bit rate is the source bit rate multiplied by quality, so quality 0.5
            // asks for half the source rate.
            append("${mediaInfo.bitRate * quality} k")
            append(output)
        }
        try {
            // The task is both the listener target and the subscriber. Keeping it in compressor
            // lets onDestroy dispose the subscription.
            compressor = CompressTask(this).apply { setListener(this@CompressVidActivity) }.apply { setOutputPath(output) }
            RxFFmpegInvoke.getInstance().runCommandRxJava(list.build()).subscribe(compressor!!)
        } catch (e: Exception) {
            e.printStackTrace()
            // Exceptions thrown while setting up or subscribing take the same failure path as
            // errors the task reports, passing the intended output path.
            onCompressFailed(e.message, output)
        }
    }

    /**
     * Runs when the task reports completion: the tip dialog closes and the file is scanned into
     * the media store. A non-cancellable dialog then waits for the user to confirm.
     */
    override fun onSuccess(path: String?) {
        dismissTipDialog()
        GalleryUtils.scanFile(this, path)
        QMUIDialog.MessageDialogBuilder(this).apply {
            setMessage("压缩成功!")
            addAction("确定") { dialog, which ->
                dialog.dismiss()
                // Posts a RefreshEvent for any EventBus subscribers, then closes this screen.
                EventBus.getDefault().post(RefreshEvent())
                finish()
            }
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }.show()
    }

    override fun onProgressUpdate(progress: Int) {
        ProgressHelper.setProgress(this, progress)
    }

    /**
     * Unlike onSuccess, the dialog's button only dismisses the dialog, so the user stays on this
     * screen.
     */
    override fun onCompressFailed(message: String?, path: String?) {
        dismissTipDialog()
        GalleryUtils.scanFile(this, path)
        QMUIDialog.MessageDialogBuilder(this).apply {
            setMessage("压缩失败，请更换视频资源!")
            addAction("确定", DismissListener)
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }.show()
    }

    /**
     * Called through CompressListener; it hides the ProgressHelper display.
     */
    override fun cancel() {
        ProgressHelper.dismiss(this)
    }

    /**
     * Stores the current position in the seek bar before pausing, so onResume can return the
     * player to it.
     */
    override fun onPause() {
        if ((findViewCached(ViewIds.video_view) as VideoView).isPlaying) {
            (findViewCached(ViewIds.sb_video) as SeekBar).progress = (findViewCached(ViewIds.video_view) as VideoView).currentPosition
            (findViewCached(ViewIds.video_view) as VideoView).pause()
            (findViewCached(ViewIds.ib_play) as QMUIAlphaImageButton).setImageResource(R.mipmap.ic_video_play)
        }
        super.onPause()
    }

    override fun onResume() {
        // Progress 0 means no position was saved, so the player returns to the 100 ms point used
        // at load.
        if ((findViewCached(ViewIds.sb_video) as SeekBar).progress == 0) {
            (findViewCached(ViewIds.video_view) as VideoView).seekTo(100)
        } else {
            (findViewCached(ViewIds.video_view) as VideoView).seekTo((findViewCached(ViewIds.sb_video) as SeekBar).progress)
        }
        super.onResume()
    }

    override fun onDestroy() {
        // Ends any running compression subscription with the activity; this is skipped when no
        // save was started.
        compressor?.dispose()
        super.onDestroy()
    }
}
