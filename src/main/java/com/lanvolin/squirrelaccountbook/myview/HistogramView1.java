/*
 * Shows one category row of a monthly summary: a type label, a coloured swatch, the amount split
 * around its decimal point, and the share of the total as a percentage split the same way. The
 * constructor inflates the row layout and adds it as the only child. The caller must then call
 * initView, which looks up the child views and fills them from a MonthCollectInfo. Both split
 * setters write into views that initView stores, so they work only after it has run.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.bean.MonthCollectInfo;
import com.lanvolin.squirrelaccountbook.utils.Utils;

public class HistogramView1 extends LinearLayout {
    private TextView mTv_type;
    private ImageView mIv_class;
    private TextView mTv_money1, mTv_money2;
    private TextView mTv_radio1,mTv_radio2;
    /**
     * Swatch colours as #rrggbb strings for Color.parseColor. An image type picks an entry by
     * position, so it must be from 0 to length minus 1, or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] colors = new String[]{"#cb1b45", "#d1c0a5", "#ffc408", "#51a8dd" ,
            "#f4a7b9", "#a5dee4", "#bf6766", "#ddd23b", "#fedfe1", "#fb966e" ,"#e8b647",
            "#f75c2f", "#fad689", "#a5a051", "#0089a7", "#dda52d", "#f7acbc", "#c37e00" ,
            "#65c294", "#444693", "#53261f", "#fdb933", "#00a6ac", "#999d9c", "#c63c26",
            "#ef5b9c", "#c37e00", "#73b9a2", "#2b4490", "#f15a22", "#d3c6a6" ,"#78cdd1",
            "#a1a3a6", "#f3715c", "#feeeed",  "#e0861a", "#72baa7", "#2a5caa" ,"#b4533c",
            "#c7a252", "#008792", "#9d9087", "#a7573b", "#f05b72", "#ffce7b", "#005344",
            "#224b8f", "#84331f", "#dec674", "#94d6da" ,"#8a8c8e", "#aa2116", "#f15b6c",
            "#fcaf17", "#122e29", "#003a6c", "#f47a55", "#b69968", "#afdfe4" ,"#74787c",
            "#b64533", "#f8aba6", "#ba8448", "#293047", "#102b6a", "#f15a22", "#c1a173",
            "#5e7c85", "#7c8577", "#b54334", "#f69c9f", "#896a45" ,"#00ae9d", "#426ab3",
            "#f3704b", "#dbce8f", "#76becc", "#72777b", "#853f04" ,"#f58f98", "#76624c",
            "#508a88", "#46485f", "#da765b", "#ffd400", "#90d7ec", "#77787b", "#840228",
            "#ca8687" ,"#6d5826", "#70a19f", "#4e72b8", "#c85d44", "#ffd400", "#009ad6",
            "#4f5555", "#7a1723", "#f391a9", "#ffc20e", "#50b7c1" ,"#181d4b", "#ae5039",
            "#ffe600", "#145b7d", "#6c4c49", "#a03939", "#bd6758", "#56452d", "#74905d",
            "#1a2933", "#6a3427", "#f0dc70", "#11264f", "#563624", "#8a2e3b" ,"#d71345",
            "#96582a", "#cde6c7", "#121a2a", "#8f4b38", "#fcf16e", "#7bbfea", "#3e4145",
            "#8e453f", "#d64f44", "#705628", "#1d953f", "#0c212b" ,"#8e3e1f", "#decb00",
            "#33a3dc", "#3c3645", "#8f4b4a", "#d93a49", "#4a3113", "#77ac98", "#6a6da9" ,
            "#f36c21", "#cbc547", "#228fbd", "#464547", "#892f1b", "#b3424a", "#412f1f",
            "#007d65", "#585eaa", "#b4532a", "#6e6b41", "#2468a2" ,"#130c0e", "#6b2c25",
            "#c76968", "#845538", "#84bf96", "#494e8f", "#b7704f", "#596032", "#2570a1",
            "#281f1d", "#733a31", "#bb505d", "#8e7437", "#45b97c" ,"#afb4db", "#de773f",
            "#525f42", "#2585a6", "#2f271d", "#54211d", "#987165", "#69541b", "#225a1f",
            "#9b95c9", "#c99979", "#5f5d46", "#1b315e" ,"#1d1626", "#78331e", "#ac6767",
            "#d5c59f", "#367459", "#6950a1", "#deab8a", "#817936", "#63434f", "#f58220",
            "#5c7a29", "#973c3f", "#cd9a5b", "#007947" ,"#6f60aa", "#fedcbd", "#7f7522",
            "#7d5886", "#843900", "#bed742", "#b22c46", "#cd9a5b", "#40835e", "#867892",
            "#f47920", "#80752c", "#401c44", "#905d1d" ,"#7fb80e", "#a7324a", "#b36d41",
            "#2b6447", "#918597", "#905a3d", "#87843b", "#472d56", "#8a5d19", "#a3cf62",
            "#aa363d", "#df9464", "#005831" ,"#6f6d85", "#8f4b2e", "#726930", "#45224a",
            "#8c531b", "#769149", "#ed1941", "#b76f40", "#006c54", "#594c6d", "#87481f",
            "#454926", "#411445" ,"#826858", "#6d8346", "#f26522", "#ad8b3d", "#375830",
            "#694d9f", "#5f3c23", "#2e3a1f", "#4b2f3d", "#64492b", "#78a355", "#d2553d",
            "#dea32c", "#274d3d", "#6f599c" ,"#6b473c", "#4d4f36", "#402e4c", "#ae6642",
            "#abc88b", "#b4534b", "#d1923f", "#375830", "#8552a1", "#faa755", "#b7ba6b",
            "#c77eb5", "#f173ac", "#ea66a6", "#ef4136", "#c88400", "#27342b"
            , "#543044", "#fab27b", "#b2d235"};
    public HistogramView1(Context context) {
        super(context);
        // Inflating with a null root means the layout's own root layout attributes are not applied
        // here. The RelativeLayout becomes this view's single child.
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item_ac_histogram1, null);
        addView(view);
    }

    public HistogramView1(Context context, RelativeLayout view, AccountInfo accountinfo) {
        super(context);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Whatever size the caller asked for is overwritten on the passed params object itself, so
        // the row always spans the parent's width and wraps its height.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        super.setLayoutParams(params);
    }

    /**
     * findViewById searches this view's hierarchy, which holds the layout inflated by the
     * constructor. These lookups must precede initDate, because the setters it calls use the
     * stored fields.
     */
    public void initView(MonthCollectInfo info) {
        mTv_type = (TextView) findViewById(R.id.his1_tv_typetext);
        mIv_class = (ImageView) findViewById(R.id.his1_iv_typeimage);
        mTv_money1 = (TextView) findViewById(R.id.his1_tv_money1);
        mTv_money2 = (TextView) findViewById(R.id.his1_tv_money2);
        mTv_radio1=(TextView)findViewById(R.id.his1_tv_radio1);
        mTv_radio2=(TextView)findViewById(R.id.his1_tv_radio2);
        initDate(info);
    }

    private void initDate(MonthCollectInfo info) {

        mTv_type.setText(info.getType());

        // The numeric amount becomes a string by concatenation before formatting, and the result
        // is split by setTextViewMoney.
        setTextViewMoney(Utils.formatMoney(info.getMoney() + ""));

        // The ratio is scaled to a percentage before formatting, for example 0.25 becomes 25.0.
        // setTextViewRadio then splits that text.
        setTextViewRadio(Utils.formatMoney(info.getRotio() * 100.0 + ""));

        // The background is a solid colour taken from the table, not an image resource.
        mIv_class.setBackgroundColor(Color.parseColor(colors[info.getImageType()]));
    }

    /**
     * Splits the text at its first '.': the integer part plus the point goes to mTv_money1 and
     * everything after it to mTv_money2. For example, "12.5" gives "12." and "5", and "300" first
     * becomes "300.00" and gives "300." and "00".
     */
    public void setTextViewMoney(CharSequence text) {
        String str = text.toString();
        StringBuffer stringBuffer = new StringBuffer();
        //钱的格式为小数
        if (str.indexOf(".") == -1)
            str = str + ".00";
        // Characters are collected up to and including the point, so the first view shows the
        // trailing dot.
        for (int i = 0; i < str.length(); i++) {
            char a = str.charAt(i);
            stringBuffer.append(a);
            if (a == '.') {
                mTv_money1.setText(stringBuffer.toString());
                // The buffer is cleared so the fraction part starts empty.
                stringBuffer.delete(0, stringBuffer.length());
                // From here on, str holds only the characters after the point, so the second loop
                // sees just the fraction.
                str = str.substring(i + 1, str.length());
                break;
            }
        }
        // mTv_money2 is set on every pass and ends with the whole fraction. If nothing follows the
        // point, the loop does not run and the view keeps its earlier text.
        for (int i = 0; i < str.length(); i++) {
            char a = str.charAt(i);
            stringBuffer.append(a);
            mTv_money2.setText(stringBuffer.toString());
        }
    }

    /**
     * Uses the same split as setTextViewMoney, into mTv_radio1 and mTv_radio2. For example,
     * "25.00" gives "25." and "00%".
     */
    public void setTextViewRadio(CharSequence text) {
        String str = text.toString();
        StringBuffer stringBuffer = new StringBuffer();
        //比例的格式为小数
        if (str.indexOf(".") == -1)
            str = str + ".00";
        for (int i = 0; i < str.length(); i++) {
            char a = str.charAt(i);
            stringBuffer.append(a);
            if (a == '.') {
                mTv_radio1.setText(stringBuffer.toString());
                stringBuffer.delete(0, stringBuffer.length());
                str = str.substring(i + 1, str.length());
                break;
            }
        }
        // The fraction is gathered first and set once below, so an empty fraction still shows "%".
        for (int i = 0; i < str.length(); i++) {
            char a = str.charAt(i);
            stringBuffer.append(a);
        }
        mTv_radio2.setText(stringBuffer.toString()+"%");
    }
}
