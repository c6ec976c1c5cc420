/*
 * Shows one message row. Its unread state is shown by a dot, the visible time and black text.
 * Tapping the row opens a popup and marks the message read, and tapping delete flags the message
 * deleted and animates the row away. The constructor inflates the row, applies full-width layout
 * params to it and opens a DbManger. initView then binds the views, styles the row and calls
 * initDate to fill the text and attach the row click. Both database writes update the MESSAGE row
 * whose _id matches the bound MessageInfo. The context is cast to Activity, so it must be one.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.anim.AppearScalaAnim;
import com.lanvolin.squirrelaccountbook.anim.DeleteScalaAnim;
import com.lanvolin.squirrelaccountbook.anim.HonDeleteScalaAnim;
import com.lanvolin.squirrelaccountbook.bean.MessageInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.utils.ShowPopUtil;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.Date;

public class MessageView extends LinearLayout implements View.OnClickListener {
    private TextView mTv_delete;
    private TextView mTv_time;
    private TextView mTv_content;
    private Context mContext;
    private DbManger dbManger;
    private MessageInfo mInfo;
    private ImageView mIv_image;

    public MessageView(Context context) {
        super(context);
        mContext = context;
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_lv_message, null);
        setLayoutParams(view);
        addView(view);
        dbManger = new DbManger(mContext);
    }

    /**
     * This overload applies match-parent width and wrap-content height to the given view, here the
     * inflated root, and leaves this container's own params alone.
     */
    public void setLayoutParams(View view) {
        LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
    }

    public void initView(final MessageInfo info) {
        mInfo = info;
        mIv_image = (ImageView) findViewById(R.id.message_iv_point);
        mTv_delete = (TextView) findViewById(R.id.message_tv_delect);
        mTv_time = (TextView) findViewById(R.id.message_tv_time);
        mTv_content = (TextView) findViewById(R.id.message_tv_content);
        // A value of 0 is treated as unread. Any other value gets the read style, with the dot and
        // time hidden and the text greyed.
        if (info.getIsRead() == 0) {
            mIv_image.setVisibility(VISIBLE);
            mTv_time.setVisibility(VISIBLE);
            mTv_content.setTextColor(Color.BLACK);
        } else {
            mIv_image.setVisibility(INVISIBLE);
            mTv_content.setTextColor(getResources().getColor(R.color.color_8));
            mTv_time.setVisibility(INVISIBLE);
        }
        mTv_delete.setOnClickListener(this);
        initDate(info);
    }

    private void initDate(MessageInfo info) {
        mTv_time.setText(Utils.sdfS1.format(new Date(info.getCreateDate())));
        mTv_content.setText(info.getContent());
        // Clicks on the whole row open the message. The delete label has its own listener, set in
        // initView.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null popup is treated as not shown, and then nothing is marked read.
                PopupWindow popupWindow = ShowPopUtil.showMessage((Activity) mContext, mInfo, v);
                if (popupWindow != null) {
                    mIv_image.setVisibility(View.INVISIBLE);
                    mTv_content.setTextColor(v.getResources().getColor(R.color.color_8));
                    mTv_time.setVisibility(View.INVISIBLE);
                    ContentValues values = new ContentValues();
                    values.put("isRead", 1);
                    // Only the isRead column changes, and the id is passed as a string argument to
                    // the "_id=?" clause.
                    dbManger.updateData("MESSAGE", values, "_id=?", new String[]{mInfo.get_id() + ""});
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_tv_delect:
                ContentValues values = new ContentValues();
                // The message is flagged with isDel = 1 in an update rather than removed from the
                // table. The flag is written before the animation starts.
                values.put("isDel", 1);
                dbManger.updateData("MESSAGE", values, "_id=?", new String[]{mInfo.get_id() + ""});
                Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                // Child 0 is the inflated row layout. Animating it leaves this container in place.
                DeleteScalaAnim anim = new DeleteScalaAnim(getChildAt(0));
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
                        // Once the animation ends, the row's content is removed, but this empty
                        // container stays in its parent.
                        removeAllViews();
                    }
                });
                break;
        }
    }

    /**
     * 设置删除按钮是否可用
     */
    public void setDeleteBtnEnabled(boolean enabled) {
        // Showing the delete label plays AppearScalaAnim, which is given the pixel size of the
        // 70dp dimension. Hiding it plays HonDeleteScalaAnim.
        if (enabled) {
            AppearScalaAnim anim = new AppearScalaAnim(mTv_delete, mContext.getResources().getDimensionPixelSize(R.dimen.dimmen_70dp));
            mTv_delete.startAnimation(anim);
        } else {
            HonDeleteScalaAnim anim = new HonDeleteScalaAnim(mTv_delete);
            mTv_delete.startAnimation(anim);
        }
    }
}
