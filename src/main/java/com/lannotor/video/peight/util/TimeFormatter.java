package com.lannotor.video.peight.util;

import com.lannotor.video.peight.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Play times as "mm:ss", and the stickers the editor offers.
 */
public final class TimeFormatter {

    /** 75500 ms gives "01:15"; minutes go on past 59 (an hour is "60:00"). */
    public static String format(long ms) {
        return String.format(Locale.US, "%02d:%02d", ms / 60000, ms / 1000 % 60);
    }

    /** The sticker images, in the order the sticker list shows them. */
    public static List<Integer> stickerIds() {
        return Arrays.asList(R.mipmap.sticker_1, R.mipmap.sticker_2, R.mipmap.sticker_3, R.mipmap.sticker_4,
                R.mipmap.sticker_5, R.mipmap.sticker_6, R.mipmap.sticker_7, R.mipmap.sticker_8);
    }
}
