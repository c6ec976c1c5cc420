/*
 * Drives the category grid of the bookkeeping screens: each tile shows a category, a tap on a
 * normal tile goes to every registered static listener, and a tap on the "新增" tile opens a dialog
 * that stores a new category. A long press on a user-created category opens a bottom popup to
 * rename it or soft-delete it. Each change writes the BOOKCATEGORY table (and ACCOUNT rows on
 * rename) through DbManger, changes mList in place and redraws the grid. When a user is logged in,
 * it also sends a matching request through the main activity. After an add, the add tile stays
 * last, and the list for four named books is capped at ten items.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.AccountInputActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.CategoryInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.dialog.AddAccountBookDialog;
import com.lanvolin.squirrelaccountbook.dialog.CategoryUpdateDialog;
import com.lanvolin.squirrelaccountbook.interfaces.OnAccountTypeViewClickListener;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * 记账页面类型列表适配器
 */
public class AccountTypeAdapter extends BaseAdapter{
	
	/**
	 * Held by reference; the add, rename and delete handlers below change this same list in place,
	 * and its last entry is expected to be the "新增" add tile unless the cap removed it.
	 */
	private  List<CategoryInfo> mList;
	private  Context mContext;

	/**
	 * The three listeners are static, so every adapter instance shares them; each tap on a normal
	 * tile goes to every one that is set.
	 */
	private static OnAccountTypeViewClickListener mInputListener; // 记账页面
	private static OnAccountTypeViewClickListener mAutoListener; // 自动记账页面
	private static OnAccountTypeViewClickListener mEditListener; // 编辑页面
	public AccountTypeAdapter(Context mContext,List<CategoryInfo> mList){
		this.mList = mList;
		this.mContext = mContext;
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

    @Override
    public View getView(final int i, View convertView, ViewGroup arg2) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_gv_type, null);
        TextView tv = (TextView) view.findViewById(R.id.mytype_tv_name);
        ImageView iv = (ImageView) view.findViewById(R.id.mytype_iv_iamge);
        tv.setText(mList.get(i).getName());
        // The label carries the category uuid and the tile carries its position; the click and
        // long-press handlers read the position back from the tile tag.
        tv.setTag(mList.get(i).getUuId());
        iv.setBackgroundResource(mList.get(i).getResId());
        view.setTag(i);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final TextView tv = (TextView) view.findViewById(R.id.mytype_tv_name);
                // A tile labelled "新增" is the add tile and opens the create dialog instead of
                // reporting a selection.
                if(!tv.getText().equals("新增")){
                    if (mInputListener != null) {
                        // The position comes from the tile tag set above, so each listener
                        // receives the CategoryInfo drawn on this tile.
                        mInputListener.OnAccountTypeViewClick(mList.get((Integer) view.getTag()));
                    }
                    if (mAutoListener != null) {
                        mAutoListener.OnAccountTypeViewClick(mList.get((Integer) view.getTag()));
                    }
                    if (mEditListener != null) {
                        mEditListener.OnAccountTypeViewClick(mList.get((Integer) view.getTag()));
                    }
                }else{
                    //新增类别
                    AddAccountBookDialog dialog = new AddAccountBookDialog(mContext,1);
                    dialog.show();
                    dialog.setCallBack(new AddAccountBookDialog.SendAccountBook() {
                        @Override
                        public void date(String categoryName) {
                            Utils.hideKey(MainActivity.INSTENCE);
                            // Names over four characters and the reserved label "新增" are rejected;
                            // a five-character name shows the first toast and nothing is stored.
                            if(categoryName.length() > 4){
                                Toast.makeText(mContext, "新增类别失败,类别名称不能超过4个字", Toast.LENGTH_SHORT).show();
                            }else if(categoryName.equals("新增")){
                                Toast.makeText(mContext, "新增类别失败,不能输入“新增”！", Toast.LENGTH_SHORT).show();
                            }else{
                                Utils.hideKey((Activity) mContext);
                                // The tapped add tile shows the new name at once, until the grid
                                // is redrawn from mList below.
                                tv.setVisibility(View.VISIBLE);
                                tv.setText(categoryName);
                                ContentValues categoryvalues = new ContentValues();
                                categoryvalues.put("categoryname", categoryName);
                                categoryvalues.put("bookname", MeApplication.CURRECTACCOUNTBOOK.getName());
                                categoryvalues.put("bookuuid", MeApplication.CURRECTACCOUNTBOOK.getUuid());
                                // With no current user, 8888 is stored as personId; otherwise the
                                // current user is looked up again for its id.
                                categoryvalues.put("personId", UserInfo.getCurUserInfo(mContext) == null ? 8888 : UserInfo.getCurUserInfo(mContext).getId());
                                categoryvalues.put("isUserCreate", 1);
                                // New rows start with updateState 0; the rename handler writes 1
                                // and the delete handler 2, each resetting isUpdate to 0 and
                                // stamping updateDate.
                                categoryvalues.put("updateState", 0);
                                categoryvalues.put("isUpdate", 0);
                                categoryvalues.put("updateDate", System.currentTimeMillis());
                                // The generated uuid is the key used later for rename, delete, the
                                // account lookup and the server requests.
                                categoryvalues.put("uuid", Utils.createUuid());
                                new DbManger(mContext).insertData("BOOKCATEGORY", categoryvalues);
                                CategoryInfo categoryInfo = new CategoryInfo();
                                categoryInfo.setName(categoryName);
                                categoryInfo.setResId(R.drawable.type_bg_add);
                                categoryInfo.setIsUserCreate(1);
                                categoryInfo.setUuId(categoryvalues.getAsString("uuid"));
                                // Inserting at size minus one keeps the add tile last: with [A, B,
                                // 新增], the new category C gives [A, B, C, 新增].
                                mList.add(mList.size() - 1, categoryInfo);

                                String bookName = MeApplication.CURRECTACCOUNTBOOK.getName();
                                // Books other than the four named here get their type view rebuilt
                                // by the input screen once the list passes ten items; for these
                                // four books the list is capped instead.
                                if (!bookName.equals("日常") && !bookName.equals("校园") && !bookName.equals("装修") && !bookName.equals("出差")) {
                                    if (mList.size() <= 10) {
                                        notifyDataSetChanged();
                                    }else{
                                        //第一行数据满了
                                        AccountInputActivity.INSTENCE.initTypeView();
                                    }
                                } else {
                                    if (mList.size() <= 10) {
                                        notifyDataSetChanged();
                                    }else{
                                        // Past ten items the last entry, the add tile, is dropped:
                                        // nine categories plus the tile plus a new one make 11,
                                        // and removing the tile leaves ten categories with no add
                                        // tile.
                                        mList.remove(mList.size() - 1);
                                        notifyDataSetChanged();
                                    }
                                }
                                // Only a logged-in user is synced; the request reuses the uuid and
                                // updateDate written to the local row.
                                if(UserInfo.getCurUserInfo(mContext) != null){
                                    RequestData data = new RequestData(RequestData.ADD_CATEGORY);
                                    data.addNVP("name", categoryvalues.getAsString("categoryname"));
                                    data.addNVP("bookUuid",MeApplication.CURRECTACCOUNTBOOK.getUuid());
                                    data.addNVP("insertTime", categoryvalues.getAsLong("updateDate"));
                                    data.addNVP("token",UserInfo.getCurUserInfo(mContext).getUserToken());
                                    data.addNVP("uuid", categoryvalues.getAsString("uuid"));
                                    MainActivity.INSTENCE.request(data);
                                }
                                Toast.makeText(mContext, "新增类别成功", Toast.LENGTH_SHORT).show();

                                // The new name is also reported as an addcategory analytics event.
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("categoryname", categoryName);
                                MobclickAgent.onEvent(mContext, "addcategory", map);
                            }
                        }
                    });
                }
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Only categories created by the user (isUserCreate 1) open the edit popup;
                // built-in ones show a toast.
                if(mList.get(i).getIsUserCreate() == 1){
                    //修改编辑支出
                    showUpdateCategoryPop(mContext,view, mList.get(i));
                }else{
                    Toast.makeText(mContext,"亲，默认类别不能修改",Toast.LENGTH_SHORT).show();
                }
                // Returning true consumes the long press, so the click listener does not also run
                // on release.
                return true;
            }
        });
        return view;
    }

    /**
     * 记账录入页面
     *
     * @param listener
     */
    public static void setInputOnAccountTypeViewClickListener(OnAccountTypeViewClickListener listener) {
        // Each setter overwrites a static slot shared by all adapters; passing null stops
        // notifications for that screen.
        AccountTypeAdapter.mInputListener = listener;
    }

    /**
     * 编辑页面
     *
     * @param listener
     */
    public static void setEditOnAccountTypeViewClickListener(OnAccountTypeViewClickListener listener) {
        AccountTypeAdapter.mEditListener = listener;
    }

    /**
     * 自动记账录入页面
     *
     * @param listener
     */
    public static void setAutoOnAccountTypeViewClickListener(OnAccountTypeViewClickListener listener) {
        AccountTypeAdapter.mAutoListener = listener;
    }

    /**
     * popupwindow类型编辑
     *
     */
    private void showUpdateCategoryPop(final Context mContext, View mView, final CategoryInfo info){
        // Builds a full-screen bottom popup offering rename, delete and cancel for one
        // user-created category; position and label come from the long-pressed tile mView, and
        // info supplies the uuid that every database update and request keys on.
        final PopupWindow mpopupWindow = new PopupWindow(mContext);
        View view = View.inflate(mContext, R.layout.pop_updatecategory, null);
        final TextView tv_edit = (TextView) view.findViewById(R.id.tv_shoot);
        final TextView tv_del = (TextView) view.findViewById(R.id.tv_gallery);
        final TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        final LinearLayout blank = (LinearLayout) view.findViewById(R.id.pop_blank);
        // Same value as the getView position, read back from the tag set there.
        final int position = (int) mView.getTag();
        final TextView textView = (TextView) mView.findViewById(R.id.mytype_tv_name);

        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each option dismisses the popup first, so the follow-up dialog is shown on its
                // own.
                if (mpopupWindow != null) {
                    mpopupWindow.dismiss();
                }
                // The dialog starts with the tile's current label.
                final CategoryUpdateDialog dialog = new CategoryUpdateDialog(mContext,textView.getText().toString());
                dialog.show();
                dialog.setCallBack(new CategoryUpdateDialog.SendNewCategory() {
                    @Override
                    public void date(String name) {
                        // Rejected names are blank, the reserved "新增", or unchanged from the
                        // current label; each shows a toast and writes nothing.
                        if(Utils.isBlank(name)){
                            Toast.makeText(mContext,"类别不能为空",Toast.LENGTH_SHORT).show();
                        }else if(name.equals("新增")){
                            Toast.makeText(mContext, "修改类别失败,不能输入“新增”！", Toast.LENGTH_SHORT).show();
                        }else if(name.equals(textView.getText().toString())){
                            Toast.makeText(mContext, "新类别不能和原类别名称相同", Toast.LENGTH_SHORT).show();
                        }else{
                            ContentValues cv = new ContentValues();
                            cv.put("categoryname",name);
                            cv.put("updateState",1);
                            cv.put("isUpdate",0);
                            cv.put("updateDate", System.currentTimeMillis());
                            new DbManger(mContext).updateData("BOOKCATEGORY", cv,"uuid=?",new String[]{info.getUuId()});
                            //修改所有category下的类别
                            ContentValues accountcv = new ContentValues();
                            accountcv.put("category",name);
                            accountcv.put("updateState",1);
                            accountcv.put("isUpdate",0);
                            accountcv.put("updateDate", System.currentTimeMillis());
                            // Account rows linked by categoryUuid get the new name too, with the
                            // same state fields as the category row, so their category column
                            // matches the renamed category.
                            new DbManger(mContext).updateData("ACCOUNT", accountcv,"categoryUuid=?",new String[]{info.getUuId()});

                            //刷新数据
                            mList.get(position).setName(name);
                            // Only the in-memory item at position is renamed before the redraw;
                            // the list is not reloaded from the database.
                            notifyDataSetChanged();
                            Toast.makeText(mContext,"修改成功",Toast.LENGTH_SHORT).show();
                            //记录数据上传
                            if(UserInfo.getCurUserInfo(mContext) != null){
                                // Sent only for a logged-in user, with the same uuid and
                                // updateDate written locally.
                                RequestData data = new RequestData(RequestData.UPDATE_CATEGORY);
                                data.addNVP("name",cv.getAsString("categoryname"));
                                data.addNVP("token",UserInfo.getCurUserInfo(mContext).getUserToken());
                                data.addNVP("uuid", info.getUuId());
                                data.addNVP("updateTime",cv.getAsLong("updateDate"));
                                MainActivity.INSTENCE.request(data);
                            }
                        }
                    }
                });
            }
        });

        tv_del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mpopupWindow != null) {
                    mpopupWindow.dismiss();
                }
                //先判断此类别下是否有未删除的记录，有直接弹框提示，没有，正常删除
                DbManger db = new DbManger(mContext);
                // A category can be deleted only when no account row with isDel 0 references its
                // uuid.
                Cursor cursor = db.selctorDate("ACCOUNT","categoryUuid=? and isDel=0",new String[]{info.getUuId()});

                // A null cursor is treated like an empty result, and a non-null cursor is closed
                // in both branches before a dialog is shown.
                if(cursor == null || cursor.getCount() == 0){
                    if(cursor != null){
                        cursor.close();
                    }
                    Utils.showMsgWithCancel(mContext, "您确定要删除吗？", "删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            ContentValues values = new ContentValues();
                            // Deletion is soft: the row stays, with isDel 1 and updateState 2.
                            values.put("isDel",1);
                            values.put("updateState",2);
                            values.put("isUpdate",0);
                            values.put("updateDate",System.currentTimeMillis());
                            new DbManger(mContext).updateData("BOOKCATEGORY",values,"uuid=?",new String[]{info.getUuId()});

                            // Ten items with a last entry other than "新增" is the capped state left
                            // by the add handler; removing one and appending a fresh add tile
                            // makes the tile available again, so ten categories become nine plus
                            // 新增.
                            if(mList.size() == 10 && (!mList.get(mList.size() - 1).getName().equals("新增"))){
                                mList.remove(position);
                                CategoryInfo categoryInfo = new CategoryInfo();
                                categoryInfo.setName("新增");
                                categoryInfo.setResId(R.drawable.type_bg_add);
                                mList.add(categoryInfo);
                            }else {
                                // Otherwise the add tile is already last or absent below the cap,
                                // so removing the entry is enough.
                                mList.remove(position);
                            }
                            notifyDataSetChanged();
                            Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();

                            if(UserInfo.getCurUserInfo(mContext) != null){
                                // The delete request carries only the token and the category uuid.
                                RequestData data = new RequestData(RequestData.DELECT_CATEGORY);
                                data.addNVP("token",UserInfo.getCurUserInfo(mContext).getUserToken());
                                data.addNVP("uuid", info.getUuId());
                                MainActivity.INSTENCE.request(data);
                            }
                        }
                    });
                }else{
                    cursor.close();
                    Utils.showMsg(mContext,"删除错误，此类别下有关联的账目，请先删除此类别下的账目");
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mpopupWindow != null) {
                    mpopupWindow.dismiss();
                }
                if (mpopupWindow.isShowing()) {
                    mpopupWindow.dismiss();
                }
            }
        });

        blank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mpopupWindow != null) {
                    mpopupWindow.dismiss();
                }
                if (mpopupWindow.isShowing()) {
                    mpopupWindow.dismiss();
                }
            }
        });

        // The whole popup fades in while the ll_pop panel slides up from the bottom.
        view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));
        LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_pop);
        ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in));
        // Full-screen, focusable and outside-touchable, so the pop_blank area around the panel
        // takes taps and closes the popup.
        mpopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mpopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        mpopupWindow.setBackgroundDrawable(null);
        mpopupWindow.setFocusable(true);
        mpopupWindow.setOutsideTouchable(true);
        mpopupWindow.setContentView(view);
        // Shown at the bottom of the window that holds the long-pressed tile.
        mpopupWindow.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
        mpopupWindow.update();
    }
	
}
