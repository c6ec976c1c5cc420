/*
 * Lays out one month as grid cells in weeks that start on Monday, and converts a tap on a day into
 * a "年月日" string delivered to a static main-screen listener. The constructor notes today's date
 * from a calendar pinned to GMT+8. refrechGradview regenerates all cells via initList, which
 * repositions that same calendar onto the first of the requested month. The tap handler later
 * reads year and month back from it, so the grid must be refreshed before taps arrive. Both a day
 * tap and todayClick notify mMainListener and then finish the hosting Activity.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.CalenderInfo;
import com.lanvolin.squirrelaccountbook.interfaces.OnCalenderClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class CalendarMainAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * initList leaves this on the first of the shown month and the tap handler reads it back; the
     * GMT+8 zone also fixes which day is today.
     */
    private Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));

    /**
     * Captured once in the constructor with now_month 1-based; initList compares every cell
     * against these three values.
     */
    private int now_year;
    private int now_month;
    private int now_day;

    private List<CalenderInfo> mList = new ArrayList<CalenderInfo>();

    /**
     * Static, so it is shared by every CalendarMainAdapter, and each new registration overrides
     * the previous one.
     */
    private static OnCalenderClickListener mMainListener;
    public static void setOnMainCalenderClickListener(OnCalenderClickListener listener){
        mMainListener = listener;
    }

    /**
     * 构造器方法
     * @param context
     */
    public CalendarMainAdapter(Context context) {
        mContext = context;
        initCalender();
    }

    /**
     * 刷新界面方法
     * @param year
     * @param month
     * @param day
     */
    public void refrechGradview(int year, int month, int day){
        // The month is 1-based, e.g. 12 for December; the list is replaced wholesale and the grid
        // told to redraw.
        List<CalenderInfo> list = initList(year, month, day);
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 初始化系统的时间
     */
    private void initCalender(){
        // Read before initList has moved mCalendar, so these reflect the current time in GMT+8.
        now_year = mCalendar.get(Calendar.YEAR);
        now_month = mCalendar.get(Calendar.MONTH) + 1;
        now_day = mCalendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; each cell is inflated from the layout so no state leaks
        // between positions.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_gv_days, null);
        final TextView tv_day = (TextView)view.findViewById(R.id.days_tv_day);
        TextView tv_today = (TextView)view.findViewById(R.id.days_tv_today);
        final ImageView iv_daybg = (ImageView)view.findViewById(R.id.days_iv_bg);
        tv_day.setText(mList.get(position).getDay());

        // A today cell gets the today label and orange text; if it is also selected, the white
        // text applied below takes over.
        if (mList.get(position).isToday()) {
            tv_today.setVisibility(View.VISIBLE);
            tv_day.setTextColor(mContext.getResources().getColor(R.color.orange_tongyi));
        }else {
            tv_today.setVisibility(View.INVISIBLE);
        }

        // No else branch is needed because a freshly inflated cell starts from the layout's own
        // background visibility.
        if (mList.get(position).isSel()) {
            iv_daybg.setVisibility(View.VISIBLE);
            tv_day.setTextColor(mContext.getResources().getColor(R.color.write));
        }

        tv_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tView = (TextView)v;
                // Blank leading cells hold an empty string, so tapping them neither notifies nor
                // closes anything.
                if (!tView.getText().toString().equals("")){
                    iv_daybg.setVisibility(View.VISIBLE);
                    tv_day.setTextColor(mContext.getResources().getColor(R.color.write));

                    // These reflect the month last passed to initList; Calendar.MONTH is 0-based,
                    // so viewing January and tapping 1 sends year + "年1月1日".
                    int month = mCalendar.get(Calendar.MONTH);
                    int year = mCalendar.get(Calendar.YEAR);
                    if (mMainListener != null){
                        mMainListener.OnCalenderClick(year + "年" + (month + 1) + "月" + tView.getText().toString() + "日");
                    }
                    // Logs the analytics event "timeclick", then finishes the host, so mContext
                    // must be an Activity.
                    MobclickAgent.onEvent(mContext, "timeclick");
                    ((Activity)mContext).finish();
                }
            }
        });

        return view;
    }

    /**
     * 返回当前系统的时间
     */
    public void todayClick(){
        // The string uses the constructor's date, not the displayed month; mMainListener must be
        // registered before this runs.
        mMainListener.OnCalenderClick(now_year + "年" + now_month + "月" + now_day + "日");
        ((Activity)mContext).finish();
    }

    /**
     * 初始化时间的数据结构
     * @param selYear
     * @param selMonth
     * @param selDay
     * @return
     */
    private List<CalenderInfo> initList(int selYear, int selMonth, int selDay){
        // Moves to day 1 of the requested month so DAY_OF_WEEK gives the month's starting weekday;
        // the -1 converts 1-based input.
        mCalendar.set(selYear, selMonth - 1, 1);
        // Re-reading normalizes lenient input; month 13 of one year reads back as January of the
        // next.
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        int week = mCalendar.get(Calendar.DAY_OF_WEEK);

        List<CalenderInfo> dateList = new ArrayList<CalenderInfo>();
        int blankDay = 0;
        int days = 0;
        switch (month + 1) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                days = 31;
                break;
            case 2:
                // Leap test: divisible by 4 and not by 100, or divisible by 400; 2100 gives 28
                // days, 2000 gives 29.
                if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                    days = 29;
                } else {
                    days = 28;
                }
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                days = 30;
                break;
        }

        // Turns the starting weekday into blanks for a Monday-first row: a Friday start gives 4
        // blanks, a Sunday start gives 6.
        switch (week) {
            case Calendar.SUNDAY:
                blankDay = 6;
                break;
            case Calendar.MONDAY:
                blankDay = 0;
                break;
            case Calendar.TUESDAY:
                blankDay = 1;
                break;
            case Calendar.WEDNESDAY:
                blankDay = 2;
                break;
            case Calendar.THURSDAY:
                blankDay = 3;
                break;
            case Calendar.FRIDAY:
                blankDay = 4;
                break;
            case Calendar.SATURDAY:
                blankDay = 5;
                break;
        }

        // Blank cells use an empty day string, which both getView and the click handler treat as
        // "no day".
        for (int i = 0; i < blankDay; i++) {
            CalenderInfo info = new CalenderInfo();
            info.setDay("");
            info.setToday(false);
            info.setSel(false);
            dateList.add(info);
        }
        // Appends days 1..days after the blanks; a 28-day February starting on Monday yields
        // exactly 28 cells and no padding.
        for (int i = 1; i <= days; i++) {
            CalenderInfo info = new CalenderInfo();
            info.setDay("" + i);
            // Today matches only when year, 1-based month and day all equal the values captured at
            // construction.
            if(now_year == year && (now_month == month + 1) && now_day == i){
                info.setToday(true);
            }else {
                info.setToday(false);
            }
            dateList.add(info);
        }
        return dateList;
    }
}
