/*
 * Builds popup windows for the app's screens: a centered message detail and a drop-down book
 * chooser. Both go through create, which gives every popup full width, wrapped height, focus and
 * outside-touch dismissal. Each method shows its popup before returning it, so the caller can
 * dismiss it later.
 */
package com.lanvolin.squirrelaccountbook.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.AccountBookAdapter;
import com.lanvolin.squirrelaccountbook.bean.MessageInfo;
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;

import java.util.Date;

/**
 * 弹出框：消息详情、统计页的账本选择。
 */
public class ShowPopUtil {

	/**
	 * 在窗口中间显示一条消息的标题、时间和内容。
	 *
	 * @return 显示出来的弹框
	 */
	public static PopupWindow showMessage(Activity activity, MessageInfo info, View parent) {
		// Inflated with no parent, so the popup's own width and height replace the size attributes
		// of the layout's root.
		View content = LayoutInflater.from(activity).inflate(R.layout.pop_message, null);
		((TextView) content.findViewById(R.id.popmessage_tv_title)).setText(info.getTitle());
		((TextView) content.findViewById(R.id.popmessage_tv_time)).setText(Utils.sdfS1.format(new Date(info.getCreateDate())));
		((TextView) content.findViewById(R.id.popmessage_tv_content)).setText(info.getContent());
		// pop is final because the close listener below captures it.
		final PopupWindow pop = create(content);
		content.findViewById(R.id.popmessage_tv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		pop.showAtLocation(parent, Gravity.CENTER, 0, 0);
		return pop;
	}

	/**
	 * 在 TextView 下方列出所有账本（AccountBookAdapter type 1）。点选后由适配器设置
	 * ChartActivity.CURRECTCHARTACCOUNTBOOK 并刷新统计页，统计页随后关闭此弹框。
	 */
	public static PopupWindow showBookSelect(Activity activity, TextView anchor) {
		GridView grid = (GridView) LayoutInflater.from(activity).inflate(R.layout.pop_bookselect, null);
		// The book list is read from the database on every call, so the grid shows books added
		// since the last opening.
		grid.setAdapter(new AccountBookAdapter(activity, new AccountBookDbManger(activity).getAllAccountBook(), 1));
		PopupWindow pop = create(grid);
		// Opens directly under the anchor text.
		pop.showAsDropDown(anchor);
		return pop;
	}

	private static PopupWindow create(View content) {
		PopupWindow pop = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The background is transparent so it is not seen, but PopupWindow needs a background
		// drawable before outside touches can dismiss it.
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pop.setOutsideTouchable(true);
		return pop;
	}
}
