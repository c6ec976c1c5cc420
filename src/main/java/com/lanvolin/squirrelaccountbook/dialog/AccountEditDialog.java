/*
 * Shows a small untitled dialog with two buttons. Each button closes the dialog and then calls
 * back through EditClick or DelClick, if the owner registered one. The owner sets the callbacks
 * and shows the dialog; onCreate builds the view and wires both buttons to onClick.
 */
package com.lanvolin.squirrelaccountbook.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.lanvolin.squirrelaccountbook.R;

public class AccountEditDialog extends Dialog implements View.OnClickListener {
	// 编辑按钮
	private Button mBtn_edit;
	// 删除按钮
	private Button mBtn_del;
	// 编辑监听
	private EditClick mEditClick;
	// 删除监听
	private DelClick mDelClick;

	private View view;

	public AccountEditDialog(Context context, int theme) {
		super(context, theme);
	}

	public AccountEditDialog(Context context) {
		super(context, R.style.Dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_accountedit, null);
		addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		initView();
	}

	private void initView() {
		mBtn_edit = (Button) view.findViewById(R.id.accountedit_edit);
		mBtn_del = (Button) view.findViewById(R.id.accountedit_del);
		mBtn_edit.setOnClickListener(this);
		mBtn_del.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each branch dismisses first and then calls back. If no callback is set, a tap only
		// closes the dialog.
		switch (v.getId()) {
		case R.id.accountedit_edit:
			dismiss();
			if (mEditClick != null) {
				mEditClick.onEditButtonClick();
			}
			break;
		case R.id.accountedit_del:
			dismiss();
			if (mDelClick != null) {
				mDelClick.onDelButtonClick();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Replaces any earlier callback. Passing null makes the edit button only close the dialog.
	 */
	public void setOnEditClick(EditClick editClick) {
		mEditClick = editClick;
	}

	public void setOnDelClick(DelClick delClick) {
		mDelClick = delClick;
	}

	public interface EditClick {
		public void onEditButtonClick();
	}

	public interface DelClick {
		public void onDelButtonClick();
	}

}
