/*
 * Produces the day cells of a month for a calendar grid whose weeks start on Monday, and reports a
 * tapped day as a "年月日" string to a static listener registered for editing. Today's date is taken
 * from a GMT+8 calendar in the constructor. Each refrechGradview call rebuilds the cells through
 * initList, which also moves that same calendar to the shown month. The tap handler and todayClick
 * both notify mEditListener and then close the hosting Activity. Because taps read year and month
 * from the shared calendar, a refresh must come before the first tap.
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

public class CalendarEditAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Holds the displayed month once initList has run; the tap handler relies on that to build the
     * date, and its fixed zone decides what "today" is.
     */
    private Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));

    /**
     * Set once in the constructor and never refreshed, so an Activity left open past midnight
     * keeps the earlier day marked as today.
     */
    private int now_year;
    private int now_month;
    private int now_day;

    private List<CalenderInfo> mList = new ArrayList<CalenderInfo>();

    /**
     * Static field shared by all instances; registering a new listener replaces the one used by
     * every CalendarEditAdapter.
     */
    private static OnCalenderClickListener mEditListener;
    public static void setOnEditCalenderClickListener(OnCalenderClickListener listener){
        mEditListener = listener;
    }

    public CalendarEditAdapter(Context context) {
        mContext = context;
        initCalender();
    }

    /**
     * Swaps in a complete new cell list and notifies the grid. month is expected 1-based, matching
     * how the tap handler builds its string.
     */
    public void refrechGradview(int year, int month, int day){
        List<CalenderInfo> list = initList(year, month, day);
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 初始化当前时间
     */
    private void initCalender(){
        // Runs before any initList call, so mCalendar still holds the current instant here; +1
        // turns the 0-based month into 1 to 12.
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
        // Each cell is inflated anew rather than reusing convertView, so visibility and colour
        // start from the layout defaults every time.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_gv_days, null);

        final TextView tv_day = (TextView)view.findViewById(R.id.days_tv_day);
        TextView tv_today = (TextView)view.findViewById(R.id.days_tv_today);
        final ImageView iv_daybg = (ImageView)view.findViewById(R.id.days_iv_bg);
        tv_day.setText(mList.get(position).getDay());
        // Orange marks today, but a selected cell's white text set below wins if both flags hold.
        if (mList.get(position).isToday()) {
            tv_today.setVisibility(View.VISIBLE);
            tv_day.setTextColor(mContext.getResources().getColor(R.color.orange_tongyi));
        }else {
            tv_today.setVisibility(View.INVISIBLE);
        }

        if (mList.get(position).isSel()) {
            iv_daybg.setVisibility(View.VISIBLE);
            tv_day.setTextColor(mContext.getResources().getColor(R.color.write));
        }

        tv_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tView = (TextView)v;
                // An empty day string marks a leading blank cell; taps there are ignored entirely.
                if (!tView.getText().toString().equals("")){
                    iv_daybg.setVisibility(View.VISIBLE);
                    tv_day.setTextColor(mContext.getResources().getColor(R.color.write));

                    // mCalendar points at the first of the shown month, so the sent string is that
                    // month plus the tapped cell's text, e.g. viewing October and tapping 12 gives
                    // year + "年10月12日".
                    int month = mCalendar.get(Calendar.MONTH);
                    int year = mCalendar.get(Calendar.YEAR);
                    if (mEditListener != null){
                        mEditListener.OnCalenderClick(year + "年" + (month + 1) + "月" + tView.getText().toString() + "日");
                    }
                    // Records the "timeclick" analytics event, then finishes the host; mContext
                    // must be an Activity for the cast.
                    MobclickAgent.onEvent(mContext, "timeclick");
                    ((Activity)mContext).finish();
                }
            }
        });

        return view;
    }

    /**
     * Uses the date recorded at construction regardless of the month on screen; mEditListener must
     * be registered before this is called.
     */
    public void todayClick(){
        mEditListener.OnCalenderClick(now_year + "年" + now_month + "月" + now_day + "日");
        ((Activity)mContext).finish();
    }

    /**
     * 根据选中的年份和月份，初始化
     * @param selYear
     * @param selMonth
     * @param selDay
     * @return
     */
    private List<CalenderInfo> initList(int selYear, int selMonth, int selDay){
        // Setting day 1 makes DAY_OF_WEEK below the weekday of the month's first day; the -1
        // converts the caller's 1-based month.
        mCalendar.set(selYear, selMonth - 1, 1);
        // Values are read back because a lenient Calendar normalizes out-of-range input, e.g.
        // month 0 becomes December of the previous year.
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
                // A year divisible by 4 is a leap year unless divisible by 100 and not 400: 2000
                // gives 29 days, 1900 gives 28.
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

        // Maps the first weekday to leading blanks for a Monday-first row: Monday needs none,
        // Sunday needs 6.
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

        // Padding cells have an empty day and are never today or selected.
        for (int i = 0; i < blankDay; i++) {
            CalenderInfo info = new CalenderInfo();
            info.setDay("");
            info.setToday(false);
            info.setSel(false);
            dateList.add(info);
        }
        // Builds cells 1 to days; for example a 30-day month starting on Saturday yields 5 blanks
        // plus 30 days, 35 cells in all.
        for (int i = 1; i <= days; i++) {
            CalenderInfo info = new CalenderInfo();
            info.setDay("" + i);
            // Today is flagged only when the shown year and 1-based month match the constructor's
            // values and the cell number equals now_day.
            if(now_year == year && (now_month == month + 1) && now_day == i){
                info.setToday(true);
            }else{
                info.setToday(false);
            }
            dateList.add(info);
        }
        return dateList;
    }
}
