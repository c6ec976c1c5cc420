/*
 * A title bar with a back image, left text, a title and two right text buttons. The child views
 * are looked up in onFinishInflate, so the bar must be inflated from XML with children of those
 * ids before initTitle or any setter is called. Taps on the right buttons go to a RightTextClick
 * listener, and the back image finishes the context, which must be an Activity.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;

public class TitleBarView extends RelativeLayout implements View.OnClickListener {
    private TextView mTv_title;
    private ImageView mIv_left;
    private TextView mTv_right,mTv_right2,mTv_lefttext;
    private Context mContext;
    private RightTextClick mRightTextClick;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public TitleBarView(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTv_title = (TextView) findViewById(R.id.titlebar_tv_title);
        mIv_left = (ImageView) findViewById(R.id.titlebar_iv_lift);
        mTv_right = (TextView) findViewById(R.id.titlebar_tv_right);
        mTv_right2 = (TextView) findViewById(R.id.titlebar_tv_right2);
        mTv_lefttext=(TextView)findViewById(R.id.titlebar_tv_lifttext);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The caller's params are overwritten so the bar always fills the width and wraps its
        // height.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        super.setLayoutParams(params);
    }

    public void initTitle(boolean isLeftVisibility, CharSequence titleText, boolean isRightVisibility, String RightBtn) {
        // The short form passes an empty left text and an empty second right text.
        initTitle(isLeftVisibility,"",titleText,isRightVisibility,RightBtn,"");
    }

    public void initTitle(boolean isLeftVisibility,CharSequence lefttext, CharSequence titleText, boolean isRightVisibility, String RightBtn,String Rightbtn2) {
        setLeftEnabled(isLeftVisibility);
        setLeftText(lefttext);
        setTitleText(titleText);
        setRightEnabled(isRightVisibility);
        // The right texts are set only when the right side is shown.
        if (isRightVisibility) {
            setRightText(RightBtn);
            setRightText2(Rightbtn2);
        }
    }

    public void setLeftText(CharSequence text){
        mTv_lefttext.setText(text);
    }

    public void setTitleText(CharSequence title) {
        mTv_title.setText(title);
    }

    public void setRightText(CharSequence text) {
        mTv_right.setText(text);
    }

    public void setRightText2(CharSequence text) {
        mTv_right2.setText(text);
    }
    /**
     * 获取右边的内容
     */
    public String getRightText() {
        // Leading and trailing whitespace is trimmed from the returned text.
        return mTv_right.getText().toString().trim();
    }
    /**
     * 右控件的显示和隐藏
     */
    public void setRightEnabled(boolean enabled) {
        // Enabling shows both right views and registers this view as their click listener. The
        // false branch changes only mTv_right.
        if (enabled) {
            mTv_right.setVisibility(VISIBLE);
            mTv_right.setOnClickListener(this);
            mTv_right2.setVisibility(VISIBLE);
            mTv_right2.setOnClickListener(this);
        } else {
            mTv_right.setVisibility(GONE);
        }
    }

    /**
     * 左控件的显示和隐藏
     */
    public void setLeftEnabled(boolean enabled) {
        if (enabled) {
            mIv_left.setVisibility(VISIBLE);
            mIv_left.setOnClickListener(this);
        } else {
            mIv_left.setVisibility(GONE);
        }
    }

    public void setRightTextClickListener(RightTextClick rightTextClick) {
        mRightTextClick = rightTextClick;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_tv_right:
                // With no listener set, taps on the right buttons do nothing.
                if (mRightTextClick != null) {
                    mRightTextClick.rightTextClick();
                }
                break;
            case R.id.titlebar_tv_right2:
                if (mRightTextClick != null) {
                    mRightTextClick.right2TextClick();
                }
                break;
            case R.id.titlebar_iv_lift:
                ((Activity) mContext).finish();
                break;
        }
    }

    /**
     * The callback for the two right buttons. Each button calls its own method.
     */
    public interface RightTextClick {
        void rightTextClick();
        void right2TextClick();
    }
}
