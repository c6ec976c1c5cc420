/*
 * Holds one budget record as a serializable bean: an amount, the owning person, the book it
 * belongs to by bookUuid, a deleted flag, and the isUpdate, updateState, updateDate and uuid
 * tracking fields found on the other record beans. Setters store values unchecked, and toString
 * prints all ten fields.
 */
package com.lanvolin.squirrelaccountbook.bean;

import java.io.Serializable;

public class BugSetInfo implements Serializable{

	/**
	 * 预算信息
	 */
	private static final long serialVersionUID = 1L;
	private int _id;
	private int personId;
	/**
	 * The book is referenced by its uuid string rather than by its local int _id.
	 */
	private String bookUuid;
	private long createDate;
	private int isDel;
	/**
	 * A double, so money values here are subject to binary floating-point rounding.
	 */
	private double budget;
	/**
	 * isUpdate and updateState are plain ints that start at 0 and accept any value.
	 */
	private int isUpdate;
	private long updateDate;
	private int updateState;
	private String uuid;
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public int getPersonId() {
		return personId;
	}
	public void setPersonId(int personId) {
		this.personId = personId;
	}
	public String getBookUuid() {
		return bookUuid;
	}
	public void setBookUuid(String bookUuid) {
		this.bookUuid = bookUuid;
	}
	public long getCreateDate() {
		return createDate;
	}
	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}
	public int getIsDel() {
		return isDel;
	}
	public void setIsDel(int isDel) {
		this.isDel = isDel;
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


	public long getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(long updateDate) {
		this.updateDate = updateDate;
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
	@Override
	public String toString() {
		return "BugSetInfo [_id=" + _id + ", personId=" + personId
				+ ", bookUuid=" + bookUuid + ", createDate=" + createDate
				+ ", isDel=" + isDel + ", budget=" + budget + ", isUpdate="
				+ isUpdate + ", updateDate=" + updateDate + ", updateState="
				+ updateState + ", uuid=" + uuid + "]";
	}
	

	
	
	

	
}
