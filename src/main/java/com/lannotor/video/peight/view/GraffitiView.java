/*
 * Collects freehand strokes as two index-matched lists, one of paths and one of paints, and
 * redraws them all in order on every invalidate. ACTION_DOWN starts a stroke and copies the
 * current width and color into a new anti-aliased, round-capped paint, so later setNewPaint* calls
 * only affect later strokes. Each move adds a straight segment to the open stroke, and any other
 * action ends it. Undo pops the last entry from both lists together, which keeps paths[i] drawn
 * with paints[i].
 */
package com.lannotor.video.peight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A transparent drawing layer. In draw mode each touch stroke becomes a path drawn with the paint
 * set at its start; backPath undoes the last stroke. Outside draw mode touches pass through.
 */
public class GraffitiView extends View {

    /**
     * Index-matched with paints: every add and remove touches both lists, and onDraw relies on
     * that pairing.
     */
    private final List<Path> paths = new ArrayList<>();
    private final List<Paint> paints = new ArrayList<>();
    private float paintWidth = 5f;
    private int paintColor = Color.RED;
    private boolean drawMode;
    /**
     * Holds the open stroke, or null between strokes; while set, it is also the last element of
     * paths.
     */
    private Path current;

    public GraffitiView(Context context) {
        this(context, null);
    }

    public GraffitiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawMode(boolean drawMode) {
        this.drawMode = drawMode;
    }

    public void setNewPaintWidth(float width) {
        paintWidth = width;
    }

    public void setNewPaintColor(int color) {
        paintColor = color;
    }

    public int getPaintWidth() {
        // Truncates rather than rounds, so a width of 5.9f is reported as 5.
        return (int) paintWidth;
    }

    public int getPaintColor() {
        return paintColor;
    }

    public int getPathSum() {
        return paths.size();
    }

    /** Removes the last stroke. */
    public void backPath() {
        if (paths.isEmpty()) return;
        paths.remove(paths.size() - 1);
        paints.remove(paints.size() - 1);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false outside draw mode lets the gesture reach the views underneath.
        if (!drawMode) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Path();
                current.moveTo(event.getX(), event.getY());
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeWidth(paintWidth);
                paint.setColor(paintColor);
                paths.add(current);
                paints.add(paint);
                break;
            case MotionEvent.ACTION_MOVE:
                // The null check covers a MOVE that arrives when no DOWN has started a stroke.
                if (current != null) current.lineTo(event.getX(), event.getY());
                break;
            default:
                // UP, CANCEL and every other action close the stroke; its path stays in the list.
                current = null;
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < paths.size(); i++) canvas.drawPath(paths.get(i), paints.get(i));
    }
}
