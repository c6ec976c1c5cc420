/*
 * Draws the track and the fill as two rounded rectangles in one reused RectF and Paint, with a
 * corner radius of half the height so the ends are semicircles. Either setter triggers a redraw.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar with round ends: a gray track filled from the left by
 * currentCount / maxCount.
 */
public class SpringProgressView extends View {

	/**
	 * Stored as float so the fill ratio is computed without integer division.
	 */
	private float maxCount = 100;
	private float currentCount;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRectF = new RectF();

	public SpringProgressView(Context context) {
		super(context);
	}

	public SpringProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
		invalidate();
	}

	public void setCurrentCount(float currentCount) {
		this.currentCount = currentCount;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float round = getHeight() / 2f;
		// 底色
		mPaint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
		mRectF.set(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(mRectF, round, round, mPaint);
		// 进度
		mPaint.setColor(Color.rgb(0x51, 0xa8, 0xdd));
		// Same top, bottom and left as the track; only the right edge moves, so width 300, current
		// 40 and max 100 give 120.
		mRectF.right = getWidth() * currentCount / maxCount;
		canvas.drawRoundRect(mRectF, round, round, mPaint);
	}
}
