/*
 * Draws a horizontal bar of twenty rounded slots: every slot in gray, then the first progressCount
 * slots again in green. setProgressCount turns a 0–100 value into a slot count and calls
 * invalidate, so the next onDraw repaints the bar.
 */
package com.dravora.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义分段进度条
 */
public class MainXuHangView extends View{

	int mRectHeight = 50;
	int mRectWidth = 12;
	int mScaleMargin = 20;
	int totalCount  = 20;
	int progressCount = 0;
	public MainXuHangView(Context context) {
		super(context);
	}

	public MainXuHangView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainXuHangView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(Color.GRAY);// 画笔颜色
		paint.setStyle(Paint.Style.FILL);
		// Slot i starts at i*(12+20), so slot 3 spans x 96 to 108.
		for(int i=0;i<totalCount;i++){
			RectF rect = new RectF(i*mRectWidth +i*mScaleMargin, 0, 
					mRectWidth+ i*mRectWidth+i*mScaleMargin, mRectHeight);
			canvas.drawRoundRect(rect, 20, 20, paint);
		}
		paint.setColor(Color.argb(255, 0, 150, 1));// 画笔颜色
		paint.setStyle(Paint.Style.FILL);
		// The green pass reuses the gray pass's geometry, so filled slots cover gray ones exactly.
		for(int i=0;i<progressCount;i++){
			RectF rect = new RectF(i*mRectWidth +i*mScaleMargin, 0, 
					mRectWidth+ i*mRectWidth+i*mScaleMargin, mRectHeight);
			canvas.drawRoundRect(rect, 20, 20, paint);
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is capped at the slot height of 50 pixels.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(mRectHeight,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * 设置进度
	 * 
	 * @param progress
	 *            进度0-100，超出范围则忽略
	 */
	public void setProgressCount(int progress) {
		if (progress > 100 || progress < 0) {
			return;
		}
		// Integer division gives 5 percent per slot, so 47 fills 9 slots and 100 fills all 20.
		progressCount = progress/5;
		invalidate();
	}

}
