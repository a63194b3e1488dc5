package com.dravora.view.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * One step of a vertical timeline: a marker in the middle, a line up to the step before and a
 * line down to the step after. The first step has no line above, the last none below.
 */
public class TimelineView extends View {

    public static final int NORMAL = 0;
    public static final int BEGIN = 1;
    public static final int END = 2;
    public static final int ONLYONE = 3;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable marker;
    private boolean drawStartLine = true;
    private boolean drawEndLine = true;

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** The type of the step at position among total steps, for initLine. */
    public static int getTimeLineViewType(int position, int total) {
        if (total == 1) {
            return ONLYONE;
        } else if (position == 0) {
            return BEGIN;
        } else if (position == total - 1) {
            return END;
        }
        return NORMAL;
    }

    public void initLine(int viewType) {
        drawStartLine = viewType != BEGIN && viewType != ONLYONE;
        drawEndLine = viewType != END && viewType != ONLYONE;
        invalidate();
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    /** The marker tinted with the colour. */
    public void setMarker(Drawable marker, int color) {
        Drawable tinted = DrawableCompat.wrap(marker.mutate());
        DrawableCompat.setTint(tinted, color);
        setMarker(tinted);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (20 * density);
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        int top = centerY - size / 2;
        if (drawStartLine) {
            canvas.drawLine(centerX, 0, centerX, top, linePaint);
        }
        if (drawEndLine) {
            canvas.drawLine(centerX, top + size, centerX, getHeight(), linePaint);
        }
        if (marker != null) {
            marker.setBounds(centerX - size / 2, top, centerX + size / 2, top + size);
            marker.draw(canvas);
        } else {
            canvas.drawCircle(centerX, centerY, size / 2f, linePaint);
        }
    }
}
