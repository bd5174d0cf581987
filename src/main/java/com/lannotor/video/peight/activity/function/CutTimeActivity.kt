/*
 * Lets the user choose a time range of one video, shows it looping in a preview, and saves that
 * range as a new mp4 through FfmpegCommand.cut. initViews loads the media, sets up the top bar,
 * warns about long clips and wires the seek bar. When the GlVideoView's surface is ready,
 * playPreview starts the shared MediaPlayer. Save goes through the inherited
 * requestPermissionsThenExport, and then exportVideo reads the seek bar, runs the cut, and handles
 * the result on the UI thread behind a blocking dialog.
 */
package com.lannotor.video.peight.activity.function

import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.text.format.DateUtils
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import com.edmodo.cropper.CropImageView
import com.marvhong.videoeffect.GlVideoView
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.lannotor.video.peight.App
import com.lannotor.video.peight.R
import com.lannotor.video.peight.ViewIds
import com.lannotor.video.peight.entity.MediaModel
import com.lannotor.video.peight.entity.RefreshEvent
import com.lannotor.video.peight.util.FileUtils
import com.lannotor.video.peight.util.GalleryUtils
import com.lannotor.video.peight.util.TimeFormatter
import com.lannotor.video.peight.view.VideoCropSeekBar

import editor.CutCallback
import editor.FfmpegCommand
import editor.VideoCutter

