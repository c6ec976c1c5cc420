/*
 * Checks, creates or changes the gesture lock for the current user, or for the anonymous slot when
 * nobody is logged in. onCreate reads the per-user flag from SharePreferenceHelp and the "type"
 * extra, then picks a mode in opFLag. The pattern listener branches on that mode. Setting a
 * pattern takes two matching drawings. The flag is then stored as 1 and, for a logged-in user, the
 * pattern is sent to the server. Mode 2 only checks the old pattern and hands off to
 * GestureSelectActivity.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.Constants;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.lanvolin.squirrelaccountbook.view.LockPatternUtils;
import com.lanvolin.squirrelaccountbook.view.LockPatternView;

import java.util.List;

import org.json.JSONObject;

public class GesturePassActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 0 checks the pattern on entry, 1 sets a new pattern (type 1 with none stored), 2 checks the
	 * old pattern before a change, and 3 sets a pattern (type 2).
	 */
	private int opFLag = 0;
	private LockPatternView lockPatternView;
	private LockPatternUtils lockPatternUtils;
	/**
	 * True until the first valid drawing of a new pattern is stored as the test pattern. The next
	 * drawing is then compared with it.
	 */
	boolean first = true;
	private  TitleBarView tbv;
	private TextView mTv_fp;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesturepass);
		// The preference key is the logged-in user's id, or Constants.ANONUSER_PASS otherwise. A
		// value of 1 under that key means a pattern is set.
		String key = "";
		if (UserInfo.getCurUserInfo(GesturePassActivity.this) != null) {
			key = String.valueOf(UserInfo
					.getCurUserInfo(GesturePassActivity.this).getId());
		} else {
			key = Constants.ANONUSER_PASS;
		}
		int pass_flag = SharePreferenceHelp.getInstance(GesturePassActivity.this)
				.getIntValue(key, 0);
		int type=getIntent().getIntExtra("type", 0);
		// With no pattern set and a plain entry (type 0), the lock screen is skipped and the main
		// screen opens directly.
		if (pass_flag==0&&type==0) {
			startActivity(new Intent(GesturePassActivity.this, MainActivity.class));
			finish();
			return;
		}else{
		lockPatternView = (LockPatternView) findViewById(R.id.lpv_lock);
		tbv= (TitleBarView) findViewById(R.id.titlebar);
		mTv_fp=(TextView) findViewById(R.id.gesture_tv_fp);
		if (type==1&&pass_flag==0) {
			opFLag = 1;
			tbv.initTitle(true, "手势密码", false, "");
		} else if(type==1&&pass_flag==1){
			opFLag = 2;	
			tbv.initTitle(true, "输入旧手势密码", false, "");
		}else if(type==2){
			opFLag=3;
			tbv.initTitle(true, "手势密码", false, "");
		}else{
			opFLag = 0;	
			tbv.setVisibility(View.GONE);
		}

		lockPatternUtils = new LockPatternUtils(this);
		lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {

			public void onPatternStart() {
			}

			public void onPatternCleared() {
			}

			public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
			}

			// Called once per finished drawing. The same view is reused across drawings, so every
			// branch clears the pattern before the next try.
			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				int flag = 0;
				if (opFLag == 0) {
					flag = lockPatternUtils.checkPattern(pattern);
					// checkPattern returns 1 on a match. Only 1 and 0 are handled, and 0 shows the
					// error and reveals the help link.
					if (flag == 1) {
					
						startActivity(new Intent(GesturePassActivity.this, MainActivity.class));
						finish();
					} else if (flag == 0) {
						lockPatternView
								.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					    lockPatternView.clearPattern();
						Toast.makeText(GesturePassActivity.this, "密码错误",
								Toast.LENGTH_LONG).show();
						mTv_fp.setVisibility(View.VISIBLE);
						// The listener is set again after each wrong try. The help link opens a
						// dialog whose confirm button places a call with ACTION_CALL.
						mTv_fp.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Utils.showMsgWithCancel(GesturePassActivity.this, "您可以拨打我们的服务电话:010-00000000", "确定", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+"010-00000000"));   
										startActivity(intent); 
									}
								});
							}
						});
					}
				} else if (opFLag == 1) {
					if (first) {
						// A pattern needs more than three cells, so at least four. Shorter
						// drawings are rejected and the first step repeats.
						if (lockPatternView.mPattern.size() > 3) {
							lockPatternUtils.saveTestLockPattern(lockPatternView
									.mPattern);
							first = false;
							lockPatternView.clearPattern();
							tbv.setTitleText("请再次输入手势密码！");
						} else {
							lockPatternView.clearPattern();
							Toast.makeText(GesturePassActivity.this, "请输入合法的手势",
									Toast.LENGTH_LONG).show();
						}
					} else {
						// The second drawing must match the stored test pattern before it is saved
						// as the real pattern.
						flag = lockPatternUtils.checkTestPattern(pattern);
						if (flag == 1) {
							lockPatternUtils.saveLockPattern(lockPatternView
									.mPattern);
							String key = "";
							if (UserInfo.getCurUserInfo(GesturePassActivity.this) != null) {
								key = String.valueOf(UserInfo
										.getCurUserInfo(GesturePassActivity.this).getId());
							} else {
								key = Constants.ANONUSER_PASS;
							}
							// Marks the pattern as set under the same key onCreate reads, so later
							// type 0 entries show the lock.
							SharePreferenceHelp.getInstance(GesturePassActivity.this).setIntValue(
									key, 1);
							// Only logged-in users have the pattern's toString form sent to the
							// server, with a token and a fresh uuid. Anonymous patterns stay
							// local.
							if (UserInfo.getCurUserInfo(GesturePassActivity.this) != null) {
								RequestData ru = new RequestData(RequestData.GUESTUREPASS);
								ru.addNVP("imgpwd", lockPatternView.mPattern
										.toString());
								ru.addNVP("insertTime", System.currentTimeMillis());	
								ru.addNVP("token", UserInfo
				                  .getCurUserInfo(GesturePassActivity.this)
				                  .getUserToken());
																
						        ru.addNVP("uuid", Utils.createUuid());
								request(ru);
							}
							GesturePassActivity.this.finish();
						} else {
							lockPatternView.clearPattern();
							lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
							Toast.makeText(GesturePassActivity.this, "两次输入不一致！请重新输入",
									Toast.LENGTH_LONG).show();
						}
					}
				} else if (opFLag == 2) {
					flag = lockPatternUtils.checkPattern(pattern);
					if (flag == 1) {
						startActivity(new Intent(GesturePassActivity.this,
								GestureSelectActivity.class));
						lockPatternView.clearPattern();
						tbv.setTitleText("请输入新手势密码！");
						// The title change and mode switch happen just before finish, so the new
						// pattern is actually entered in GestureSelectActivity.
						opFLag = 1;
						finish();
					} else {							
						lockPatternView.clearPattern();
						Toast.makeText(GesturePassActivity.this, "原始密码错误，请重新输入！",
								Toast.LENGTH_LONG).show();
					}
				}else if (opFLag == 3) {
					// Same two-step set-and-confirm flow as mode 1, reached through type 2.
					if (first) {
						if (lockPatternView.mPattern.size() > 3) {
							lockPatternUtils.saveTestLockPattern(lockPatternView
									.mPattern);
							first = false;
							lockPatternView.clearPattern();
							tbv.setTitleText("请再次输入手势密码！");
						} else {
							lockPatternView.clearPattern();
							Toast.makeText(GesturePassActivity.this, "请输入合法的手势",
									Toast.LENGTH_LONG).show();
						}
					} else {
						flag = lockPatternUtils.checkTestPattern(pattern);
						if (flag == 1) {
							lockPatternUtils.saveLockPattern(lockPatternView
									.mPattern);
							String key = "";
							if (UserInfo.getCurUserInfo(GesturePassActivity.this) != null) {
								key = String.valueOf(UserInfo
										.getCurUserInfo(GesturePassActivity.this).getId());
							} else {
								key = Constants.ANONUSER_PASS;
							}
							SharePreferenceHelp.getInstance(GesturePassActivity.this).setIntValue(
									key, 1);
							if (UserInfo.getCurUserInfo(GesturePassActivity.this) != null) {
								RequestData ru = new RequestData(RequestData.GUESTUREPASS);
								ru.addNVP("imgpwd", lockPatternView.mPattern
										.toString());
								ru.addNVP("insertTime", System.currentTimeMillis());
								ru.addNVP("token", UserInfo
										.getCurUserInfo(GesturePassActivity.this)
										.getUserToken());
																
						        ru.addNVP("uuid", Utils.createUuid());
								request(ru);
							}
							GesturePassActivity.this.finish();
						} else {
							lockPatternView.clearPattern();
							lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
							Toast.makeText(GesturePassActivity.this, "两次输入不一致！请重新输入",
									Toast.LENGTH_LONG).show();
						}
					}
				}
				
			}
		});
	}
	}
		
	@Override
	public void onClick(View v) {}
	/**
	 * Adds nothing beyond the base class, so the result of the pattern upload is handled only
	 * there.
	 */
	@Override
	public void requestSuccess(int requestid, JSONObject jsonresult) {
		super.requestSuccess(requestid, jsonresult);
	}
}
