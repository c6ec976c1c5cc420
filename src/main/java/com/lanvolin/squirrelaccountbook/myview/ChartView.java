/*
 * Draws a line chart on a solid background, with dashed horizontal grid lines labelled from
 * YLabel, XLabel text along the bottom, line segments joining consecutive YData points and a
 * circle bitmap on each point. The constructor fixes the geometry once from the screen width and
 * dimension resources. SetInfo then supplies the labels and data and asks for a redraw. Until all
 * three arrays are set, only the background is drawn. Any exception during drawing ends that frame
 * silently.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.utils.Utils;

public class ChartView extends View {

	private Paint mPaint_line;
	private Paint mPaint_line1;
	private Paint mPaint_text;
	private int mTextSize = (int) getResources().getDimension(R.dimen.dimmen_10dp);
	private Context mContext;
	/*	图纸的x与y坐标，以及x与y轴上的标签值*/
	private String[] XLabel, YLabel;
	/*	图纸某些点的y坐标值*/
	private int[] YData;
	/*	图纸x，y轴长度，图纸x，y起始坐标，x，y轴坐标之间间隔*/
	private int XLength, YLength, XPoint, YPoint, XScale, YScale;
	/*   圆点图像*/
	private Bitmap mCrcleBitmap;
	/**
	 * Screen width from Utils, used both for the axis length and as the desired width when the
	 * measure spec is not exact.
	 */
	private int scaWidth;

	public ChartView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initPaint();
		initCoordinateParmas();
	}

	// 设置图标数据
	public void SetInfo(String[] XLabels, String[] YLabels, int[] AllData) {
		XLabel = XLabels;
		YLabel = YLabels;
		YData = AllData;
		invalidate();
	}

	//初始化画笔
	@SuppressLint("NewApi")
	private void initPaint() {
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		mPaint_line = new Paint();
		mPaint_line.setStyle(Paint.Style.FILL);
		mPaint_line.setStrokeWidth(4);
		mPaint_line.setAntiAlias(true);// 抗锯齿
		mPaint_line.setColor(mContext.getResources().getColor(R.color.orange_tongyi));

		mPaint_line1 = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint_line1.setStyle(Paint.Style.STROKE);
		mPaint_line1.setStrokeWidth(2);
		mPaint_line1.setAntiAlias(true);
		mPaint_line1.setColor(mContext.getResources().getColor(R.color.color_8));
		// Dash pattern of 10px on and 10px off, with phase 1, used for the horizontal grid lines.
		PathEffect effect = new DashPathEffect(new float[] { 10, 10, 10, 10 }, 1);
		mPaint_line1.setPathEffect(effect);

		mPaint_text = new Paint();
		mPaint_text.setStyle(Paint.Style.FILL);
		mPaint_text.setStrokeWidth(2);
		mPaint_text.setAntiAlias(true);
		mPaint_text.setColor(mContext.getResources().getColor(R.color.color_1));
		mPaint_text.setTextSize(mTextSize);
		mCrcleBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.smallcircle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try{
			canvas.drawColor(mContext.getResources().getColor(R.color.color_2));
			if (XLabel == null || YLabel == null || YData == null) {
				return;
			}
			// 绘制纵坐标刻度，考虑到最大值为分母，此值是否为0会影响数据的显示。
			for (int i = 0; YScale * i < YLength; i++) {
				canvas.drawLine(XPoint, YPoint - YScale * i, XPoint + XLength + mTextSize, YPoint - YScale * i, mPaint_line1);
				// Each label is drawn at x = 10 and moved down by half the text size, which
				// roughly centres it on its grid line.
				canvas.drawText(YLabel[i], 10, YPoint - YScale * i + mTextSize / 2, mPaint_text);
			}

			//绘制横坐标
			for (int i = 0; XScale * i < XLength; i++) {
				canvas.drawText(XLabel[i], XPoint + XScale * i - mTextSize, YPoint + mTextSize, mPaint_text);
				if (i > 0) {
					// YCoord returns -1 when it cannot compute a point, and the segment is skipped
					// if either end returned -1.
					if (YCoord(YData[i - 1]) != -1 && YCoord(YData[i]) != -1) {
						canvas.drawLine(XPoint + (i - 1) * XScale, YCoord(YData[i - 1]),
								XPoint + XScale * i, YCoord(YData[i]), mPaint_line);
					}
				}
			}

			// The bitmaps are drawn in a second pass so they sit on top of the segments;
			// subtracting half the bitmap width on both axes centres each one on its point.
			for (int i = 0; XScale * i < XLength; i++) {
				canvas.drawBitmap(mCrcleBitmap, XPoint + XScale * i-mCrcleBitmap.getWidth()/2,
						YCoord(YData[i])-mCrcleBitmap.getWidth()/2, mPaint_line);
			}
		}catch (Exception e){
		}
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
		} else
		{
			// If the size is not exact, the width is the screen width without padding and the
			// height is 120dp plus vertical padding. Only AT_MOST caps this at the spec size.
			uretSize = (int) (isWidth ? scaWidth : getContext().getResources().getDimension(R.dimen.dimmen_120dp) + padding);
			if (spacMode == MeasureSpec.AT_MOST)
			{
				uretSize = Math.min(uretSize, spacSize);
			}
		}
		return uretSize;
	}

	/*	获取y轴坐标*/
	private int YCoord(int y) {
		try {
			// Scales a value so that the number in YLabel[1] lands one grid step above the
			// baseline. For example, with YScale 75, YLabel[1] "100" and y = 200, the point is
			// 150px above YPoint. A non-numeric or zero YLabel[1] throws, and the method returns
			// -1.
			return (YPoint - YScale * (y) / Integer.parseInt(YLabel[1]));

		} catch (Exception e) {
			return -1;
		}
	}

	/*	初始化坐标系相关参数*/
	private void initCoordinateParmas(){
		scaWidth = Utils.getScannerWidth(getContext());
		// XPoint leaves three text sizes of room for the Y labels. XLength takes six text sizes
		// and one pixel off the screen width, so the axis ends three text sizes short of the right
		// edge.
		XPoint = mTextSize * 3;
		YPoint = (int) getContext().getResources().getDimension(R.dimen.dimmen_120dp);
		XLength = scaWidth - mTextSize * 6 - 1;
		YLength = (int) getContext().getResources().getDimension(R.dimen.dimmen_120dp);
		XScale = XLength / 6;
		// YScale is a quarter of 150dp and does not depend on YLength. At density 2 it is 75px
		// against a YLength of 240px, so rows i = 0..3 are drawn (225 < 240, 300 is not).
		YScale = (int) getContext().getResources().getDimension(R.dimen.dimmen_150dp) / 4;
	}

}
