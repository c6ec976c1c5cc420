/*
 * Builds a paged category picker for one account book. It queries the book's built-in categories
 * and the current user's own undeleted ones, groups them into up to three lists, and turns each
 * non-empty list into a page fragment with a row of indicator dots. For expenses in the four
 * built-in books, the first page holds the user's categories and the next pages hold the built-in
 * ones, with icons matched by row order. Other books split the user's categories into pages of
 * ten, and income shows five fixed categories on one page. initView must follow inflation, and
 * both cursors are opened and closed within one initDate call.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.CategoryInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.fragments.TypePageOneFragment;
import com.lanvolin.squirrelaccountbook.fragments.TypePageThreeFragment;
import com.lanvolin.squirrelaccountbook.fragments.TypePageTwoFragment;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class AccountTypeView extends LinearLayout {

    private List<Fragment> mFragments;
    private ViewPager mPager;
    private Context mContext;
    private LinearLayout mPoints;
    /**
     * Lists for the first, second and third page. Only non-empty ones become pages.
     */
    private ArrayList<CategoryInfo> datelist0;
    private ArrayList<CategoryInfo> datelist1;
    private ArrayList<CategoryInfo> datelist2;
    /**
     * moCursor holds the book's built-in rows and meCursor the user's own rows. Both are opened at
     * the start of initDate and closed at its end.
     */
    private Cursor moCursor, meCursor;
    private DbManger dbManger;
    private String mBookName;
    private int mType;//0为支出 1为收入
    //配图
    private int[] richang = {R.drawable.type_bg_hamburger,
            R.drawable.type_bg_lingshi, R.drawable.type_bg_jiaotong,
            R.drawable.type_bg_cloth, R.drawable.type_bg_jianshen,
            R.drawable.type_bg_yiyao, R.drawable.type_bg_meirong,
            R.drawable.type_bg_shopping, R.drawable.type_bg_jujia,
            R.drawable.type_bg_phone, R.drawable.type_bg_yanjiu,
            R.drawable.type_bg_study, R.drawable.type_bg_riyong,
            R.drawable.type_bg_tour, R.drawable.type_bg_lanzhang,
            R.drawable.type_bg_guanxi, R.drawable.type_bg_dianzi,
            R.drawable.type_bg_yule, R.drawable.type_bg_chongwu,
            R.drawable.type_bg_other};

    /**
     * Like richang, each icon array is indexed by row position in moCursor for its book, so entry
     * i goes to the i-th built-in category the query returns. An array needs at least as many
     * entries as that book has built-in rows.
     */
    private int[] xiaoyuan = {R.drawable.type_bg_fanka,
            R.drawable.type_bg_fubai, R.drawable.type_bg_shuidian,
            R.drawable.type_bg_wangfei, R.drawable.type_bg_huodong,
            R.drawable.type_bg_dianying, R.drawable.type_bg_tushu,
            R.drawable.type_bg_phone, R.drawable.type_bg_tour,
            R.drawable.type_bg_microphone, R.drawable.type_bg_riyong,
            R.drawable.type_bg_lingshi, R.drawable.type_bg_jiaotong,
            R.drawable.type_bg_cloth, R.drawable.type_bg_jianshen,
            R.drawable.type_bg_yiyao, R.drawable.type_bg_meirong,
            R.drawable.type_bg_dianshi, R.drawable.type_bg_yule,
            R.drawable.type_bg_other};

    private int[] chuchai = {R.drawable.type_bg_hamburger,
            R.drawable.type_bg_lipin, R.drawable.type_bg_yanjiu,
            R.drawable.type_bg_jiudian, R.drawable.type_bg_jiaotong,
            R.drawable.type_bg_huoche, R.drawable.type_bg_jipiao,
            R.drawable.type_bg_keche, R.drawable.type_bg_gongguan,
            R.drawable.type_bg_phone};

    private int[] zhuangxiu = {R.drawable.type_bg_shafa,
            R.drawable.type_bg_chuang, R.drawable.type_bg_dianshigui,
            R.drawable.type_bg_yigui, R.drawable.type_bg_bingxiang,
            R.drawable.type_bg_xiyiji, R.drawable.type_bg_kongtiao,
            R.drawable.type_bg_dianshi, R.drawable.type_bg_zhuoyi,
            R.drawable.type_bg_menchuang, R.drawable.type_bg_diban,
            R.drawable.type_bg_cizhuan, R.drawable.type_bg_dengju,
            R.drawable.type_bg_chuju, R.drawable.type_bg_shuidian,
            R.drawable.type_bg_qingfu, R.drawable.type_bg_qiangqi,
            R.drawable.type_bg_jieju, R.drawable.type_bg_zaoju,
            R.drawable.type_bg_other};

    /**
     * Icons for the five fixed income categories, in the same order as the names and uuids built
     * in initDate.
     */
    private int[] shouru = {R.drawable.gongzi, R.drawable.jiangjin,
            R.drawable.waikuai, R.drawable.fenhong, R.drawable.buzhu

    };


    public AccountTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        dbManger = new DbManger(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPoints = (LinearLayout) findViewById(R.id.accounttype_lin_point);
        mPager = (ViewPager) findViewById(R.id.accounttype_vp_main);
    }

    /**
     * type follows the mType convention. bookname selects the database rows and, for the four
     * built-in books, the icon array.
     */
    public void initView(String bookname, int type) {
        mType = type;
        mBookName = bookname;
        initDate();
    }


    private void initDate() {
        // User-created (isUserCreate 1), not deleted (isDel 0) rows of this book that belong to
        // the user from Utils.getUserId(), which is turned into a string for the selection
        // arguments.
        meCursor = dbManger.selctorDate("BOOKCATEGORY",
                "bookname=? and isUserCreate=? and personId=? and isDel=?",
                new String[]{mBookName, "1", Utils.getUserId() + "", "0"});
        // Built-in rows of the book (isUserCreate 0), with no user or deletion filter.
        moCursor = dbManger.selctorDate("BOOKCATEGORY",
                "bookname=? and isUserCreate=?", new String[]{mBookName, "0"});
        if (mType == 0) {

            // Only these four names have icon arrays in getCategoryList. Any other book goes
            // through getOtherBoolList and uses only the user's own categories.
            if (mBookName.equals("日常") || mBookName.equals("校园") || mBookName.equals("装修") || mBookName.equals("出差")) {
                datelist0 = getMeList(mBookName);
                // getCategoryList is called twice on the same cursor: TYPE 1 takes built-in rows 0
                // to 9, then TYPE 2 takes rows 10 onward.
                datelist1 = getCategoryList(mBookName, 1);
                datelist2 = getCategoryList(mBookName, 2);
            } else {

                // getOtherBoolList always returns three lists, because its category list always
                // holds at least the add entry or thirty rows, so these three gets succeed.
                List<ArrayList<CategoryInfo>> dateLists = getOtherBoolList(mBookName);
                datelist0 = dateLists.get(0);
                datelist1 = dateLists.get(1);
                datelist2 = dateLists.get(2);
            }
        } else {
            // On a fresh view only this list is set, so income builds a single TypePageTwoFragment
            // page.
            datelist1 = new ArrayList<CategoryInfo>();
            String[] input = new String[]{"工资", "奖金", "外快", "分红", "补助"};
            // The uuids pair by index with the names and the shouru icons. isUserCreate 0 marks
            // these entries as built-in.
            String uuid[] = new String[]{"888888881", "888888882", "888888883", "888888884", "888888885"};
            for (int i = 0; i < input.length; i++) {
                CategoryInfo info = new CategoryInfo();
                info.setName(input[i]);
                info.setResId(shouru[i]);
                info.setIsUserCreate(0);
                info.setUuId(uuid[i]);
                datelist1.add(info);
            }
        }


        // Each non-empty list adds one page in list order, so page indices shift when a list is
        // empty. For example, a custom book with 4 user categories gets only one
        // TypePageOneFragment page. Each fragment reads its list under its own bundle key.
        mFragments = new ArrayList<Fragment>();
        if (datelist0 != null && datelist0.size() != 0) {
            Fragment mFragment1 = new TypePageOneFragment();
            Bundle bundle1 = new Bundle();
            bundle1.putParcelableArrayList("datelist0", datelist0);
            mFragment1.setArguments(bundle1);
            mFragments.add(mFragment1);
        }
        if (datelist1 != null && datelist1.size() != 0) {
            Fragment mFragment2 = new TypePageTwoFragment();
            Bundle bundle2 = new Bundle();
            bundle2.putParcelableArrayList("datelist1", datelist1);
            mFragment2.setArguments(bundle2);
            mFragments.add(mFragment2);
        }
        if (datelist2 != null && datelist2.size() != 0) {
            Fragment mFragment3 = new TypePageThreeFragment();
            Bundle bundle3 = new Bundle();
            bundle3.putParcelableArrayList("datelist2", datelist2);
            mFragment3.setArguments(bundle3);
            mFragments.add(mFragment3);
        }


        // One dot per page in page order, so dot i matches page i for the selection listener.
        for (int i = 0; i < mFragments.size(); i++) {
            ImageView imageView = new ImageView(mContext);
            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            imageView.setLayoutParams(params);
            imageView.setPadding(5, 0, 5, 0);

            // Page 1 is the opening page (setCurrentItem(1)), or page 0 when it is the only one,
            // so its dot starts red.
            if (i == Math.min(1, mFragments.size() - 1)) {
                imageView.setImageResource(R.drawable.dot_red);
                // At i the row holds i dots, so index i is the end of the row.
                mPoints.addView(imageView, i);
            } else {
                imageView.setImageResource(R.drawable.dot_gray);
                mPoints.addView(imageView);
            }
        }
        mPager.setAdapter(new MyFragmentPagerAdapter(((FragmentActivity) mContext)
                .getSupportFragmentManager()));
        // Opens on the second page, which for built-in books is the first page of built-in
        // categories. ViewPager clamps the index when there is only one page.
        mPager.setCurrentItem(1);
        // Keeps up to two pages on each side of the current one alive.
        mPager.setOffscreenPageLimit(2);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Resets every dot to gray, then turns the selected page's dot red. Dot count
                // equals page count because both come from mFragments.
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
        // Each CategoryInfo already holds values copied out of the rows, so the cursors are no
        // longer needed once the pages are built.
        moCursor.close();
        meCursor.close();

    }


    /**
     * Groups the user's own categories for a book that is not built-in. It reads up to 30 rows,
     * adds a 新增 entry when fewer than 30 were read, then splits the result in order into blocks of
     * ten. For example, 23 rows plus the entry give 24 items, split 10, 10 and 4. With more than
     * 30 rows it shows the toast and keeps the first 30, and at 30 no add entry is appended. It
     * reassigns the three datelist fields and also returns them in a list of three.
     */
    private List<ArrayList<CategoryInfo>> getOtherBoolList(String bookName) {//设置分组
        List<ArrayList<CategoryInfo>> all = new ArrayList<ArrayList<CategoryInfo>>();
        datelist0 = new ArrayList<CategoryInfo>();
        datelist1 = new ArrayList<CategoryInfo>();
        datelist2 = new ArrayList<CategoryInfo>();
        ArrayList<CategoryInfo> mCategoryList = new ArrayList<CategoryInfo>();
        // moveToFirst before the count check lets the do-while read the first row. With no rows
        // the loop is skipped and only the add entry remains.
        meCursor.moveToFirst();
        CategoryInfo info;
        if (meCursor.getCount() != 0) {
            do {
                if (mCategoryList.size() == 30) {
                    Toast.makeText(mContext, "只能新建30个类别", Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    info = new CategoryInfo();
                    info.setName(meCursor.getString(meCursor
                            .getColumnIndex("categoryname")));
                    info.setId(meCursor.getInt(meCursor
                            .getColumnIndex("_id")));
                    info.setIsUserCreate(meCursor.getInt(meCursor
                            .getColumnIndex("isUserCreate")));
                    GregorianCalendar calendar = new GregorianCalendar();
                    calendar.setTimeInMillis(meCursor.getLong(meCursor
                            .getColumnIndex("updateDate")));
                    info.setUpdateDate(calendar);
                    info.setUpdateState(meCursor.getInt(meCursor
                            .getColumnIndex("updateState")));
                    info.setUuId(meCursor.getString(meCursor
                            .getColumnIndex("uuid")));
                    // User-created categories all get the add icon as their picture.
                    info.setResId(R.drawable.type_bg_add);
                    mCategoryList.add(info);
                }
            } while (meCursor.moveToNext());
        }
        if(mCategoryList.size()<30) {
            info = new CategoryInfo();
            info.setName("新增");
            info.setResId(R.drawable.type_bg_add);
            mCategoryList.add(info);
        }
        if (mCategoryList.size() != 0) {

            // Sizes 1 to 10 fill one list, 11 to 20 fill two, and 21 to 30 fill three, always ten
            // per list before the last.
            if (mCategoryList.size() > 0 && mCategoryList.size() <= 10) {//第一组
                for (int i = 0; i < mCategoryList.size(); i++) {

                    datelist0.add(mCategoryList.get(i));
                }
            } else if (mCategoryList.size() > 10 && mCategoryList.size() <= 20) {//第二组

                for (int i = 0; i < 10; i++) {

                    datelist0.add(mCategoryList.get(i));
                }
                for (int i = 10; i < mCategoryList.size(); i++) {
                    datelist1.add(mCategoryList.get(i));
                }
            } else if (mCategoryList.size() > 20 && mCategoryList.size() <= 30) {//第三组

                for (int i = 0; i < 10; i++) {
                    datelist0.add(mCategoryList.get(i));
                }
                for (int i = 10; i < 20; i++) {

                    datelist1.add(mCategoryList.get(i));
                }
                for (int i = 20; i < mCategoryList.size(); i++) {

                    datelist2.add(mCategoryList.get(i));
                }

            }
            all.add(datelist0);
            all.add(datelist1);
            all.add(datelist2);
        }
        return all;
    }


    /**
     * Builds every built-in category of the book from moCursor, assigning icon[i] to the i-th row,
     * then returns one slice. TYPE 1 gives rows 0 to 9, and any other TYPE gives rows 10 onward
     * and closes moCursor, so the TYPE 1 call has to come first. The do-while reads the first row
     * without a check and the TYPE 1 slice reads indices 0 to 9, so the book needs at least ten
     * built-in rows. With 20 rows the two slices hold 10 each.
     */
    private ArrayList<CategoryInfo> getCategoryList(String bookName, final int TYPE) {
        int icon[] = null;
        switch (bookName) {
            case "日常":
                icon = richang;
                break;
            case "校园":
                icon = xiaoyuan;
                break;
            case "装修":
                icon = zhuangxiu;
                break;
            case "出差":
                icon = chuchai;
                break;
        }
        int i = 0;
        ArrayList<CategoryInfo> mCategoryList = new ArrayList<CategoryInfo>();
        moCursor.moveToFirst();
        CategoryInfo info;

        do {
            info = new CategoryInfo();
            info.setName(moCursor.getString(moCursor
                    .getColumnIndex("categoryname")));
            info.setId(moCursor.getInt(moCursor
                    .getColumnIndex("_id")));
            info.setIsUserCreate(moCursor.getInt(moCursor
                    .getColumnIndex("isUserCreate")));
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(moCursor.getLong(moCursor
                    .getColumnIndex("updateDate")));
            info.setUpdateDate(calendar);
            info.setUpdateState(moCursor.getInt(moCursor
                    .getColumnIndex("updateState")));
            info.setUuId(moCursor.getString(moCursor
                    .getColumnIndex("uuid")));
            // The icon is picked by row position, not by name, so the query's row order decides
            // each category's picture.
            info.setResId(icon[i++]);
            mCategoryList.add(info);
        } while (moCursor.moveToNext());


        ArrayList<CategoryInfo> datelist = new ArrayList<CategoryInfo>();
        if (TYPE == 1) {
            for (int i1 = 0; i1 < 10; i1++) {
                datelist.add(mCategoryList.get(i1));
            }
        } else {
            for (int i1 = 10; i1 < mCategoryList.size(); i1++) {
                datelist.add(mCategoryList.get(i1));
            }
            moCursor.close();
        }
        return datelist;
    }


    /**
     * Collects the user's own categories for a built-in book onto the first page, all with the add
     * icon. The cursor is still before its first row, so moveToNext starts at row 0. A 新增 entry is
     * appended unless exactly ten categories were read: 3 rows give 4 entries, while 10 rows give
     * 10.
     */
    private ArrayList<CategoryInfo> getMeList(String bookName) {
        datelist0 = new ArrayList<CategoryInfo>();
        while (meCursor.moveToNext()) {
            CategoryInfo info = new CategoryInfo();
            info.setName(meCursor.getString(meCursor
                    .getColumnIndex("categoryname")));
            info.setId(meCursor.getInt(meCursor
                    .getColumnIndex("_id")));
            info.setIsUserCreate(meCursor.getInt(meCursor
                    .getColumnIndex("isUserCreate")));
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(meCursor.getLong(meCursor
                    .getColumnIndex("updateDate")));
            info.setUpdateDate(calendar);
            info.setUpdateState(meCursor.getInt(meCursor
                    .getColumnIndex("updateState")));
            info.setUuId(meCursor.getString(meCursor
                    .getColumnIndex("uuid")));
            info.setResId(R.drawable.type_bg_add);
            datelist0.add(info);
        }
        if (datelist0.size() == 10) {
            return datelist0;
        } else {
            CategoryInfo info = new CategoryInfo();
            info.setName("新增");
            info.setResId(R.drawable.type_bg_add);
            datelist0.add(info);
            meCursor.close();
            return datelist0;
        }
    }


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
