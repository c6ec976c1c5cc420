/*
 * Shows a modal waiting indicator as a Dialog whose content is built in the constructor: a
 * vertical, centered layout on a rounded, see-through dark background, holding a ProgressBar and a
 * message TextView. The static show builds one, applies the message and cancel settings, shows it
 * and returns it so the caller can dismiss it.
 */
package com.lanvolin.squirrelaccountbook.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;

/**
 * Small waiting dialog: a spinner with an optional message under it. The content is built in
 * code, so it needs no layout.
 */
public class CustomProgress extends Dialog {
	private TextView mTv_message;

	public CustomProgress(Context context) {
		super(context, R.style.Dialog);
		// Must run before setContentView below, because a window feature cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;
		// Converts 20 dp to pixels. At density 2 the padding is 40 px, and the gap above the text
		// is half that, 20 px.
		int padding = (int) (20 * density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable bg = new GradientDrawable();
		// An alpha of 0xCC over black gives a dark, partly see-through box. Its corners are
		// rounded by 8 dp.
		bg.setColor(0xCC000000);
		bg.setCornerRadius(8 * density);
		layout.setBackground(bg);
		layout.addView(new ProgressBar(context));
		mTv_message = new TextView(context);
		mTv_message.setTextColor(Color.WHITE);
		mTv_message.setPadding(0, padding / 2, 0, 0);
		layout.addView(mTv_message);
		setContentView(layout);
	}

	/**
	 * An empty or null message hides the text line.
	 */
	public void setMessage(CharSequence message) {
		mTv_message.setText(message);
		// GONE takes the text out of the layout, so the spinner stays centered on its own.
		mTv_message.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Builds, shows and returns the dialog. It never closes on an outside touch.
	 */
	public static CustomProgress show(Context context, CharSequence message, boolean cancelable,
			OnCancelListener cancelListener) {
		CustomProgress dialog = new CustomProgress(context);
		dialog.setMessage(message);
		// cancelable decides whether the back key closes the dialog; cancelListener runs when it
		// does.
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
