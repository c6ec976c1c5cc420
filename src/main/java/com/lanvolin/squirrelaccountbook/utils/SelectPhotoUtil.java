/*
 * showPop inflates pop_selectphoto into a bottom popup whose three rows share one listener; the
 * camera row goes through takePhoto and the album row starts SelectPhotoActivity. Every tap
 * dismisses the popup first, so cancel needs no branch of its own. Results arrive in the calling
 * activity's onActivityResult under the two request codes below.
 */
package com.lanvolin.squirrelaccountbook.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.AccountEditActivity;
import com.lanvolin.squirrelaccountbook.activity.FeedBackActivity;
import com.lanvolin.squirrelaccountbook.activity.SelectPhotoActivity;

import java.io.File;

/**
 * 选取图片的弹框：拍照或从相册选择。
 * 相册：请求码 REQUEST_ALBUM，结果带 "path"；拍照：请求码 REQUEST_CAMERA，无返回数据，
 * 照片路径放在 MainActivity.backPath（FeedBackActivity、AccountEditActivity 另存各自的 backPath）。
 */
public class SelectPhotoUtil {

	public static final int REQUEST_ALBUM = 1;
	public static final int REQUEST_CAMERA = 2;

	public static void showPop(final Activity activity, ImageView view) {
		View content = LayoutInflater.from(activity).inflate(R.layout.pop_selectphoto, null);
		// Focusable (true) so it takes the back key; the background set next lets a tap outside
		// dismiss it.
		final PopupWindow pop = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				if (v.getId() == R.id.selectphoto_tv_camera) {
					takePhoto(activity);
				} else if (v.getId() == R.id.selectphoto_tv_album) {
					activity.startActivityForResult(new Intent(activity, SelectPhotoActivity.class), REQUEST_ALBUM);
				}
			}
		};
		content.findViewById(R.id.selectphoto_tv_camera).setOnClickListener(listener);
		content.findViewById(R.id.selectphoto_tv_album).setOnClickListener(listener);
		content.findViewById(R.id.selectphoto_tv_cancel).setOnClickListener(listener);
		// The view only supplies the window; Gravity.BOTTOM places the popup at the bottom edge of
		// the screen.
		pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	private static void takePhoto(Activity activity) {
		File dir = new File(Utils.getSdCardRoot(activity) + Constants.IMAGEPATH);
		dir.mkdirs();
		// Millisecond name so each shot gets its own file.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		// The camera returns no data, so the path must be stored before launching; the caller
		// reads it back when REQUEST_CAMERA returns.
		MainActivity.backPath = file.getAbsolutePath();
		if (activity instanceof FeedBackActivity) {
			FeedBackActivity.backPath = file.getAbsolutePath();
		} else if (activity instanceof AccountEditActivity) {
			AccountEditActivity.backPath = file.getAbsolutePath();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT tells the camera app to write the full picture to this file instead of
		// returning a thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}
}
