/*
 * Draws a grey translucent full ring, then an arc in outsideColor that starts at the top. Both are
 * stroked inside the view's edges, and each setter triggers a redraw.
 */
package com.lannevel.box.customview.readFlowWindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress.
 */
public class RoundProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int outsideColor = Color.RED;
    private int maxProgress = 100;
    private int progress;

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setOutsideColor(int color) {
        outsideColor = color;
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        // A max below 1 is raised to 1 so the sweep never divides by zero.
        this.maxProgress = Math.max(1, maxProgress);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        // The stroke is a tenth of the shorter side and the ring is inset by half of it, so a
        // 200-pixel view gets a 20-pixel stroke that stays inside its bounds.
        ring.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(Color.argb(80, 0, 0, 0));
        canvas.drawArc(ring, 0, 360, false, paint);
        paint.setColor(outsideColor);
        // Progress above max is capped at 360 degrees. For example, progress 30 of 100 sweeps 108
        // degrees clockwise from -90, the top.
        canvas.drawArc(ring, -90, 360f * Math.min(progress, maxProgress) / maxProgress, false, paint);
    }
}
