/*
 * Animates a progress ring. Each onDraw extends an arc from the top by 6 degrees counterclockwise
 * and, while the sweep has not passed mRatio of a full turn, schedules another frame. It also
 * draws round dots at the arc's moving tip and at its start, then an image over the ring. SetInfo
 * sets the ratio and restarts the sweep from zero. setColor rebuilds the paints from a new color
 * resource. The ring geometry is fixed at 132dp whatever size the view is measured to.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanvolin.squirrelaccountbook.R;

public class CircleRingView extends View {

	private Paint mPaint_ring;
	private Paint mPaint_circle;
	// 圆圈圆点圆心所在的矩形
	private RectF mCircleRectF;
	/**图片所在矩形*/
	private RectF mImageRectF;

	/**
	 * Holds a color resource id, not a color value; initPaint resolves it.
	 */
	private int mColor = R.color.color_5;
	private Context mContext;
	private float mRatio;
	// 初始角度
	private float startAngle = -90;
	// 开始画的角度
	private float startDrawAngle = 0;
	// 画笔宽度
	private float StrokeWidth = getResources().getDimension(R.dimen.dimmen_8dp);
	/**
	 * Side in pixels of the square the ring is drawn in, set by initPaint to 132dp.
	 */
	private float width;
	// 中间大图标
	private Bitmap mBitmap;

	public CircleRingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initPaint();
	}

	public void SetInfo(final float ratio) {
		this.mRatio = ratio;
		startAngle = -90;
		startDrawAngle = 0;
		invalidate();
	}

	/**
	 * Expects a color resource id. No invalidate is made, so the new paints show from the next
	 * draw.
	 */
	public void setColor(final int color) {
		this.mColor = color;
		initPaint();
	}

	private void initPaint() {
		// 画圆弧
		mPaint_ring = new Paint();
		mPaint_ring.setAntiAlias(true);// 抗锯齿
		mPaint_ring.setStyle(Paint.Style.STROKE);
		mPaint_ring.setStrokeWidth(StrokeWidth);
		mPaint_ring.setColor(mContext.getResources().getColor(mColor));

		mPaint_circle = new Paint();
		mPaint_circle.setAntiAlias(true);// 抗锯齿
		mPaint_circle.setStyle(Paint.Style.FILL);
		mPaint_circle.setStrokeWidth(StrokeWidth);
		mPaint_circle.setColor(mContext.getResources().getColor(mColor));

		//获取固定的大小
		width = dp2px(mContext, 132);
		// Inset by half the stroke so the stroke's outer edge meets the square's edges.
		mCircleRectF = new RectF(StrokeWidth / 2, StrokeWidth / 2, width - StrokeWidth / 2,
				width - StrokeWidth / 2);
		mImageRectF = new RectF(-(StrokeWidth / 2) + 4, -(StrokeWidth / 2) + 4, width + StrokeWidth / 2,
				width + StrokeWidth / 2);
		mImageRectF = new RectF(0, 0, width, width);
		mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cirle_surface);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//绘制圆弧
		canvas.drawArc(mCircleRectF, startAngle, startDrawAngle, false, mPaint_ring);

		//绘制圆点
		float x = (float) (width/2  - (width / 2 - StrokeWidth / 2) * Math.sin(-startDrawAngle * Math.PI/180));
		float y = (float) (width/2  - (width / 2 - StrokeWidth / 2) * Math.cos(-startDrawAngle * Math.PI/180));
		canvas.drawCircle(x,y,StrokeWidth / 2, mPaint_circle);

		//下一帧的角度
		startDrawAngle = startDrawAngle - 6;
		if (startDrawAngle >= -mRatio * 360) {
			invalidate();
		}
		// A fixed dot at the top centre rounds off the arc's starting end.
		canvas.drawCircle(width / 2, StrokeWidth / 2, StrokeWidth / 2, mPaint_circle);
		canvas.drawBitmap(mBitmap, null, mImageRectF, null);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		int width = getMeasuredSize(widthMeasureSpec, true);
		int height = getMeasuredSize(heightMeasureSpec, false);
		setMeasuredDimension(width, height);
	}

	/** 获取图形的宽度或高度 **/
	private int getMeasuredSize(final int length, final boolean isWidth) {
		int uretSize;
		int spacMode = MeasureSpec.getMode(length);
		int spacSize = MeasureSpec.getSize(length);
		int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
		if (spacMode == MeasureSpec.EXACTLY) // match_parent , accurate
		{
			uretSize = spacSize;
		} else {
			// The desired size is 134dp plus padding on either axis, slightly larger than the
			// 132dp ring square.
			uretSize = isWidth ? dp2px(mContext, 134) + padding : dp2px(mContext, 134) + padding;
			if (spacMode == MeasureSpec.AT_MOST)
			{
				uretSize = Math.min(uretSize, spacSize);
			}
		}
		return uretSize;
	}

	public int dp2px(final Context context, final float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel; 132dp at density 2.625 is
		// 346.5, which becomes 347.
		return (int) (dpValue * scale + 0.5f);
	}

}
