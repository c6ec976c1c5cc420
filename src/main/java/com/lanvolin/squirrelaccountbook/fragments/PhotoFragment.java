/*
 * Shows one album as a grid in which each cell is a third of the screen width tall. The host must
 * implement OnPhotoSelectClickListener, since onAttach casts to it, and a tap marks a picture and
 * passes the whole list to the host.
 */
package com.lanvolin.squirrelaccountbook.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.PhotoInfo;
import com.lanvolin.squirrelaccountbook.bean.PhotoSerializable;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 一个相册的图片网格（参数 "list"：PhotoSerializable）。点选一张即标记为选中并交给宿主 Activity。
 */
public class PhotoFragment extends Fragment {

	public interface OnPhotoSelectClickListener {
		void onPhotoSelectClickListener(List<PhotoInfo> list);
	}

	private OnPhotoSelectClickListener mListener;
	private List<PhotoInfo> mList;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mListener = (OnPhotoSelectClickListener) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Taps change these PhotoInfo objects in place, and this same list is what the host
		// receives.
		mList = ((PhotoSerializable) getArguments().getSerializable("list")).getList();
		GridView grid = (GridView) inflater.inflate(R.layout.fragment_photo, container, false);
		grid.setAdapter(new PhotoAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Earlier choices are not cleared here, so the host receives every picture marked
				// so far.
				mList.get(position).setChoose(true);
				mListener.onPhotoSelectClickListener(mList);
			}
		});
		return grid;
	}

	private class PhotoAdapter extends BaseAdapter {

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
			// A recycled cell keeps its size and scale type; only its image changes.
			ImageView iv = (ImageView) convertView;
			if (iv == null) {
				iv = new ImageView(getActivity());
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Example: on a 1080 px wide screen each cell is 360 px tall, while its width
				// follows the grid's column width.
				int size = parent.getResources().getDisplayMetrics().widthPixels / 3;
				iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			}
			ImageLoader.getInstance().displayImage("file://" + mList.get(position).getPath_absolute(), iv,
					MeApplication.options2);
			return iv;
		}
	}
}
