/*
 * Fills the data-summary screen with this month's spending and income, the all-time balance (total
 * income minus total spending) and a seven-day spending chart for the current Monday-to-Sunday
 * week. getMoney queries one day at a time from the week's first date. It also sets leftdata, the
 * four vertical-axis labels, as a side effect, so it must run before ChartView.SetInfo reads that
 * field.
 */
package com.lanvolin.squirrelaccountbook.manager;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.myview.ChartView;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 数据汇总类
 *
 */
public class DateSummarizingManager {

    private TextView mTv_monthout, mTv_monthin, mTv_residue;
    private ChartView mChartView;
    private Context mContext;
    /**
     * Vertical-axis labels, from low to high, written by getMoney.
     */
    private String[] leftdata;
    private AccountDbManger accountDbManger;

    public DateSummarizingManager(Context context) {
        this.mContext = context;
    }


    /**
     * 初始化方法
     */
    public void init() {
        initView();
        initData();
    }

    /**
     * 初始化所有view
     */
    private void initView() {
        // The context must be an Activity that holds these view ids.
        Activity ac = (Activity) mContext;
        mTv_monthin = (TextView) ac.findViewById(R.id.datesummarizing_tv_monthin);// 月收入
        mTv_monthout = (TextView) ac.findViewById(R.id.datesummarizing_tv_monthout);// 月花销
        mTv_residue = (TextView) ac.findViewById(R.id.datesummarizing_tv_residue);// 总剩余
        mChartView = (ChartView) ac.findViewById(R.id.datesummarizing_cv_weekout);// 表格
    }

    /**
     * 初始化方法
     */
    private void initData() {
        accountDbManger = new AccountDbManger(mContext);
        mTv_monthout.setText(Utils.formatMoney(accountDbManger.getMonthCastSum() + ""));
        mTv_monthin.setText(Utils.formatMoney(accountDbManger.getMonthInputSum() + ""));
        mTv_residue.setText(Utils.formatMoney((accountDbManger.getTotalInputSum() - accountDbManger.getTotalCastSum
                ()) + ""));

        // 表数据
        int moenys[] = getMoney();
        mChartView.SetInfo(getDatas(), leftdata, moenys);
    }

    /**
     * 获取一周每天的花销
     *
     * @return 一周七天的花销
     */
    private int[] getMoney() {
        List<Integer> lm = new ArrayList<>();
        long firstDaydate = 0;
        // One day in milliseconds, used as both the query window width and the step.
        long addtime = 24 * 60 * 60 * 1000;
        String[] datesStrings = getDatas();
        // 获取本周第一天日期
        try {
            String year = Utils.y.format(new Date());
            // A week that starts in December while today is in January starts in the year before.
            if (datesStrings[0].startsWith("12.") && Utils.m.format(new Date()).equals("01")) {
                year = (Integer.parseInt(year) - 1) + "";
            }
            // If parsing fails, firstDaydate stays 0 and the seven queries start from the epoch.
            firstDaydate = Utils.sdfS1.parse(year + "." + datesStrings[0]).getTime();
        } catch (ParseException e) {
        }

        // Seven back-to-back one-day windows [start, start + day), Monday first.
        for (int i = 0; i < 7; i++) {
            lm.add(accountDbManger.getWeekEveryDayCastSum(firstDaydate, firstDaydate + addtime));
            firstDaydate += addtime;
        }

        int max = 0, min = 0, mymax;
        int everySum;// 纵轴刻度间隔
        int moenys[] = new int[7];
        for (int j = 0; j < moenys.length; j++) {
            moenys[j] = 0;
        }

        for (int i = 0; i < lm.size(); i++) {

            if (i == 0) {
                max = lm.get(i);
                min = lm.get(i);
            }

            if (lm.get(i) > max) {
                max = lm.get(i);
            }

            if (lm.get(i) < min) {
                min = lm.get(i);
            }
            moenys[i] = lm.get(i);
        }
        mymax = max;
        // Raises mymax until the range has a digit sum divisible by 3, which means the range
        // itself divides by 3. Example: min 0, max 100 gives digit sums 1, 2, 3 for 100, 101, 102,
        // so mymax is 102 and the steps are 34.
        while (true) {
            String everytime = String.valueOf(mymax - min);
            int sum = getSum(everytime);
            if (sum % 3 == 0) {
                break;
            }
            mymax++;
        }
        everySum = (mymax - min) / 3;


        // When no day has spending, fixed labels 0 to 3 are used instead of a zero range.
        if (max == 0) {
            leftdata = new String[]{"0", "1", "2", "3"};
        } else {
            // Example continued: the labels are 0, 34, 68, 102.
            leftdata = new String[]{min + "", (min + everySum) + "",
                    (everySum * 2 + min) + "", mymax + ""};
        }

        return moenys;
    }

    /**
     * 获取当周的日期
     *
     * @return 本周一到周日的 "月.日"
     */
    private String[] getDatas() {
        String[] dates = new String[7];
        Calendar ca = Calendar.getInstance();
        ca.setFirstDayOfWeek(Calendar.MONDAY);
        // DAY_OF_WEEK is numbered Sunday = 1 to Saturday = 7 whatever setFirstDayOfWeek says, so
        // Sunday needs its own gap to reach the Monday before it.
        int dayOfweek = ca.get(Calendar.DAY_OF_WEEK);
        if (dayOfweek == Calendar.SUNDAY) {
            // For Sunday (1): ((1 - 1) - 1) + 7 = 6 days back to Monday.
            int gap = ((dayOfweek - 1) - 1) + 7;
            // 周日
            for (int i = 0; i < 7; i++) {
                ca.add(Calendar.DATE, -gap);
                int datee = ca.get(Calendar.DATE);
                int month = ca.get(Calendar.MONTH) + 1;
                dates[i] = month + "." + datee;

                // add changed the calendar, so a fresh one is taken each time. The gap drops by
                // one, and once it turns negative it counts forward: on a Wednesday the gaps are
                // 2, 1, 0, -1 ... -4.
                ca = Calendar.getInstance();
                ca.setFirstDayOfWeek(Calendar.MONDAY);
                gap--;
            }
        } else {
            // Days back to Monday, e.g. Wednesday (4) gives 2.
            int gap = (dayOfweek - 1) - 1;
            for (int i = 0; i < 7; i++) {
                ca.add(Calendar.DATE, -gap);
                int datee = ca.get(Calendar.DATE);
                int month = ca.get(Calendar.MONTH) + 1;
                // Dates are "M.d" without leading zeros, e.g. "3.7".
                dates[i] = month + "." + datee;

                ca = Calendar.getInstance();
                ca.setFirstDayOfWeek(Calendar.MONDAY);
                gap--;
            }
        }

        return dates;
    }

    /**
     * 求字符串中各数字字符之和
     * @param num 数字字符串
     * @return 各位数字之和
     */
    public int getSum(String num) {
        int i = 0;    // 定义整型变量i
        int sum = 0;    // 定义整型变量sum
        // Non-digit characters such as a leading '-' are skipped.
        while (i < num.length()) {    // 使用while循环来遍历字符串
            char c = num.charAt(i);    // 获取字符串中的第i个字符
            if (Character.isDigit(c)) {    //判断所获取的字符是否是一个数字字符
                sum += Integer.parseInt(Character.toString(c));    //将此数字字符转换成数字并进行累加
            }
            i += 1;    // 变量递增
        }
        return sum;    // 返回结果
    }
}
