/*
 * Draws slices as wedges from the sizes and colors set on it, and turns the whole pie through
 * mRotation. setItemsSizes fixes mTotal and the free part, and onDraw sweeps each slice in turn
 * starting at mRotation. A tap or setShowItem picks a slice, rotates toward it either at once or
 * with a ValueAnimator, and then tells the listener. Angles follow Canvas: degrees clockwise from
 * the positive x axis.
 */
package com.lanvolin.squirrelaccountbook.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Pie chart. Slices run clockwise from the current rotation; sizes adding up to less than 1 are
 * shares of the whole pie and leave a gray free part. Selecting a slice turns the pie until the
 * slice's middle points down, at mRotateSpeed degrees per 16 ms frame when animated.
 */
public class PieChartView extends View {

	private static final String FREE_COLOR = "#cccccc";
	/** 选中块转到的角度(正下方) */
	private static final float SELECTED_ANGLE = 90;
	private static final int FRAME_TIME = 16;

	private float[] mSizes = new float[0];
	private String[] mColors = new String[0];
	private float mTotal = 1;
	/**
	 * The share left over when the sizes add up to less than 1. It is drawn after the last slice.
	 */
	private float mFree = 1;
	private boolean mAnimEnabled;
	private int mRotateSpeed = 10;
	private int mRadius;
	private int mStrokeWidth;
	private int mSeparateDistence;
	/**
	 * Start angle of the first slice in degrees. It is not wrapped, so it may grow past 360.
	 */
	private float mRotation;
	private ValueAnimator mAnimator;
	private OnPieChartItemSelectedLinstener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public PieChartView(Context context) {
		this(context, null);
	}

	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mStrokePaint.setStyle(Paint.Style.STROKE);
	}

	public void setAnimEnabled(boolean animEnabled) {
		mAnimEnabled = animEnabled;
	}

	public boolean isAnimEnabled() {
		return mAnimEnabled;
	}

	public void setItemsSizes(float[] sizes) {
		mSizes = sizes;
		float sum = 0;
		for (float size : sizes) {
			sum += size;
		}
		// Sizes {0.3, 0.2} give a total of 1 and a free part of 0.5. Sizes {2, 3} give a total of
		// 5 and no free part, so each slice is its share of the sum.
		mTotal = Math.max(sum, 1);
		mFree = mTotal - sum;
		invalidate();
	}

	/** One "#rrggbb" color per size. */
	public void setItemsColors(String[] colors) {
		// Must hold at least as many entries as there are sizes, because onDraw and setShowItem
		// index it by slice number.
		mColors = colors;
		invalidate();
	}

	/** Degrees turned per frame. */
	public void setRotateSpeed(int rotateSpeed) {
		mRotateSpeed = rotateSpeed;
	}

	public void setRaduis(int radius) {
		mRadius = radius;
		// The radius changes the measured size, so a new layout is requested.
		requestLayout();
		invalidate();
	}

	public void setStrokeWidth(int strokeWidth) {
		mStrokeWidth = strokeWidth;
		mStrokePaint.setStrokeWidth(strokeWidth);
		invalidate();
	}

	public void setStrokeColor(String color) {
		mStrokePaint.setColor(parseColor(color));
		invalidate();
	}

	/** How far each slice is pushed out from the center. */
	public void setSeparateDistence(int separateDistence) {
		mSeparateDistence = separateDistence;
		invalidate();
	}

	public void setOnItemSelectedListener(OnPieChartItemSelectedLinstener listener) {
		mListener = listener;
	}

	/**
	 * Turns the pie to slice index (the sizes' length stands for the free part) and, if notify is
	 * set, tells the listener.
	 */
	public void setShowItem(int index, boolean anim, boolean notify) {
		float before = 0;
		// index must lie between 0 and the sizes' length. before becomes the sum of the sizes
		// ahead of it.
		for (int i = 0; i < index; i++) {
			before += mSizes[i];
		}
		// The middle of the slice in degrees from the first slice's start. Sizes {0.3, 0.2} with
		// index 1 give 360 * (0.3 + 0.1) / 1 = 144.
		float mid = 360 * (before + size(index) / 2) / mTotal;
		// 最短方向旋转, -180 到 180 度
		float delta = ((SELECTED_ANGLE - mid - mRotation) % 360 + 540) % 360 - 180;
		// Frames needed times 16 ms: 54 / 10 * 16 = 86.4 ms at the default speed. A delta of 0
		// gives 0 and no animator.
		float rotateTime = anim ? Math.abs(delta) / mRotateSpeed * FRAME_TIME : 0;
		if (mAnimator != null) {
			// A turn in progress is stopped, and the new one starts from wherever mRotation is
			// now.
			mAnimator.cancel();
		}
		if (rotateTime > 0) {
			mAnimator = ValueAnimator.ofFloat(mRotation, mRotation + delta);
			mAnimator.setDuration((long) rotateTime);
			mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mRotation = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			mAnimator.start();
		} else {
			mRotation += delta;
			invalidate();
		}
		if (notify && mListener != null) {
			// Reported at once, not when the turn ends; rotateTime tells the listener how long the
			// turn lasts.
			boolean free = index == mSizes.length;
			mListener.onPieChartItemSelected(this, free ? -1 : index, free ? FREE_COLOR : mColors[index],
					size(index), size(index) / mTotal, free, rotateTime);
		}
	}

	/** Size of slice i; i equal to the sizes' length is the free part. */
	private float size(int i) {
		return i < mSizes.length ? mSizes[i] : mFree;
	}

	private float radius() {
		// Room is left for the push-out and the stroke. A 300 px square with separation 10 and
		// stroke 2 gives a radius of 138.
		float fit = Math.min(getWidth(), getHeight()) / 2f - mSeparateDistence - mStrokeWidth;
		return mRadius > 0 ? Math.min(mRadius, fit) : fit;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no radius set, this asks only for the separation and the stroke, so the real size
		// must then come from the layout.
		int size = 2 * (mRadius + mSeparateDistence + mStrokeWidth);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = radius();
		float start = mRotation;
		for (int i = 0; i <= mSizes.length; i++) {
			float sweep = 360 * size(i) / mTotal;
			// Zero-size slices draw nothing, and so does the free part when the sizes fill the
			// pie.
			if (sweep > 0) {
				double mid = Math.toRadians(start + sweep / 2);
				float dx = (float) Math.cos(mid) * mSeparateDistence;
				float dy = (float) Math.sin(mid) * mSeparateDistence;
				// The slice's bounds move along its middle angle by the separation, pushing the
				// slice out from the center.
				mRect.set(cx + dx - r, cy + dy - r, cx + dx + r, cy + dy + r);
				mPaint.setColor(parseColor(i < mSizes.length ? mColors[i] : FREE_COLOR));
				// With useCenter true, the arc closes through the center into a wedge. The stroke
				// pass outlines the same wedge.
				canvas.drawArc(mRect, start, sweep, true, mPaint);
				if (mStrokeWidth > 0) {
					canvas.drawArc(mRect, start, sweep, true, mStrokePaint);
				}
			}
			start += sweep;
		}
	}

	/** A tap inside the pie selects the slice under it. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - getWidth() / 2f;
			float dy = event.getY() - getHeight() / 2f;
			// The hit circle includes the separation, so taps on pushed-out edges still count.
			if (Math.hypot(dx, dy) <= radius() + mSeparateDistence) {
				// atan2 on screen coordinates, with y pointing down, already counts clockwise like
				// Canvas. Java's % keeps the sign, so the next line moves negative angles into the
				// range 0 to 360.
				float angle = ((float) Math.toDegrees(Math.atan2(dy, dx)) - mRotation) % 360;
				angle = (angle + 360) % 360;
				float end = 0;
				for (int i = 0; i <= mSizes.length; i++) {
					end += 360 * size(i) / mTotal;
					// The last index also catches angles that float rounding leaves at the end of
					// the circle.
					if (angle < end || i == mSizes.length) {
						setShowItem(i, mAnimEnabled, true);
						break;
					}
				}
			}
		}
		// Every event is consumed so that the view receives the ACTION_UP.
		return true;
	}

	/** Color.parseColor that also takes the short "#rgb" form. */
	private static int parseColor(String color) {
		if (color.length() == 4) {
			char r = color.charAt(1), g = color.charAt(2), b = color.charAt(3);
			// "#abc" becomes "#aabbcc". Any other text goes to Color.parseColor unchanged, which
			// throws IllegalArgumentException if it cannot read it.
			color = "#" + r + r + g + g + b + b;
		}
		return Color.parseColor(color);
	}
}
