/*
 * Shows one automatic-bookkeeping entry as a list row with its money, time and type text, and lets
 * the user open the entry for editing or delete it. The constructor inflates the row layout and
 * opens a DbManger. initView must be called next with an AutoKeepAccountInfo, because it finds the
 * child views, stores the info and wires both click handlers. Tapping the row starts
 * CreateAutoAccountActivity with the info as the "info" extra. Tapping the delete label flags the
 * AUTOACCOUNT row as deleted, removes its TASK rows, animates the row away and, if a user is
 * logged in, sends a delete request through the hosting BaseActivity.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.BaseActivity;
import com.lanvolin.squirrelaccountbook.activity.CreateAutoAccountActivity;
import com.lanvolin.squirrelaccountbook.anim.AppearScalaAnim;
import com.lanvolin.squirrelaccountbook.anim.DeleteScalaAnim;
import com.lanvolin.squirrelaccountbook.anim.HonDeleteScalaAnim;
import com.lanvolin.squirrelaccountbook.bean.AutoKeepAccountInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.net.RequestData;

public class AutoKeepAccountView extends LinearLayout implements View.OnClickListener {

	private TextView mTv_type;
	private ImageView mIv_image;
	private TextView mTv_time;
	private TextView mTv_delete;
	private TextView mTv_money;
	private AutoKeepAccountInfo mInfo;
	private Context mContext;
	private DbManger dbManger;

	public AutoKeepAccountView(final Context context) {
		super(context);
		mContext = context;
		// The layout is inflated with a null parent, so its root layout params are dropped;
		// setLayoutParams below gives it match-parent width and wrap-content height before it
		// becomes this layout's only child.
		LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_lv_autoaccount, null);
		setLayoutParams(view);
		addView(view);
		dbManger = new DbManger(mContext);
	}

	/**
	 * This overloads rather than overrides the framework setter: it sets params on the passed
	 * view, not on this layout.
	 */
	public void setLayoutParams(View view) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
	}

	/**
	 * Must run before setDeleteBtnEnabled or any click, because the view fields and mInfo stay
	 * null until here.
	 */
	public void initView(AutoKeepAccountInfo info){
		mInfo = info;
		mTv_type = (TextView) findViewById(R.id.autoitem_tv_type);
		mIv_image = (ImageView) findViewById(R.id.autoitem_iv_image);
		mTv_delete = (TextView) findViewById(R.id.autoitem_tv_delete);
		mTv_time = (TextView) findViewById(R.id.autoitem_tv_time);
		mTv_money = (TextView) findViewById(R.id.autoitem_tv_money);
		mTv_delete.setOnClickListener(this);
		initDate(info);
	}

	private void initDate(AutoKeepAccountInfo info){
		mTv_money.setText("¥ "+ info.getMoney());
		mTv_time.setText(info.getTime());
		mTv_type.setText(info.getType_text());
		// The row listener is set on this outer layout and reads mInfo at click time, so a later
		// initView call with other info opens that info instead.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, CreateAutoAccountActivity.class).putExtra("info", mInfo));
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.autoitem_tv_delete:
				// The delete is a soft delete. The row keyed by the entry's _id is updated with
				// isDel 1, updateState 2, isUpdate 0 and a fresh updateDate, and is not removed.
				ContentValues values = new ContentValues();
				values.put("isDel", 1);
				values.put("updateState", 2);
				values.put("isUpdate", 0);
				values.put("updateDate", System.currentTimeMillis());
				boolean isdel = dbManger.updateData("AUTOACCOUNT", values, "_id=?", new String[]{mInfo.get_id() + ""});
				if (isdel) {
					Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
					// Only the inflated child at index 0 is animated; when the animation ends,
					// removeAllViews empties this layout while the outer view stays in its parent.
					final DeleteScalaAnim anim = new DeleteScalaAnim(getChildAt(0));
					getChildAt(0).startAnimation(anim);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							removeAllViews();
						}
					});
					// The linked TASK rows are removed whether or not a user is logged in; only
					// the server request below depends on a current user.
					dbManger.deleteDate("TASK", "autoUuid=?", new String[]{mInfo.getUuid()});//删除相应的任务
					if (UserInfo.getCurUserInfo(mContext) != null) {
						// 更新自动记账
						RequestData request = new RequestData(RequestData.DELETE_AUTO_ACCOUNT);
						request.addNVP("updateTime", System.currentTimeMillis());
						request.addNVP("token", UserInfo.getCurUserInfo(mContext).getUserToken());
						request.addNVP("uuid", mInfo.getUuid());
						((BaseActivity) mContext).request(request);
					}
				} else {
					Toast.makeText(getContext(), "删除失败请稍后再试", Toast.LENGTH_SHORT).show();
				}
				break;

		}
	}

	public void setDeleteBtnEnabled(boolean enabled) {
		if (enabled) {
			// Enabling hides the image and grows the delete label toward the dimmen_70dp size.
			// Disabling shrinks the label and shows the image again only after the shrink ends.
			mIv_image.setVisibility(GONE);
			final AppearScalaAnim anim = new AppearScalaAnim(mTv_delete, mContext.getResources().getDimensionPixelSize(R.dimen.dimmen_70dp));
			mTv_delete.startAnimation(anim);
		} else {
			final HonDeleteScalaAnim anim = new HonDeleteScalaAnim(mTv_delete);
			mTv_delete.startAnimation(anim);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mIv_image.setVisibility(VISIBLE);
				}
			});
		}
	}

}
