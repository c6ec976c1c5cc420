/*
 * Lists the current user's messages from the MESSAGE table as MessageView rows. The title bar
 * toggles the rows' delete buttons, and the bottom button marks every message deleted. The list is
 * rebuilt in onResume rather than onCreate, so changes made elsewhere show up each time the screen
 * comes back to the front.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.MessageInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.myview.MessageView;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements View.OnClickListener, TitleBarView.RightTextClick{
    private TextView mTv_clear;
    private TitleBarView mTitle;
    private LinearLayout mLin_main;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initView();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // initDate relies on mLin_main found by initView in onCreate, which always runs before the
        // first onResume.
        initDate();
    }

    private void initView()
    {
        mTitle = (TitleBarView) findViewById(R.id.titlebar);
        mTitle.initTitle(true, "消息", true, "编辑");
        mTitle.setRightTextClickListener(this);
        mTv_clear = (TextView) findViewById(R.id.bottom_text_ok);
        mTv_clear.setText(getResources().getString(R.string.activity_message_clear));
        mLin_main = (LinearLayout) findViewById(R.id.autoaccount_lin_main);
        mTv_clear.setOnClickListener(this);
    }
    private void initDate(){
        // Old rows are removed first so that repeated onResume calls do not stack duplicate lists.
        mLin_main.removeAllViews();
        List<MessageInfo> list = getMessageInfos();
        for(int i=0; i<list.size(); i++){
            MessageView mess = new MessageView(this);
            mess.initView(list.get(i));
            mLin_main.addView(mess);
        }
    }
    
    private List<MessageInfo> getMessageInfos()
    {

        List<MessageInfo> list = new ArrayList<MessageInfo>();
        DbManger manger = new DbManger(this);
        // Only rows with isDel 0 that belong to Utils.getUserId() are read; the id is turned into
        // a string for the selection argument.
        Cursor cursor = manger.selctorDate("MESSAGE", "isDel=? and personId=?", new String[]{"0",""+Utils.getUserId()});
        while(cursor.moveToNext()){
            MessageInfo info = new MessageInfo();
            info.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
            info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            info.setContent(cursor.getString(cursor.getColumnIndex("content")));
            info.setCreateDate(cursor.getLong(cursor.getColumnIndex("localCreateDate")));
            info.setUserId(cursor.getInt(cursor.getColumnIndex("personId")));
            info.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
            list.add(info);
        }
        // An empty result just yields an empty list and an empty screen; the cursor is closed in
        // either case.
        cursor.close();
        return list;
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.bottom_text_ok:
                DbManger manger = new DbManger(this);
                ContentValues values = new ContentValues();
                // Clearing is a soft delete: every row of this user gets isDel 1, which the query
                // above then skips. The visible rows are removed directly instead of reloading.
                values.put("isDel", 1);
                manger.updateData("MESSAGE", values, "personId=?", new String[]{""+Utils.getUserId()});
                mLin_main.removeAllViews();
            break;

        }
    }

    @Override
    public void rightTextClick()
    {
        // The right-hand title text doubles as the edit-mode state: each tap flips it and switches
        // every row's delete button on or off to match. The casts hold because initDate adds only
        // MessageView children.
        if(mTitle.getRightText().equals("编辑")){
            for(int i=0; i<mLin_main.getChildCount(); i++){
                MessageView mess = (MessageView) mLin_main.getChildAt(i);
                mess.setDeleteBtnEnabled(true);
            }
            mTitle.setRightText("完成");
        }else if(mTitle.getRightText().equals("完成")){
            for(int i=0; i<mLin_main.getChildCount(); i++){
                MessageView mess = (MessageView) mLin_main.getChildAt(i);
                mess.setDeleteBtnEnabled(false);
            }
            mTitle.setRightText("编辑");
        }
        
    }
 
    @Override
    public void right2TextClick()
    {

        
    }
}
