/*
 * Shows one entry of the account book as a list row, with a category icon, the amount split into
 * whole and decimal parts, an optional date, and an expandable panel holding a note and a photo.
 * The owner builds the row with the one-argument constructor, sets the
 * OnAccountInfoChangeListener, then calls initView with the record; child views and listeners are
 * bound only there, and the row click and touch-down call the listener without a null check. Note
 * edits, photo changes and deletions are written first to the local ACCOUNT table and then sent to
 * the server through RequestData, or through a multipart upload when a photo must be re-sent, and
 * only when a user is signed in. Rows coordinate through the static AccountListManager fields
 * openViewOrder, deleteViewOrder and refesh, and photo results come back through static listeners
 * on MainActivity. A horizontal swipe on the row widens a delete button that snaps open or shut on
 * release.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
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
import com.lanvolin.squirrelaccountbook.activity.AccountEditActivity;
import com.lanvolin.squirrelaccountbook.activity.AccountMainActivity;
import com.lanvolin.squirrelaccountbook.activity.ImageActivity;
import com.lanvolin.squirrelaccountbook.anim.AppearScalaAnim;
import com.lanvolin.squirrelaccountbook.anim.DeleteScalaAnim;
import com.lanvolin.squirrelaccountbook.anim.HonDeleteScalaAnim;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.bean.OtherAccountInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.dialog.AccountEditDialog;
import com.lanvolin.squirrelaccountbook.interfaces.OnPictureDeleteBackListener;
import com.lanvolin.squirrelaccountbook.interfaces.OnPictureSelectBackListener;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.thread.AccountListManager;
import com.lanvolin.squirrelaccountbook.utils.CompressBitmapHelper;
import com.lanvolin.squirrelaccountbook.utils.Constants;
import com.lanvolin.squirrelaccountbook.utils.FileHelper;
import com.lanvolin.squirrelaccountbook.utils.HttpFileUpTool;
import com.lanvolin.squirrelaccountbook.utils.ImageUtils;
import com.lanvolin.squirrelaccountbook.utils.SelectPhotoUtil;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记账本界面的详细的可以编辑的一项
 */
public class AccountOtherInfoView extends LinearLayout implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {


    /**
     * Shows the record's photo inside mFl_image; draw checks it for null, so a row whose initView
     * has not run ignores photo results.
     */
    private ImageView mIv_image;
    /**
     * The record this row displays. Note and photo edits change it in place, its _id keys every
     * local database update, and its uuid identifies the entry in server requests.
     */
    private OtherAccountInfo mInfo;
    /**
     * Placeholder shown in place of mFl_image when the record has neither a local nor a remote
     * image path; tapping it opens the photo picker.
     */
    private ImageView mIv_default;
    private Context mContext;
    private EditText mEt_content;
    private ImageView mIv_type;
    private TextView mTv_type;
    private FrameLayout mFl_image;
    /**
     * Supplied by the owner through setOnAccountInfoChangeListener and called on each row click
     * that opens the panel and on each touch-down.
     */
    private OnAccountInfoChangeListener onAccountInfoChangeListener;
    private ImageView mBtn_info;
    private RelativeLayout mRl_info;
    private RelativeLayout mRl_date;
    /**
     * True while the detail panel is open. While it is true, a horizontal swipe keeps the delete
     * button at width 0.
     */
    private boolean infoState = false;
    private ImageView mBtn_ok;
    private TextView mTv_time;
    private TextView mTv_money1;
    private TextView mTv_money2;
    /**
     * Set to true for records of type 1 in both initView and initDate; setTextViewMoney reads it.
     */
    private boolean moneyType = false;
    private Button mBtn_delete;
    /**
     * Created in the one-argument constructor and used for the ACCOUNT updates made on delete and
     * on note save.
     */
    private DbManger dbManger;

    /**
     * Expense icons, 53 entries at positions 0 to 52 in the same order as the names in
     * selectCategory; for example "交通" maps to index 2 and jiaotong. Used for type 0 records when
     * colortype is not 2.
     */
    private int[] icons = {
            R.drawable.hamburger, R.drawable.lingshi, R.drawable.jiaotong,
            R.drawable.cloth, R.drawable.jianshen, R.drawable.yiyao, R.drawable.meirong,
            R.drawable.shopping, R.drawable.jujia, R.drawable.phone, R.drawable.yanjiu,
            R.drawable.study, R.drawable.riyong, R.drawable.tour,
            R.drawable.lanzhang, R.drawable.guanxi, R.drawable.yule, R.drawable.chongwu,
            R.drawable.other, R.drawable.fanka, R.drawable.fubai,
            R.drawable.shuidian, R.drawable.wangfei, R.drawable.huodong,
            R.drawable.dianying, R.drawable.tushu, R.drawable.microphone,
            R.drawable.lipin, R.drawable.jiudian, R.drawable.jiaotong,
            R.drawable.huoche, R.drawable.jipiao, R.drawable.keche,
            R.drawable.gongguan, R.drawable.shafa, R.drawable.chuang,
            R.drawable.dianshigui, R.drawable.yigui, R.drawable.bingxiang,
            R.drawable.xiyiji, R.drawable.kongtiao, R.drawable.dianshi,
            R.drawable.zhuoyi, R.drawable.menchuang, R.drawable.diban,
            R.drawable.cizhuan, R.drawable.dengju, R.drawable.chuju,
            R.drawable.qingfu, R.drawable.qiangqi, R.drawable.jieju,
            R.drawable.zaoju, R.drawable.dianzi};
    /**
     * Same 53 positions as icons with the _e drawables, chosen for type 0 records when colortype
     * is 2.
     */
    private int[] icons_e = {
            R.drawable.hamburger_e, R.drawable.lingshi_e, R.drawable.jiaotong_e,
            R.drawable.cloth_e, R.drawable.jianshen_e, R.drawable.yiyao_e, R.drawable.meirong_e,
            R.drawable.shopping_e, R.drawable.jujia_e, R.drawable.phone_e, R.drawable.yanjiu_e,
            R.drawable.study_e, R.drawable.riyong_e, R.drawable.tour_e,
            R.drawable.lanzhang_e, R.drawable.guanxi_e, R.drawable.yule_e, R.drawable.chongwu_e,
            R.drawable.other_e, R.drawable.fanka_e, R.drawable.fubai_e,
            R.drawable.shuidian_e, R.drawable.wangfei_e, R.drawable.huodong_e,
            R.drawable.dianying_e, R.drawable.tushu_e, R.drawable.microphone_e,
            R.drawable.lipin_e, R.drawable.jiudian_e, R.drawable.jiaotong_e,
            R.drawable.huoche_e, R.drawable.jipiao_e, R.drawable.keche_e,
            R.drawable.gongguan_e, R.drawable.shafa_e, R.drawable.chuang_e,
            R.drawable.dianshigui_e, R.drawable.yigui_e, R.drawable.bingxiang_e,
            R.drawable.xiyiji_e, R.drawable.kongtiao_e, R.drawable.dianshi_e,
            R.drawable.zhuoyi_e, R.drawable.menchuang_e, R.drawable.diban_e,
            R.drawable.cizhuan_e, R.drawable.dengju_e, R.drawable.chuju_e,
            R.drawable.qingfu_e, R.drawable.qiangqi_e, R.drawable.jieju_e,
            R.drawable.zaoju_e, R.drawable.dianzi_e};
    /**
     * Five income icons used for every type 1 record; selectCategory maps indexes 53 to 57 onto
     * positions 0 to 4 of this array.
     */
    private int[] icons_g = {
            R.drawable.gongzi, R.drawable.jiangjin,
            R.drawable.waikuai, R.drawable.fenhong,
            R.drawable.buzhu};

