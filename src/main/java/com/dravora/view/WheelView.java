/*
 * Keeps the wheel's position as one pixel offset that drawing, touch and the Scroller all read and
 * write. A drag changes offset directly, held within the selectable range. Release starts the
 * Scroller toward the nearest selectable item, and computeScroll feeds its positions back into
 * offset until it finishes, then reports the selection. setItems resets the selectable range to
 * all items, so the min and max setters must be called after it.
 */
package com.dravora.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.dravora.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal wheel of text items: the item under the centre mark is the chosen one. Dragging
 * moves it item by item (onWheelItemChanged for each new centre item) and on release it settles
 * on the nearest selectable item (onWheelItemSelected).
 */
public class WheelView extends View {

    public interface OnWheelItemSelectedListener {
        void onWheelItemChanged(WheelView wheelView, int position);

        void onWheelItemSelected(WheelView wheelView, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    /**
     * Distance in px between the centres of neighbouring items.
     */
    private final float itemWidth;
    private List<String> items = new ArrayList<>();
    /**
     * minIndex to maxIndex is the selectable range; with no items maxIndex is -1 and clamp returns
     * minIndex.
     */
    private int minIndex;
    private int maxIndex = -1;
    /** The centre item last reported, -1 before the first report. */
    private int centerIndex = -1;
    /** How far the wheel is turned, in px: item i is in the centre at i × itemWidth. */
    private float offset;
    private float lastX;
    private OnWheelItemSelectedListener listener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        itemWidth = DisplayUtil.dip2px(context, 64);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * A null list becomes an empty one. The list is kept rather than copied, and offset and
     * centerIndex stay as they were.
     */
    public void setItems(List<String> items) {
        this.items = items == null ? new ArrayList<String>() : items;
        minIndex = 0;
        maxIndex = this.items.size() - 1;
        invalidate();
    }

    public void setMinSelectableIndex(int index) {
        minIndex = Math.max(0, index);
    }

    public void setMaxSelectableIndex(int index) {
        // The limit is checked against the current item count, so calling this before setItems
        // gives -1.
        maxIndex = Math.min(items.size() - 1, index);
    }

    /**
     * Turns the wheel to the item. Its onWheelItemChanged comes on the next pass of the UI thread,
     * so a listener set just after this call still hears of the first choice.
     */
    public void selectIndex(int index) {
        // An out-of-range index is pulled into the selectable range first: with range 2 to 5,
        // selectIndex(9) lands on 5.
        final int target = clamp(index);
        // Stops any settle animation, whose next step would otherwise overwrite offset; it also
        // keeps computeScroll from reporting onWheelItemSelected for this call.
        scroller.forceFinished(true);
        offset = target * itemWidth;
        invalidate();
        post(new Runnable() {
            @Override
            public void run() {
                updateCenter(target);
            }
        });
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is 56dp unless the parent's spec fixes or limits it; width takes what the parent
        // offers.
        int height = resolveSize(DisplayUtil.dip2px(getContext(), 56), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < items.size(); i++) {
            // Each item sits at its slot relative to the centre: with itemWidth 128, offset 256
            // and a 600px view, item 3 is drawn at 300 + 384 - 256 = 428.
            float x = centerX + i * itemWidth - offset;
            // Only items more than one item width beyond an edge are skipped; partly visible ones
            // still draw.
            if (x < -itemWidth || x > getWidth() + itemWidth) {
                continue;
            }
            // The highlighted item comes from offset, not centerIndex, so it follows the drag
            // frame by frame.
            boolean center = i == Math.round(offset / itemWidth);
            boolean selectable = i >= minIndex && i <= maxIndex;
            paint.setTextSize((center ? 18 : 14) * density);
            paint.setColor(!selectable ? Color.LTGRAY : center ? Color.RED : Color.DKGRAY);
            // The baseline is lowered by a third of the text size so that the text looks
            // vertically centred.
            canvas.drawText(items.get(i), x, getHeight() / 2f + paint.getTextSize() / 3, paint);
        }
        paint.setColor(Color.RED);
        paint.setStrokeWidth(2 * density);
        canvas.drawLine(centerX, 0, centerX, 6 * density, paint);
        canvas.drawLine(centerX, getHeight() - 6 * density, centerX, getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items the view does not take the gesture.
        if (items.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastX = event.getX();
                // Keeps the parent from intercepting the rest of this gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left raises offset; the result is held between the first and
                // last selectable item positions.
                offset = Math.max(minIndex * itemWidth, Math.min(maxIndex * itemWidth, offset + lastX - event.getX()));
                lastX = event.getX();
                updateCenter(Math.round(offset / itemWidth));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int target = clamp(Math.round(offset / itemWidth));
                // Scroller works in whole pixels: from offset 300 with itemWidth 128 the target is
                // item 2, so it scrolls from 300 by 256 - 300 = -44.
                scroller.startScroll((int) offset, 0, (int) (target * itemWidth - offset), 0);
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // This is true on each animation step, including the one that reaches the end, so the
        // finished branch runs once per settle.
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrX();
            invalidate();
            if (scroller.isFinished()) {
                int index = clamp(Math.round(offset / itemWidth));
                updateCenter(index);
                if (listener != null) {
                    listener.onWheelItemSelected(this, index);
                }
            }
        }
    }

    /**
     * Repeated indexes are dropped, so a drag inside one item fires no callbacks; centerIndex
     * changes only here.
     */
    private void updateCenter(int index) {
        if (index == centerIndex) {
            return;
        }
        centerIndex = index;
        if (listener != null) {
            listener.onWheelItemChanged(this, index);
        }
    }

    private int clamp(int index) {
        return Math.max(minIndex, Math.min(maxIndex, index));
    }
}
