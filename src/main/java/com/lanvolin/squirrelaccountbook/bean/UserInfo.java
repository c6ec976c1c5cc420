/*
 * Holds one user's profile, credentials and backup settings as a serializable bean, and keeps a
 * single cached current user for the whole process. getCurUserInfo loads that user lazily: it
 * reads the stored id from shared preferences and looks the user up through PersonDbManger.
 * setCurUserInfo replaces the cache, inserts the user through PersonDbManger and stores its id
 * under the same preference key. Because of that shared key, a later load after the cache is
 * emptied finds the same user.
 */
package com.lanvolin.squirrelaccountbook.bean;

import android.content.Context;

import com.lanvolin.squirrelaccountbook.db.PersonDbManger;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;

import java.io.Serializable;

public class UserInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private int id;
	private String mobile;
	private String password;
	private String name;
	private String photoUrl;
	private String localPhotoUrl;
	private String userToken;
	private String email;
	private int autoSend;
	
	private long backupTime;
	private String GRPAssword = "";
	public int getIsChecked() {
		return isChecked;
	}
	public void setIsChecked(int isChecked) {
		this.isChecked = isChecked;
	}

	public int getIsUpdate() {
		return isUpdate;
	}
	public void setIsUpdate(int isUpdate) {
		this.isUpdate = isUpdate;
	}

	public int getIsUpdateImage() {
		return isUpdateImage;
	}
	public void setIsUpdateImage(int isUpdateImage) {
		this.isUpdateImage = isUpdateImage;
	}
	
	public int getIsDownLoad() {
		return isDownLoad;
	}
	public void setIsDownLoad(int isDownLoad) {
		this.isDownLoad = isDownLoad;
	}
	
	/**
	 * These status flags are plain ints, and toString leaves all four of them out.
	 */
	private int isChecked;
	private int isUpdate;
	private int isUpdateImage; //  头像是否改变
	private int isDownLoad;
	public int getAutoBackup() {
		return autoBackup;
	}
	public void setAutoBackup(int autoBackup) {
		this.autoBackup = autoBackup;
	}
	public int getWifiBackup() {
		return wifiBackup;
	}
	public void setWifiBackup(int wifiBackup) {
		this.wifiBackup = wifiBackup;
	}
	/**
	 * A newly built object starts with autoBackup 0 and wifiBackup 1, while the other int fields
	 * start at 0.
	 */
	private int autoBackup = 0;
	private int wifiBackup = 1;
	
	
	public String getLocalPhotoUrl() {
		return localPhotoUrl;
	}
	public void setLocalPhotoUrl(String localPhotoUrl) {
		this.localPhotoUrl = localPhotoUrl;
	}
	public long getBackupTime() {
		return backupTime;
	}
	public void setBackupTime(long backupTime) {
		this.backupTime = backupTime;
	}
	public String getGRPAssword() {
		return GRPAssword;
	}
	public void setGRPAssword(String gRPAssword) {
		GRPAssword = gRPAssword;
	}
	public int getAutoSend() {
		return autoSend;
	}
	public void setAutoSend(int autoSend) {
		this.autoSend = autoSend;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	public String getUserToken() {
		return userToken;
	}
	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}
	/**
	 * Shared by all callers in the process, it is null until the first successful load or set, and
	 * setCurUserInfo(context, null) makes it null again.
	 */
	private static UserInfo curUserInfo;
	/**
	 * The query runs only while the cache is null, so once a user is found, later calls skip
	 * preferences and database. If getUserInfoById returns null, the next call queries again.
	 */
	public static UserInfo getCurUserInfo(Context context) {
		if(curUserInfo==null){
			// The value -1 is the fallback when no id has been stored, and it is passed to
			// getUserInfoById unchanged.
			int curUserId = SharePreferenceHelp.getInstance(context).getIntValue("curUserAccout",-1);
			PersonDbManger mgr = new PersonDbManger(context);
			curUserInfo = mgr.getUserInfoById(curUserId);
		}
		return curUserInfo;
	}
	
	public static void setCurUserInfo(Context context,UserInfo userInfo){
		// The cache is assigned before the database and preference writes, so if insertData
		// throws, getCurUserInfo still returns this object for the rest of the process.
		curUserInfo = userInfo;
		PersonDbManger mgr = new PersonDbManger(context);
		if (userInfo != null) {
			mgr.insertData(userInfo);
			// This writes the id under the key getCurUserInfo reads, so a fresh load finds this
			// user by id.
			SharePreferenceHelp.getInstance(context).setIntValue("curUserAccout",
					userInfo.getId());
		} else {
			SharePreferenceHelp.getInstance(context).setStringValue("curUserAccout",
					null);
		}
	}
	@Override
	public String toString() {
		return "UserInfo [id=" + id + ", mobile=" + mobile + ", password="
				+ password + ", name=" + name + ", photoUrl=" + photoUrl
				+ ", localPhotoUrl=" + localPhotoUrl + ", userToken="
				+ userToken + ", email=" + email + ", autoSend=" + autoSend
				+ ", backupTime=" + backupTime + ", GRPAssword=" + GRPAssword
				+ ", autoBackup=" + autoBackup + ", wifiBackup=" + wifiBackup
				+ "]";
	}
	
	
}
