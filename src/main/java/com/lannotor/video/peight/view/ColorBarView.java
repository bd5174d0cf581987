/*
 * Draws nine colour cells of equal width across the view and maps a touch's x position to one of
 * them. A touch changes currentColor and calls the listener only when the touched cell's colour
 * differs from the current one. setCurrentColor changes the colour without calling the listener.
 */
package com.lannotor.video.peight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of colour cells; touching a cell picks its colour and tells the listener. The current
 * colour's cell is outlined.
 */
public class ColorBarView extends View {

    public interface OnColorChangerListener {
        void onColorChange(int newColor);
    }

    private static final int[] COLORS = {Color.RED, 0xFFFF9800, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, 0xFF9C27B0, Color.WHITE, Color.BLACK};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts as red, the first cell. A colour set from outside that is not in COLORS leaves no
     * cell outlined, and then touching any cell counts as a change.
     */
    private int currentColor = COLORS[0];
    private OnColorChangerListener listener;

    public ColorBarView(Context context) {
        this(context, null);
    }

    public ColorBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangerListener(OnColorChangerListener listener) {
        this.listener = listener;
    }

    public void setCurrentColor(int color) {
        currentColor = color;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no width yet there are no cells to hit, so the touch is not consumed.
        if (getWidth() == 0) return false;
        // Every action, the down and each move, picks a cell. For example, width 900 and x 450
        // give 450*9/900 = 4.5, which becomes cell 4, cyan. The clamp keeps a drag past either
        // edge on the first or last cell.
        int index = (int) (event.getX() * COLORS.length / getWidth());
        int color = COLORS[Math.max(0, Math.min(COLORS.length - 1, index))];
        if (color != currentColor) {
            setCurrentColor(color);
            if (listener != null) listener.onColorChange(color);
        }
        // Consuming the down event is what lets the view receive the moves that follow.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getWidth() * 1f / COLORS.length;
        for (int i = 0; i < COLORS.length; i++) {
            // The style is reset on each pass because the outline switches the shared paint to
            // STROKE.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLORS[i]);
            canvas.drawRect(i * cell, 0, (i + 1) * cell, getHeight(), paint);
            if (COLORS[i] == currentColor) {
                // A 4 px stroke centred on a rectangle inset by 2 px reaches exactly to the cell's
                // edges. The white cell gets a grey outline so that it shows.
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(4);
                paint.setColor(COLORS[i] == Color.WHITE ? Color.GRAY : Color.WHITE);
                canvas.drawRect(i * cell + 2, 2, (i + 1) * cell - 2, getHeight() - 2, paint);
            }
        }
    }
}
