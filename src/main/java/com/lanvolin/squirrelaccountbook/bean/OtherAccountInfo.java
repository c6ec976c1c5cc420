/*
 * Holds one bookkeeping entry much as AccountInfo does, plus a time string and an int order, as a
 * serializable bean with unchecked getters and setters. It has no accountBookUuid, so it names its
 * book only by accountBookName, yet it keeps categoryUuid beside the category name. Of the three
 * detail strings only localImagePath starts empty; textDetail and remoteImagePath start as null.
 * toString prints every field except categoryUuid.
 */
package com.lanvolin.squirrelaccountbook.bean;

import java.io.Serializable;

public class OtherAccountInfo implements Serializable{

	/**
	 * 账本消费记录信息
	 */
	private static final long serialVersionUID = 1L;
	private int _id;
	/**
	 * The amount is kept as text; callers parse it before arithmetic.
	 */
	private String money;
	/**
	 * 图文详情(字符）
	 */
	private String textDetail;

	/**
	 * 图文详情图片地址（本地）
	 */
	private String localImagePath = "";
	/**
	 * 图文详情图片地址（服务器）
	 */
	private String remoteImagePath;
	/**
	 * 区别是哪个界面添加来的
	 */
	private boolean isInfo;
	private String accountBookName;
	/**
	 * Both dates are long values that start at 0, and toString prints them as raw numbers.
	 */
	private long localCreateDate;
	private long updateDate;
	private int isUpdate;//是否需要提交服务器,=0,=1 需要提交，=2不需要提交更改
	private String category;
	private String categoryUuid;//用于同步时对应记账类型的uuid
	private int type;
	private int isAutoRecode;//是否为自动记录
	private int updateState;          //0表示增加，1表示修改，2表示删除 
	private String uuid;
	/**
	 * isDel, like isUpdate and updateState, is an int that starts at 0 and accepts any value.
	 */
	private int isDel;
	private int personId;
	/**
	 * time is free text: nothing here derives it from localCreateDate or checks its format.
	 */
	private String time;
	/**
	 * order starts at 0; no method here sorts by it or keeps it unique, so any ordering rests on
	 * callers.
	 */
	private int order;
	/**
	 * Defaults to false; setReUploadPhoto and setIsReUploadPhoto both assign it, and
	 * getIsReUploadPhoto reads it.
	 */
	private boolean isReUploadPhoto;//是否需要重新上传图片
	
	
	public String getCategoryUuid() {
		return categoryUuid;
	}
	public void setCategoryUuid(String categoryUuid) {
		this.categoryUuid = categoryUuid;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	/**
	 * Same effect as setIsReUploadPhoto further down.
	 */
	public void setReUploadPhoto(boolean isReUploadPhoto) {
		this.isReUploadPhoto = isReUploadPhoto;
	}
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	/**
	 * Returns null on a fresh instance because textDetail has no initial value, so check for null
	 * before calling string methods on it.
	 */
	public String getTextDetail() {
		return textDetail;
	}
	public void setTextDetail(String textDetail) {
		this.textDetail = textDetail;
	}
	public String getLocalImagePath() {
		return localImagePath;
	}
	public void setLocalImagePath(String localImagePath) {
		this.localImagePath = localImagePath;
	}

	public long getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(long updateDate) {
		this.updateDate = updateDate;
	}
	/**
	 * Also null until set, unlike getLocalImagePath, which returns an empty string by default.
	 */
	public String getRemoteImagePath() {
		return remoteImagePath;
	}
	public void setRemoteImagePath(String remoteImagePath) {
		this.remoteImagePath = remoteImagePath;
	}
	public boolean isInfo() {
		return isInfo;
	}
	public void setInfo(boolean isInfo) {
		this.isInfo = isInfo;
	}
	public String getAccountBookName() {
		return accountBookName;
	}
	public void setAccountBookName(String accountBookName) {
		this.accountBookName = accountBookName;
	}
	public long getLocalCreateDate() {
		return localCreateDate;
	}
	public void setLocalCreateDate(long localCreateDate) {
		this.localCreateDate = localCreateDate;
	}
	public int getIsUpdate() {
		return isUpdate;
	}
	public void setIsUpdate(int isUpdate) {
		this.isUpdate = isUpdate;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getIsAutoRecode() {
		return isAutoRecode;
	}
	public void setIsAutoRecode(int isAutoRecode) {
		this.isAutoRecode = isAutoRecode;
	}
	public int getUpdateState() {
		return updateState;
	}
	public void setUpdateState(int updateState) {
		this.updateState = updateState;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public int getIsDel() {
		return isDel;
	}
	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}
	public int getPersonId() {
		return personId;
	}
	public void setPersonId(int personId) {
		this.personId = personId;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}

	
	/**
	 * Null fields print as the text null through string concatenation, so an unset textDetail
	 * shows as null here.
	 */
	@Override
	public String toString() {
		return "OtherAccountInfo [_id=" + _id + ", money=" + money
				+ ", textDetail=" + textDetail + ", localImagePath="
				+ localImagePath + ", remoteImagePath=" + remoteImagePath
				+ ", isInfo=" + isInfo + ", accountBookName=" + accountBookName
				+ ", localCreateDate=" + localCreateDate + ", isUpdate="
				+ isUpdate + ", updateDate=" + updateDate + ", category="
				+ category + ", type=" + type + ", isAutoRecode=" + isAutoRecode
				+ ", updateState=" + updateState + ", uuid=" + uuid
				+ ", isDel=" + isDel + ", personId=" + personId + ", time="
				+ time + ", order=" + order + ", isReUploadPhoto="
				+ isReUploadPhoto + "]";
	}
	public boolean getIsReUploadPhoto() {
		return isReUploadPhoto;
	}
	public void setIsReUploadPhoto(boolean isReUploadPhoto) {
		this.isReUploadPhoto = isReUploadPhoto;
	}
	
	
	
}
