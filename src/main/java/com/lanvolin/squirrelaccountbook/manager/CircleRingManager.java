/*
 * Drives the home-screen budget ring for one account book: it finds the ring, amount and hint
 * views, then fills them from the book's budget and the spending summed from the database. The
 * book's type picks the figure. For type 0, the selected date in MeApplication.MAIN_CURRECT_TIME
 * decides whether this month's budget or a stored month budget is used. Type 1 is measured against
 * the whole book. init must run before refechDate, because initData writes into the views that
 * initView looks up. The three spending queries share and replace dateList.
 */
package com.lanvolin.squirrelaccountbook.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.AccountMainActivity;
import com.lanvolin.squirrelaccountbook.activity.BugetSetActivity;
import com.lanvolin.squirrelaccountbook.activity.HomeRong360Activity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.myview.CircleRingView;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.Date;
import java.util.List;

/**
 * 主页圆环管理类
 *
 */
public class CircleRingManager implements View.OnClickListener {

    /**
     * View references are filled once by initView; the data methods and onClick compare against or
     * write to these same instances.
     */
    private TextView mTv_money, mTv_hint;
    private FrameLayout mFl_main;
    private CircleRingView circleRingView;
    private Context mContext;
    /**
     * The book whose name, type and budget drive every figure; refechDate keeps using this
     * instance.
     */
    private AccountBookInfo mInfo;
    /**
     * The last query result, shared by getMonthCast, getMonthCast(String) and getBookCast; each
     * clears it and then points it at a new list.
     */
    private List<AccountInfo> dateList;

    int i = 0;

    /**
     * Only stores the arguments; no view is touched until init.
     */
    public CircleRingManager(Context context, AccountBookInfo info) {
        this.mContext = context;
        this.mInfo = info;
    }

    public void init() {
        initView();
        initData(0);
    }

    private void initView() {

        // Views are looked up on the static AccountMainActivity.INSTENCE, not on mContext, so that
        // activity must already be set and showing this layout.
        Activity ac = AccountMainActivity.INSTENCE;
        mTv_money = (TextView) ac.findViewById(R.id.main_tv_ciclemoney);
        mTv_hint = (TextView) ac.findViewById(R.id.main_tv_ciclehint);
        mFl_main = (FrameLayout) ac.findViewById(R.id.main_fl_circular);
        circleRingView = (CircleRingView) ac.findViewById(R.id.main_mv_ring);
        mFl_main.setOnClickListener(this);
        // The hint reads "设置…预算" / "…预算剩余": it opens this book's budget.
        mTv_hint.setOnClickListener(this);
        // Starts as a full ring in color_5 until initData sets the real ratio.
        circleRingView.SetInfo(1);
        mTv_money.setTextColor(mContext.getResources().getColor(R.color.color_11));
        mTv_hint.setTextColor(mContext.getResources().getColor(R.color.color_11));
        circleRingView.setColor(R.color.color_5);
    }

