/*
 * Holds one account book as a mutable, serializable bean: every private field has a getter and
 * setter that store and return values with no checks, and toString prints all eleven fields.
 * Besides identity and owner (_id, uuid, personId) it carries the isUpdate, updateState and
 * updateDate tracking fields that the category, entry and budget beans here also share, plus a
 * bugset amount and a separate bugsetuuid string.
 */
package com.lanvolin.squirrelaccountbook.bean;

import java.io.Serializable;

public class AccountBookInfo implements Serializable{

	/**
	 * 记账本信息
	 */
	private static final long serialVersionUID = 1L;
	private int _id;
	private String name;
	private int type;
	private int personId;
	private long createDate;
	/**
	 * The setter takes any int, so a value outside the codes noted beside isUpdate and updateState
	 * is stored unchanged.
	 */
	private int isUpdate;//是否需要提交服务器,=0,=1 需要提交，=2不需要提交更改
	private int updateState;          //0表示增加，1表示修改，2表示删除 
	private long updateDate;
	private String uuid;
	private double bugset;//预算
	private String bugsetuuid;//预算uuid
	public String getBugsetuuid() {
		return bugsetuuid;
	}
	public void setBugsetuuid(String bugsetuuid) {
		this.bugsetuuid = bugsetuuid;
	}
	public double getBugset() {
		return bugset;
	}
	public void setBugset(double bugset) {
		this.bugset = bugset;
	}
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
	
	public long getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(long updateDate) {
		this.updateDate = updateDate;
	}
	@Override
	public String toString() {
		return "AccountBookInfo [_id=" + _id + ", name=" + name + ", type="
				+ type + ", personId=" + personId + ", createDate="
				+ createDate + ", isUpdate=" + isUpdate + ", updateState="
				+ updateState + ", updateDate=" + updateDate + ", uuid=" + uuid
				+ ", bugset=" + bugset + ", bugsetuuid=" + bugsetuuid
				+"]";
	}
	
}
