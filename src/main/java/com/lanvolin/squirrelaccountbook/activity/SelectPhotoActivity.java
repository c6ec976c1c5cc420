/*
 * Lets the user pick one photo, starting from a PhotoFolderFragment that lists albums. Choosing an
 * album calls onPageLodingClickListener, which hides the album list and pushes a PhotoFragment
 * with that album's photos. Confirming calls onPhotoSelectClickListener, which returns the first
 * chosen photo's absolute path in the "path" extra with RESULT_OK. backInt records whether the
 * photo grid is showing, so the back key can bring the album list back.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.PhotoInfo;
import com.lanvolin.squirrelaccountbook.bean.PhotoSerializable;
import com.lanvolin.squirrelaccountbook.fragments.PhotoFolderFragment;
import com.lanvolin.squirrelaccountbook.fragments.PhotoFolderFragment.OnPageLodingClickListener;
import com.lanvolin.squirrelaccountbook.fragments.PhotoFragment;
import com.lanvolin.squirrelaccountbook.fragments.PhotoFragment.OnPhotoSelectClickListener;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class SelectPhotoActivity extends FragmentActivity implements OnPageLodingClickListener,OnPhotoSelectClickListener{
	private TitleBarView mTitle;
	private PhotoFolderFragment mPhotoFragment;
	private FragmentManager manager;
	
	private List <PhotoInfo> mImgList = new ArrayList<PhotoInfo>();
	/**
	 * Passed to PhotoFragment as "count"; nothing here assigns it, so it is always 0.
	 */
	private int count;
	
	/**
	 * 0 while the album list is showing, 1 after an album has been opened.
	 */
	private int backInt=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
		setContentView(R.layout.activity_selectphoto);
		initView();
	}
	
	private void initView() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		
		manager = getSupportFragmentManager();
		mTitle = (TitleBarView) findViewById(R.id.titlebar);
		mTitle.initTitle(true, "选择相册", false, "取消");
		mPhotoFragment = new PhotoFolderFragment();
		
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(R.id.body, mPhotoFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	@Override
	public void onPageLodingClickListener(List<PhotoInfo> list) {
		mTitle.setTitleText("选择相册");
		manager.beginTransaction();
		PhotoFragment photoFragment = new PhotoFragment();
		Bundle bundle = new Bundle();
		PhotoSerializable photos = new PhotoSerializable();
		//点击其中一个相册后,把其中的所有照片显示出来，并重新把他们的标志位置为false
		for (PhotoInfo photoInfoBean : list) {
			// Clearing the flags keeps choices from an earlier visit to the same album from
			// carrying over.
			photoInfoBean.setChoose(false);
		}
		photos.setList(list);
		bundle.putInt("count", count);
		bundle.putSerializable("list", photos);
		photoFragment.setArguments(bundle);
		
		FragmentTransaction transaction = manager.beginTransaction();
		// The album list is hidden in its own transaction without addToBackStack, so popping the
		// stack later does not show it again; onKeyDown shows it explicitly.
		transaction.hide(mPhotoFragment).commit();
		
		transaction=manager.beginTransaction();
		transaction.add(R.id.body, photoFragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.addToBackStack(null);
		transaction.commit();
		
		backInt++;
	}
	@Override
	public void onPhotoSelectClickListener(List<PhotoInfo> list) {
		// Keeps only the flagged photos, but only the first one's path is returned.
		mImgList.clear();
		for (PhotoInfo photoInfoBean : list) {
			if (photoInfoBean.isChoose()) {
				mImgList.add(photoInfoBean);
			}
		}
		Intent intent = new Intent();
		intent.putExtra("path", mImgList.get(0).getPath_absolute());
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is never called, so back does only what these branches do. At level 1,
		// popBackStack(0, 0) pops every entry above the one with id 0, the first back-stack
		// commit. That removes the PhotoFragment and keeps the album list.
		if (keyCode==KeyEvent.KEYCODE_BACK&&backInt==0) {
			finish();
		}else if (keyCode==KeyEvent.KEYCODE_BACK&&backInt==1) {
			mTitle.setTitleText("最近照片");
			backInt--;
			mImgList.clear();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.show(mPhotoFragment).commit();
			
			getSupportFragmentManager().popBackStack(0,0); 
		}
		return false;
	}
}
