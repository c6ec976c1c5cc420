package com.lanvolin.squirrelaccountbook.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;

/**
 * Rename dialog for a user-made category, built on the add-account-book layout. The entry starts
 * with the current name; the caller checks the new name.
 */
public class CategoryUpdateDialog extends Dialog implements View.OnClickListener {
	private Button mBtn_ok;
	private Button mBtn_quxiao;
	private TextView mTv_tishi;
	private EditText mEt_main;
	private String mCurrentName;
	private InputMethodManager inputManager;
	private View view;
	private SendNewCategory listener;

	public CategoryUpdateDialog(Context context, String currentName) {
		super(context, R.style.Dialog);
		mCurrentName = currentName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_addaccountbook, null);
		addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// 显示软键盘并调整窗口大小
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initView();
		inputManager = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	// 初始化布局
	private void initView() {
		mBtn_quxiao = (Button) view.findViewById(R.id.addaccount_btn_quxiao);
		mBtn_ok = (Button) view.findViewById(R.id.addaccount_btn_ok);
		mTv_tishi = (TextView) view.findViewById(R.id.addaccount_tv_hint);
		mEt_main = (EditText) view.findViewById(R.id.addaccount_et_main);
		mTv_tishi.setText("请输入新的类别名称");
		mEt_main.setText(mCurrentName);
		mEt_main.setSelection(mEt_main.getText().length());
		mBtn_quxiao.setOnClickListener(this);
		mBtn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addaccount_btn_quxiao:
			dismiss();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			// toggleSoftInput flips the keyboard state, hiding what onCreate showed.
			inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			break;
		case R.id.addaccount_btn_ok:
			dismiss();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			if (listener != null) {
				listener.date(mEt_main.getText().toString());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The listener receives the entered name through date().
	 */
	public void setCallBack(SendNewCategory listener) {
		this.listener = listener;
	}

	public interface SendNewCategory {
		public void date(String name);
	}
}
