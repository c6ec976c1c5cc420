/*
 * Builds a paged selector of account books: it reads every account book from the database, makes
 * one BookPageFragment per page with its page index as an argument, and shows a row of dots with
 * the current page's dot in red. onFinishInflate has to run before initView, because initView
 * fills the dot row and the pager found there. The inner adapter serves the same fragment list
 * that the dots are counted from.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;
import com.lanvolin.squirrelaccountbook.fragments.BookPageFragment;

import java.util.ArrayList;
import java.util.List;

public class AccountBookSelectView extends LinearLayout implements View.OnClickListener {

    private List<Fragment> mFragments;
    private ViewPager mPager;
    private Context mContext;
    private LinearLayout mPoints;
    private AccountBookDbManger dbManger;
    private List<AccountBookInfo> mList;

    /**
     * The context builds the dot views and is later cast to FragmentActivity, so this view must be
     * inflated inside a FragmentActivity.
     */
    public AccountBookSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        dbManger = new AccountBookDbManger(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both children stay null until inflation finishes, so initView must not run before this.
        mPoints = (LinearLayout) findViewById(R.id.accountbook_lin_point);
        mPager = (ViewPager) findViewById(R.id.accountbook_vp_main);
    }

    public void initView() {
        initDate();
    }


    private void initDate() {
        mFragments = new ArrayList<Fragment>();
        mList = dbManger
                .getAllAccountBook();
        // one page per 8 account books
        for (int i = 0; i < mList.size() / 8 + 1; i++) {
            // Page count is mList.size()/8 + 1 with integer division: 5 books give 1 page, 8 give
            // 2 and 17 give 3. Each fragment gets only its zero-based index under "page".
            Fragment mFragment1 = new BookPageFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("page", i);
            mFragment1.setArguments(bundle);
            mFragments.add(mFragment1);

        }

        // One dot per page, added in page order so that dot i stands for page i. The first dot
        // starts red because the pager opens on page 0.
        for (int i = 0; i < mFragments.size(); i++) {
            ImageView imageView = new ImageView(mContext);
            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            imageView.setLayoutParams(params);
            imageView.setPadding(5, 0, 5, 0);
            if (i == 0) {
                imageView.setImageResource(R.drawable.dot_red);
                mPoints.addView(imageView);
            } else {
                imageView.setImageResource(R.drawable.dot_gray);
                mPoints.addView(imageView);
            }
        }
        // The adapter reads mFragments directly, so the list must be complete before this call.
        mPager.setAdapter(new MyFragmentPagerAdapter(((FragmentActivity) mContext).getSupportFragmentManager()));
        mPager.setCurrentItem(0);
        // Keeps up to two pages on each side of the current one alive.
        mPager.setOffscreenPageLimit(2);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Every dot is reset to gray before the selected one turns red, which leaves
                // exactly one red dot. This works because dot count equals page count.
                for (int i = 0; i < mFragments.size(); i++) {
                    ImageView iv = (ImageView) mPoints.getChildAt(i);
                    iv.setImageResource(R.drawable.dot_gray);
                }
                ImageView iv = (ImageView) mPoints.getChildAt(position);
                iv.setImageResource(R.drawable.dot_red);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

    }


    @Override
    public void onClick(View v) {

    }


    /**
     * Returns the prebuilt fragments by position instead of creating them in getItem. The count is
     * the list size, so pages and dots stay in step.
     */
    class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
        FragmentManager fm;

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
