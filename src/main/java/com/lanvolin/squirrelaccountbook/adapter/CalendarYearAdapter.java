/*
 * Turns a list of years into TextView cells and reports the tapped year, as a string, to one
 * listener.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;

import java.util.List;

/**
 * The ten years of the calendar dialogs' year popup. The list is the dialog's own instance, which
 * it refills before calling notifyDataSetChanged.
 */
public class CalendarYearAdapter extends BaseAdapter {
	private Context mContext;
	private List<Integer> mList;
	private OnYearClickListener mListener;

	public CalendarYearAdapter(Context context, List<Integer> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as is; the inflated item layout must have a TextView as its
		// root for this cast to hold.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_gv_year, parent, false);
		}
		// Captured on every call, so a recycled cell gets a new click listener that reports the
		// year it now shows, not the old one.
		final String year = mList.get(position) + "";
		tv.setText(year);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap made before any listener is set is ignored.
				if (mListener != null) {
					mListener.OnYearClick(year);
				}
			}
		});
		return tv;
	}

	public void setOnYearClickListener(OnYearClickListener listener) {
		this.mListener = listener;
	}

	public interface OnYearClickListener {
		void OnYearClick(String year);
	}
}