    /**
     * 填充圆环 数据
     *
     * @param type 账本有改变时传1
     */
    private void initData(int type) {
        // Type 1 shows money spent against the budget, while the other branch shows what is left
        // of it.
        if (type == 1) {
            // 账本改变
            if (mInfo.getType() == 0) {

                long timesel = Utils.parseDate2(MeApplication.MAIN_CURRECT_TIME);
                long timenow = Utils.parseDate2(Utils.ymd.format(new Date()));
                // Keeps MAIN_CURRECT_TIME up to and including "月", e.g. "...年5月12日" becomes
                // "...年5月", the key used for month budgets.
                String seltime = MeApplication.MAIN_CURRECT_TIME.substring(0, MeApplication.MAIN_CURRECT_TIME.indexOf("月") + 1);

                // The selected time and today's formatted date are both passed through
                // Utils.parseDate2; equal results count as the current month.
                if (timesel == timenow) {
                    // 当月
                    double cost = getMonthCast();
                    mTv_money.setText(cost + "");
                    mTv_hint.setText(mInfo.getName() + "帐本月花费");
                    mTv_money.setText("¥ " + Utils.formatMoney(cost + ""));
                    // Spending over budget, e.g. 300 / 1000 gives 0.3; negatives are clamped to 0
                    // so the ring never gets a negative ratio.
                    float ratio = (float) (cost / mInfo.getBugset());
                    if (ratio < 0) {
                        ratio = 0;
                    }
                    circleRingView.setColor(R.color.color_14);
                    circleRingView.SetInfo(ratio);

                } else {
                    // 历史
                    AccountBookDbManger dbManger = new AccountBookDbManger(mContext);
                    // The month number between "年" and "月" goes through Integer.parseInt, so "05"
                    // becomes "5" before it is passed on as text.
                    double residue = getMonthCast(Integer.parseInt(seltime.substring(seltime.indexOf("年") + 1, seltime.indexOf("月"))) + "");
                    mTv_hint.setText(mInfo.getName() + "帐当月花费");
                    mTv_money.setText(residue + "");
                    mTv_money.setText("¥ " + Utils.formatMoney(residue + ""));
                    float ratio = (float) (residue / dbManger.getMonthBudget(seltime));
                    if (ratio < 0) {
                        ratio = 0;
                    }
                    circleRingView.SetInfo(ratio);
                    circleRingView.setColor(R.color.color_14);
                }
            } else if (mInfo.getType() == 1) {
                // 账本类型改变
                double cost = getBookCast();
                mTv_money.setText(cost + "");
                mTv_hint.setText(mInfo.getName() + "账本花费");
                mTv_money.setText("¥ " + Utils.formatMoney(cost + ""));

                float ratio = (float) (cost / mInfo.getBugset());
                if (ratio < 0) {
                    ratio = 0;
                }

                circleRingView.setColor(R.color.color_14);
                circleRingView.SetInfo(ratio);
            }

        } else {
            // 账本没改变  按时间进来
            /**
             * 判断是不是当月
             */
            if (mInfo.getType() == 0) {
                long timesel = Utils.parseDate2(MeApplication.MAIN_CURRECT_TIME);
                long timenow = Utils.parseDate2(Utils.ymd.format(new Date()));
                String seltime = MeApplication.MAIN_CURRECT_TIME.substring(0, MeApplication.MAIN_CURRECT_TIME.indexOf
                        ("月") + 1);


                if (timesel == timenow) {
                    // * 当月    普通账本
                    if (mInfo.getBugset() == 0) {
                        mTv_hint.setText("设置" + mInfo.getName() + "预算");
                        mTv_money.setText("¥ 0.00");
                        circleRingView.SetInfo(1);
                    } else {
                        // 预算余额
                        double residue = mInfo.getBugset() - getMonthCast();
                        mTv_hint.setText(mInfo.getName() + "预算剩余");
                        mTv_money.setText(residue + "");
                        mTv_money.setText("¥ " + Utils.formatMoney(residue + ""));
                        float ratio = (float) (residue / mInfo.getBugset());
                        if (ratio < 0) {
                            ratio = 0;
                        }
                        circleRingView.SetInfo(ratio);
                    }

                } else {
                    // 历史  普通账本
                    /**
                     * 月剩余上月预算
                     */
                    AccountBookDbManger dbManger = new AccountBookDbManger(mContext);
                    // Past months use the budget stored for that month, not the book's current
                    // budget.
                    double monthBudget = dbManger.getMonthBudget(seltime);
                    if (monthBudget == 0) {
                        mTv_money.setText("¥ 0.00");
                        mTv_hint.setText("当月无预算");
                        circleRingView.SetInfo(1);
                    } else {
                        // Despite its name, cost holds the month budget minus that month's
                        // spending.
                        double cost = monthBudget - getMonthCast(Integer.parseInt(seltime.substring(seltime.indexOf("年") + 1, seltime.indexOf
                                ("月"))) + "");
                        mTv_money.setText(cost + "");
                        mTv_hint.setText(mInfo.getName() + "当月剩余");
                        mTv_money.setText("¥ " + Utils.formatMoney(cost + ""));
                        float ratio = (float) (cost / monthBudget);
                        if (ratio < 0) {
                            ratio = 0;
                        }
                        circleRingView.SetInfo(ratio);
                    }
                }

            } else if (mInfo.getType() == 1) {
                // 账本
                if (mInfo.getBugset() == 0) {
                    mTv_hint.setText("设置" + mInfo.getName() + "预算");
                    mTv_money.setText("¥ 0.00");
                    // 查询次账本是否是 装修或者 出差
                    if (mInfo.getName().equals("装修")) {
                        // 装修
                    } else if (mInfo.getName().equals("出差")) {
                        // 出差
                    }

                    circleRingView.SetInfo(1);
                } else {
                    // 预算余额
                    double residue = mInfo.getBugset() - getBookCast();
                    mTv_money.setText(residue + "");
                    mTv_hint.setText(mInfo.getName() + "预算剩余");
                    mTv_money.setText("¥ " + Utils.formatMoney(residue + ""));

                    float ratio = (float) (residue / mInfo
                            .getBugset());
                    if (ratio < 0) {
                        ratio = 0;
                    }
                    circleRingView.SetInfo(ratio);
                    if (mInfo.getName().equals("装修")) {
                        // 装修
                    } else if (mInfo.getName().equals("出差")) {
                        // 出差
                    } else {
                        if (ratio >= 0 && ratio <= 0.2) {
                        } else if (ratio > 0.5 && ratio <= 1) {
                        } else {
                        }
                    }

                }
            }

        }
    }

