/*
 * Carries one bookkeeping entry as a serializable bean with unchecked getters and setters: the
 * amount, its category and book, optional text and image detail, and the isUpdate, updateState,
 * updateDate and uuid tracking fields. It refers to the book and the category both by display name
 * (accountBookName, category) and by uuid (accountBookUuid, categoryUuid), and nothing here keeps
 * a name in step with its uuid. The three detail strings start as empty strings rather than null,
 * and toString prints all twenty fields. The isReUploadPhoto flag has two setters that write the
 * same field.
 */
package com.lanvolin.squirrelaccountbook.bean;

import java.io.Serializable;

public class AccountInfo implements Serializable{

	/**
	 * 账本消费记录信息
	 */
	private static final long serialVersionUID = 1L;
	private int _id;
	/**
	 * The amount is kept as text, not a number: the setter stores any string as given, so callers
	 * must parse it before arithmetic, and it is null until set.
	 */
	private String money;
	/**
	 * 图文详情(字符）
	 */
	private String textDetail = "";

	/**
	 * 图文详情图片地址（本地）
	 */
	private String localImagePath = "";
	/**
	 * 图文详情图片地址（服务器）
	 */
	private String remoteImagePath = "";
	/**
	 * 区别是哪个界面添加来的
	 */
	private boolean isInfo;
	private String accountBookName;
	private String accountBookUuid;//作为对应记录本表的上传uuid
	private long localCreateDate;
	private int isUpdate;//是否需要提交服务器,=0,=1 需要提交，=2不需要提交更改
	private String category;
	private String categoryUuid;//用于同步时对应记账类型的uuid
	/**
	 * type is an int code here, while AutoTaskInfo keeps its type as a String.
	 */
	private int type;
	private int isAutoRecode;//是否为自动记录
	private int updateState;          //0表示增加，1表示修改，2表示删除 
	private long updateDate;
	private String uuid;
	/**
	 * Like the other int flags, isDel starts at 0 and the setter accepts any value.
	 */
	private int isDel;
	private int personId;
	/**
	 * Defaults to false; setReUploadPhoto and setIsReUploadPhoto both assign this field, and
	 * getIsReUploadPhoto reads it.
	 */
	private boolean isReUploadPhoto;//是否需要重新上传图片

	
	
	public String getAccountBookUuid() {
		return accountBookUuid;
	}
	public void setAccountBookUuid(String accountBookUuid) {
		this.accountBookUuid = accountBookUuid;
	}
	public String getCategoryUuid() {
		return categoryUuid;
	}
	public void setCategoryUuid(String categoryUuid) {
		this.categoryUuid = categoryUuid;
	}
	/**
	 * Same effect as setIsReUploadPhoto further down; either may be called.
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

	
	public long getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(long updateDate) {
		this.updateDate = updateDate;
	}
	
	/**
	 * Null fields appear as the text null through string concatenation, while the detail fields
	 * left at their defaults show as empty.
	 */
	@Override
	public String toString() {
		return "AccountInfo [_id=" + _id + ", money=" + money + ", textDetail="
				+ textDetail + ", localImagePath=" + localImagePath
				+ ", remoteImagePath=" + remoteImagePath + ", isInfo=" + isInfo
				+ ", accountBookName=" + accountBookName + ", accountBookUuid="
				+ accountBookUuid + ", localCreateDate=" + localCreateDate
				+ ", isUpdate=" + isUpdate + ", category=" + category
				+ ", categoryUuid=" + categoryUuid + ", type=" + type
				+ ", isAutoRecode=" + isAutoRecode + ", updateState="
				+ updateState + ", updateDate=" + updateDate + ", uuid=" + uuid
				+ ", isDel=" + isDel + ", personId=" + personId
				+ ", isReUploadPhoto=" + isReUploadPhoto + "]";
	}
	public boolean getIsReUploadPhoto() {
		return isReUploadPhoto;
	}
	public void setIsReUploadPhoto(boolean isReUploadPhoto) {
		this.isReUploadPhoto = isReUploadPhoto;
	}
	
	
	
}
