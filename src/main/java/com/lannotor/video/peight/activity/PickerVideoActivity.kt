/*
 * Lists the device's videos once storage access is granted and passes the selected video to a
 * follow-up screen. The integer flag from the intent chooses that screen. The adapter reports
 * selection through onVideoSelected, which shows the confirm button only while a video is chosen.
 * Permission is requested once at setup and re-checked on every resume, so returning from the
 * system settings page reloads the list. A denial or partial grant leaves an empty view with a
 * button that opens the permission settings.
 */
package com.lannotor.video.peight.activity

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.lannotor.video.peight.R
import com.lannotor.video.peight.ViewIds
import com.lannotor.video.peight.activity.function.CutTimeActivity
import com.lannotor.video.peight.activity.function.RelogoActivity
import com.lannotor.video.peight.activity.function.EditActivity
import com.lannotor.video.peight.adapter.PickerVideoAdapter
import com.lannotor.video.peight.common.AdBaseActivity
import com.lannotor.video.peight.entity.MediaModel
import com.lannotor.video.peight.util.GalleryUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import org.jetbrains.anko.startActivity
import java.util.ArrayList
import java.util.HashMap

class PickerVideoActivity : AdBaseActivity(), PickerVideoAdapter.OnVideoSelectListener {
    companion object Starter {
        fun start(context: Context?, flag: Int) {
            // The flag becomes mode in initViews, where values 0 to 3 pick the target screen.
            context?.startActivity<PickerVideoActivity>("flag" to flag)
        }
    }

    private lateinit var adapter: PickerVideoAdapter
    /**
     * Stays -1 when the intent carries no flag, and no branch of openSelectedMode matches that
     * value.
     */
    private var mode = -1
    private var selectedVideo: MediaModel? = null
    private var viewCache: HashMap<Int, View?>? = null

    // Looks up views by id once and caches them.
    fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A null result is not kept, so a missing id is looked up again on each call.
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun getLayoutId(): Int = R.layout.activity_picker_video

    override fun initViews() {
        (findViewCached(ViewIds.top_bar) as QMUITopBarLayout).setTitle("所有视频")
        (findViewCached(ViewIds.top_bar) as QMUITopBarLayout).addLeftBackImageButton().setOnClickListener { finish() }
        mode = intent.getIntExtra("flag", mode)
        adapter = PickerVideoAdapter(ArrayList())
        adapter.setOnVideoSelectListener(this)
        (findViewCached(ViewIds.recycler_picker_video) as RecyclerView).layoutManager = LinearLayoutManager(this)
        (findViewCached(ViewIds.recycler_picker_video) as RecyclerView).adapter = adapter
        (findViewCached(ViewIds.recycler_picker_video) as RecyclerView).itemAnimator.apply { (this as SimpleItemAnimator).setSupportsChangeAnimations(false) }
        (findViewCached(ViewIds.ib_picker_video) as QMUIAlphaImageButton).setOnClickListener {
            openSelectedMode()
        }
        requestStoragePermission()
        showBanner(
            findViewCached(ViewIds.banner_container) as FrameLayout,
            findViewCached(ViewIds.ad_container) as FrameLayout
        )
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, including the first, so videos may load both here and from the
        // permission callback.
        if (XXPermissions.isGranted(this, Permission.MANAGE_EXTERNAL_STORAGE)) {
            (findViewCached(ViewIds.empty_view) as QMUIEmptyView).show(true)
            loadVideos()
        }
    }

    private fun openSelectedMode() {
        // Modes 2 and 3 dereference selectedVideo with !!. The button that calls this is visible only
        // while a video is selected.
        when (mode) {
            0 -> CutTimeActivity.start(this, selectedVideo)
            1 -> EditActivity.start(this, selectedVideo, 4)
            2 -> RelogoActivity.companion.start(activity, selectedVideo!!.path)
            3 -> CompressVidActivity.start(this, selectedVideo!!)
        }
        // The picker closes after dispatching, and also when mode matches no branch.
        finish()
    }

    private fun requestStoragePermission() {
        XXPermissions.with(this)
            .permission(Permission.MANAGE_EXTERNAL_STORAGE)
            .request(object : OnPermissionCallback {
                // all is false when only part of the requested set was granted; that case shows
                // the same empty message as a denial.
                override fun onGranted(permissions: List<String?>?, all: Boolean) {
                    if (all) {
                        loadVideos()
                    } else showPermissionEmpty()
                }

                override fun onDenied(permissions: List<String?>?, never: Boolean) {
                    super.onDenied(permissions, never)
                    showPermissionEmpty()
                }
            })
    }

    private fun showPermissionEmpty() {
        (findViewCached(ViewIds.empty_view) as QMUIEmptyView).show(
            false, "未授予权限，无法访问媒体库！", null,
            "打开权限"
        ) {
            // Opens the system settings page; the next onResume picks up a grant made there.
            XXPermissions.startPermissionActivity(this, Permission.MANAGE_EXTERNAL_STORAGE)
        }
    }

    /**
     * Results arrive through a callback that replaces the list content and shows a placeholder
     * image when the list is empty.
     */
    private fun loadVideos() {
        GalleryUtils.queryVideos(this, object : GalleryUtils.MediaLoadCallback {
            override fun onMediaLoaded(list: ArrayList<MediaModel>) {
                (findViewCached(ViewIds.empty_view) as QMUIEmptyView).hide()
                adapter.setList(list)
                (findViewCached(ViewIds.iv_empty) as ImageView).visibility =
                    if (adapter.itemCount > 0) View.GONE else View.VISIBLE
            }
        })
    }

    /**
     * A null model clears the selection and hides the confirm button.
     */
    override fun onVideoSelected(model: MediaModel?) {
        selectedVideo = model
        (findViewCached(ViewIds.ib_picker_video) as ImageButton).visibility =
            if (selectedVideo != null) View.VISIBLE else View.GONE
    }
}
