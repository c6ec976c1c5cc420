/*
 * Fills a grid of account books, each tile showing a book name over one of four rotating
 * backgrounds, and routes a tap according to the type fixed at construction. Type 0 makes the
 * tapped book current and rebuilds the category views of the input and edit screens whose static
 * instances are set. Type 1 loads the book from the database into the chart screen's shared field
 * and reloads that screen's data. Other types ignore taps.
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
import com.lanvolin.squirrelaccountbook.activity.AccountEditActivity;
import com.lanvolin.squirrelaccountbook.activity.AccountInputActivity;
import com.lanvolin.squirrelaccountbook.activity.ChartActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;

import java.util.List;

public class AccountBookAdapter extends BaseAdapter{

    /**
     * Backgrounds cycle by position modulo 4, so item 5 gets account_2 and item 4 wraps back to
     * account_1.
     */
    private  int[] historyIcons = {R.drawable.account_1,R.drawable.account_2,R.drawable.account_3,R.drawable.account_4};
    private  List<AccountBookInfo>mList;
    private  Context mContext;

    /**
     * Selects the tap behaviour in getView: 0 for the bookkeeping screen, 1 for the statistics
     * screen.
     */
    private  int mType;
    public  AccountBookAdapter(Context mcontext, List<AccountBookInfo>list, int type){
        this.mList = list;
        this.mContext = mcontext;
        this.mType = type;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View myview = LayoutInflater.from(mContext).inflate(R.layout.item_gv_accountbook,null);
        TextView tvname = (TextView) myview.findViewById(R.id.accountbook_tv_name);
        ImageView ivbg = (ImageView) myview.findViewById(R.id.accountbook_iv_bg);

        tvname.setText(mList.get(i).getName());
        ivbg.setImageResource(historyIcons[i%4]);

        myview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is read back from the tapped tile's label, not from mList, and that
                // text is what both branches look up.
                TextView tvname = (TextView) view.findViewById(R.id.accountbook_tv_name);
                String name = tvname.getText().toString();
                if(mType == 0){
                    //记账页面
                    MeApplication.initAccountBook(name);

                    // Each screen is reached through its static instance, and the null check skips
                    // a screen whose instance is unset.
                    if(AccountInputActivity.INSTENCE != null){
                        AccountInputActivity.INSTENCE.initTypeView(MeApplication.COSTTYPE);
                    }

                    if(AccountEditActivity.INSTENCE != null){
                        AccountEditActivity.INSTENCE.initTypeView(MeApplication.COSTTYPE);
                    }
                }else if(mType == 1){
                    //统计页面
                    AccountBookDbManger dbManger = new AccountBookDbManger(mContext);

                    ChartActivity.CURRECTCHARTACCOUNTBOOK = dbManger.getAccountBookInfoByName(name);

                    if(ChartActivity.INSTENCE != null){
                        ChartActivity.INSTENCE.initDate();
                    }

                }
            }
        });

        return myview;
    }
}
