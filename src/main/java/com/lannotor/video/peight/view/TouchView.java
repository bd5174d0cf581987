/*
 * Moves the view by the finger's screen-space (raw) delta on each ACTION_MOVE. It also checks the
 * raw finger position against inclusive X and Y bounds, which default to 0..Integer.MAX_VALUE. The
 * limits listener fires only when that inside/outside result changes, while the touch listener
 * hears every down, move and up/cancel after the view has been moved. outLimits is reset on each
 * DOWN, so every drag starts as inside.
 */
package com.lannotor.video.peight.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A view dragged by touch (stickers and text tags). The finger's screen position is checked against
 * the limits on every move; the limits listener hears when it crosses in or out, and isOutLimits
 * tells whether the last position was outside.
 */
public class TouchView extends View {

    public interface OnLimitsListener {
        void OnInnerLimits(float x, float y);

        void OnOutLimits(float x, float y);
    }

    public interface OnTouchListener {
        void onDown(TouchView v, MotionEvent event);

        void onMove(TouchView v, MotionEvent event);

        void onUp(TouchView v, MotionEvent event);
    }

    /**
     * The bounds are compared with the raw finger position, not with the view's own position; the
     * minimums start at 0.
     */
    private int minX, maxX = Integer.MAX_VALUE, minY, maxY = Integer.MAX_VALUE;
    private boolean outLimits;
    /**
     * Raw coordinates from the previous event. Screen coordinates keep the delta stable even
     * though the view moves under the finger.
     */
    private float lastX, lastY;
    private OnLimitsListener limitsListener;
    private OnTouchListener touchListener;

    public TouchView(Context context) {
        this(context, null);
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLimitsX(int min, int max) {
        minX = min;
        maxX = max;
    }

    public void setLimitsY(int min, int max) {
        minY = min;
        maxY = max;
    }

    public void setOnLimitsListener(OnLimitsListener listener) {
        limitsListener = listener;
    }

    public void setOnTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

    public boolean isOutLimits() {
        return outLimits;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                outLimits = false;
                if (touchListener != null) touchListener.onDown(this, event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: last raw x 100 and now 130 moves a view at x 40 to x 70.
                setX(getX() + x - lastX);
                setY(getY() + y - lastY);
                lastX = x;
                lastY = y;
                // The bounds are inclusive: a finger exactly at maxX still counts as inside.
                boolean out = x < minX || x > maxX || y < minY || y > maxY;
                // Only a crossing notifies, so a drag that stays outside reports OnOutLimits once.
                if (out != outLimits && limitsListener != null) {
                    if (out) limitsListener.OnOutLimits(x, y);
                    else limitsListener.OnInnerLimits(x, y);
                }
                outLimits = out;
                if (touchListener != null) touchListener.onMove(this, event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchListener != null) touchListener.onUp(this, event);
                break;
        }
        // Consumes every event, including unhandled actions, so the whole gesture stays with this
        // view.
        return true;
    }
}
