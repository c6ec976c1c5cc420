/*
 * Supplies a fixed grid of days 1 to 28 from which one day at a time is picked, with day 1
 * selected by default. initList builds the list in the constructor and again in setSelDay. A tap
 * in getView clears every flag, selects the tapped cell and passes its day string to the
 * SendDayDate callback. isChecked and getSelDay scan the same list to report the current choice.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.CalenderViewInfo;

import java.util.ArrayList;
import java.util.List;

public class CalendarViewAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Receives the tapped day; it must be set through setOnCalViewClickListener before any cell is
     * tapped.
     */
    private SendDayDate dayDate;
    private List<CalenderViewInfo> mList;

    public CalendarViewAdapter(Context context) {
        mContext = context;
        mList = initList();
    }

    /**
     * Stops at the first selected cell; after initList this is day 1, so it returns true until a
     * tap clears the flags.
     */
    public boolean isChecked(){
        boolean flag = false;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isSel()) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 获取被选中的日期
     * @return 被选中的日期，没有则返回空字符串
     */
    public String getSelDay(){
        String day = "";
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isSel()) {
                day = mList.get(i).getDay();
                break;
            }
        }
        return day;
    }

    /**
     * 把指定的日期设置为选中，超出1到28时恢复默认选中第一天
     * @param date
     */
    public void setSelDay(int date){
        // Both branches build a fresh list, so any earlier tap selection is discarded.
        // Out-of-range values such as 0 or 31 leave the default day 1 selected.
        if (date < 1 || date > 28){
            mList = initList();
            notifyDataSetChanged();
        }else {
            mList = initList();
            // Day 1 is cleared first so only one cell stays selected; for example date 15 selects
            // index 14.
            mList.get(0).setSel(false);
            mList.get(date - 1).setSel(true);
            notifyDataSetChanged();
        }
    }

    /**
     * 设置条目的点击事件
     */
    public interface SendDayDate{
        void send(String day);
    }
    public void setOnCalViewClickListener(SendDayDate dayDate){
        this.dayDate = dayDate;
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
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_gv_calderview, null);
        final TextView tv_day = (TextView)view.findViewById(R.id.calderview_tv_day);
        final ImageView iv_daybg = (ImageView)view.findViewById(R.id.calderview_iv_bg);
        tv_day.setText(mList.get(position).getDay());
        // The position is stored as a tag so the shared click handler can find this cell's entry
        // in mList.
        tv_day.setTag(position);

        if (mList.get(position).isSel()) {
            iv_daybg.setVisibility(View.VISIBLE);
            tv_day.setTextColor(mContext.getResources().getColor(R.color.write));
        }else {
            iv_daybg.setVisibility(View.INVISIBLE);
            tv_day.setTextColor(mContext.getResources().getColor(R.color.orange_tongyi));
        }

        tv_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every flag is cleared before the tapped cell is set, which keeps at most one
                // selection.
                for (int i = 0; i < mList.size(); i++) {
                    mList.get(i).setSel(false);
                }
                // Only a non-empty day is selected and sent; the redraw below runs either way,
                // repainting every cell from the updated flags.
                if (!mList.get((int)v.getTag()).getDay().equals("")){
                    mList.get((int)v.getTag()).setSel(true);
                    dayDate.send(mList.get((int)v.getTag()).getDay());
                }

                notifyDataSetChanged();
            }
        });

        return view;
    }

    /**
     * 初始化日期的结构数据
     * @return
     */
    private List<CalenderViewInfo> initList(){

        List<CalenderViewInfo> dateList = new ArrayList<CalenderViewInfo>();
        // Days stop at 28 so the chosen number exists in every month; setSelDay enforces the same
        // range.
        for (int i = 1; i <= 28; i++) {
            CalenderViewInfo info = new CalenderViewInfo();
            info.setDay("" + i);
            if (i == 1) {
                info.setSel(true);
            }else {
                info.setSel(false);
            }
            dateList.add(info);
        }
        return dateList;
    }
}
