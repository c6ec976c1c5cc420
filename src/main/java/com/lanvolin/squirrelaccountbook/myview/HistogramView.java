/*
 * Builds one bar row of a monthly summary: a type label, a formatted amount, a ratio text and a
 * bar image that grows horizontally from zero width over two seconds. The single-argument
 * constructor inflates the row layout. initView must then be called with a MonthCollectInfo to
 * find the child views and fill them. The bar width is computed from the screen height, the
 * month's maximum and the entry's ratio. That width also decides where the ratio label sits and
 * which color it uses.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.bean.MonthCollectInfo;
import com.lanvolin.squirrelaccountbook.utils.Utils;

public class HistogramView extends LinearLayout {

	private TextView mTv_type;
	private ImageView mIv_chart;
	private TextView mTv_money;
	private TextView mTv_radio;
	private Animation mImageAnim;
	private Context mContext;
	/**
	 * Nine bar images chosen by info.getImageType(), which must be in 0..8.
	 */
	private int[] images = new int[]{R.drawable.a01, R.drawable.a02, R.drawable.a03, R.drawable.a04,
			R.drawable.a05,R.drawable.a06,R.drawable.a07,R.drawable.a08,R.drawable.a09};


	public HistogramView(Context context) {
		super(context);
		mContext = context;
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item_ac_histogram, null);
		addView(view);
	}
	public HistogramView(final Context context, final RelativeLayout view, final AccountInfo info) {
		super(context);
	}
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// Whatever params a parent supplies, the width and height are overwritten with
		// match-parent and wrap-content before they are applied.
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		super.setLayoutParams(params);
	}

	public void initView(MonthCollectInfo info){
		mTv_type = (TextView)findViewById(R.id.histogram_tv_type);
		mIv_chart = (ImageView) findViewById(R.id.histogram_iv_chart);
		mTv_money = (TextView) findViewById(R.id.histogram_tv_num);
		mTv_radio = (TextView) findViewById(R.id.histogram_tv_chartredio);
		initDate(info);
	}

	private void initDate(MonthCollectInfo info){
		initAnimation(info);
		mTv_type.setText(info.getType());
		mTv_money.setText(Utils.formatMoney(info.getMoney()+""));
		mTv_radio.setText(Utils.formatDouble(info.getRotio()));
		mIv_chart.setImageResource(images[info.getImageType()]);
		mIv_chart.startAnimation(mImageAnim);
		int textWidth = (int) getResources().getDimension(R.dimen.dimmen_80dp);
		// Uses the same formula as initAnimation, truncated to int; for example, 1920 / 960 * 10
		// gives 20.
		int chartWidth = (int)(Utils.getScannerHeight(mContext)/info.getMaxMoney()*info.getRotio());
		// When the bar is narrower than the dimmen_80dp width, the label is pushed past the bar's
		// end and uses color_1; otherwise it stays at the plain dimmen_120dp margin in the other
		// color.
		if(textWidth> chartWidth){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTv_radio.getLayoutParams();
			params.setMargins((int) getResources().getDimension(R.dimen.dimmen_120dp)+chartWidth, 0, 0, 0);
			mTv_radio.setLayoutParams(params);
			mTv_radio.setTextColor(getResources().getColor(R.color.color_1));
		}else{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTv_radio.getLayoutParams();
			params.setMargins((int) getResources().getDimension(R.dimen.dimmen_120dp), 0, 0, 0);
			mTv_radio.setLayoutParams(params);
			mTv_radio.setTextColor(getResources().getColor(R.color.write));
		}
	}

	private void initAnimation(MonthCollectInfo info) {
		int chartWidth = (int) (Utils.getScannerHeight(mContext) / info.getMaxMoney() * info.getRotio());
		// A zero width is raised to 1 so the bar still ends at a small non-zero scale.
		if (chartWidth == 0) {
			chartWidth = 1;
		}
		// Scales X from 0 to chartWidth divided by dimmen_200dp, keeps Y at 1 and pivots at the
		// default top-left. For example, chartWidth 100 against a 400px dimension ends at 0.25.
		mImageAnim = new ScaleAnimation(0, chartWidth / getResources().getDimension(R.dimen.dimmen_200dp), 1, 1);
		mImageAnim.setDuration(2000);
		// Keeps the final scale on screen after the animation ends.
		mImageAnim.setFillAfter(true);
		mImageAnim.setRepeatCount(0);
		//设置循环方式
		mImageAnim.setRepeatMode(Animation.REVERSE);
	}




}
