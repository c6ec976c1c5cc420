/*
 * Shows and edits the signed-in user's profile: nickname, phone, email, head photo, backup time,
 * unread message count and the auto-send switch. initView wires the views once, while initData
 * reruns on every onResume so edits made in the screens opened from onClick show up on return.
 * Edits go out as RequestData calls, and requestSuccess writes each accepted change back into the
 * stored UserInfo, chosen by request id. Head photo changes come back through onActivityResult,
 * where request code 10 resizes the chosen image and uploads it on a worker thread whose reply
 * also lands in requestSuccess.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;
import com.lanvolin.squirrelaccountbook.db.BugsetDbManger;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.dialog.AddAccountBookDialog;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.CompressBitmapHelper;
import com.lanvolin.squirrelaccountbook.utils.Constants;
import com.lanvolin.squirrelaccountbook.utils.FileHelper;
import com.lanvolin.squirrelaccountbook.utils.HttpFileUpTool;
import com.lanvolin.squirrelaccountbook.utils.ImageUtils;
import com.lanvolin.squirrelaccountbook.utils.SelectPhotoUtil;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mIv_head, mIv_back;
	private TextView mTv_name, mTv_news, mTv_phone, mTv_backup, mTv_email;
	private LinearLayout mLin_backup, mLin_download, mLin_phone, mLin_email,
			mLin_news,mTv_autosend_liner;
	private TextView mTv_autosend_tishi;
	/**
	 * Path of the resized copy saved just before upload; requestSuccess stores it as the local
	 * photo path once the server accepts the new head image.
	 */
	private String path2 = "";
	// 同步信息
	private CheckBox mCb_account;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * When empty, tapping the head opens the photo picker; otherwise this path is handed to
	 * ImageActivity under request code 10.
	 */
	private String path = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		initView();
	}

	@Override
	protected void onResume() {
		// Reloaded on each resume rather than once in onCreate, so phone, email, name or message
		// changes made in the child screens appear when the user returns.
		initData();
		super.onResume();
	}

	private void initView() {
		mIv_head = (ImageView) findViewById(R.id.userinfo_iv_head);
		mIv_back = (ImageView) findViewById(R.id.userinfo_iv_back);
		mTv_name = (TextView) findViewById(R.id.userinfo_tv_name);
		mTv_news = (TextView) findViewById(R.id.userinfo_tv_news);
		mTv_phone = (TextView) findViewById(R.id.userinfo_tv_phone);
		mTv_backup = (TextView) findViewById(R.id.userinfo_tv_backup);
		mTv_email = (TextView) findViewById(R.id.userinfo_tv_email);
		mLin_email = (LinearLayout) findViewById(R.id.userinfo_lin_email);
		mCb_account = (CheckBox) findViewById(R.id.userinfo_cb_account);
		
		mTv_autosend_tishi =(TextView) findViewById(R.id.aoto_send_tishi);
		mTv_autosend_liner = (LinearLayout) findViewById(R.id.show_aoto_send);
		
		mLin_backup = (LinearLayout) findViewById(R.id.userinfo_lin_backup);
		mLin_download = (LinearLayout) findViewById(R.id.userinfo_lin_download);
		mLin_phone = (LinearLayout) findViewById(R.id.userinfo_lin_phone);
		mLin_news = (LinearLayout) findViewById(R.id.userinfo_lin_news);

		mIv_head.setOnClickListener(this);
		mIv_back.setOnClickListener(this);
		mLin_email.setOnClickListener(this);
		mLin_phone.setOnClickListener(this);
		mLin_backup.setOnClickListener(this);
		mLin_download.setOnClickListener(this);
		mLin_news.setOnClickListener(this);
		mTv_name.setOnClickListener(this);

		this.mTv_news.setFocusable(true);
		this.mTv_news.setFocusableInTouchMode(true);
		this.mTv_news.requestFocus();
		// Maps the switch to the server's autoCount flag: checked sends 0 (auto-send on),
		// unchecked sends 1, the same encoding initData reads from getAutoSend. The stored
		// UserInfo only changes later, in requestSuccess.
		mCb_account.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				RequestData request;
				if (isChecked) {
					request = new RequestData(RequestData.MODIFY_AUTO_SEND);
					request.addNVP("token", UserInfo.getCurUserInfo(
							UserInfoActivity.this).getUserToken());
					request.addNVP("autoCount", 0);
					request(request);
				} else {
					request = new RequestData(RequestData.MODIFY_AUTO_SEND);
					request.addNVP("token", UserInfo.getCurUserInfo(
							UserInfoActivity.this).getUserToken());
					request.addNVP("autoCount", 1);
					request(request);
				}
			}
		});
		findViewById(R.id.user_btn_exit).setOnClickListener(this);
	}

	private void initData() {
		final UserInfo user = UserInfo.getCurUserInfo(this);
		if (user != null) {
			// A blank name shows the placeholder "昵称", which is why the rename dialog refuses that
			// exact text.
			mTv_name.setText(Utils.isBlank(user.getName()) ? "昵称" : user
					.getName());
			mTv_phone.setText(Utils.isBlank(user.getMobile()) ? "": user.getMobile());

			// Without an email the auto-send row is hidden and the hint shown instead; the
			// checkbox is only synced to the stored value when an email exists.
			if (Utils.isBlank(user.getEmail())) {
				
				mTv_autosend_tishi.setVisibility(View.VISIBLE);
				mTv_autosend_liner.setVisibility(View.GONE);
				
				
				mTv_email.setText("未设置");
			}
			else {
				mTv_email.setText(user.getEmail());
				
				mTv_autosend_tishi.setVisibility(View.GONE);
				mTv_autosend_liner.setVisibility(View.VISIBLE);
				if (user.getAutoSend() == 0) {
					mCb_account.setChecked(true);
				} else {
					mCb_account.setChecked(false);
				}
			}

			// A backup time of zero or less means no timestamp is known, so fixed text is shown
			// instead of a formatted date.
			if (user.getBackupTime() > 0) {
				mTv_backup.setText("上次备份时间："+Utils.sdfS1.format(new Date(user.getBackupTime())));
			} else {
				mTv_backup.setText("已备份");
			}
			// Head image lookup order: a cached local file if it still exists, otherwise the
			// remote photo URL, which is both displayed and downloaded again so a fresh local copy
			// can be cached.
			if (!Utils.isBlank(user.getLocalPhotoUrl())) {
				File file0 = new File(user.getLocalPhotoUrl());
				if (file0.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(user
							.getLocalPhotoUrl());
					mIv_head.setImageBitmap(bitmap);
				} else {
					if (!Utils.isBlank(user.getPhotoUrl())) {
						this.imageLoader.displayImage(user.getPhotoUrl(),
								mIv_head);
						this.imageLoader.loadImage(user.getPhotoUrl(),
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(String url,
											View v, Bitmap bitmap) {

										super.onLoadingComplete(url, v, bitmap);
										// Each download writes a new file named Head_ plus the
										// current milliseconds with a .jpg suffix, and the stored
										// UserInfo is pointed at it so the next initData decodes
										// it locally instead of fetching.
										File scanFile = FileHelper
												.getCommonStorageFile(
														Constants.IMAGEPATH,
														"songshu",
														"Head_"
																+ System.currentTimeMillis()
																+ ".jpg");
										CompressBitmapHelper
												.commonBitmapToFile(bitmap,
														scanFile);
										Uri uri = Uri.fromFile(scanFile);

										user.setLocalPhotoUrl(uri.getPath());
										UserInfo.setCurUserInfo(
												UserInfoActivity.this, user);
									}
								});
					}
				}
			} else {
				// No local path is stored at all: same remote display and local caching as the
				// branch above.
				if (!Utils.isBlank(user.getPhotoUrl())) {
					this.imageLoader.displayImage(user.getPhotoUrl(), mIv_head);
					this.imageLoader.loadImage(user.getPhotoUrl(),
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String url,
										View v, Bitmap bitmap) {

									super.onLoadingComplete(url, v, bitmap);
									File scanFile = FileHelper
											.getCommonStorageFile(
													Constants.IMAGEPATH,
													"songshu",
													"Head_"
															+ System.currentTimeMillis()
															+ ".jpg");
									CompressBitmapHelper.commonBitmapToFile(
											bitmap, scanFile);
									Uri uri = Uri.fromFile(scanFile);

									user.setLocalPhotoUrl(uri.getPath());
									UserInfo.setCurUserInfo(UserInfoActivity.this, user);
								}
							});
				}
			}
			if (user.getAutoSend() == 0) {
				mCb_account.setChecked(true);
			}
		}
		DbManger manager = new DbManger(this);
		// Counts messages for the current user that are unread and not deleted; the cursor is
		// closed right after its count is read.
		Cursor cursor = manager.selctorDate("MESSAGE", "personId=? and isRead=? and isDel=?", new String[]{Utils.getUserId()+"","0","0"});
		if(cursor.getCount()==0){
			mTv_news.setText("无新消息");
		}else{
			mTv_news.setText(cursor.getCount()+"条未读消息");
		}
		cursor.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userinfo_iv_back:
			finish();
			break;
		case R.id.userinfo_iv_head:
			Utils.hideKey(this);
			if (path == null || path.equals("")) {
				SelectPhotoUtil.showPop(this, mIv_head);
			} else {
				Intent intent = new Intent(this, ImageActivity.class);
				intent.putExtra("path", path);
				startActivityForResult(intent, 10);
			}

			break;
		case R.id.userinfo_tv_name:
			AddAccountBookDialog dialog = new AddAccountBookDialog(
					UserInfoActivity.this, 2);
			dialog.show();
			dialog.setCallBack(new AddAccountBookDialog.SendAccountBook() {
				@Override
				public void date(String string) {
					// Names over 20 characters and the placeholder text are rejected before
					// anything is sent; the label is updated at once and requestSuccess later
					// saves whatever the label holds.
					if (string.length() > 20) {
						Toast.makeText(UserInfoActivity.this, "昵称不能超过20字",
								Toast.LENGTH_LONG).show();
						return;
					}
					if (string.equals("昵称")) {
						Toast.makeText(UserInfoActivity.this, "不能输入“昵称”哦",
								Toast.LENGTH_LONG).show();
						return;
					}
					mTv_name.setText(string);
					UserInfo user = UserInfo
							.getCurUserInfo(UserInfoActivity.this);
					RequestData requestData = new RequestData(RequestData.MODIFY_NAME);
					requestData.addNVP("id", user.getId());
					requestData.addNVP("name", string);
					requestData.addNVP("token", user.getUserToken());
					request(requestData);
				}
			});
			break;
		case R.id.userinfo_lin_backup:// 备份
			Intent intent = new Intent(UserInfoActivity.this,
					BackupActivity.class);
			startActivity(intent);
			break;
		case R.id.userinfo_lin_download:// 下载
			Intent intent2 = new Intent(UserInfoActivity.this,
					DownLoadActivity.class);
			startActivity(intent2);
			break;
		case R.id.userinfo_lin_news:// 消息
			Intent intent3 = new Intent(UserInfoActivity.this, MessageActivity.class);
			startActivity(intent3);
			break;
		case R.id.userinfo_lin_phone:// 修改手机号
			Intent intent4 = new Intent(UserInfoActivity.this, PhoneActivity.class);
			startActivity(intent4);
			break;
		case R.id.userinfo_lin_email:// 修改邮箱
			Intent intent5 = new Intent(UserInfoActivity.this, MyEmailActivity.class);
			startActivity(intent5);
			break;
		case R.id.user_btn_exit:
			// 退出登录
			RequestData request = new RequestData(RequestData.EXIT);
			UserInfo cur = UserInfo.getCurUserInfo(this);
			// The logout request needs the token, so it is read from the current user before
			// setCurUserInfo clears it below.
			request.addNVP("token", cur.getUserToken());
			request(request);
			UserInfo.setCurUserInfo(this, null);
			Intent intent1 = new Intent(this, LoginActivity.class);
			startActivity(intent1);
			AccountBookDbManger abd=new AccountBookDbManger(this);
			BugsetDbManger bdm=new BugsetDbManger(this);
			// Budgets are reset through AccountBookDbManger using what BugsetDbManger returns
			// after the user has been cleared, and MainActivity.refresh tells the main screen to
			// reload.
			abd.updateBudget(bdm.getBugsetByUserId());
			
			MainActivity.refresh = true;
			finish();
			break;
		}
	}

	@Override
	public void requestSuccess(int id, JSONObject result) {
		try {
			if (id == RequestData.MODIFY_AUTO_SEND) {
				// A result of 0 means success, and the stored autoSend then follows the checkbox
				// (checked gives 0); any other result unchecks the box.
				if (result.getInt("result") == 0) {
					UserInfo user = UserInfo.getCurUserInfo(UserInfoActivity.this);
					user.setAutoSend(mCb_account.isChecked() ? 0 : 1);
					UserInfo.setCurUserInfo(this, user);
				} else {
					mCb_account.setChecked(false);
				}
			} else if (id == RequestData.MODIFY_NAME) {
				if (result.getInt("result") != 0) {
					Toast.makeText(this, result.getString("message"),
							Toast.LENGTH_SHORT).show();
					return;
				}
				UserInfo user = UserInfo.getCurUserInfo(UserInfoActivity.this);
				// The name is taken from the label, which the rename dialog set before sending the
				// request.
				user.setName(mTv_name.getText().toString());
				UserInfo.setCurUserInfo(this, user);
			} else if (id == RequestData.MODIFY_PHOTO) {
				if (result.getInt("result") != 0) {
					Toast.makeText(this, result.getString("message"),
							Toast.LENGTH_SHORT).show();
					return;
				}
				UserInfo user = UserInfo.getCurUserInfo(UserInfoActivity.this);
				// The server's photoURL replaces the remote address, and path2, the resized upload
				// copy, becomes the local one.
				JSONObject json = result.getJSONObject("data");
				user.setPhotoUrl(json.getString("photoURL"));
				user.setLocalPhotoUrl(path2);
				UserInfo.setCurUserInfo(this, user);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.requestSuccess(id, result);
	}

	@Override
	public void requestError(int id, JSONObject result) {
		super.requestError(id, result);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			// Code 55 only refreshes the phone label from the stored user.
			if(requestCode==55){
				UserInfo user = UserInfo.getCurUserInfo(UserInfoActivity.this);
				mTv_phone.setText(user.getMobile());
			}else if (requestCode == SelectPhotoUtil.REQUEST_ALBUM) {
				String paths = data.getStringExtra("path");
				if (paths != null) {
					Utils.beginCrop(paths, this);
				}
				
			}else if(requestCode == 10){
				// Path returned by ImageActivity; it is stored as the local photo path before
				// upload and replaced by path2 if the upload succeeds.
				String paths = data.getStringExtra("path");
				UserInfo user = UserInfo.getCurUserInfo(UserInfoActivity.this);
				user.setLocalPhotoUrl(paths);
				UserInfo.setCurUserInfo(this, user);
				if (paths != null&& paths.length() > 0) {
					final RequestData requestData = new RequestData(RequestData.MODIFY_PHOTO);
					requestData.addNVP("id", UserInfo.getCurUserInfo(this).getId());
					final Map<String, File> files = new HashMap<String, File>();
					// The image is resized and saved again, and the upload map is keyed by that
					// saved path.
					Bitmap bitmap = ImageUtils.getResizeBitmap(paths);
					path2 = ImageUtils.saveImage(bitmap);
					files.put(path2, new File(path2));
					// upload the resized head image off the UI thread
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								// The JSON reply goes to requestSuccess as a MODIFY_PHOTO result;
								// an IOException instead posts a network toast back to the UI
								// thread.
								HttpFileUpTool.post(null, requestData.getParams()
										.toString(), files,
										new HttpFileUpTool.backListener() {
											@Override
											public void back(JSONObject json) {
												requestSuccess(RequestData.MODIFY_PHOTO, json);

											}
										}, UserInfoActivity.this);
							} catch (IOException e) {
								e.printStackTrace();
								runOnUiThread(new Runnable() {
									public void run() {
										showToast("当前网络不给力");
									}
								});
							}
						}
					}).start();
				}
				
				
			}else{
				// Any other request code crops the image at MainActivity.backPath.
				Utils.beginCrop(MainActivity.backPath, this);
			}
		}catch (Exception e) {
			MainActivity.backPath="";
			e.printStackTrace();
		}finally{
			// backPath is cleared after every result, on success or exception, so a later result
			// cannot crop a stale path.
			MainActivity.backPath="";
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
