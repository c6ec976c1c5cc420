/*
 * Draws a 3x3 dot grid and turns one touch gesture into an ordered list of cells. onTouchEvent
 * feeds every touch point to touch, which hit-tests it and adds cells through addCell, reporting
 * each addition. onDraw then paints the connecting lines, the line to the finger and the dots from
 * the shared mPattern and mDrawn state. Callers read the result in onPatternDetected and may set
 * Wrong to paint it red. A new touch or clearPattern resets everything.
 */
package com.lanvolin.squirrelaccountbook.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 gesture pad. A touch that starts anywhere and passes near cell centers draws a pattern;
 * lifting the finger reports it through onPatternDetected. The pad is square and the cells split
 * it in thirds.
 */
public class LockPatternView extends View {

	/** One dot of the pad; its toString is "(row,column)". */
	public static class Cell {
		public final int row;
		public final int column;

		public Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		@Override
		public String toString() {
			return "(" + row + "," + column + ")";
		}
	}

	/** Animate draws like Correct; Wrong draws the pattern in red. */
	public enum DisplayMode {
		Correct, Animate, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	/** A touch counts for a cell within this share of the cell's size around its center. */
	private static final float HIT_FACTOR = 0.35f;

	/** The cells drawn so far, in order. */
	public List<Cell> mPattern = new ArrayList<Cell>();
	/**
	 * Mirrors mPattern by position, so a cell can be checked for reuse in constant time. Both must
	 * change together.
	 */
	private boolean[][] mDrawn = new boolean[3][3];
	private DisplayMode mDisplayMode = DisplayMode.Correct;
	private OnPatternListener mListener;
	/**
	 * True between ACTION_DOWN and ACTION_UP; only then is the line to the finger drawn.
	 */
	private boolean mInProgress;
	private float mTouchX, mTouchY;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		mListener = listener;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		mDisplayMode = displayMode;
		invalidate();
	}

	/** Empties the pattern and goes back to Correct mode. */
	public void clearPattern() {
		mPattern.clear();
		// Replaced rather than zeroed; either way every cell is free again.
		mDrawn = new boolean[3][3];
		mInProgress = false;
		mDisplayMode = DisplayMode.Correct;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the smaller side so the cells, a third of each side, are square.
		int size = Math.min(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		setMeasuredDimension(size, size);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Clears the previous result, including a Wrong display, before a new gesture starts.
			clearPattern();
			mInProgress = true;
			if (mListener != null) {
				mListener.onPatternStart();
			}
			touch(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// The historical points of a batched move are replayed, so a quick swipe cannot pass
			// over a cell without hitting it.
			for (int i = 0; i < event.getHistorySize(); i++) {
				touch(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			touch(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			mInProgress = false;
			invalidate();
			// The pattern stays drawn after release. The listener gets the live mPattern list,
			// which the next ACTION_DOWN empties.
			if (!mPattern.isEmpty() && mListener != null) {
				mListener.onPatternDetected(mPattern);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			clearPattern();
			if (mListener != null) {
				mListener.onPatternCleared();
			}
			break;
		}
		// Returning true for every action keeps the move and up events coming to this view.
		return true;
	}

	/**
	 * Adds the cell under (x, y) if it is new. A jump over the middle of a straight line, e.g.
	 * from (0,0) to (0,2), also adds the skipped cell (0,1) first.
	 */
	private void touch(float x, float y) {
		mTouchX = x;
		mTouchY = y;
		invalidate();
		// Example: a width of 300 makes each cell 100 px and the hit zone 35 px on each side of a
		// center. So x from 15 to 85 reaches column 0, and x = 90 hits nothing.
		float cellW = getWidth() / 3f, cellH = getHeight() / 3f;
		int column = (int) (x / cellW), row = (int) (y / cellH);
		// The hit zone is a square, checked per axis. Negative coordinates truncate to index 0 but
		// then fail the distance test.
		if (row < 0 || row > 2 || column < 0 || column > 2 || mDrawn[row][column]
				|| Math.abs(x - (column + 0.5f) * cellW) > cellW * HIT_FACTOR
				|| Math.abs(y - (row + 0.5f) * cellH) > cellH * HIT_FACTOR) {
			return;
		}
		if (!mPattern.isEmpty()) {
			Cell last = mPattern.get(mPattern.size() - 1);
			int midRow = (last.row + row) / 2, midColumn = (last.column + column) / 2;
			// The middle point is a real cell only when both the row sum and the column sum are
			// even. (0,0) to (2,2) adds (1,1); (0,0) to (1,2) adds nothing.
			if ((last.row + row) % 2 == 0 && (last.column + column) % 2 == 0 && !mDrawn[midRow][midColumn]) {
				addCell(midRow, midColumn);
			}
		}
		addCell(row, column);
	}

	private void addCell(int row, int column) {
		mDrawn[row][column] = true;
		mPattern.add(new Cell(row, column));
		if (mListener != null) {
			// Reports after every added cell, including a skipped middle cell.
			mListener.onPatternCellAdded(mPattern);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellW = getWidth() / 3f, cellH = getHeight() / 3f;
		// Everything scales with dot, a tenth of the smaller cell side. With 100 px cells the line
		// is 10 px wide, the rings have radius 30 and the filled dots radius 10.
		float dot = Math.min(cellW, cellH) / 10;
		int color = mDisplayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x51, 0xa8, 0xdd);
		// 连线
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(dot);
		mPaint.setColor(color);
		for (int i = 1; i < mPattern.size(); i++) {
			Cell a = mPattern.get(i - 1), b = mPattern.get(i);
			canvas.drawLine((a.column + 0.5f) * cellW, (a.row + 0.5f) * cellH,
					(b.column + 0.5f) * cellW, (b.row + 0.5f) * cellH, mPaint);
		}
		// While the finger is down, a line follows it from the last cell.
		if (mInProgress && !mPattern.isEmpty()) {
			Cell last = mPattern.get(mPattern.size() - 1);
			canvas.drawLine((last.column + 0.5f) * cellW, (last.row + 0.5f) * cellH, mTouchX, mTouchY, mPaint);
		}
		// 圆圈与圆点
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				float cx = (column + 0.5f) * cellW, cy = (row + 0.5f) * cellH;
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(dot / 3);
				mPaint.setColor(mDrawn[row][column] ? color : Color.LTGRAY);
				canvas.drawCircle(cx, cy, dot * 3, mPaint);
				if (mDrawn[row][column]) {
					mPaint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(cx, cy, dot, mPaint);
				}
			}
		}
	}
}
