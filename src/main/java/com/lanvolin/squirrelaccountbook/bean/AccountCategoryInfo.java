/*
 * Models one entry category, with a budget figure and a deleted flag, as a serializable bean whose
 * setters store values unchecked. It carries the same isUpdate, updateState, updateDate and uuid
 * tracking fields as the book and entry beans. toString prints all eleven fields, in an order that
 * differs from declaration: personId and isDel come before type.
 */
package com.lanvolin.squirrelaccountbook.bean;

import java.io.Serializable;

public class AccountCategoryInfo implements Serializable{

	/**
	 * 记账类型信息
	 */
	private static final long serialVersionUID = 1L;
	private int _id;
	private String name;
	private int type;//区分收入1，支出0
	private int personId;
	/**
	 * isDel is an int, not a boolean, and a fresh instance starts at 0.
	 */
	private int isDel;//是否已删除
	private long createDate;
	/**
	 * budget is a double, so sums such as 0.1 + 0.2 are held in binary floating point and need not
	 * equal 0.3 exactly.
	 */
	private double budget;
	private int isUpdate;//是否需要提交服务器,=0,=1 需要提交，=2不需要提交更改
	private int updateState;          //0表示增加，1表示修改，2表示删除 
	private long updateDate;
	private String uuid;
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	public int getPersonId() {
		return personId;
	}
	public void setPersonId(int personId) {
		this.personId = personId;
	}
	
	public long getCreateDate() {
		return createDate;
	}
	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}
	public double getBudget() {
		return budget;
	}
	public void setBudget(double budget) {
		this.budget = budget;
	}
	public int getIsUpdate() {
		return isUpdate;
	}
	public void setIsUpdate(int isUpdate) {
		this.isUpdate = isUpdate;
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
	public long getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(long updateDate) {
		this.updateDate = updateDate;
	}
	@Override
	public String toString() {
		return "AccountCategoryInfo [_id=" + _id + ", name=" + name
				+ ", personId=" + personId + ", isDel=" + isDel + ", type="
				+ type + ", createDate=" + createDate + ", budget=" + budget
				+ ", isUpdate=" + isUpdate + ", updateState=" + updateState + ", updateDate=" + updateDate + 
				", uuid=" + uuid+"]";
	}
	

	
}