import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class CutTimeActivity : MediaActivity() {

    /**
     * One player for the whole activity lifetime, used by playPreview and released only in
     * onDestroy.
     */
    private val player = MediaPlayer()
    /**
     * Built on the first save and reused for any later saves.
     */
    private var dialog: AlertDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_cut_time
    }

    override fun initViews() {
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).run {
            setTitle("视频剪辑")
            addLeftBackImageButton().setOnClickListener {
                finish()
            }
            addRightTextButton("保存", R.id.top_bar_right_image).setOnClickListener {
                requestPermissionsThenExport()
            }
        }
        // Swipe-back is turned off only when the content root's first child is a SwipeBackLayout;
        // any other layout is left alone.
        if (findViewById<View>(android.R.id.content) is ViewGroup) {
            val rootView = findViewById<View>(android.R.id.content) as ViewGroup
            if (rootView.getChildAt(0) is SwipeBackLayout) {
                val swipeBackLayout = rootView.getChildAt(0) as SwipeBackLayout
                swipeBackLayout.setEnableSwipeBack(false)
            }
        }
        // When no media loads, the controls are never set up, but the banner below is still shown.
        if (loadMediaFromIntent()) {
            // durationV is in milliseconds and the check is strict: a 90000 ms clip shows the
            // warning, while a 60000 ms clip does not.
            if (mMediaModel.durationV > DateUtils.MINUTE_IN_MILLIS) {
                val builder = QMUIDialog.MessageDialogBuilder(this)
                builder.apply {
                    setMessage("视频时长大于一分钟处理时间会有点久哦，建议裁剪时长或者选择小于1分钟的视频！")
                    addAction("知道了", DismissListener.INSTANCE)
                }.show()
            }
            initCropControls()
        }
        showBanner(findViewById(ViewIds.fl_ad_container), findViewById(ViewIds.fl_ad))
    }

    private fun initCropControls() {
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        MediaMetadataRetriever().run { setDataSource(mMediaModel.path); release() }

        // The preview cannot start before this callback hands over the SurfaceTexture.
        findViewById<GlVideoView>(ViewIds.gl_video_view).setOnSurfaceReadyListener { surfaceTexture -> playPreview(surfaceTexture) }

        findViewById<VideoCropSeekBar>(ViewIds.video_crop_seek_bar).run {
            setVideoUri(Uri.parse(mMediaModel.path))
            setCropMaxInterval(mMediaModel.durationV)
            // The callback's own arguments are ignored and the positions are read back from the
            // seek bar. Text updates only when left < duration and 0 < right <= duration;
            // otherwise the labels keep their last values.
            setOnSectionChange { _: Float, _: Float ->
                val left = this@CutTimeActivity.findViewById<VideoCropSeekBar>(ViewIds.video_crop_seek_bar).leftSlideSecond
                val right = this@CutTimeActivity.findViewById<VideoCropSeekBar>(ViewIds.video_crop_seek_bar).rightSlideSecond
                if (left < mMediaModel.durationV && right > 0 && right <= mMediaModel.durationV) {
                    this@CutTimeActivity.findViewById<TextView>(ViewIds.tv_start_time).text = TimeFormatter.format(left)
                    this@CutTimeActivity.findViewById<TextView>(ViewIds.tv_end_time).text = TimeFormatter.format(right)
                }
            }
        }
    }

    override fun loadData() {
        initData()
    }

    /**
     * This override runs after the permission step started by the Save button.
     */
    override fun exportVideo() {
        showSavingDialog()
        val input = VideoCutter(mMediaModel.path)
        val left = findViewById<VideoCropSeekBar>(ViewIds.video_crop_seek_bar).leftSlideSecond
        val right = findViewById<VideoCropSeekBar>(ViewIds.video_crop_seek_bar).rightSlideSecond
        // The slide values are treated as milliseconds and turned into a start and a length in
        // seconds. For example, left 2500 and right 10000 give a start of 2.5 and a length of 7.5.
        input.setRange(left / 1000f, (right / 1000f - left / 1000f))
        val dir = App.getContext().workPath
        // A unique name in the app work path keeps this output from overwriting earlier saves.
        val outputPath = dir + "/video_" + FileUtils.getUniqueName() + ".mp4"
        val output = FfmpegCommand.CutOutput(outputPath)
        FfmpegCommand.cut(input, output, object : CutCallback {
            // The partial output file is deleted first, and the UI work is then posted to the main
            // thread.
            override fun onFailure() {
                println("cutTime---onFailed()")
                FileUtils.deleteFile(outputPath)
                runOnUiThread {
                    dismissSavingDialog()
                    Toast.makeText(this@CutTimeActivity, "视频保存失败！", Toast.LENGTH_SHORT).show()
                }
            }

            // Progress is ignored, so the saving dialog shows no progress.
            override fun onProgress(progress: Float) {
            }

            override fun onSuccess() {
                println("cutTime---onSuccess()")
                // The file is scanned so the gallery lists it, and RefreshEvent lets subscribers
                // reload before this screen closes.
                GalleryUtils.scanFile(this@CutTimeActivity, outputPath)
                runOnUiThread {
                    dismissSavingDialog()
                    Toast.makeText(this@CutTimeActivity, "视频保存成功！", Toast.LENGTH_SHORT).show()
                    EventBus.getDefault().post(RefreshEvent())
                    finish()
                }
            }
        })
    }


    private fun playPreview(st: SurfaceTexture) {
        try {
            player.setDataSource(mMediaModel.path)
            val surface = Surface(st)
            player.setSurface(surface)
            surface.release()
            player.isLooping = true
            // Fits fl_video_container inside fl_video while keeping the video's aspect ratio. For
            // example, a 1920x1080 video (ratio 1.78) in a 1080x1200 area (ratio 0.9) is wider, so
            // it gets width 1080 and height 607. A narrower video would fill the height instead.
            player.setOnPreparedListener { mp ->
                val frameParams = findViewById<FrameLayout>(ViewIds.fl_video_container).layoutParams
                val ratio = mp.videoWidth.toFloat() / mp.videoHeight
                if (ratio > findViewById<FrameLayout>(ViewIds.fl_video).width.toFloat() / findViewById<FrameLayout>(ViewIds.fl_video).height) {
                    frameParams.width = findViewById<FrameLayout>(ViewIds.fl_video).width
                    frameParams.height = (findViewById<FrameLayout>(ViewIds.fl_video).width / ratio).toInt()
                } else {
                    frameParams.width = (findViewById<FrameLayout>(ViewIds.fl_video).height * ratio).toInt()
                    frameParams.height = findViewById<FrameLayout>(ViewIds.fl_video).height
                }

                findViewById<FrameLayout>(ViewIds.fl_video_container).layoutParams = frameParams
                // A blank bitmap the size of the container is given to the CropImageView so that
                // it matches the preview area.
                val bitmap = Bitmap.createBitmap(frameParams.width, frameParams.height, Bitmap.Config.ARGB_8888)
                findViewById<CropImageView>(ViewIds.crop_image_view).setImageBitmap(bitmap)
            }
            player.prepare()
            player.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showSavingDialog() {
        if (dialog == null) {
            val builder = AlertDialog.Builder(this)
            // Not cancelable, so the back key cannot hide the dialog while a cut is running.
            builder.setCancelable(false)
            val view = View.inflate(this, R.layout.dialog_edit_video, null)
            builder.setView(view)
            dialog = builder.create()
        }
        dialog?.show()
    }

    private fun dismissSavingDialog() {
        // An exception from dismiss, for example when the window is already gone, is logged and
        // dropped.
        try {
            dialog?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stateless, so a single shared INSTANCE serves every dialog that uses it.
     */
    private class DismissListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }

        companion object {
            internal val INSTANCE = CutTimeActivity.DismissListener()
        }
    }

    override fun onDestroy() {
        // The player is released before the base teardown.
        player.release()
        super.onDestroy()
    }

    companion object Launcher {
        /**
         * The model is passed under the key "MediaModel", and a null model is passed through as it
         * is.
         */
        fun start(context: Context, model: MediaModel?) {
            context.startActivity<CutTimeActivity>("MediaModel" to model)
        }
    }
}
