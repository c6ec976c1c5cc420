/*
 * Collects one line of text in a dialog whose prompt and empty-input toast depend on the type
 * passed in: 0 for an account book name, 2 for a nickname, any other value for a category name.
 * onCreate inflates the layout, forces the soft keyboard up and wires the buttons. Either button
 * hides the keyboard and closes the dialog. OK then hands non-empty text to the SendAccountBook
 * callback set through setCallBack, or shows a toast when the field is empty.
 */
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
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;

public class AddAccountBookDialog extends Dialog implements View.OnClickListener {
	private Button mBtn_ok;
	private Button mBtn_quxiao;
	private TextView mTv_tishi;
	private EditText mEt_main;
	/**
	 * Only 0 and 2 are tested; every other value takes the category branch, both for the prompt
	 * and for the toast.
	 */
	private int mType;
	private InputMethodManager inputManager;
	private View view;
	private SendAccountBook listener;

	public AddAccountBookDialog(Context context, int type) {
		super(context, R.style.Dialog);
		mType = type;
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
		// Kept in a field because both buttons later hide the keyboard through it. SHOW_FORCED
		// raises the keyboard as soon as the dialog is created.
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
		if (mType == 0) {
			mTv_tishi.setText("请输入账本名称");
		} else if (mType == 2) {
			mTv_tishi.setText("您可以给您的随时记起个昵称");
		} else {
			mTv_tishi.setText("请输入自定义类别名称");
		}
		mBtn_quxiao.setOnClickListener(this);
		mBtn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addaccount_btn_quxiao:
			// The keyboard forced up in onCreate is hidden while the field still has its window,
			// whether or not the user has hidden it already.
			inputManager.hideSoftInputFromWindow(mEt_main.getWindowToken(), 0);
			dismiss();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			break;
		case R.id.addaccount_btn_ok:
			inputManager.hideSoftInputFromWindow(mEt_main.getWindowToken(), 0);
			dismiss();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			// Length is checked on the raw text, so input of only spaces counts as non-empty and
			// is passed on unchanged. If no callback is set, valid text is simply dropped.
			if (mEt_main.getText().toString().length() != 0) {
				if (listener != null) {
					listener.date(mEt_main.getText().toString());
				}
			} else {
				// Empty input never reaches the callback. The toast text follows mType the same
				// way as the prompt chosen in initView.
				if (mType == 0) {
				Toast.makeText(getContext(), "账本名字不能为空", Toast.LENGTH_SHORT)
						.show();
				}else if(mType == 2){
				Toast.makeText(getContext(), "昵称不能为空", Toast.LENGTH_SHORT)
						.show();
				}else{
					Toast.makeText(getContext(), "类别名字不能为空", Toast.LENGTH_SHORT)
					.show();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void show() {
		super.show();
	}

	public void setCallBack(SendAccountBook listener) {
		this.listener = listener;
	}

	/**
	 * Callback that receives the entered text. date is only ever called with a non-empty string.
	 */
	public interface SendAccountBook {
		public void date(String mMain);
	}

}
