/*
 * Backup settings screen: it shows and saves the backup frequency, the Wi-Fi-only flag and the
 * auto-backup switch, and starts a manual backup. The frequency is kept in shared preferences, the
 * Wi-Fi flag in both preferences and the current user's PERSON row, and the auto-backup flag in
 * that row. A manual backup runs two services in turn: DateCheckedService validates and broadcasts
 * a result, MyCheckedDate then starts DateUploadService, and MyDateUpload reports the upload
 * result. The progress dialog stays open from the click until one of the receivers closes it.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.db.PersonDbManger;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.synchronous.DateCheckedService;
import com.lanvolin.squirrelaccountbook.synchronous.DateUploadService;
import com.lanvolin.squirrelaccountbook.utils.Constants;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.Utils;

/**
 * 备份
 */
public class BackupActivity extends BaseActivity {
	private TitleBarView mTitle;
	private RadioGroup mRadioGroup;
	private RadioButton mB1, mB2, mB3;
	private SharePreferenceHelp sp;
	private CheckBox mCb_wifi;
	private TextView mTv_state;
	private RelativeLayout mRl_auto;
	private DbManger dbManger;
	private LinearLayout lin_back;
	private View v_line;
	private PersonDbManger personDbManger;
	private BroadcastReceiver myUpLoadDate, myCheckedDate;//备份结果的接收者，首次点击备份时注册，退出时注销

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Message 1 closes the progress dialog and shows msg.obj as a long toast, so obj must be
		// non-null; other codes are ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				closeProgress();
				Toast.makeText(MeApplication.getApplication(), msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup);
		initView();
		initDate();
	}

	private void initView() {
		mTitle = (TitleBarView) findViewById(R.id.titlebar);
		mTitle.initTitle(true, "备份", false, "");
		mTitle = (TitleBarView) findViewById(R.id.titlebar);
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		lin_back = (LinearLayout) findViewById(R.id.backup_lin_back);

		mB1 = (RadioButton) findViewById(R.id.backup_rb_now);
		mB2 = (RadioButton) findViewById(R.id.backup_rb_everyweek);
		mB3 = (RadioButton) findViewById(R.id.backup_rb_everymonth);
		mCb_wifi = (CheckBox) findViewById(R.id.backup_cb_onlywifi);
		mRl_auto = (RelativeLayout) findViewById(R.id.backup_rl_auto);
		mTv_state = (TextView) findViewById(R.id.backup_tv_auto);
		v_line = findViewById(R.id.backup_v_line);
		dbManger = new DbManger(this);
		personDbManger = new PersonDbManger(this);
		sp = SharePreferenceHelp.getInstance(this);
	}

	/**
	 * Controls are set from stored state before any listener is attached, so restoring them does
	 * not write the values back.
	 */
	private void initDate() {
		// 通过sp获取备份频率状态
		if (sp.getIntValue(Constants.backup, -1) == -1 || sp.getIntValue(Constants.backup, -1) == 1) {
			// A missing value (-1) and 1 both select the first button; a stored value other than
			// 1, 2 or 3 leaves none checked.
			mB1.setChecked(true);
		} else if (sp.getIntValue(Constants.backup, -1) == 2) {
			mB2.setChecked(true);
		} else if (sp.getIntValue(Constants.backup, -1) == 3) {
			mB3.setChecked(true);
		}

		// 通过sp获取wifi是否状态
		if (sp.getIntValue(Constants.backup_wifi, -1) == -1 || sp.getIntValue(Constants.backup_wifi, -1) == 0) {
			// -1 (never set) and 0 both mean off; any other value counts as on.
			mCb_wifi.setChecked(false);
		} else {
			mCb_wifi.setChecked(true);
		}
		
		// 获取是否开启自动备份
		UserInfo info = personDbManger.getUserInfoById(Utils.getUserId());
		// An autoBackup of 0 means auto backup is on: the label offers to turn it off and the
		// options are shown. info must be non-null, as its getter is called directly.
		if (info.getAutoBackup() == 0) {
			mTv_state.setText("点击关闭");
			mRadioGroup.setVisibility(View.VISIBLE);
			mCb_wifi.setVisibility(View.VISIBLE);
			v_line.setVisibility(View.VISIBLE);
		} else {
			mTv_state.setText("点击开启");
			mRadioGroup.setVisibility(View.GONE);
			mCb_wifi.setVisibility(View.GONE);
			v_line.setVisibility(View.GONE);
		}

		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Codes 1, 2 and 3 follow the button order and are the same codes initDate reads
				// back.
				if (checkedId == mB1.getId()) {
					sp.setIntValue(Constants.backup, 1);
				} else if (checkedId == mB2.getId()) {
					sp.setIntValue(Constants.backup, 2);
				} else if (checkedId == mB3.getId()) {
					sp.setIntValue(Constants.backup, 3);
				}
			}
		});

		mCb_wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 1 for checked and 0 for unchecked go to both the preference and the PERSON row,
				// keeping the two copies in step.
				ContentValues values = new ContentValues();
				if (isChecked) {
					sp.setIntValue(Constants.backup_wifi, 1);
					values.put("is_wifi_backup", 1);
					dbManger.updateData("PERSON", values, "_id=?", new String[] { Utils.getUserId() + "" });
				} else {
					sp.setIntValue(Constants.backup_wifi, 0);
					values.put("is_wifi_backup", 0);
					dbManger.updateData("PERSON", values, "_id=?", new String[] { Utils.getUserId() + "" });
				}
			}
		});

		mRl_auto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ContentValues values = new ContentValues();
				// State is read from the label text, not from storage, so the label must stay one
				// of the two strings used here and in initDate. Tapping while it reads 点击关闭 stores
				// 1 (off) and hides the options; otherwise it stores 0 (on) and shows them.
				if (mTv_state.getText().toString().trim().equals("点击关闭")) {
					mTv_state.setText("点击开启");
					mRadioGroup.setVisibility(View.GONE);
					mCb_wifi.setVisibility(View.GONE);
					v_line.setVisibility(View.GONE);
					values.put("is_auto_backup", 1);
					dbManger.updateData("PERSON", values, "_id=?", new String[] { Utils.getUserId() + "" });
				} else {
					mTv_state.setText("点击关闭");
					mRadioGroup.setVisibility(View.VISIBLE);
					mCb_wifi.setVisibility(View.VISIBLE);
					v_line.setVisibility(View.VISIBLE);
					values.put("is_auto_backup", 0);
					dbManger.updateData("PERSON", values, "_id=?", new String[] { Utils.getUserId() + "" });
				}
			}
		});

		lin_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/**
				 * 点击备份时交给Service在后台进行校验和备份，完成后通过广播将结果传递到该Activity
				 */

				if (MeApplication.NETWORK_STATE != Constants.NETWORK_STATE_NO) {
					showProgress("正在校验您的数据，请稍候...");
					startService(new Intent(BackupActivity.this, DateCheckedService.class));
					// Both receivers are registered together on the first tap only, so a non-null
					// myUpLoadDate means both exist and later taps add no duplicates.
					if (myUpLoadDate == null) {
						IntentFilter filter = new IntentFilter(DateUploadService.UPLOAD_ACTION);
						myUpLoadDate = new MyDateUpload();
						registerReceiver(myUpLoadDate, filter);
						IntentFilter filter1 = new IntentFilter(DateCheckedService.CHECKED_ACTION);
						myCheckedDate = new MyCheckedDate();
						registerReceiver(myCheckedDate, filter1);
					}

				} else {
					Toast.makeText(MeApplication.getApplication(), "网络不给力，请稍后再试！", Toast.LENGTH_LONG).show();
				}

			}
		});

	}

	/**
	 * 接收数据校验完成后发来的广播信息
	 */
	private class MyCheckedDate extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without a message extra is ignored and leaves the dialog open.
			String message = intent.getStringExtra("message");
			if (message != null) {
				// On success the dialog stays open with new text and the upload starts with type
				// image; on error the dialog closes. Other messages change nothing.
				if (message.equals(DateCheckedService.CHECKED_SUCCESS)) {
					showProgress(message);
					showProgress("正在备份您的数据...");
					startService(new Intent(BackupActivity.this, DateUploadService.class).putExtra("type", "image"));
				} else if (message.equals(DateCheckedService.CHECKED_ERROR)) {
					showToast(message);
					closeProgress();
				}
			}
		}
	}

	/**
	 * 接收数据上传完成后发来的广播信息
	 */
	private class MyDateUpload extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			if (message != null) {
				// Any message other than UPLOAD_SUCCESS counts as failure and shows a fixed text
				// instead.
				if (message.equals(DateUploadService.UPLOAD_SUCCESS)) {
					showToast(message);
					closeProgress();
				} else {
					closeProgress();
					showToast("数据备份失败");
				}

			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		closeProgress();
	}

	@Override
	protected void onDestroy() {
		// Checking one receiver suffices because both are registered at once; unregistering a
		// never-registered receiver would throw.
		if (myUpLoadDate != null) {
			unregisterReceiver(myUpLoadDate);
			unregisterReceiver(myCheckedDate);
		}
		super.onDestroy();
	}

}
