/*
 * Draws everything in onDraw from four values set through setters that each trigger a redraw. It
 * draws a light grey full circle as the track, an arc in the progress colour over it, and the text
 * in the middle. The ring fits the smaller side of the view and is centred along the longer one.
 */
package com.dravora.view.cbprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress ring with a text in its middle (the booking countdown "mm:ss"). Progress runs
 * from 0 to 100 clockwise from the top; values past either end are held at it.
 */
public class CBProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private String text = "";
    private int progressColor = Color.GREEN;
    private int textColor = Color.GREEN;

    public CBProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setProgress(int progress) {
        // setProgress(130) stores 100 and setProgress(-5) stores 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /** The colour of the ring's filled part. */
    public void setProgressBarBgColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setPercenttextcolor(int color) {
        textColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float stroke = 4 * density;
        float size = Math.min(getWidth(), getHeight());
        // Each side is inset by a full stroke width; the stroke is centred on the oval, so half a
        // stroke of margin remains at the view's edge.
        oval.set((getWidth() - size) / 2 + stroke, (getHeight() - size) / 2 + stroke,
                (getWidth() + size) / 2 - stroke, (getHeight() + size) / 2 - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(progressColor);
        // Angle 0 points right, so -90 starts at the top; progress 25 sweeps 90 degrees to the
        // right-hand side.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text is a fifth of the ring's size: 40px in a 200px view.
        paint.setTextSize(size / 5);
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f + paint.getTextSize() / 3, paint);
    }
}
