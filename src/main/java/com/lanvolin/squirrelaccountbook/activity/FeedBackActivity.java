/*
 * Collects a feedback text, an optional contact string and an optional image, then uploads them in
 * one request. The picked image path is kept in the static backPath. SelectPhotoUtil's picker
 * reports it back through onActivityResult, which previews it with draw. On submit, a worker
 * thread builds the request, uploads the file at backPath, and hands the JSON reply to the
 * main-thread handler. The handler shows a toast, resets backPath and closes the screen whatever
 * the result.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.SelectPhotoUtil;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static, so the value outlives this activity instance. That is why it is reset to empty after
	 * every upload and on each new image tap.
	 */
	public static String backPath="";
	private TitleBarView mTitle;
	private EditText mEt_qq, mEt_text;
	private ImageView mIv_image;
	private Button mBtn_commit;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			closeProgress();
			JSONObject response = (JSONObject) msg.obj;
			if (response.optInt("result") == 0) {
				showToast("上传成功，感谢您的建议！");
				backPath="";
				finish();
			} else {
				showToast("上传失败，请检查网络");
				backPath="";
				finish();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_feedback);

		initView();
	}

	private void initView() {

		mTitle = (TitleBarView) findViewById(R.id.titlebar);
		mTitle.initTitle(true, "我要吐槽", false, "");
		mEt_qq = (EditText) findViewById(R.id.feedback_et_qq);
		mEt_text = (EditText) findViewById(R.id.feedback_et_feed);
		mIv_image = (ImageView) findViewById(R.id.feedback_iv_feedimg);
		mBtn_commit = (Button) findViewById(R.id.feedback_btn_commit);

		mBtn_commit.setOnClickListener(this);
		mIv_image.setOnClickListener(this);

		// Type 0 watches the feedback text with a 500-character notice. Type 1 watches the contact
		// field with a 50-character notice.
		mEt_text.addTextChangedListener(new TextChange(0));
		mEt_qq.addTextChangedListener(new TextChange(1));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_iv_feedimg:
			Utils.hideKey(FeedBackActivity.this);
			SelectPhotoUtil.showPop(FeedBackActivity.this, mIv_image);
			// Clearing the path and restoring the placeholder happens right after the picker is
			// shown. A cancelled pick therefore leaves no stale image, and onActivityResult fills
			// the path in again if one is chosen.
			backPath="";
			mIv_image.setImageResource(R.drawable.photo_upload);

			break;
		case R.id.feedback_btn_commit:
			// Only the feedback text is required. The contact field may be empty and is sent as an
			// empty string.
			if (Utils.isBlank(mEt_text.getText().toString().trim())) {
				showToast("请把您的不爽告诉我吧...");
			} else {
				showProgress("正在上传您的吐槽...");
				// The upload runs off the main thread. Its result comes back only through handler,
				// which also closes the progress dialog.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						RequestData ru = new RequestData(RequestData.FEED_BACK);
						ru.addNVP("mobileId", Utils.getImei());
						ru.addNVP(
								"token",
								UserInfo.getCurUserInfo(FeedBackActivity.this) == null ? ""
										: UserInfo
												.getCurUserInfo(FeedBackActivity.this)
												.getUserToken());
						ru.addNVP("content", mEt_text.getText().toString().trim());
						ru.addNVP("contact", mEt_qq.getText().toString().trim());
						ru.addNVP("insertTime", System.currentTimeMillis());
						// The file is built from backPath even when no image was chosen, in which
						// case the path is the empty string.
						JSONObject response = ru.uploadFile(ru.toString(), new File(backPath));
						Utils.debug(ru.toString());
						Message message = Message.obtain();
						message.obj = response;
						handler.sendMessage(message);
					}
				}).start();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {

			// Reads the path when either the request code or the result code equals REQUEST_ALBUM.
			// Any exception here, for example from missing extras, is caught and only printed.
			if (requestCode == SelectPhotoUtil.REQUEST_ALBUM || resultCode == SelectPhotoUtil.REQUEST_ALBUM) {
				backPath = data.getExtras().getString("path");
			}
			// The preview is drawn only when the path names an existing file. An empty path
			// restores the upload placeholder.
			if (backPath != null && !backPath.equals("")) {
				File file = new File(backPath);
				if (file.exists()) {
					draw(backPath);
				}
			} else {
				mIv_image.setImageResource(R.drawable.photo_upload);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public void draw(String path) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage("file://" + path, mIv_image,
				MeApplication.options2);
		// Resizes the preview to 80dp square. This assumes the image view sits in a LinearLayout,
		// because the cast needs LinearLayout.LayoutParams.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mIv_image
				.getLayoutParams(); // 取控件当前的布局参数
		linearParams.height = (int) getResources().getDimension(
				R.dimen.dimmen_80dp);
		linearParams.width = (int) getResources().getDimension(
				R.dimen.dimmen_80dp);

		mIv_image.setLayoutParams(linearParams);
		// Clears the loader's memory cache after each preview is shown.
		imageLoader.clearMemoryCache();
	}

	/**
	 * Shows a notice when a field reaches exactly its limit. It only checks the length and never
	 * trims or blocks input.
	 */
	private class TextChange implements TextWatcher {
		private int type;

		public TextChange(int type) {
			this.type = type;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if (type == 0) {
				// The check is in both beforeTextChanged and onTextChanged, so one edit at the
				// limit can show the toast twice.
				if (s.length() == 500) {
					showToast("亲，只能输入500个字...");
				}
			} else {
				if (s.length() == 50) {
					showToast("亲，只能输入50个字...");
				}
			}

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (type == 0) {
				if (s.length() == 500) {
					showToast("亲，只能输入500个字...");
				}
			} else {
				if (s.length() == 50) {
					showToast("亲，只能输入50个字...");
				}
			}

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

}