    /**
     * 更新预算
     * @param info 帐本 info
     */
    public void refechDate(AccountBookInfo info) {
        // The argument is not stored; the view is recomputed from mInfo and the current selected
        // time.
        initData(0);
    }

    /**
     * 获取当月普通账本总花费
     */
    public double getMonthCast() {
        // Sums type-0 records of the book named "日常" only, whatever mInfo's name is. Amounts are
        // stored as text and parsed with Double.parseDouble, so a non-numeric amount throws
        // NumberFormatException.
        if (dateList != null) {
            dateList.clear();
        }
        AccountDbManger dbManger = new AccountDbManger(mContext);
        dateList = dbManger.getMonthAccountInfo("");
        double allMonthmonry = 0;
        for (int i = 0; i < dateList.size(); i++) {
            if (dateList.get(i).getAccountBookName().equals("日常") && dateList.get(i)
                    .getType() == 0) {
                allMonthmonry += Double.parseDouble(dateList.get(i).getMoney());
            }
        }
        return allMonthmonry;
    }

    /**
     * 获取所选日期那一年 month 月普通账本花费
     *
     * @param month 月份
     * @return 花费总额
     */
    public double getMonthCast(String month) {
        if (dateList != null) {
            dateList.clear();
        }
        AccountDbManger dbManger = new AccountDbManger(mContext);
        // Builds the month key from the selected year and the given month, e.g. "...年" + "5" +
        // "月".
        dateList = dbManger.getMonthAccountInfo(MeApplication.MAIN_CURRECT_TIME.substring(0, MeApplication.MAIN_CURRECT_TIME.indexOf("年") + 1) + month + "月");
        double allMonthmonry = 0;
        for (int i = 0; i < dateList.size(); i++) {
            if (dateList.get(i).getAccountBookName().equals("日常") && dateList.get(i)
                    .getType() == 0) {
                allMonthmonry += Double.parseDouble(dateList.get(i).getMoney());
            }
        }
        return allMonthmonry;
    }

    /**
     * 获取当前账本总花销
     */
    public double getBookCast() {
        if (dateList != null) {
            dateList.clear();
        }
        AccountDbManger dbManger = new AccountDbManger(mContext);
        // Selects records by mInfo's name and sums the type-0 amounts.
        dateList = dbManger.getBookAccountInfo(mInfo.getName());
        double allMonthmonry = 0;
        for (int i = 0; i < dateList.size(); i++) {
            if (dateList.get(i).getType() == 0) {
                allMonthmonry += Double.parseDouble(dateList.get(i).getMoney());
            }
        }

        return allMonthmonry;
    }

    @Override
    public void onClick(View v) {
        if (v == mTv_hint) {
            mContext.startActivity(new Intent(mContext, BugetSetActivity.class).putExtra("AccountBookInfo", mInfo));
            return;
        }
        // Any click other than the hint, i.e. the circular frame, opens HomeRong360Activity.
        mContext.startActivity(new Intent(mContext, HomeRong360Activity.class));
    }
}
