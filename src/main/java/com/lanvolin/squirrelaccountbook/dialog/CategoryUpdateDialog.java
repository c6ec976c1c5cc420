/*
 * Reuses the parent dialog in mode 1 and only pre-fills its text field; the new name reaches the
 * caller through an adapter from the parent's callback to SendNewCategory.
 */
package com.lanvolin.squirrelaccountbook.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import com.lanvolin.squirrelaccountbook.R;

/**
 * Rename dialog for a user-made category: the add-category dialog, starting with the current name.
 * The caller checks the new name.
 */
public class CategoryUpdateDialog extends AddAccountBookDialog {
	private String mCurrentName;

	public CategoryUpdateDialog(Context context, String currentName) {
		super(context, 1);
		mCurrentName = currentName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EditText name = (EditText) findViewById(R.id.addaccount_et_main);
		name.setText(mCurrentName);
		// Puts the cursor at the end, so typing adds to the current name; currentName must not be
		// null.
		name.setSelection(mCurrentName.length());
	}

	/**
	 * The listener receives the entered name through date().
	 */
	public void setCallBack(final SendNewCategory listener) {
		// Wraps the listener in the parent's callback type, so callers use this class's own
		// interface.
		setCallBack(new SendAccountBook() {
			@Override
			public void date(String name) {
				listener.date(name);
			}
		});
	}

	public interface SendNewCategory {
		public void date(String name);
	}
}
