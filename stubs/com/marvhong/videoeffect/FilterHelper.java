// Stand-in for com.marvhong.videoeffect's filter helper: a filter's name string and icon, and the
// current filter. Names and icons are the app's resources (res/values/filters.xml, mipmap ic_filter_*).
package com.marvhong.videoeffect;

import com.lannotor.video.peight.R;

public final class FilterHelper {

    private static final int[] NAMES = {
            R.string.filter_none, R.string.filter_invert, R.string.filter_sepia,
            R.string.filter_black_and_white, R.string.filter_temperature, R.string.filter_overlay,
            R.string.filter_barrel_blur, R.string.filter_posterize, R.string.filter_contrast,
            R.string.filter_gamma, R.string.filter_hue, R.string.filter_cross_process,
            R.string.filter_grayscale, R.string.filter_cga_colorspace
    };

    private static final int[] ICONS = {
            R.mipmap.ic_filter_none, R.mipmap.ic_filter_invert, R.mipmap.ic_filter_sepia,
            R.mipmap.ic_filter_black_and_white, R.mipmap.ic_filter_temperature, R.mipmap.ic_filter_overlay,
            R.mipmap.ic_filter_barrel_blur, R.mipmap.ic_filter_posterize, R.mipmap.ic_filter_contrast,
            R.mipmap.ic_filter_gamma, R.mipmap.ic_filter_hue, R.mipmap.ic_filter_cross_process,
            R.mipmap.ic_filter_grayscale, R.mipmap.ic_filter_cga_colorspace
    };

    private FilterHelper() {
    }

    public static int getNameRes(FilterType type) {
        return NAMES[type.ordinal()];
    }

    public static int getIconRes(FilterType type) {
        return ICONS[type.ordinal()];
    }

    /** The filter of the type last set on FilterTypeHolder. */
    public static FilterType getCurrentFilter() {
        return FilterTypeHolder.getInstance().getFilterType();
    }
}