    public AccountOtherInfoView(Context context) {
        super(context);
        // Inflated with no parent and added as child 0. The delete animations run on
        // getChildAt(0), so this layout must stay the first child.
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item_lv_account, null);
        addView(view);
        mContext = context;
        dbManger = new DbManger(context);
    }

    public AccountOtherInfoView(Context context, RelativeLayout mRl_info1, AccountInfo info) {
        super(context);

    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Whatever the caller asks for, the row fills the parent's width and wraps its content's
        // height. The caller's params object is changed in place.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        super.setLayoutParams(params);
    }

    /**
     * 无特殊功能性初始化
     */
    public void initView(OtherAccountInfo info, int colortype) {
        // findViewById searches the children added by the constructor, so initView must follow it.
        // Every other method relies on the fields set here.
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
        mTv_time = (TextView) findViewById(R.id.accountitem_tv_time);
        mIv_default.setOnClickListener(this);
        mIv_image.setOnClickListener(this);
        // The main area takes three roles: touch drives the delete swipe, click toggles the panel,
        // and long press opens the edit dialog.
        mRl_date.setOnLongClickListener(this);
        mRl_date.setOnClickListener(this);
        mRl_date.setOnTouchListener(this);
        mBtn_delete.setOnClickListener(this);
        mBtn_ok.setOnClickListener(this);
        mEt_content.setOnLongClickListener(this);
        mInfo = info;
        // Type 1 records always get the color_16 text and green drawables, whatever colortype is.
        // colortype 2 recolours only type 0 records, and any other case keeps the layout's own
        // colours.
        if (mInfo.getType() == 1) {
            moneyType = true;
            mTv_money1.setTextColor(getResources().getColor(R.color.color_16));
            mTv_money2.setTextColor(getResources().getColor(R.color.color_16));
            mTv_type.setTextColor(getResources().getColor(R.color.color_16));
            mBtn_info.setImageResource(R.drawable.i_green);
            mRl_info.setBackgroundResource(R.drawable.back_yl);
            mBtn_delete.setBackgroundResource(R.drawable.delet_btn_y);
            // For example, "工资" gives index "53", which with array type 1 becomes icons_g[0].
            setTypeImage(selectCategory(mInfo.getCategory(), 1));
        } else if (colortype == 2) {
            mTv_money1.setTextColor(getResources().getColor(R.color.color_14));
            mTv_money2.setTextColor(getResources().getColor(R.color.color_14));
            mTv_type.setTextColor(getResources().getColor(R.color.color_14));
            mBtn_info.setImageResource(R.drawable.i_blue);
            setTypeImage(selectCategory(mInfo.getCategory(), 2));
        } else {
            setTypeImage(selectCategory(mInfo.getCategory(), 0));
        }
        // The info button turns gray only when the record has no local image, no remote image and
        // no note.
        if (Utils.isBlank(mInfo.getLocalImagePath()) && Utils.isBlank(mInfo.getRemoteImagePath()) && Utils.isBlank(mInfo.getTextDetail())) {//没有图片也没有文字
            mBtn_info.setImageResource(R.drawable.i_gray_icon);
        } else {
            // For a type 1 record the green set here is replaced at the next step, because the
            // test at 204 fails and i_icon is chosen; initDate then sets green again for such
            // rows.
            if (mInfo.getType() == 1) {
                mBtn_info.setImageResource(R.drawable.i_green);
            }
            if (colortype == 2 && mInfo.getType() == 0) {
                mBtn_info.setImageResource(R.drawable.i_blue);
            } else {
                mBtn_info.setImageResource(R.drawable.i_icon);
            }
        }
        initDate(info);
    }

    /**
     * Fills the date, note, photo, category and amount, then collapses the panel. getTime holds
     * epoch milliseconds as a string, and Long.parseLong throws on any text that is not a number.
     */
    private void initDate(OtherAccountInfo info) {
        if (mInfo.getTime() != null && !"".equals(mInfo.getTime())) {
            // The date is hidden only when the record falls on today by Utils.ymd and its order is
            // 0. Today's order-0 row shows no date, and a row with any other order or day shows
            // it.
            if (Utils.ymd.format(new Date(Long.parseLong(mInfo.getTime()))).equals(Utils.ymd.format(new Date())) && mInfo.getOrder() == 0) {
                mTv_time.setVisibility(View.GONE);
            } else {
                mTv_time.setVisibility(View.VISIBLE);
                mTv_time.setText(Utils.ymd.format(new Date(Long.parseLong(mInfo.getTime()))));
            }
        } else {
            mTv_time.setVisibility(View.GONE);
        }
        if (info.getType() == 1) {
            moneyType = true;
            mTv_money1.setTextColor(getResources().getColor(R.color.color_16));
            mTv_money2.setTextColor(getResources().getColor(R.color.color_16));
            mTv_type.setTextColor(getResources().getColor(R.color.color_16));
            // For income rows, the button is gray only with no local image, no remote image and no
            // text.
            if (Utils.isBlank(mInfo.getLocalImagePath()) && Utils.isBlank(mInfo.getRemoteImagePath()) && Utils.isBlank(mInfo.getTextDetail())) {
                mBtn_info.setImageResource(R.drawable.i_gray_icon);
            } else {
                mBtn_info.setImageResource(R.drawable.i_green);
            }

        }
        // The note is set only when it is non-empty; otherwise the EditText keeps whatever text it
        // already had.
        if (info.getTextDetail() != null && !info.getTextDetail().equals("")) {
            setTextViewContent(info.getTextDetail());
        }

        // With both image paths blank the placeholder is shown. When both are set, the local path
        // wins and the remote one is not loaded.
        if (Utils.isBlank(info.getLocalImagePath()) && Utils.isBlank(info.getRemoteImagePath())) {
            mIv_default.setVisibility(View.VISIBLE);
            mFl_image.setVisibility(View.GONE);
            mIv_default.setOnClickListener(this);
        } else {
            mIv_default.setVisibility(View.GONE);
            mFl_image.setVisibility(View.VISIBLE);
            if (!Utils.isBlank(info.getLocalImagePath())) {
                setInfoImage(info.getLocalImagePath());
            } else if (!Utils.isBlank(info.getRemoteImagePath())) {
                // displayImage draws the remote image into mIv_image. loadImage then fetches the
                // bitmap again and, when loading completes, writes it as a JPEG named with the
                // current milliseconds and stores that path as localImagePath for this _id.
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(info.getRemoteImagePath(), mIv_image, MeApplication.options2);
                imageLoader.loadImage(info.getRemoteImagePath(), new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                // Only the database row gets the new localImagePath; mInfo keeps a
                                // blank local path, so this instance still treats the image as
                                // remote until it is rebuilt from the database.
                                File file = FileHelper.getCommonStorageFile(Constants.IMAGEPATH, "songshu", "Photo_" + System.currentTimeMillis() + ".jpg");
                                CompressBitmapHelper.commonBitmapToFile(loadedImage, file);
                                Uri outputUri = Uri.fromFile(file);
                                ContentValues values = new ContentValues();
                                values.put("localImagePath", outputUri.getPath());
                                AccountDbManger accountDbManger = new AccountDbManger(MainActivity.INSTENCE);
                                accountDbManger.updateData(values, "_id=?", new String[]{mInfo.get_id() + ""});
                            }
                        }
                );
                // Clears ImageLoader's in-memory bitmap cache after each display, so a later
                // display reads from disk or the network again.
                imageLoader.clearMemoryCache();
                mFl_image.setVisibility(View.VISIBLE);
            }
        }
        setTextViewType(info.getCategory());
        setTextViewMoney(info.getMoney());
        // The panel always starts collapsed here, whatever AccountListManager.openViewOrder holds.
        mRl_info.setVisibility(GONE);
    }


    public void setInfoImage(String path) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage("file://" + path, mIv_image, MeApplication.options2);
        imageLoader.clearMemoryCache();
        mFl_image.setVisibility(View.VISIBLE);
    }

    public void setTypeImage(int resId) {
        mIv_type.setImageResource(resId);
    }

    public void setTextViewContent(CharSequence text) {
        mEt_content.setText(text);
    }

    public void setTextViewType(CharSequence text) {
        mTv_type.setText(text);
    }

    /**
     * Splits the amount at the first dot: the whole part with the dot goes to mTv_money1 and the
     * digits after it go to mTv_money2. "12.5" gives "12." and "5"; "30" first becomes "30.00" and
     * gives "30." and "00".
     */
    public void setTextViewMoney(CharSequence text) {
        String str = text.toString();
        StringBuffer sb = new StringBuffer();
        if (str.indexOf(".") == -1) {
            str += ".00";
        }
        // A dot is always present after the append above, so this loop always sets mTv_money1 and
        // leaves str holding only the digits after the first dot.
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            sb.append(c);
            if (c == '.') {
                if (moneyType) {
                    mTv_money1.setText(sb.toString());
                } else {
                    mTv_money1.setText(sb.toString());
                }
                sb.delete(0, sb.length());
                str = str.substring(i + 1, str.length());
                break;
            }
        }
        // mTv_money2 is set on every step and ends with the whole fraction. For input such as
        // "12.", str is empty and mTv_money2 keeps its earlier text.
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            sb.append(c);
            mTv_money2.setText(sb.toString());
        }
    }

    /**
     * Runs after a new photo is picked. It shows the photo, hides the placeholder, recolours the
     * info button, and stores localImagePath with updateState 1 and isImageUpdate 0. A toast
     * reports whether the database update succeeded.
     */
    private void draw(String path) {
        if (mIv_image != null) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage("file://" + path, mIv_image, MeApplication.options2);
            imageLoader.clearMemoryCache();
            mFl_image.setVisibility(View.VISIBLE);
            ContentValues values = new ContentValues();
            values.put("localImagePath", path);
            values.put("updateState", 1);
            values.put("isImageUpdate", 0);
            mIv_default.setVisibility(View.GONE);
            mInfo.setLocalImagePath(path);
            // path has just been stored, so unless it is blank the button takes the colour of the
            // record's type: i_icon for type 0 and green otherwise.
            if (Utils.isBlank(mInfo.getLocalImagePath()) && Utils.isBlank(mInfo.getTextDetail())) {//没有图片也没有文字
                mBtn_info.setImageResource(R.drawable.i_gray_icon);
            } else {
                if (mInfo.getType() == 0) {
                    mBtn_info.setImageResource(R.drawable.i_icon);
                } else {
                    mBtn_info.setImageResource(R.drawable.i_green);
                }
            }
            // Updated through a new AccountDbManger bound to MainActivity.INSTENCE, keyed by the
            // record's _id.
            boolean updated = new AccountDbManger(MainActivity.INSTENCE).updateData(values, "_id=?", new String[]{mInfo.get_id() + ""});
            if (updated) {
                Toast.makeText(MainActivity.INSTENCE, "插入成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MainActivity.INSTENCE, "插入失败请稍后再试", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Called only after a note save succeeds. It sends the note, the photo state and the update
     * time to the server, and does nothing when no user is signed in.
     */
    private void modifyAccount() {//修改记账信息http请求
        if (UserInfo.getCurUserInfo(mContext) != null) {
            final RequestData request = new RequestData(RequestData.MODIFY_INFO);
            // updateDate was set on mInfo just before this call, so the server gets the same
            // timestamp the local row holds.
            request.addNVP("updateTime", mInfo.getUpdateDate());
            request.addNVP("description", mInfo.getTextDetail());
            request.addNVP("token", UserInfo.getCurUserInfo(mContext).getUserToken());
            request.addNVP("uuid", mInfo.getUuid());
            // Tells the server whether the entry still has a photo. 0 means a local or a remote
            // path is present and 1 means both are gone.
            if (!Utils.isBlank(mInfo.getLocalImagePath()) || !Utils.isBlank(mInfo.getRemoteImagePath())) {
                request.addNVP("isDeletePhoto", 0);
            } else {
                request.addNVP("isDeletePhoto", 1);
            }
            // The photo is attached only when a picture callback has flagged it for re-upload and
            // a local path exists. The file is resized, saved to a new path, and sent under that
            // path as its key.
            if (mInfo.getIsReUploadPhoto() && mInfo.getLocalImagePath() != null && mInfo.getLocalImagePath().length() > 0) {
                final Map<String, File> files = new HashMap<>();
                Bitmap bitmap = ImageUtils.getResizeBitmap(mInfo.getLocalImagePath());
                String savedPath = ImageUtils.saveImage(bitmap);
                files.put(savedPath, new File(savedPath));
                //修改图片需要重新上传
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HttpFileUpTool.post(null, request.getParams().toString(), files, new HttpFileUpTool.backListener() {
                                @Override
                                public void back(JSONObject response) {
                                    try {
                                        // Only result 0 with a non-empty uuid in data marks that
                                        // uuid's row with isUpdate 1 and isImageUpdate 1; any
                                        // other response changes nothing locally.
                                        if (response.getInt("result") == 0) {
                                            JSONObject jo = response.optJSONObject("data");
                                            String uuid = jo.optString("uuid");
                                            if (uuid != null && !"".equals(uuid)) {
                                                ContentValues values = new ContentValues();
                                                values.put("isUpdate", 1);
                                                values.put("isImageUpdate", 1);
                                                MainActivity.INSTENCE.dbManger.updateData("ACCOUNT", values, "uuid=?", new String[]{uuid});
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, MainActivity.INSTENCE);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.i("", e.toString());
                        }
                    }
                }).start();

            } else {
                // With no photo to re-send, the plain request is passed to
                // MainActivity.INSTENCE.request.
                MainActivity.INSTENCE.request(request);
            }


        }
    }

    /**
     * 关闭编辑框
     */
    public void closeInfoView() {
        // Public so the owner can collapse this row, for example when another row opens.
        mRl_info.setVisibility(GONE);
        infoState = false;
        // Like every panel change in this class, closing raises AccountListManager.refesh and
        // clears the record of the open row.
        AccountListManager.refesh = true;
        AccountListManager.openViewOrder = -1;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.accountitem_btn_delete://删除记账
                // While the AccountMainActivity drawer is open, every action here except the row
                // toggle is ignored.
                if (!AccountMainActivity.mdrawer.isOpened()) {
                    // A soft delete: the row stays in ACCOUNT with isDel 1, updateState 2,
                    // isUpdate 0 and updateDate set to now. deleteAccount reuses this updateDate
                    // for the server request.
                    ContentValues values = new ContentValues();
                    values.put("isDel", 1);
                    values.put("updateState", 2);
                    values.put("isUpdate", 0);
                    values.put("updateDate", System.currentTimeMillis());
                    boolean isdel = dbManger.updateData("ACCOUNT", values, "_id=?", new String[]{mInfo.get_id() + ""});
                    if (isdel) {
                        deleteAccount(values);
                        Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                        // The animation runs on child 0, the inflated layout. When it ends, this
                        // view is emptied and AccountMainActivity rebuilds its circle view and
                        // list, with refesh raised before initListView.
                        final DeleteScalaAnim anim = new DeleteScalaAnim(getChildAt(0));
                        getChildAt(0).startAnimation(anim);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                removeAllViews();
                                AccountMainActivity.INSTENCE.initCircleView();
                                AccountListManager.refesh = true;
                                AccountMainActivity.INSTENCE.initListView();
                            }
                        });
                    } else {
                        Toast.makeText(getContext(), "删除失败请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.accountitem_rl_main://显示点操作
                // Toggles the panel. Opening also updates the record of which row is open; closing
                // clears it.
                if (mRl_info.getVisibility() == View.GONE) {
                    mRl_info.setVisibility(View.VISIBLE);
                    infoState = true;
                    // Called before openViewOrder changes, so the listener gets the order of the
                    // row that was open before, or -1.
                    onAccountInfoChangeListener.OnAccountInfoChange(AccountListManager.openViewOrder);
                    AccountListManager.refesh = true;
                    // If openViewOrder already equals this row's order (for example 3 while this
                    // panel is hidden), it is reset to -1; otherwise it becomes this row's order.
                    if (AccountListManager.openViewOrder == mInfo.getOrder()) {
                        AccountListManager.openViewOrder = -1;
                    } else {
                        AccountListManager.openViewOrder = mInfo.getOrder();
                    }

                } else {
                    mRl_info.setVisibility(View.GONE);
                    infoState = false;
                    AccountListManager.refesh = true;
                    AccountListManager.openViewOrder = -1;
                }
                break;
            case R.id.accountitem_iv_image://查看图片
                if (!AccountMainActivity.mdrawer.isOpened()) {
                    Utils.hideKey((Activity) mContext);
                    // These callbacks live in static fields on MainActivity, so each tap replaces
                    // whatever another row registered, and the next picture result reaches the row
                    // tapped last.
                    MainActivity.mOnPictureSelectBackListener = new OnPictureSelectBackListener() {

                        @Override
                        public void OnPictureSelectBack(String path) {
                            // A newly chosen picture is flagged for re-upload, so the next
                            // successful note save sends it with modifyAccount.
                            mInfo.setLocalImagePath(path);
                            mInfo.setIsReUploadPhoto(true);
                            draw(path);
                        }
                    };
                    MainActivity.mOnPictureDeleteBackListener = new OnPictureDeleteBackListener() {

                        @Override
                        public void OnPictureDeleteBack() {
                            // The paths in mInfo are set to null before the button check below, so
                            // that check sees no image.
                            mIv_image.setImageBitmap(null);
                            mIv_default.setVisibility(View.VISIBLE);
                            mFl_image.setVisibility(View.GONE);
                            mInfo.setLocalImagePath(null);
                            mInfo.setRemoteImagePath(null);
                            ContentValues values = new ContentValues();
                            values.put("localImagePath", "");
                            values.put("remoteImagePath", "");
                            values.put("updateState", 1);
                            values.put("isUpdate", 0);
                            values.put("updateDate", System.currentTimeMillis());
                            if (Utils.isBlank(mInfo.getLocalImagePath()) && Utils.isBlank(mInfo.getTextDetail())) {//没有图片也没有文字
                                mBtn_info.setImageResource(R.drawable.i_gray_icon);
                            } else {
                                if (mInfo.getType() == 0) {
                                    mBtn_info.setImageResource(R.drawable.i_icon);
                                } else {
                                    mBtn_info.setImageResource(R.drawable.i_green);
                                }
                            }
                            AccountDbManger accountDbManger = new AccountDbManger(MainActivity.INSTENCE);
                            accountDbManger.updateData(values, "_id=?", new String[]{mInfo.get_id() + ""});
                        }
                    };
                    Intent intent = new Intent(getContext(), ImageActivity.class);
                    intent.putExtra("path", mInfo.getLocalImagePath());
                    // Opens ImageActivity with request code 10. The path extra is the local path
                    // only, which is null or blank when the record has only a remote image.
                    MainActivity.INSTENCE.startActivityForResult(intent, 10);
                }
                break;
            case R.id.accountitem_btn_ok://添加
                if (!AccountMainActivity.mdrawer.isOpened()) {
                    Utils.hideKey((Activity) mContext);
                    // When both the field and the stored note are blank there is nothing to save,
                    // so focus is only cleared.
                    if (Utils.isBlank(mEt_content.getText().toString()) && Utils.isBlank(mInfo.getTextDetail())) {
                        mEt_content.clearFocus();
                    } else {
                        // The note is saved only while the EditText is visible.
                        if (mEt_content.getVisibility() == VISIBLE) {
                            mInfo.setTextDetail(mEt_content.getText().toString());
                            if (Utils.isBlank(mInfo.getLocalImagePath()) && Utils.isBlank(mInfo.getTextDetail())) {//没有图片也没有文字
                                mBtn_info.setImageResource(R.drawable.i_gray_icon);
                            } else {
                                if (mInfo.getType() == 0) {
                                    mBtn_info.setImageResource(R.drawable.i_icon);
                                } else {
                                    mBtn_info.setImageResource(R.drawable.i_green);
                                }
                            }
                            ContentValues values = new ContentValues();
                            values.put("textDetail", mEt_content.getText().toString());
                            values.put("updateState", 1);
                            values.put("isUpdate", 0);
                            values.put("updateDate", System.currentTimeMillis());
                            // mInfo gets the same updateDate as the database row, so modifyAccount
                            // sends it as updateTime.
                            mInfo.setUpdateDate(values.getAsLong("updateDate"));
                            boolean updated = dbManger.updateData("ACCOUNT", values, "_id=?", new String[]{mInfo.get_id() + ""});
                            if (updated) {
                                modifyAccount();//修改记账信息http请求并且重新上传图片
                                // A save with empty text has cleared the note, so the toast
                                // reports a deletion instead of an insert.
                                if (values.getAsString("textDetail").length() == 0) {
                                    Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getContext(), "插入成功", Toast.LENGTH_SHORT).show();
                                }
                                mEt_content.clearFocus();
                                Utils.hideKey((Activity) mContext);
                                // After 1000 ms the handler closes the panel with what 1.
                                handler.sendEmptyMessageDelayed(1, 1000);
                            } else {
                                Toast.makeText(getContext(), "插入失败请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                break;
            case R.id.accountitem_iv_default://没有图片的添加
                if (!AccountMainActivity.mdrawer.isOpened()) {
                    Utils.hideKey((Activity) mContext);
                    // Only the select callback is replaced here; the delete callback keeps
                    // whatever was last registered.
                    MainActivity.mOnPictureSelectBackListener = new OnPictureSelectBackListener() {

                        @Override
                        public void OnPictureSelectBack(String path) {
                            mInfo.setLocalImagePath(path);
                            mInfo.setIsReUploadPhoto(true);
                            draw(path);
                        }
                    };
                    // Shows the photo-source popup; the chosen path arrives through the select
                    // callback set just above.
                    SelectPhotoUtil.showPop(MainActivity.INSTENCE, mIv_image);//调起选取图片的弹框
                }
                break;
        }
    }

    /**
     * Handler() binds to the looper of the thread that builds this view. Any message closes the
     * panel, and only what == 1 is sent here. The record of the open row is cleared only while it
     * is still this row's, as another row may have opened in the meantime.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mRl_info.setVisibility(View.GONE);
            infoState = false;
            AccountListManager.refesh = true;
            if (AccountListManager.openViewOrder == mInfo.getOrder()) {
                AccountListManager.openViewOrder = -1;
            }
        }
    };

    /**
     * Sends the server delete for a signed-in user, using the local updateDate as updateTime. When
     * no user is signed in only the local soft delete remains, marked with updateState 2.
     */
    private void deleteAccount(ContentValues values) {//删除账单http请求
        if (UserInfo.getCurUserInfo(mContext) != null) {
            RequestData request = new RequestData(RequestData.DELETE_INFO);
            request.addNVP("updateTime", values.getAsLong("updateDate"));
            request.addNVP("token", UserInfo.getCurUserInfo(mContext).getUserToken());
            request.addNVP("uuid", mInfo.getUuid());
            MainActivity.INSTENCE.request(request);
        }
    }

    int InterceptstartY = 0;//判断touch事件的点击位置是否动了一段距离
    int InterceptstartX = 0;
    int InterceptDy = 0;
    int InterceptDx = 0;
    /**
     * endWidth is the widest the delete button can grow. On release, widths up to centerWidth snap
     * shut and wider ones snap open to endWidth.
     */
    int endWidth = MeApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.dimmen_80dp);
    int centerWidth = MeApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.dimmen_40dp);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The layout itself never consumes touches; the swipe is handled by onTouch on the main
        // area.
        return false;
    }

    /**
     * Raw x at touch-down, the origin for the swipe width.
     */
    int lastX;
    int dx;
    /**
     * The delete button's params, taken at touch-down, changed during the move and read at
     * release.
     */
    ViewGroup.LayoutParams lp;
    boolean istouch;
    /**
     * The delete button's width at touch-down, so a swipe can start from a button that is already
     * open.
     */
    int mBtn_deleteWidth;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On touch-down it records the origin and the button's width, then gives the listener
        // deleteViewOrder, the order of the row whose delete button is open.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = (int) event.getRawX();
            lp = mBtn_delete.getLayoutParams();
            mBtn_deleteWidth = mBtn_delete.getWidth();
            InterceptstartX = (int) event.getRawX();
            InterceptstartY = (int) event.getRawY();
            onAccountInfoChangeListener.OnAccountInfoDeleteChange(AccountListManager.deleteViewOrder);//传另一个删除框，集合中index
        }
        if (MotionEvent.ACTION_MOVE == event.getAction()) {
            InterceptDx = Math.abs((int) event.getRawX() - InterceptstartX);
            InterceptDy = Math.abs((int) event.getRawY() - InterceptstartY);
            // A drag counts only after it moves more than 5 px on either axis. Smaller moves fall
            // through to the return at the end.
            if (InterceptDx > 5 || InterceptDy > 5) {
                // The axis locks on the first real move. A vertical move sets startY to -1000, so
                // each later Dy stays far larger than Dx and the gesture stays vertical; a
                // horizontal move sets startX to -1000, so Dx stays larger and the gesture stays
                // horizontal.
                if (InterceptDy > InterceptDx) {
                    InterceptstartY = -1000;
                    return false;
                } else {
                    InterceptstartX = -1000;
                    if (!infoState) {
                        // dx is positive when the finger moves left. Starting at width 0 and
                        // dragging from x 500 to 380 gives width 120, clamped to the range 0 to
                        // endWidth.
                        dx = lastX - (int) event.getRawX();
                        lp.width = mBtn_deleteWidth + dx;
                        if (lp.width > endWidth) {
                            lp.width = endWidth;
                        }
                        if (lp.width < 0) {
                            lp.width = 0;
                        }
                    } else {
                        // While the panel is open, a horizontal swipe holds the button shut.
                        lp.width = 0;
                    }
                    mBtn_delete.setLayoutParams(lp);
                    mBtn_delete.postInvalidate();
                    // Stops the parent from intercepting the rest of this gesture, so a list
                    // parent does not scroll while the button is dragged.
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
            }
        }


        if (MotionEvent.ACTION_UP == event.getAction()) {
            // With centerWidth 80 and endWidth 160, a width of 60 animates shut and clears
            // deleteViewOrder, while a width of 120 grows to 160 and records this row's order.
            if (lp.width <= centerWidth) {
                HonDeleteScalaAnim anim = new HonDeleteScalaAnim(mBtn_delete);
                mBtn_delete.startAnimation(anim);
                AccountListManager.deleteViewOrder = -1;
            } else if (lp.width > centerWidth && lp.width <= endWidth) {
                AppearScalaAnim anim = new AppearScalaAnim(mBtn_delete, endWidth);
                mBtn_delete.startAnimation(anim);
                AccountListManager.deleteViewOrder = mInfo.getOrder();
            }
            lastX = (int) event.getRawX();
            // Resets the origin so the next gesture starts with no axis lock.
            InterceptstartX = InterceptstartY = 0;
        }
        return istouch;

    }

    /**
     * 当另一个出现是关闭这个
     */
    public void closeDelecteBtn() {
        // Animates the delete button shut and clears deleteViewOrder. Public so the owner can
        // close this row's button when another row's opens.
        HonDeleteScalaAnim anim = new HonDeleteScalaAnim(mBtn_delete);
        mBtn_delete.startAnimation(anim);
        AccountListManager.deleteViewOrder = -1;

    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.accountitem_rl_main:
                // Long press on the row opens a dialog. Edit starts AccountEditActivity with the
                // record under "info", and delete repeats the soft delete used by the delete
                // button.
                final AccountEditDialog editDialog = new AccountEditDialog(mContext);
                editDialog.show();
                editDialog.setOnEditClick(new AccountEditDialog.EditClick() {
                    @Override
                    public void onEditButtonClick() {
                        // putExtra accepts mInfo because OtherAccountInfo is Serializable.
                        mContext.startActivity(new Intent(mContext,AccountEditActivity.class).putExtra("info",mInfo));
                    }
                });
                editDialog.setOnDelClick(new AccountEditDialog.DelClick() {
                    @Override
                    public void onDelButtonClick() {
                        ContentValues values = new ContentValues();
                        values.put("isDel", 1);
                        values.put("updateState", 2);
                        values.put("isUpdate", 0);
                        values.put("updateDate", System.currentTimeMillis());
                        boolean isdel = dbManger.updateData("ACCOUNT", values, "_id=?", new String[]{mInfo.get_id() + ""});
                        if (isdel) {
                            deleteAccount(values);
                            Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                            final DeleteScalaAnim anim = new DeleteScalaAnim(getChildAt(0));
                            getChildAt(0).startAnimation(anim);
                            anim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    removeAllViews();
                                    AccountMainActivity.INSTENCE.initCircleView();
                                    AccountListManager.refesh = true;
                                    AccountMainActivity.INSTENCE.initListView();
                                }
                            });
                        } else {
                            Toast.makeText(getContext(), "删除失败请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            case R.id.accountitem_et_content://如果点击编辑widget长按的时候能进入编辑模式
                // A long press on the note focuses it and shows the keyboard.
                mEt_content.requestFocus();
                Utils.showKey((Activity) mContext, mEt_content);
                break;
        }
        // Returning false leaves the long press unconsumed, so Android still delivers a click when
        // the finger lifts; on the main area that also toggles the panel.
        return false;
    }

    /**
     * 设置Information点击事件,不同的时候进行页面刷新
     *
     * @param onAccountInfoChangeListener
     */
    public void setOnAccountInfoChangeListener(OnAccountInfoChangeListener onAccountInfoChangeListener) {
        // Must be called before any row click or touch-down, since both call the listener
        // directly.
        this.onAccountInfoChangeListener = onAccountInfoChangeListener;
    }

    /**
     * Information点击事件接口，不同的时候进行页面刷新
     */
    public interface OnAccountInfoChangeListener {
        /**
         * Receives the previous openViewOrder when this row opens its panel.
         */
        void OnAccountInfoChange(int index);

        /**
         * Receives AccountListManager.deleteViewOrder on every touch-down on the main area.
         */
        void OnAccountInfoDeleteChange(int index);
    }

    /**
     * Turns a category name into a drawable in three steps: type picks the array, the name picks
     * an index string, and the index picks the entry. Any exception leaves the default add icon.
     */
    private int selectCategory(String category, int type) {
        int[] icon;
        int iconId = R.drawable.add;
        try {
            // Type 1 uses icons_g, type 2 uses icons_e, and any other value uses icons.
            switch (type) {
                case 1: {
                    icon = icons_g;
                }
                break;
                case 2: {
                    icon = icons_e;
                }
                break;
                default: {
                    icon = icons;
                }
                break;
            }
            String categoryIndex = null;
            // The expense names map to indexes 0 to 52 and the income names 工资, 奖金, 外快, 分红 and 补助
            // map to 53 to 57.
            switch (category) {
                case "餐饮":
                    categoryIndex = "0";
                    break;
                case "零食":
                    categoryIndex = "1";
                    break;
                case "交通":
                    categoryIndex = "2";
                    break;
                case "服饰":
                    categoryIndex = "3";
                    break;
                case "健身":
                    categoryIndex = "4";
                    break;
                case "医疗":
                    categoryIndex = "5";
                    break;
                case "美容":
                    categoryIndex = "6";
                    break;
                case "购物":
                    categoryIndex = "7";
                    break;
                case "居家":
                    categoryIndex = "8";
                    break;
                case "通讯":
                    categoryIndex = "9";
                    break;
                case "烟酒":
                    categoryIndex = "10";
                    break;
                case "学习":
                    categoryIndex = "11";
                    break;
                case "日用":
                    categoryIndex = "12";
                    break;
                case "旅游":
                    categoryIndex = "13";
                    break;
                case "烂账":
                    categoryIndex = "14";
                    break;
                case "关系":
                    categoryIndex = "15";
                    break;
                case "娱乐":
                    categoryIndex = "16";
                    break;
                case "宠物":
                    categoryIndex = "17";
                    break;
                case "其它":
                    categoryIndex = "18";
                    break;
                case "饭卡":
                    categoryIndex = "19";
                    break;
                case "腐败":
                    categoryIndex = "20";
                    break;
                case "水电":
                    categoryIndex = "21";
                    break;
                case "网费":
                    categoryIndex = "22";
                    break;
                case "活动":
                    categoryIndex = "23";
                    break;
                case "电影":
                    categoryIndex = "24";
                    break;
                case "图书":
                    categoryIndex = "25";
                    break;
                case "KTV":
                    categoryIndex = "26";
                    break;
                case "礼品":
                    categoryIndex = "27";
                    break;
                case "酒店":
                    categoryIndex = "28";
                    break;
                case "打车":
                    categoryIndex = "29";
                    break;
                case "火车":
                    categoryIndex = "30";
                    break;
                case "机票":
                    categoryIndex = "31";
                    break;
                case "客车":
                    categoryIndex = "32";
                    break;
                case "公关":
                    categoryIndex = "33";
                    break;
                case "沙发":
                    categoryIndex = "34";
                    break;
                case "床":
                    categoryIndex = "35";
                    break;
                case "电视柜":
                    categoryIndex = "36";
                    break;
                case "衣柜":
                    categoryIndex = "37";
                    break;
                case "冰箱":
                    categoryIndex = "38";
                    break;
                case "洗衣机":
                    categoryIndex = "39";
                    break;
                case "空调":
                    categoryIndex = "40";
                    break;
                case "电视":
                    categoryIndex = "41";
                    break;
                case "桌椅":
                    categoryIndex = "42";
                    break;
                case "门窗":
                    categoryIndex = "43";
                    break;
                case "地板":
                    categoryIndex = "44";
                    break;
                case "瓷砖":
                    categoryIndex = "45";
                    break;
                case "灯具":
                    categoryIndex = "46";
                    break;
                case "厨具":
                    categoryIndex = "47";
                    break;
                case "轻辅":
                    categoryIndex = "48";
                    break;
                case "墙漆":
                    categoryIndex = "49";
                    break;
                case "洁具":
                    categoryIndex = "50";
                    break;
                case "灶具":
                    categoryIndex = "51";
                    break;
                case "电子":
                    categoryIndex = "52";
                    break;
                case "工资":
                    categoryIndex = "53";
                    break;
                case "奖金":
                    categoryIndex = "54";
                    break;
                case "外快":
                    categoryIndex = "55";
                    break;
                case "分红":
                    categoryIndex = "56";
                    break;
                case "补助":
                    categoryIndex = "57";
                    break;
            }
            // A name not listed above leaves categoryIndex null. A switch on null throws, the
            // exception is caught, and add is returned.
            switch (categoryIndex) {
                case "0":
                    iconId = icon[0];
                    break;
                case "1":
                    iconId = icon[1];
                    break;
                case "2":
                    iconId = icon[2];
                    break;
                case "3":
                    iconId = icon[3];
                    break;
                case "4":
                    iconId = icon[4];
                    break;
                case "5":
                    iconId = icon[5];
                    break;
                case "6":
                    iconId = icon[6];
                    break;
                case "7":
                    iconId = icon[7];
                    break;
                case "8":
                    iconId = icon[8];
                    break;
                case "9":
                    iconId = icon[9];
                    break;
                case "10":
                    iconId = icon[10];
                    break;
                case "11":
                    iconId = icon[11];
                    break;
                case "12":
                    iconId = icon[12];
                    break;
                case "13":
                    iconId = icon[13];
                    break;
                case "14":
                    iconId = icon[14];
                    break;
                case "15":
                    iconId = icon[15];
                    break;
                case "16":
                    iconId = icon[16];
                    break;
                case "17":
                    iconId = icon[17];
                    break;
                case "18":
                    iconId = icon[18];
                    break;
                case "19":
                    iconId = icon[19];
                    break;
                case "20":
                    iconId = icon[20];
                    break;
                case "21":
                    iconId = icon[21];
                    break;
                case "22":
                    iconId = icon[22];
                    break;
                case "23":
                    iconId = icon[23];
                    break;
                case "24":
                    iconId = icon[24];
                    break;
                case "25":
                    iconId = icon[25];
                    break;
                case "26":
                    iconId = icon[26];
                    break;
                case "27":
                    iconId = icon[27];
                    break;
                case "28":
                    iconId = icon[28];
                    break;
                case "29":
                    iconId = icon[29];
                    break;
                case "30":
                    iconId = icon[30];
                    break;
                case "31":
                    iconId = icon[31];
                    break;
                case "32":
                    iconId = icon[32];
                    break;
                case "33":
                    iconId = icon[33];
                    break;
                case "34":
                    iconId = icon[34];
                    break;
                case "35":
                    iconId = icon[35];
                    break;
                case "36":
                    iconId = icon[36];
                    break;
                case "37":
                    iconId = icon[37];
                    break;
                case "38":
                    iconId = icon[38];
                    break;
                case "39":
                    iconId = icon[39];
                    break;
                case "40":
                    iconId = icon[40];
                    break;
                case "41":
                    iconId = icon[41];
                    break;
                case "42":
                    iconId = icon[42];
                    break;
                case "43":
                    iconId = icon[43];
                    break;
                case "44":
                    iconId = icon[44];
                    break;
                case "45":
                    iconId = icon[45];
                    break;
                case "46":
                    iconId = icon[46];
                    break;
                case "47":
                    iconId = icon[47];
                    break;
                case "48":
                    iconId = icon[48];
                    break;
                case "49":
                    iconId = icon[49];
                    break;
                case "50":
                    iconId = icon[50];
                    break;
                case "51":
                    iconId = icon[51];
                    break;
                case "52":
                    iconId = icon[52];
                    break;
                // Income indexes 53 to 57 wrap to positions 0 to 4, for example "奖金" gives "54"
                // and icon[1], which is jiangjin in icons_g.
                case "53":
                    iconId = icon[0];
                    break;
                case "54":
                    iconId = icon[1];
                    break;
                case "55":
                    iconId = icon[2];
                    break;
                case "56":
                    iconId = icon[3];
                    break;
                case "57":
                    iconId = icon[4];
                    break;
                default:
                    if (type == 0) {
                        iconId = R.drawable.add;
                    } else if (type == 1) {
                        iconId = R.drawable.add;
                    } else {
                        iconId = R.drawable.add;
                    }
                    break;
            }

        } catch (Exception e) {
        }
        // Returns add when the name is unknown, the category is null, or an index is out of range;
        // otherwise it returns the matched drawable.
        return iconId;
    }
}
