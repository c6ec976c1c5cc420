/*
 * Registration screen: it collects phone, SMS code, password, an optional name and an optional
 * head image, and it registers only after the agreement box is ticked. Sending a code starts a
 * request, and a successful reply starts a Timer whose ticks post to a main-thread Handler that
 * counts the button down. Registering goes out as a plain request, or as a background multipart
 * upload when an image path is set. Both routes end in requestSuccess, which stores the user, may
 * offer to claim local rows, updates budgets and opens UserInfoActivity.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;
import com.lanvolin.squirrelaccountbook.db.BugsetDbManger;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.HttpFileUpTool;
import com.lanvolin.squirrelaccountbook.utils.ImageUtils;
import com.lanvolin.squirrelaccountbook.utils.Md5Utils;
import com.lanvolin.squirrelaccountbook.utils.SelectPhotoUtil;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEt_phoneNum;
	private EditText mEt_code;
	private EditText mEt_password;
	private EditText mEt_name;
	private Button mBtn_commit;
	private Button mBtn_sendCode;
	private CheckBox mCb_cb;
	private ImageView mIv_back;
	private TextView mTv_registDoc;

	private Timer timer;
	/**
	 * Seconds left in the resend countdown. The timer task decrements it before posting, so the
	 * first tick shows 59 and 0 arrives on the 60th tick.
	 */
	int count = 60;
	private ImageView mIv_head;
	/**
	 * Local file of the chosen head image. Empty means none, and registration then goes through
	 * request() instead of the upload thread.
	 */
	private String path = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		initView();
		initDate();

	}

	private void initView() {
		mEt_phoneNum = (EditText) findViewById(R.id.regist_tv_mobil);
		mEt_code = (EditText) findViewById(R.id.regist_et_inputcode);
		mEt_password = (EditText) findViewById(R.id.regist_et_paw);
		mEt_name = (EditText) findViewById(R.id.regist_et_name);
		mBtn_commit = (Button) findViewById(R.id.regist_btn_commit);
		mBtn_sendCode = (Button) findViewById(R.id.regist_btn_code);
		mCb_cb = (CheckBox) findViewById(R.id.regist_cb_me);
		mIv_back = (ImageView) findViewById(R.id.regist_iv_back);
		mIv_back.setOnClickListener(this);
		mTv_registDoc = (TextView) findViewById(R.id.regist_tv_registdoc);
		mIv_head = (ImageView) findViewById(R.id.regist_iv_head);
		mIv_head.setOnClickListener(this);
		mTv_registDoc.setOnClickListener(this);
		mEt_phoneNum.requestFocus();
	}

	private void initDate() {

		mBtn_sendCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String mobile = mEt_phoneNum.getText().toString().trim();
				if (Utils.isMobile(mobile)) {
					RequestData requestData = new RequestData(RequestData.REGISTER_SEND_MSG);
					requestData.addNVP("mobile", mobile);
					requestData.addNVP("time", System.currentTimeMillis());
					requestData.addNVP("type", 0);
					request(requestData);
					// The button stays disabled until requestSuccess starts the countdown or a
					// failure reply re-enables it.
					mBtn_sendCode.setText("发送中...");
					mBtn_sendCode.setEnabled(false);
				} else {
					Toast.makeText(RegistActivity.this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		});

		mBtn_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(RegistActivity.this, "regist");
				String name = mEt_name.getText().toString().trim();
				final String mobile = mEt_phoneNum.getText().toString().trim();
				String yanzhengCode = mEt_code.getText().toString().trim();
				String userMima = mEt_password.getText().toString().trim();
				// Every check sits behind the agreement box. The name is never validated and may
				// be sent blank.
				if (mCb_cb.isChecked()) {
					if (Utils.isBlank(mobile)) {
						Toast.makeText(RegistActivity.this, "请填写手机号", Toast.LENGTH_SHORT).show();
						return;
					} else if (!Utils.isMobile(mobile)) {
						Toast.makeText(RegistActivity.this, "请填写正确的手机号",
								Toast.LENGTH_SHORT).show();
						return;
					} else if (Utils.isBlank(yanzhengCode)) {
						Toast.makeText(RegistActivity.this, "请填写手机验证码",
								Toast.LENGTH_SHORT).show();
						return;
					} else if (Utils.isBlank(userMima)) {
						Toast.makeText(RegistActivity.this, "请填写密码",
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						final RequestData requestData = new RequestData(RequestData.REGISTER_BY_PHONE);
						requestData.addNVP("phoneCode", mobile);
						// Only the MD5 of the trimmed password is sent.
						requestData.addNVP("pwd",
								Md5Utils.MD5(userMima));
						requestData.addNVP("code", yanzhengCode);
						requestData.addNVP("name", name);
						if (path != null && path.length() > 0) {
							final Map<String, File> files = new HashMap<String, File>();
							// The image is resized and saved as a new file (path2), and that new
							// file is what gets uploaded, keyed by its own path.
							Bitmap bitmap = ImageUtils.getResizeBitmap(path);
							final String path2 = ImageUtils.saveImage(bitmap);
							files.put(path2, new File(path2));
							// The upload runs on a worker thread because HttpFileUpTool.post does
							// blocking I/O that can throw IOException.
							new Thread(new Runnable() {

								public void run() {
									try {
										HttpFileUpTool.post(null,
												requestData.getParams()
														.toString(), files,
												new HttpFileUpTool.backListener() {
													public void back(
															JSONObject response) {
														try {
															// The local copy's path is added to the reply so the
															// REGISTER_BY_PHONE branch can store it as the
															// user's local photo.
															response.put(
																	"localphotoURL",
																	path2);
														} catch (JSONException e) {
															e.printStackTrace();
														}
														requestSuccess(RequestData.REGISTER_BY_PHONE,
																response);
													}

												}, RegistActivity.this);
									} catch (IOException e) {
										e.printStackTrace();
										Log.i("", e.toString());
										// This code runs on the worker thread, so the toast is
										// posted back to the UI thread.
										runOnUiThread(new Runnable() {
											public void run() {
												showToast("当前网络不给力");
											}
										});
									}
								}
							}).start();
						} else
							request(requestData);
					}
				} else {
					Toast.makeText(RegistActivity.this, "请阅读用户协议",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	};

	/**
	 * The no-argument Handler binds to the thread that builds the activity, the main thread. Timer
	 * ticks can therefore change the button here, with arg1 carrying the seconds left.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int num = msg.arg1;

			mBtn_sendCode.setText(num + "秒可重发");

			// Resetting count lets the next send start again from 60.
			if (num == 0) {// 停止计数
				timer.cancel();

				mBtn_sendCode.setEnabled(true);
				mBtn_sendCode.setText("发送验证码");
				count = 60;
			} else if (num == 58) {
				Toast.makeText(RegistActivity.this, "验证码已经发送，请注意查收",
						Toast.LENGTH_SHORT).show();
			}

		};
	};

	@Override
	public void requestSuccess(int requestId, JSONObject response) {

		try {

			if (requestId == RequestData.REGISTER_SEND_MSG) {
				int resultCode = response.optInt("result");
				if (resultCode == 0) {
					// A fresh Timer is made on each success: no initial delay, one tick every 1000
					// ms. onDestroy cancels it.
					timer = new Timer();
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							count--;
							Message msg = Message.obtain();
							msg.arg1 = count;
							handler.sendMessage(msg);
						}
					};
					timer.schedule(task, 0, 1000);
				} else {
					mBtn_sendCode.setEnabled(true);
					mBtn_sendCode.setText("发送验证码");
					Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT)
							.show();
				}
			} else if (requestId == RequestData.CLAIM_DATA) {
				// A non-zero claim result stores true under "reloadClaim" followed by the current
				// user id.
				if (response.getInt("result") != 0) {
					SharePreferenceHelp
							.getInstance(RegistActivity.this)
							.setBooleanValue(
									"reloadClaim"
											+ UserInfo.getCurUserInfo(
													RegistActivity.this)
													.getId(), true);
				}
				if (!isFinishing()) {// 点击“认领”时已打开个人信息页
					Intent intent = new Intent(RegistActivity.this,
							UserInfoActivity.class);
					startActivity(intent);
					finish();
				}
			} else if (requestId == RequestData.REGISTER_BY_PHONE) {
				if (response.optInt("result") == 0) {
					// A missing "data" throws JSONException, which skips the rest of this branch.
					// Missing fields inside it fall back to 0 or "" through optInt and optString,
					// and backUpType is set only when present.
					final JSONObject ds = response.getJSONObject("data");
					UserInfo userInfo = new UserInfo();
					userInfo.setId(ds.optInt("id"));
					userInfo.setName(ds.optString("name"));
					userInfo.setEmail(ds.optString("email"));
					userInfo.setPassword(ds.optString("pwd"));
					userInfo.setPhotoUrl(ds.optString("photoURL"));
					userInfo.setLocalPhotoUrl(response
							.optString("localphotoURL"));
					userInfo.setUserToken(ds.optString("token"));
					userInfo.setMobile(ds.optString("phoneCode"));
					userInfo.setAutoSend(ds.optInt("autoCount"));
					userInfo.setWifiBackup(ds.optInt("wifi"));
					if (ds.has("backUpType"))
						userInfo.setAutoBackup(ds.getInt("backUpType"));
					// The user is saved as current before any dialog, so the CLAIM_DATA handlers
					// can read its id.
					UserInfo.setCurUserInfo(this, userInfo);

					boolean hasUnclaimedData = false;

					final DbManger db = new DbManger(this);
					// The chain stops at the first table that has any row counted under user id
					// "8888". One hit is enough to offer a claim.
					if (db.getTableCountByUserId("ACCOUNT", "8888") > 0) {
						hasUnclaimedData = true;
					} else if (db.getTableCountByUserId("ACCOUNTBOOK", "8888") > 0) {
						hasUnclaimedData = true;
					} else if (db.getTableCountByUserId("BOOKCATEGORY", "8888") > 0) {
						hasUnclaimedData = true;
					} else if (db.getTableCountByUserId("AUTOACCOUNT", "8888") > 0) {
						hasUnclaimedData = true;
					} else if (db.getTableCountByUserId("BUGSET", "8888") > 0) {
						hasUnclaimedData = true;
					}
					Toast.makeText(RegistActivity.this, "注册成功！",
							Toast.LENGTH_LONG).show();

					if (hasUnclaimedData) {
						// Both buttons update budgets, open UserInfoActivity and finish. Only "认领"
						// also moves the rows and sends CLAIM_DATA.
						Utils.showMsgWithCancel2(this, "注册成功，本地有未认领数据，是否认领？",
								"认领", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Rows in all five tables are reassigned to the new server
										// id.
										db.editPersonIdByUserId("ACCOUNT",
												ds.optInt("id"));
										db.editPersonIdByUserId("ACCOUNTBOOK",
												ds.optInt("id"));
										db.editPersonIdByUserId("BOOKCATEGORY",
												ds.optInt("id"));
										db.editPersonIdByUserId("AUTOACCOUNT",
												ds.optInt("id"));
										db.editPersonIdByUserId("BUGSET",
												ds.optInt("id"));
										RequestData requestData = new RequestData(
												RequestData.CLAIM_DATA);
										// The claim request goes out before finish() below. Its
										// reply handlers see isFinishing() and so do not open
										// UserInfoActivity a second time.
										request(requestData);
										dialog.dismiss();
										// 更新预算数据
										AccountBookDbManger abdb = new AccountBookDbManger(
												RegistActivity.this);
										BugsetDbManger dm = new BugsetDbManger(
												RegistActivity.this);
										// Budgets are recomputed from this user's bugset rows,
										// after any reassignment.
										abdb.updateBudget(dm
												.getBugsetByUserId());
										Intent intent = new Intent(
												RegistActivity.this,
												UserInfoActivity.class);
										startActivity(intent);
										finish();
									}
								}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// 更新预算数据
										AccountBookDbManger abdb = new AccountBookDbManger(
												RegistActivity.this);
										BugsetDbManger dm = new BugsetDbManger(
												RegistActivity.this);
										abdb.updateBudget(dm
												.getBugsetByUserId());
										Intent intent = new Intent(
												RegistActivity.this,
												UserInfoActivity.class);
										startActivity(intent);
										finish();
									}
								});

					} else {
						// 更新预算数据
						AccountBookDbManger abdb = new AccountBookDbManger(this);
						BugsetDbManger dm = new BugsetDbManger(this);
						abdb.updateBudget(dm.getBugsetByUserId());
						Intent intent = new Intent(RegistActivity.this,
								UserInfoActivity.class);
						startActivity(intent);
						finish();
					}

				} else {
					// getString throws when "message" is absent, and the catch below only logs it.
					Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT)
							.show();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The base class handles every reply after the branches above, including failed ones.
		super.requestSuccess(requestId, response);
	}

	@Override
	public void requestError(int requestId, JSONObject response) {
		if (requestId == RequestData.REGISTER_SEND_MSG) {
			// A failed send re-enables the button without starting the countdown.
			mBtn_sendCode.setEnabled(true);
			mBtn_sendCode.setText("发送验证码");
		} else if (requestId == RequestData.CLAIM_DATA) {
			// A failed claim request sets the same reload flag as a non-zero claim result.
			SharePreferenceHelp.getInstance(RegistActivity.this)
					.setBooleanValue(
							"reloadClaim"
									+ UserInfo.getCurUserInfo(
											RegistActivity.this).getId(), true);
			if (!isFinishing()) {// 点击“认领”时已打开个人信息页
				Intent intent = new Intent(RegistActivity.this,
						UserInfoActivity.class);
				startActivity(intent);
				finish();
			}
		}
		super.requestError(requestId, response);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.regist_tv_registdoc:
			Intent intent = new Intent(this, RegistDocActivity.class);
			startActivity(intent);
			// The box is ticked as soon as the agreement screen opens, because that screen returns
			// no result.
			mCb_cb.setChecked(true);
			break;

		case R.id.regist_iv_back:
			Intent intent2 = new Intent(this, LoginActivity.class);
			startActivity(intent2);
			finish();
			break;
		case R.id.regist_iv_head:
			Utils.hideKey(this);
			// With no image yet, the picker popup opens. With one, the image is shown in
			// ImageActivity under request code 10, which onActivityResult handles.
			if (path == null || path.equals("")) {
				SelectPhotoUtil.showPop(this, mIv_head);
			} else {
				// 图片页的删除也会调用主页面列表行留下的监听，这里不是列表行
				MainActivity.mOnPictureDeleteBackListener = null;
				Intent intent3 = new Intent(this, ImageActivity.class);
				intent3.putExtra("path", path);
				startActivityForResult(intent3, 10);
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == SelectPhotoUtil.REQUEST_ALBUM) {
				// This local shadows the field. Only the request code 10 branch assigns the field
				// path.
				String path = data.getStringExtra("path");
				if (path != null)
					Utils.beginCrop(path, this);
			} else if (requestCode == 10) {
				// Whatever path ImageActivity returns replaces the head image and is redisplayed.
				// clearMemoryCache drops any cached bitmap of the old file.
				path = data.getStringExtra("path");
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage("file://" + path, mIv_head,
						MeApplication.options2);
				imageLoader.clearMemoryCache();
			} else {
				// Any other request code starts a crop of MainActivity.backPath.
				Utils.beginCrop(MainActivity.backPath, this);
			}
		} catch (Exception e) {
			// A null data (for example a cancelled picker) throws here. Either way, finally clears
			// the shared backPath.
			MainActivity.backPath = "";
		} finally {
			MainActivity.backPath = "";
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops the task from posting to the handler after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back always returns to LoginActivity instead of the previous screen.
		Intent intent2 = new Intent(this, LoginActivity.class);
		startActivity(intent2);
		finish();
		super.onBackPressed();
	}
}
