/*
 * Displays a locally stored picture and lets the user delete it or choose a replacement, reporting
 * the outcome to the caller through setResult. The file path arrives in the "path" extra and is
 * shown through ImageLoader. Choosing a replacement opens SelectPhotoUtil's pop-up; whatever
 * result comes back is passed up and the screen closes.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.utils.SelectPhotoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 *@类名   ImageActivity.java
 *@包名   com.lanvolin.squirrelaccountbook.activity
 *@功能   大图展示并提供删除重选上传功能
 */
public class ImageActivity extends Activity implements View.OnClickListener {
	private ImageView mIv_back,mIv_del,mIv_edit;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageView mImageContent;
    String path="";
	/**
	 * A static reference set to the newest instance in onCreate so other classes can reach it;
	 * nothing here clears it.
	 */
	public static ImageActivity mContext;
	@SuppressLint("ResourceAsColor")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image);
		mContext=this;
		initView();
		initDate();	
	}

	private void initView() {
		mIv_back = (ImageView) findViewById(R.id.image_iv_back);
		mIv_del=(ImageView) findViewById(R.id.image_iv_del);
		mIv_edit=(ImageView) findViewById(R.id.image_iv_edit);
		mIv_back.setOnClickListener(this);
		mIv_del.setOnClickListener(this);
		mIv_edit.setOnClickListener(this);
		mImageContent = (ImageView) findViewById(R.id.imageContent);
	}

	private void initDate() {
		path=getIntent().getStringExtra("path");
		imageLoader.displayImage("file://" + path, mImageContent, MeApplication.options2);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Returns requestCode as this activity's result code, with the returned Intent,
			// whatever resultCode was, then closes.
			setResult(requestCode,data);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_iv_edit:
			// mIv_del is passed as the view the pop-up is anchored to.
			SelectPhotoUtil.showPop(ImageActivity.this,mIv_del);
			break;		
		case R.id.image_iv_del:
			// Notifies MainActivity's static listener when one is registered. It then returns
			// result code 1 with an empty "path" so the caller can clear its image.
			if(MainActivity.mOnPictureDeleteBackListener != null) {
				MainActivity.mOnPictureDeleteBackListener.OnPictureDeleteBack();
			}
			Intent intent=new Intent();
			intent.putExtra("path", "");
			setResult(1, intent);
			finish();
			break;
		case R.id.image_iv_back:
			finish();
			break;

		default:
			break;
		}
	}
}
