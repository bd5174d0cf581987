package com.lannotor.video.peight.activity.function;

import android.os.Bundle;

import com.lannotor.video.peight.common.AdBaseActivity;
import com.lannotor.video.peight.entity.MediaModel;
import com.lannotor.video.peight.util.PermissionHelper;

/**
 * Base of the screens that work on one video passed as the "MediaModel" extra: loads it, and
 * exports only once storage access is granted.
 */
public abstract class MediaActivity extends AdBaseActivity {

    protected MediaModel mMediaModel;

    public MediaModel getMediaModel() {
        return mMediaModel;
    }

    /** Reads the "MediaModel" extra; false when the screen was opened without one. */
    protected boolean loadMediaFromIntent() {
        mMediaModel = (MediaModel) getIntent().getSerializableExtra("MediaModel");
        return mMediaModel != null;
    }

    /** Asks for storage access, then exports. */
    protected void requestPermissionsThenExport() {
        PermissionHelper.request(this, this::exportVideo,
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    protected abstract void exportVideo();

    /** The screen's main action (its top-bar button): export. */
    protected void onPrimaryAction() {
        requestPermissionsThenExport();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadData();
    }

    /** Runs once the views are set up; by default it fills the screen's data with initData(). */
    protected void loadData() {
        initData();
    }

    /** Fills the screen's data once its views exist; nothing by default. */
    protected void initData() {
    }
}
