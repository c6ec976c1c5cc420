/*
 * Shows one account entry as a list row and lets the user edit, swipe-delete and attach a picture
 * to it, writing each change to the local database and, when a user is logged in, to the server.
 * The first constructor inflates the row layout, and initView must run after it to bind the child
 * views and listeners, pick the colours and category icon, and fill the row through initDate.
 * Click handling is skipped while AccountMainActivity.mdrawer is open. Text edits and deletes
 * reach the server through modifyAccount and deleteAccount only after the local update reports
 * success. Picture choices come back through static listeners on MainActivity and are stored by
 * draw. onTouch turns a horizontal drag on the main row into a growing delete button that snaps
 * open or closed on release.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.AccountMainActivity;
import com.lanvolin.squirrelaccountbook.activity.ImageActivity;
import com.lanvolin.squirrelaccountbook.anim.AppearScalaAnim;
import com.lanvolin.squirrelaccountbook.anim.DeleteScalaAnim;
import com.lanvolin.squirrelaccountbook.anim.HonDeleteScalaAnim;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.interfaces.OnPictureDeleteBackListener;
import com.lanvolin.squirrelaccountbook.interfaces.OnPictureSelectBackListener;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.HttpFileUpTool;
import com.lanvolin.squirrelaccountbook.utils.ImageUtils;
import com.lanvolin.squirrelaccountbook.utils.SelectPhotoUtil;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountInfoView extends LinearLayout implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {
    private EditText mEt_content;
    private TextView mTv_money1;
    private TextView mTv_money2;
    private TextView mTv_type;
    private ImageView mIv_image;
    private ImageView mIv_default;
    private ImageView mIv_type;
    private FrameLayout mFl_image;
    private ImageView mBtn_info;
    private ImageView mBtn_ok;
    private RelativeLayout mRl_info;
    private RelativeLayout mRl_date;
    private Button mBtn_delete;
    /**
     * Tracks whether mRl_info is showing; onTouch forces the delete button to zero width while it
     * is true.
     */
    private boolean infoState = false;
    /**
     * Set to true in initView when the entry's type is 1, the case that uses the income icon
     * array.
     */
    private boolean moneyType = false;
    private AccountInfo mInfo;
    /**
     * Expense icons, 53 entries at indices 0 to 52, in the same order as the expense names in
     * selectCategory; icons_e below must keep the same order and length.
     */
    private int[] icons = new int[]{R.drawable.hamburger, R.drawable.lingshi, R.drawable.jiaotong, R.drawable.cloth, R.drawable.jianshen, R.drawable.yiyao, R.drawable.meirong, R.drawable.shopping, R.drawable.jujia, R.drawable.phone, R.drawable.yanjiu, R.drawable.study, R.drawable.riyong, R.drawable.tour, R.drawable.lanzhang, R.drawable.guanxi, R.drawable.yule, R.drawable.chongwu, R.drawable.other,
            R.drawable.fanka, R.drawable.fubai, R.drawable.shuidian, R.drawable.wangfei, R.drawable.huodong, R.drawable.dianying, R.drawable.tushu, R.drawable.microphone, R.drawable.lipin, R.drawable.jiudian,
            R.drawable.jiaotong, R.drawable.huoche, R.drawable.jipiao, R.drawable.keche, R.drawable.gongguan,
            R.drawable.shafa, R.drawable.chuang, R.drawable.dianshigui, R.drawable.yigui, R.drawable.bingxiang, R.drawable.xiyiji,
            R.drawable.kongtiao, R.drawable.dianshi, R.drawable.zhuoyi, R.drawable.menchuang,
            R.drawable.diban, R.drawable.cizhuan, R.drawable.dengju, R.drawable.chuju,
            R.drawable.qingfu, R.drawable.qiangqi, R.drawable.jieju, R.drawable.zaoju, R.drawable.dianzi};
    private int[] icons_e = new int[]{R.drawable.hamburger_e, R.drawable.lingshi_e, R.drawable.jiaotong_e, R.drawable.cloth_e, R.drawable.jianshen_e, R.drawable.yiyao_e, R.drawable.meirong_e, R.drawable.shopping_e, R.drawable.jujia_e, R.drawable.phone_e, R.drawable.yanjiu_e, R.drawable.study_e, R.drawable.riyong_e, R.drawable.tour_e, R.drawable.lanzhang_e, R.drawable.guanxi_e, R.drawable.yule_e, R.drawable.chongwu_e, R.drawable.other_e,
            R.drawable.fanka_e, R.drawable.fubai_e, R.drawable.shuidian_e, R.drawable.wangfei_e, R.drawable.huodong_e, R.drawable.dianying_e, R.drawable.tushu_e, R.drawable.microphone_e, R.drawable.lipin_e, R.drawable.jiudian_e,
            R.drawable.jiaotong_e, R.drawable.huoche_e, R.drawable.jipiao_e, R.drawable.keche_e, R.drawable.gongguan_e,
            R.drawable.shafa_e, R.drawable.chuang_e, R.drawable.dianshigui_e, R.drawable.yigui_e, R.drawable.bingxiang_e, R.drawable.xiyiji_e,
            R.drawable.kongtiao_e, R.drawable.dianshi_e, R.drawable.zhuoyi_e, R.drawable.menchuang_e,
            R.drawable.diban_e, R.drawable.cizhuan_e, R.drawable.dengju_e, R.drawable.chuju_e,
            R.drawable.qingfu_e, R.drawable.qiangqi_e, R.drawable.jieju_e, R.drawable.zaoju_e, R.drawable.dianzi_e};
    /**
     * Income icons; only indices 0 to 4 exist, matching the five income names at the end of
     * selectCategory.
     */
    private int[] icons_g = new int[]{R.drawable.gongzi, R.drawable.jiangjin, R.drawable.waikuai, R.drawable.fenhong, R.drawable.buzhu};

    private Context mContext;
    private DbManger dbManger;

    /**
     * Inflating with a null root means the layout's own root params are dropped, and the inflated
     * RelativeLayout becomes this view's only child (getChildAt(0) in the delete animation).
     */
    public AccountInfoView(Context context) {
        super(context);
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item_lv_account, null);
        mContext = context;
        addView(view);
        dbManger = new DbManger(context);
    }

    public AccountInfoView(Context context, RelativeLayout v, AccountInfo info) {
        super(context);
    }

    /**
     * Whatever params the caller passes are mutated to full width and content height, so every row
     * fills the list width; a null params argument would throw here.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        super.setLayoutParams(params);
    }

    /**
     * The findViewById calls search the inflated child, so this only works on an instance built by
     * the one-argument constructor, and it must run before any other method touches the widgets.
     * colortype only matters for non-income entries: 2 selects the colour_14 palette and icons_e,
     * and any other value keeps the layout's default colours with icons.
     */
    public void initView(AccountInfo info, int colortype) {
        mEt_content = (EditText) findViewById(R.id.accountitem_et_content);
        mTv_money1 = (TextView) findViewById(R.id.accountitem_tv_money1);
        mTv_money2 = (TextView) findViewById(R.id.accountitem_tv_money2);
        mTv_type = (TextView) findViewById(R.id.accountitem_tv_type);
        mIv_type = (ImageView) findViewById(R.id.accountitem_iv_type);
        mIv_image = (ImageView) findViewById(R.id.accountitem_iv_image);
        mIv_default = (ImageView) findViewById(R.id.accountitem_iv_default);
        mFl_image = (FrameLayout) findViewById(R.id.accountitem_fl_info);
        mBtn_info = (ImageView) findViewById(R.id.accountitem_iv_info);
        mBtn_ok = (ImageView) findViewById(R.id.accountitem_btn_ok);
        mRl_info = (RelativeLayout) findViewById(R.id.accountitem_rl_info);
        mRl_date = (RelativeLayout) findViewById(R.id.accountitem_rl_main);
        mBtn_delete = (Button) findViewById(R.id.accountitem_btn_delete);

        mIv_default.setOnClickListener(this);
        mIv_image.setOnClickListener(this);
        mRl_date.setOnTouchListener(this);
        mRl_date.setOnClickListener(this);
        mBtn_delete.setOnClickListener(this);
        mBtn_ok.setOnClickListener(this);
        mBtn_info.setOnClickListener(this);
        mEt_content.setOnLongClickListener(this);
        mInfo = info;
        // Type 1 always takes the green palette and icons_g, whatever colortype says.
        if (mInfo.getType() == 1) {
            moneyType = true;
            mTv_money1.setTextColor(getResources().getColor(R.color.color_13));
            mTv_money2.setTextColor(getResources().getColor(R.color.color_13));
            mTv_type.setTextColor(getResources().getColor(R.color.color_13));
            mBtn_info.setImageResource(R.drawable.i_green);
            setTypeImage(selectCategory(mInfo.getCategory(), 1));
        } else {
            if (colortype == 2) {
                mTv_money1.setTextColor(getResources().getColor(R.color.color_14));
                mTv_money2.setTextColor(getResources().getColor(R.color.color_14));
                mTv_type.setTextColor(getResources().getColor(R.color.color_14));
                mBtn_info.setImageResource(R.drawable.i_blue);
                setTypeImage(selectCategory(mInfo.getCategory(), 2));
            } else {
                setTypeImage(selectCategory(mInfo.getCategory(), 0));
            }
        }
        initDate(info);
    }


    /**
     * Fills the widgets from the entry and always closes the info panel, which matches infoState
     * starting false.
     */
    private void initDate(AccountInfo info) {
        if (info.getTextDetail() != null && !info.getTextDetail().equals("")) {
            setTextViewContent(info.getTextDetail());
        }
        // A non-empty local path swaps the placeholder for the picture frame; with no path the
        // placeholder stays visible so tapping it opens the photo picker.
        if (info.getLocalImagePath() != null && !info.getLocalImagePath().equals("")) {
            mIv_default.setVisibility(GONE);
            mFl_image.setVisibility(VISIBLE);
            if (info.getLocalImagePath() != null) {
                setInfoImage(info.getLocalImagePath());
            }
            mIv_default.setOnClickListener(this);
        } else {
            mIv_default.setVisibility(VISIBLE);
            mFl_image.setVisibility(GONE);
        }
        setTextViewType(info.getCategory());
        setTextViewMoney(info.getMoney());
        mRl_info.setVisibility(GONE);
    }

    public void setInfoImage(String path) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage("file://" + path, mIv_image, MeApplication.options2);
        mFl_image.setVisibility(VISIBLE);
    }

    public void setTypeImage(int id) {
        mIv_type.setImageResource(id);
    }

    public void setTextViewContent(CharSequence text) {
        mEt_content.setText(text);
    }

    public void setTextViewType(CharSequence content) {
        mTv_type.setText(content);
    }

    /**
     * Splits the amount into the part up to and including the point, shown in mTv_money1, and the
     * digits after it, shown in mTv_money2. For example "12.5" gives "12." and "5", and "30" first
     * becomes "30.00" and then "30." and "00". A null content throws at toString.
     */
    public void setTextViewMoney(CharSequence content) {
        String money = content.toString();
        char point = '.';
        int pointIndex;
        StringBuffer buffer = new StringBuffer();
        //处理没有小数的数字
        if (money.indexOf(".") == -1) {
            money = money + ".00";
        }
        // The first loop stops at the first point and cuts money down to the digits after it for
        // the second loop.
        for (pointIndex = 0; pointIndex < money.length(); pointIndex += 1) {
            char c = money.charAt(pointIndex);
            buffer.append(c);
            if (c == point) {
                if (moneyType) {
                    mTv_money1.setText(buffer.toString());
                } else {
                    mTv_money1.setText(buffer.toString());
                }
                buffer.delete(0, buffer.length());

                money = money.substring(pointIndex + 1, money.length());
                break;
            }
        }
        // Each pass rewrites mTv_money2 with the growing buffer, so the final text is the whole
        // fraction; if nothing follows the point, as in "7.", this loop never runs and mTv_money2
        // keeps its earlier text.
        for (pointIndex = 0; pointIndex < money.length(); pointIndex += 1) {
            char c = money.charAt(pointIndex);
            buffer.append(c);
            mTv_money2.setText(buffer.toString());
        }
    }

    /**
     * Runs from the picture-selected callback: shows the new picture, then records the path on the
     * row keyed by mInfo's _id. The guard means nothing happens if initView never ran.
     */
    private void draw(String path) {
        if (mIv_image != null) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage("file://" + path, mIv_image, MeApplication.options2);
            // The in-memory cache is emptied right after the display request is queued.
            imageLoader.clearMemoryCache();
            mFl_image.setVisibility(VISIBLE);
            mIv_default.setVisibility(GONE);

            // updateState 1 with isUpdate 0 and a fresh updateDate marks the row as edited; the
            // same three columns are written by the text save in onClick.
            ContentValues values = new ContentValues();
            values.put("localImagePath", path);
            values.put("updateState", 1);
            values.put("isUpdate", 0);
            values.put("updateDate", System.currentTimeMillis());
            // MainActivity.INSTENCE is used as the context here and for the toasts, so a
            // MainActivity instance must exist when a picture comes back.
            AccountDbManger accountDbManger = new AccountDbManger(MainActivity.INSTENCE);
            boolean netupdate = accountDbManger.updateData(values, "_id=?", new String[]{mInfo.get_id() + ""});
            if (netupdate) {
                Toast.makeText(MainActivity.INSTENCE, "插入成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MainActivity.INSTENCE, "插入失败请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Deletion is soft: isDel 1 and updateState 2 mark the row as deleted instead of
            // removing it, and the server request plus the exit animation only happen once that
            // update reports success.
            case R.id.accountitem_btn_delete:
                if (!AccountMainActivity.mdrawer.isOpened()) {
                    ContentValues values = new ContentValues();
                    values.put("isDel", 1);
                    values.put("updateState", 2);
                    values.put("isUpdate", 0);
                    values.put("updateDate", System.currentTimeMillis());
                    boolean isdel = dbManger.updateData("ACCOUNT", values, "_id=?", new String[]{mInfo.get_id() + ""});
                    if (isdel) {
                        deleteAccount();
                        Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                        // The listener is attached right after startAnimation, which still catches
                        // the end because the animation runs on later frames. Views are removed
                        // and the list and circle rebuilt only in onAnimationEnd, so the row stays
                        // on screen until the animation finishes.
                        final DeleteScalaAnim anim = new DeleteScalaAnim(getChildAt(0));
                        getChildAt(0).startAnimation(anim);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                removeAllViews();
                                AccountMainActivity.INSTENCE.initListView();
                                AccountMainActivity.INSTENCE.initCircleView();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    } else {
                        Toast.makeText(getContext(), "删除失败请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.accountitem_iv_info:
                if (!AccountMainActivity.mdrawer.isOpened()) {
                    // Toggles the detail panel and keeps infoState equal to its visibility, which
                    // onTouch reads to block swiping while the panel is open.
                    if (mRl_info.getVisibility() == GONE) {
                        mRl_info.setVisibility(VISIBLE);
                        infoState = true;
                    } else {
                        mRl_info.setVisibility(GONE);
                        infoState = false;
                    }
                }
                break;
            case R.id.accountitem_iv_image:
                if (!AccountMainActivity.mdrawer.isOpened()) {
                    // The callbacks are stored in static fields on MainActivity, so each tap
                    // replaces whatever an earlier row registered, and only the most recently
                    // tapped row receives the result.
                    MainActivity.mOnPictureSelectBackListener = new OnPictureSelectBackListener() {
                        @Override
                        public void OnPictureSelectBack(String path) {
                            mInfo.setLocalImagePath(path);
                            mInfo.setIsReUploadPhoto(true);
                            draw(path);
                        }
                    };
                    // Clearing the picture only changes the views and the in-memory entry; no
                    // database row is written in this callback.
                    MainActivity.mOnPictureDeleteBackListener = new OnPictureDeleteBackListener() {
                        @Override
                        public void OnPictureDeleteBack() {
                            mIv_image.setImageBitmap(null);
                            mIv_default.setVisibility(VISIBLE);
                            mFl_image.setVisibility(GONE);
                            mInfo.setLocalImagePath(null);
                            mInfo.setRemoteImagePath(null);
                        }
                    };
                    // Launched from MainActivity.INSTENCE with request code 10, so MainActivity
                    // receives the result and must invoke the static callbacks set above.
                    Intent showPic = new Intent(getContext(), ImageActivity.class);
                    showPic.putExtra("path", mInfo.getLocalImagePath());
                    MainActivity.INSTENCE.startActivityForResult(showPic, 10);
                }
                break;
            case R.id.accountitem_btn_ok:
                if (!AccountMainActivity.mdrawer.isOpened()) {
                    // Saves only when the edit text is visible. mInfo gets the new text before the
                    // database update so that modifyAccount sends it to the server.
                    if (mEt_content.getVisibility() == VISIBLE) {
                        ContentValues values = new ContentValues();
                        values.put("textDetail", mEt_content.getText().toString());
                        values.put("updateState", 1);
                        values.put("isUpdate", 0);
                        values.put("updateDate", System.currentTimeMillis());
                        mInfo.setTextDetail(values.getAsString("textDetail"));
                        boolean netupdate = dbManger.updateData("ACCOUNT", values, "_id=?", new String[]{mInfo.get_id() + ""});
                        if (netupdate) {
                            modifyAccount();
                            Toast.makeText(getContext(), "插入成功", Toast.LENGTH_SHORT).show();
                            mEt_content.clearFocus();
                            // mContext is cast to Activity, so this row must have been built with
                            // an Activity context or the cast throws.
                            Utils.hideKey((Activity) mContext);
                        } else {
                            Toast.makeText(getContext(), "插入失败请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case R.id.accountitem_iv_default:
                if (!AccountMainActivity.mdrawer.isOpened()) {
                    // Only the select callback is registered here; the placeholder path has no
                    // picture to delete, and the popup is anchored on mIv_image.
                    MainActivity.mOnPictureSelectBackListener = new OnPictureSelectBackListener() {
                        @Override
                        public void OnPictureSelectBack(String path) {
                            mInfo.setLocalImagePath(path);
                            // The re-upload flag makes modifyAccount send the picture picked here.
                            mInfo.setIsReUploadPhoto(true);
                            draw(path);
                        }
                    };
                    SelectPhotoUtil.showPop(MainActivity.INSTENCE, mIv_image);
                }
                break;
        }
    }

    /**
     * Syncs the edit to the server, only when a user is logged in; otherwise the local change
     * stays as is. isDeletePhoto is 0 when a local or remote path exists and 1 when both are null
     * or empty.
     */
    private void modifyAccount() {
        if (UserInfo.getCurUserInfo(mContext) != null) {
            // The request carries the local create date as updateTime, the entry's uuid and the
            // current user's token.
            final RequestData request = new RequestData(RequestData.MODIFY_INFO);
            request.addNVP("updateTime", mInfo.getLocalCreateDate());
            request.addNVP("description", mInfo.getTextDetail());
            request.addNVP("token", UserInfo.getCurUserInfo(mContext).getUserToken());
            request.addNVP("uuid", mInfo.getUuid());
            if (!Utils.isBlank(mInfo.getLocalImagePath()) || !Utils.isBlank(mInfo.getRemoteImagePath())) {
                request.addNVP("isDeletePhoto", 0);
            } else {
                request.addNVP("isDeletePhoto", 1);
            }
            // A new picture is resized and saved to a separate file first, and that saved file,
            // keyed by its own path, is what gets uploaded, not the original.
            if (mInfo.getIsReUploadPhoto() && mInfo.getLocalImagePath() != null && mInfo.getLocalImagePath().length() > 0) {
                final Map<String, File> files = new HashMap<String, File>();
                Bitmap newimage = ImageUtils.getResizeBitmap(mInfo.getLocalImagePath());
                String Spath = ImageUtils.saveImage(newimage);
                files.put(Spath, new File(Spath));
                // The multipart upload runs on a new background thread; its response callback is
                // empty, and an IOException is only printed and logged.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HttpFileUpTool.post(null, request.getParams().toString(), files, new HttpFileUpTool.backListener() {
                                @Override
                                public void back(JSONObject jsonObject) {
                                }
                            }, MainActivity.INSTENCE);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.i("", e.toString());
                        }
                    }
                }).start();
            } else {
                // Without a new picture the plain request goes through
                // MainActivity.INSTENCE.request.
                MainActivity.INSTENCE.request(request);
            }
        }
    }

    /**
     * Sends the server-side delete for this entry's uuid, only when a user is logged in; otherwise
     * the soft-deleted local row is the only record of the delete.
     */
    private void deleteAccount() {
        if (UserInfo.getCurUserInfo(mContext) != null) {
            RequestData request = new RequestData(RequestData.DELETE_INFO);
            request.addNVP("updateTime", mInfo.getLocalCreateDate());
            request.addNVP("token", UserInfo.getCurUserInfo(mContext).getUserToken());
            request.addNVP("uuid", mInfo.getUuid());
            MainActivity.INSTENCE.request(request);
        }
    }

    /**
     * Maps a category name to an index into the array chosen by typ. Expense names go up to index
     * 52, so they may only be paired with typ 0 or 2, because icons_g has just 5 entries. category
     * must be non-null, since switch on a null String throws NullPointerException. Unknown names
     * fall back to the study icon.
     */
    private int selectCategory(String category, int typ) {
        int id = R.drawable.study;
        int[] icon;
        // typ 1 picks icons_g, typ 2 picks icons_e, and every other value falls to icons.
        switch (typ) {
            case 1:
                icon = icons_g;
                break;
            case 2:
                icon = icons_e;
                break;
            default:
                icon = icons;
                break;
        }
        // For example "打车" with typ 2 gives icons_e[29], and with typ 0 it gives icons[29].
        switch (category) {
            case "餐饮":
                id = icon[0];
                break;
            case "零食":
                id = icon[1];
                break;
            case "交通":
                id = icon[2];
                break;
            case "服饰":
                id = icon[3];
                break;
            case "健身":
                id = icon[4];
                break;
            case "医疗":
                id = icon[5];
                break;
            case "美容":
                id = icon[6];
                break;
            case "购物":
                id = icon[7];
                break;
            case "居家":
                id = icon[8];
                break;
            case "通讯":
                id = icon[9];
                break;
            case "烟酒":
                id = icon[10];
                break;
            case "学习":
                id = icon[11];
                break;
            case "日用":
                id = icon[12];
                break;
            case "旅游":
                id = icon[13];
                break;
            case "烂账":
                id = icon[14];
                break;
            case "关系":
                id = icon[15];
                break;
            case "娱乐":
                id = icon[16];
                break;
            case "宠物":
                id = icon[17];
                break;
            case "其它":
                id = icon[18];
                break;
            case "饭卡":
                id = icon[19];
                break;
            case "腐败":
                id = icon[20];
                break;
            case "水电":
                id = icon[21];
                break;
            case "网费":
                id = icon[22];
                break;
            case "活动":
                id = icon[23];
                break;
            case "电影":
                id = icon[24];
                break;
            case "图书":
                id = icon[25];
                break;
            case "KTV":
                id = icon[26];
                break;
            case "礼品":
                id = icon[27];
                break;
            case "酒店":
                id = icon[28];
                break;
            case "打车":
                id = icon[29];
                break;
            case "火车":
                id = icon[30];
                break;
            case "机票":
                id = icon[31];
                break;
            case "客车":
                id = icon[32];
                break;
            case "公关":
                id = icon[33];
                break;
            case "沙发":
                id = icon[34];
                break;
            case "床":
                id = icon[35];
                break;
            case "电视柜":
                id = icon[36];
                break;
            case "衣柜":
                id = icon[37];
                break;
            case "冰箱":
                id = icon[38];
                break;
            case "洗衣机":
                id = icon[39];
                break;
            case "空调":
                id = icon[40];
                break;
            case "电视":
                id = icon[41];
                break;
            case "桌椅":
                id = icon[42];
                break;
            case "门窗":
                id = icon[43];
                break;
            case "地板":
                id = icon[44];
                break;
            case "瓷砖":
                id = icon[45];
                break;
            case "灯具":
                id = icon[46];
                break;
            case "厨具":
                id = icon[47];
                break;
            case "轻辅":
                id = icon[48];
                break;
            case "墙漆":
                id = icon[49];
                break;
            case "洁具":
                id = icon[50];
                break;
            case "灶具":
                id = icon[51];
                break;
            case "电子":
                id = icon[52];
                break;
            //收入类型
            case "工资":
                id = icon[0];
                break;
            case "奖金":
                id = icon[1];
                break;
            case "外快":
                id = icon[2];
                break;
            case "分红":
                id = icon[3];
                break;
            case "补助":
                id = icon[4];
                break;
            // Only typ 0 gets study; typ 1, typ 2 and any other value get study_e, overwriting the
            // study value the method started with.
            default:
                if (typ == 0) {
                    id = R.drawable.study;
                } else if (typ == 1) {
                    id = R.drawable.study_e;
                } else {
                    id = R.drawable.study_e;
                }
        }
        return id;
    }

    /**
     * Returning false means this outer layout never consumes touches that reach it itself; all
     * gesture handling happens in the listeners on its children.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Drag state shared between the DOWN, MOVE and UP branches of onTouch. lastX is the raw x at
     * the press, lp and mBtn_deleteWidth are the delete button's params and width captured at the
     * press, and lp is changed in place on every move.
     */
    int lastX;
    int dx;
    ViewGroup.LayoutParams lp;
    int mBtn_deleteWidth;
    boolean istouch;
    /**
     * Start points and absolute distances used to decide whether a drag is horizontal or vertical;
     * -1000 in a start value locks in that decision for the rest of the gesture.
     */
    int InterceptstartY = 0, InterceptstartX = 0, InterceptDy = 0, InterceptDx = 0;
    /**
     * endWidth is the widest the delete button may grow and centerWidth the snap threshold on
     * release. Both are read at construction through MeApplication.getApplication(), which must
     * already be set.
     */
    int endWidth = MeApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.dimmen_80dp);
    int centerWidth = MeApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.dimmen_40dp);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The press records everything the later MOVE and UP branches read; an UP without a prior
        // DOWN would find lp still null.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = (int) event.getRawX();
            lp = mBtn_delete.getLayoutParams();
            mBtn_deleteWidth = mBtn_delete.getWidth();
            InterceptstartX = (int) event.getRawX();
            InterceptstartY = (int) event.getRawY();
        }
        if (MotionEvent.ACTION_MOVE == event.getAction()) {
            InterceptDx = Math.abs((int) event.getRawX() - InterceptstartX);
            InterceptDy = Math.abs((int) event.getRawY() - InterceptstartY);
            // No swipe is decided until either axis has moved more than 5 px.
            if (InterceptDx > 5 || InterceptDy > 5) {
                // The drag counts as vertical when dy/dx exceeds 2/3. For example dx 10 and dy 8
                // give 24 > 20, which is vertical, so false is returned and the list can scroll;
                // dx 10 and dy 6 give 18 > 20 false, which is horizontal. Setting InterceptstartY
                // to -1000 makes dy huge on later moves, so the gesture stays vertical.
                if (InterceptDy * 3 > InterceptDx * 2) {//判断X轴的相对增长情况，上下则直接退出
                    InterceptstartY = -1000;
                    return false;
                }
                // Pushing InterceptstartX to -1000 makes dx huge on later moves, so the vertical
                // test keeps failing and the gesture stays a swipe.
                InterceptstartX = -1000;
                if (!infoState) {
                    // Dragging left grows the button by the distance moved since the press. For
                    // example, starting at width 0 and moving 30 px left gives 30, clamped to the
                    // range 0 to endWidth.
                    dx = lastX - (int) event.getRawX();
                    lp.width = mBtn_deleteWidth + dx;
                    if (lp.width > endWidth) {//超过最大宽度
                        lp.width = endWidth;
                    }
                    if (lp.width < 0) {
                        lp.width = 0;
                    }
                } else {
                    lp.width = 0;
                }
                mBtn_delete.setLayoutParams(lp);//这个修改特殊控件，的试图布局
                mBtn_delete.postInvalidate();//告诉刷新试图
                // Stops the parent list from taking over the gesture once it has been judged a
                // horizontal swipe.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        }
        if (MotionEvent.ACTION_UP == event.getAction()) {
            // A width at or below centerWidth starts HonDeleteScalaAnim, and a wider one, which
            // the clamp keeps at or under endWidth, starts AppearScalaAnim toward endWidth. The
            // start points are then reset for the next gesture.
            if (lp.width <= centerWidth) {
                HonDeleteScalaAnim anim = new HonDeleteScalaAnim(mBtn_delete);
                mBtn_delete.startAnimation(anim);
            } else if (lp.width > centerWidth && lp.width <= endWidth) {
                AppearScalaAnim anim = new AppearScalaAnim(mBtn_delete, endWidth);
                mBtn_delete.startAnimation(anim);
            }
            lastX = (int) event.getRawX();
            InterceptstartY = 0;
            InterceptstartX = 0;
        }
        // istouch is never assigned in this class. Because mRl_date is clickable, its own
        // onTouchEvent still consumes the events, so its click listener keeps working.
        return istouch;
    }

    /**
     * Focuses the text and opens the soft keyboard on a long press, which again needs an Activity
     * context. Returning false leaves the long press unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        mEt_content.requestFocus();
        Utils.showKey((Activity) mContext, mEt_content);
        return false;
    }
}
