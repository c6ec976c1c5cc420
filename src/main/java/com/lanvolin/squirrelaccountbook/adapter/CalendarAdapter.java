/*
 * Builds the day cells of one month for a calendar grid whose weeks start on Monday, and turns a
 * tap on a day into a date string for a registered listener. The constructor records today's year,
 * month and day from a calendar fixed at GMT+8. refrechGradview recomputes the month through
 * initList, which also moves that shared calendar to the first of the shown month. The click
 * handler reads year and month back from the same calendar, so refrechGradview must run before any
 * day is tapped. Picking a day, or calling todayClick, sends the "年月日" string and then finishes
 * the hosting Activity.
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

public class CalendarAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Shared state: initList moves it to the first of the displayed month, and the click handler
     * reads year and month from it. Its fixed zone also decides which day counts as today.
     */
    private Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));

    /**
     * Today's date, captured once in the constructor; now_month is 1-based (1 to 12), unlike
     * Calendar.MONTH.
     */
    private int now_year;
    private int now_month;
    private int now_day;

    private List<CalenderInfo> mList = new ArrayList<CalenderInfo>();

    /**
     * Static, so one listener serves every instance of this adapter, and each call to the setter
     * replaces the previous one.
     */
    private static OnCalenderClickListener mListener;
    public static void setOnCalenderClickListener(OnCalenderClickListener listener){
        mListener = listener;
    }

    public CalendarAdapter(Context context) {
        mContext = context;
        initCalender();
    }

    /**
     * Replaces the whole cell list rather than patching it, so the grid redraws from position 0.
     * month is 1-based here, e.g. 3 for March.
     */
    public void refrechGradview(int year, int month, int day){
        List<CalenderInfo> list = initList(year, month, day);
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    private void initCalender(){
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
        // A fresh cell is inflated on every call and convertView is not reused, so no colour or
        // visibility from an earlier cell carries over.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_gv_days, null);
        final TextView tv_day = (TextView)view.findViewById(R.id.days_tv_day);
        TextView tv_today = (TextView)view.findViewById(R.id.days_tv_today);
        final ImageView iv_daybg = (ImageView)view.findViewById(R.id.days_iv_bg);
        tv_day.setText(mList.get(position).getDay());

        // Today's cell gets the today label and orange text; a selected cell below then overrides
        // the text colour with white.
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
                // Leading blank cells have empty text, so taps on them do nothing.
                if (!tView.getText().toString().equals("")){
                    iv_daybg.setVisibility(View.VISIBLE);
                    tv_day.setTextColor(mContext.getResources().getColor(R.color.write));

                    // Year and month are those last set by initList, i.e. the month on screen.
                    // Calendar.MONTH is 0-based, hence the +1: viewing March and tapping 5 sends
                    // year + "年3月5日".
                    int month = mCalendar.get(Calendar.MONTH);
                    int year = mCalendar.get(Calendar.YEAR);
                    if (mListener != null){
                        mListener.OnCalenderClick(year + "年" + (month + 1) + "月" + tView.getText().toString() + "日");
                    }
                    // Logs the tap as the analytics event "timeclick" before finishing; mContext
                    // must be an Activity or the cast fails.
                    MobclickAgent.onEvent(mContext, "timeclick");
                    ((Activity)mContext).finish();
                }
            }
        });

        return view;
    }

    /**
     * Sends the date captured at construction, not the month on screen; mListener must already be
     * set, and the host Activity is finished afterwards.
     */
    public void todayClick(){
        mListener.OnCalenderClick(now_year + "年" + now_month + "月" + now_day + "日");
        ((Activity)mContext).finish();
    }

    private List<CalenderInfo> initList(int selYear, int selMonth, int selDay){
        // Day of month is forced to 1 so DAY_OF_WEEK below gives the weekday the month starts on;
        // selMonth is 1-based, hence the -1.
        mCalendar.set(selYear, selMonth - 1, 1);
        // Year and month are read back because a lenient Calendar rolls an out-of-range month
        // over, e.g. month 13 becomes January of the next year.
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
                // Gregorian leap rule: 1900 is divisible by 100 but not 400, so February gets 28
                // days; 1996 and 2000 get 29.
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

        // blankDay counts the empty cells before day 1 in a Monday-first week: a month starting on
        // Wednesday gets 2, one starting on Sunday gets 6.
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

        // Blank cells carry an empty day string, which getView shows as nothing and the click
        // handler ignores.
        for (int i = 0; i < blankDay; i++) {
            CalenderInfo info = new CalenderInfo();
            info.setDay("");
            info.setToday(false);
            info.setSel(false);
            dateList.add(info);
        }
        // The list holds blankDay + days cells, so a 31-day month starting on Sunday fills 37. A
        // cell is flagged as today only when year, 1-based month and day all match the values
        // captured in the constructor.
        for (int i = 1; i <= days; i++) {
            CalenderInfo info = new CalenderInfo();
            info.setDay("" + i);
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
