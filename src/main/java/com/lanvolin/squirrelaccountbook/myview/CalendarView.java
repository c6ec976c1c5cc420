/*
 * Wires the days grid from its inflated layout to a new CalendarViewAdapter, which getAdapter
 * exposes so callers can fill it.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.CalendarViewAdapter;

public class CalendarView extends RelativeLayout{

	private GridView mGv_main;

	private CalendarViewAdapter mAdapter;

	private Context mContext;

	public CalendarView(Context context,  AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		// Child views exist only once inflation completes, so the grid lookup and adapter setup
		// wait until here; getAdapter returns null before then.
		super.onFinishInflate();
		mGv_main = (GridView) findViewById(R.id.calenderview_gv_days);
		initView();
	}

	private void initView(){
		mAdapter = new CalendarViewAdapter(mContext);
		mGv_main.setAdapter(mAdapter);
	}

	public CalendarViewAdapter getAdapter() {
		return mAdapter;
	}
}
