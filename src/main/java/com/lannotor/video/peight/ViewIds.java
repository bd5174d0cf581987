/*
 * Holds one int constant per layout view id, so screens can refer to views through ViewIds instead
 * of R.id. Each field only copies the R.id field of the same name. Renaming or removing an id in a
 * layout therefore stops this class from compiling until the matching line is changed or removed.
 * Names that differ only in spelling style, such as emptyView and empty_view, topBar and top_bar,
 * or videoView and video_view, point at distinct R.id entries and so are distinct ids: a view
 * declared under one is not found under the other.
 */
package com.lannotor.video.peight;

/**
 * The view ids that the screens look up, under the names they use (each equals its R.id).
 */
public final class ViewIds {
    /**
     * The containers come under several names (adContainer1, adContainer2, ad_container,
     * bannerView, banner_container and the fl_ad pair further down). A layout holds only the ids
     * it declares, and findViewById returns null for any of these it lacks.
     */
    public static final int adContainer1 = R.id.adContainer1;
    public static final int adContainer2 = R.id.adContainer2;
    public static final int ad_container = R.id.ad_container;
    public static final int bannerView = R.id.bannerView;
    public static final int banner_container = R.id.banner_container;
    /**
     * The cancel and confirm ids come in three matching pairs, one each for Filter, Sticker and
     * Text.
     */
    public static final int btnCancelFilter = R.id.btnCancelFilter;
    public static final int btnCancelSticker = R.id.btnCancelSticker;
    public static final int btnCancelText = R.id.btnCancelText;
    public static final int btnConfirmFilter = R.id.btnConfirmFilter;
    public static final int btnConfirmSticker = R.id.btnConfirmSticker;
    public static final int btnConfirmText = R.id.btnConfirmText;
    /**
     * btnType0 to btnType3 and cbEditTab1 to cbEditTab5 are numbered runs. Code that picks one by
     * index has to map the number to these fields itself, because ids of consecutive names are not
     * guaranteed to be consecutive values.
     */
    public static final int btnType0 = R.id.btnType0;
    public static final int btnType1 = R.id.btnType1;
    public static final int btnType2 = R.id.btnType2;
    public static final int btnType3 = R.id.btnType3;
    public static final int btnUndo = R.id.btnUndo;
    public static final int btn_play = R.id.btn_play;
    public static final int cbEditTab1 = R.id.cbEditTab1;
    public static final int cbEditTab2 = R.id.cbEditTab2;
    public static final int cbEditTab3 = R.id.cbEditTab3;
    public static final int cbEditTab4 = R.id.cbEditTab4;
    public static final int cbEditTab5 = R.id.cbEditTab5;
    public static final int colorBar = R.id.colorBar;
    public static final int cropSeekBar = R.id.cropSeekBar;
    /**
     * cropView, crop_image_view and crop_view are three separate ids, as are cropSeekBar and
     * video_crop_seek_bar.
     */
    public static final int cropView = R.id.cropView;
    public static final int crop_image_view = R.id.crop_image_view;
    public static final int crop_view = R.id.crop_view;
    public static final int emptyView = R.id.emptyView;
    public static final int empty_view = R.id.empty_view;
    public static final int etEditText = R.id.etEditText;
    public static final int first_container = R.id.first_container;
    public static final int flMerge = R.id.flMerge;
    public static final int flVideo = R.id.flVideo;
    public static final int flVideoContainer = R.id.flVideoContainer;
    public static final int fl_ad = R.id.fl_ad;
    public static final int fl_ad_container = R.id.fl_ad_container;
    public static final int fl_video = R.id.fl_video;
    public static final int fl_video_container = R.id.fl_video_container;
    public static final int frame_first = R.id.frame_first;
    public static final int frame_second = R.id.frame_second;
    public static final int gl_video_view = R.id.gl_video_view;
    public static final int graffitiView = R.id.graffitiView;
    public static final int ib_picker_video = R.id.ib_picker_video;
    public static final int ib_play = R.id.ib_play;
    public static final int ivLogo = R.id.ivLogo;
    public static final int iv_empty = R.id.iv_empty;
    public static final int list = R.id.list;
    public static final int llFilter = R.id.llFilter;
    public static final int llGraffiti = R.id.llGraffiti;
    public static final int llSticker = R.id.llSticker;
    public static final int llTab = R.id.llTab;
    public static final int ll_audio = R.id.ll_audio;
    public static final int recyclerEditFilter = R.id.recyclerEditFilter;
    public static final int recyclerEditSticker = R.id.recyclerEditSticker;
    public static final int recycler_picker_video = R.id.recycler_picker_video;
    public static final int rlSticker = R.id.rlSticker;
    public static final int rlText = R.id.rlText;
    public static final int sb_pixel = R.id.sb_pixel;
    public static final int sb_quality = R.id.sb_quality;
    public static final int sb_video = R.id.sb_video;
    public static final int second_container = R.id.second_container;
    public static final int seekBarGraffiti = R.id.seekBarGraffiti;
    public static final int seek_bar_audio = R.id.seek_bar_audio;
    public static final int topBar = R.id.topBar;
    public static final int top_bar = R.id.top_bar;
    public static final int tvAppVersion = R.id.tvAppVersion;
    public static final int tvDelete = R.id.tvDelete;
    public static final int tvEndTime = R.id.tvEndTime;
    public static final int tvPlayTime = R.id.tvPlayTime;
    public static final int tvStartTime = R.id.tvStartTime;
    public static final int tvTagText = R.id.tvTagText;
    public static final int tvTotalTime = R.id.tvTotalTime;
    public static final int tv_audio_des = R.id.tv_audio_des;
    public static final int tv_audio_name = R.id.tv_audio_name;
    public static final int tv_compress_vid_info = R.id.tv_compress_vid_info;
    public static final int tv_end_time = R.id.tv_end_time;
    public static final int tv_pixel = R.id.tv_pixel;
    public static final int tv_play_time = R.id.tv_play_time;
    public static final int tv_quality = R.id.tv_quality;
    public static final int tv_start_time = R.id.tv_start_time;
    public static final int tv_video_time_end = R.id.tv_video_time_end;
    public static final int tv_video_time_start = R.id.tv_video_time_start;
    public static final int videoView = R.id.videoView;
    public static final int video_crop_seek_bar = R.id.video_crop_seek_bar;
    public static final int video_view = R.id.video_view;

    /**
     * The private constructor keeps the class from being instantiated; it is used only through its
     * static fields.
     */
    private ViewIds() {
    }
}
