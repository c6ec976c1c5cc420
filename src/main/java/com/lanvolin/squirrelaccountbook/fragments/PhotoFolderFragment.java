/*
 * Queries the device's images each time its view is created, groups them by bucket name, and shows
 * one row per folder with its picture count and its newest picture as cover. The host activity
 * must implement OnPageLodingClickListener, since onAttach casts to it; a tap hands that folder's
 * whole list to the host. mNames and mFolders are parallel lists, so index i of each describes the
 * same folder.
 */
package com.lanvolin.squirrelaccountbook.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.PhotoInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册列表：按文件夹列出设备中的图片（MediaStore.Images），点选后把该相册的图片交给宿主 Activity。
 */
public class PhotoFolderFragment extends Fragment {

	/**
	 * Implemented by the host; receives every picture of the tapped folder.
	 */
	public interface OnPageLodingClickListener {
		void onPageLodingClickListener(List<PhotoInfo> list);
	}

	private OnPageLodingClickListener mListener;
	private final List<String> mNames = new ArrayList<String>();
	private final List<List<PhotoInfo>> mFolders = new ArrayList<List<PhotoInfo>>();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Throws ClassCastException if the host does not implement the interface.
		mListener = (OnPageLodingClickListener) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_photofolder, container, false);
		// Runs before the adapter is set, so counts and covers are right on the first draw.
		loadFolders();
		ListView listView = (ListView) view.findViewById(R.id.photofolder_lv_folders);
		listView.setAdapter(new FolderAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				mListener.onPageLodingClickListener(mFolders.get(position));
			}
		});
		return view;
	}

	/** 读取所有图片，按所在文件夹分组，最新的在前 */
	private void loadFolders() {
		// Cleared first, because re-creating the view calls this again and would otherwise add
		// every folder twice.
		mNames.clear();
		mFolders.clear();
		// LinkedHashMap keeps folders in first-seen order; since rows come newest first, the
		// folder with the newest picture is listed first and each list begins with its newest
		// picture.
		Map<String, List<PhotoInfo>> map = new LinkedHashMap<String, List<PhotoInfo>>();
		Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// A null cursor leaves both lists empty, so the list shows nothing.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Index 1 is the bucket name and index 0 the file path, following the projection's
				// order.
				String name = cursor.getString(1);
				List<PhotoInfo> list = map.get(name);
				if (list == null) {
					list = new ArrayList<PhotoInfo>();
					map.put(name, list);
				}
				PhotoInfo info = new PhotoInfo();
				info.setPath_absolute(cursor.getString(0));
				list.add(info);
			}
			cursor.close();
		}
		// keySet and values iterate in the same order, which keeps the two lists aligned.
		mNames.addAll(map.keySet());
		mFolders.addAll(map.values());
	}

	private class FolderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mFolders.size();
		}

		@Override
		public Object getItem(int position) {
			return mFolders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_photofolder, parent, false);
			}
			List<PhotoInfo> list = mFolders.get(position);
			((TextView) convertView.findViewById(R.id.photofolder_tv_name)).setText(mNames.get(position));
			((TextView) convertView.findViewById(R.id.photofolder_tv_count)).setText(list.size() + "张");
			// Index 0 is the newest picture; every folder has at least one, because a folder only
			// appears once a row is added to it.
			ImageLoader.getInstance().displayImage("file://" + list.get(0).getPath_absolute(),
					(ImageView) convertView.findViewById(R.id.photofolder_iv_cover), MeApplication.options2);
			return convertView;
		}
	}
}
