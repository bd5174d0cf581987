/*
 * Maps the time range [0, duration] in ms onto a horizontal track that is inset by one thumb width
 * at each end. It keeps a section [left, right] with left <= right and right - left <=
 * maxInterval. setVideoUri reads the duration and resets the section. Each touch moves whichever
 * thumb was nearer at ACTION_DOWN, clamps it against the other thumb and the interval, redraws and
 * reports both ends. onDraw uses the same toX mapping as the touch code, so the drawn thumbs match
 * the stored values.
 */
package com.lannotor.video.peight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The video's timeline with two draggable thumbs that mark the section to keep. The section never
 * grows longer than the crop max interval. Positions are reported in milliseconds.
 */
public class VideoCropSeekBar extends View {

    public interface OnSectionChange {
        /** @param left  the left thumb, ms
         *  @param right the right thumb, ms */
        void onChange(float left, float right);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12dp converted to pixels; it is also the track's inset at both ends.
     */
    private final float thumbWidth;
    private long duration;
    private long maxInterval = Long.MAX_VALUE;
    private long left;
    private long right;
    private boolean draggingLeft;
    private OnSectionChange listener;

    public VideoCropSeekBar(Context context) {
        this(context, null);
    }

    public VideoCropSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbWidth = 12 * getResources().getDisplayMetrics().density;
    }

    /** Reads the video's duration; the section starts as the whole video (up to the max interval). */
    public void setVideoUri(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), uri);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration leaves 0, so toX puts every time at the track start and toMs
            // returns 0 everywhere.
            duration = value == null ? 0 : Long.parseLong(value);
        } finally {
            // Exceptions from release are swallowed so they can't replace the result or the
            // exception of the try block.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        left = 0;
        right = Math.min(duration, maxInterval);
        invalidate();
    }

    public void setCropMaxInterval(long ms) {
        maxInterval = ms;
        // A right of 0 is treated as unset and replaced by the full duration. Example: duration
        // 60000, left 10000, right 50000 and ms 15000 give right = min(50000, 25000) = 25000.
        right = Math.min(right == 0 ? duration : right, left + ms);
        invalidate();
    }

    public void setOnSectionChange(OnSectionChange listener) {
        this.listener = listener;
    }

    public long getLeftSlideSecond() {
        return left;
    }

    public long getRightSlideSecond() {
        return right;
    }

    private float toX(long ms) {
        // Example: width 500 and thumb 12 give a track of 476; with duration 2000, 1000 ms maps to
        // 12 + 238 = 250.
        return thumbWidth + (getWidth() - 2 * thumbWidth) * (duration == 0 ? 0 : ms * 1f / duration);
    }

    private long toMs(float x) {
        float track = getWidth() - 2 * thumbWidth;
        // A zero or negative track (before layout) maps to 0 instead of dividing by it.
        float f = track <= 0 ? 0 : (x - thumbWidth) / track;
        // Clamping to [0, 1] makes touches on or past the insets map to 0 or to duration.
        return (long) (Math.max(0, Math.min(1, f)) * duration);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        long ms = toMs(event.getX());
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The comparison is strict, so ties go to the right thumb; the choice holds for the
            // whole gesture.
            draggingLeft = Math.abs(event.getX() - toX(left)) < Math.abs(event.getX() - toX(right));
        }
        if (draggingLeft) {
            // The dragged thumb can't cross the other, and an over-long section pulls the dragged
            // thumb back while the other stays put. Example: right 30000, max 10000 and a touch at
            // 5000 give left 20000.
            left = Math.min(ms, right);
            if (right - left > maxInterval) left = right - maxInterval;
        } else {
            right = Math.max(ms, left);
            if (right - left > maxInterval) right = left + maxInterval;
        }
        invalidate();
        if (listener != null) listener.onChange(left, right);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(thumbWidth, 0, getWidth() - thumbWidth, getHeight(), paint);
        // A translucent shade of the thumb color marks the selected section.
        paint.setColor(0x66FF4E20);
        canvas.drawRect(toX(left), 0, toX(right), getHeight(), paint);
        paint.setColor(0xFFFF4E20);
        // The thumbs sit outside the section: the left one ends at its left edge and the right one
        // starts at its right edge. The track is inset by thumbWidth at both ends to make room for
        // them.
        canvas.drawRect(toX(left) - thumbWidth, 0, toX(left), getHeight(), paint);
        canvas.drawRect(toX(right), 0, toX(right) + thumbWidth, getHeight(), paint);
    }
}
