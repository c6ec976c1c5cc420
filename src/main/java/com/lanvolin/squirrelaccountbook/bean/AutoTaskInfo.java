/*
 * Holds one scheduled automatic-entry task as a serializable bean: an amount, a category given by
 * name (type) and by uuid (typeuuid), the last and next run times, an int flag iskeep and the
 * task's own autoUuid. Setters store values unchecked, and toString prints all eight fields.
 */
package com.lanvolin.squirrelaccountbook.bean;

import java.io.Serializable;

public class AutoTaskInfo implements Serializable{

	/**
	 * 自动记录任务定时任务信息
	 */
	private static final long serialVersionUID = 1L;
	private int _id;
	/**
	 * type is a String here, not an int code as in AccountInfo.
	 */
	private String type;//记账类型
	private String typeuuid;//记账类型的uuid
	private long localCreateDate;//上一次记录时间
	private long keepaccounttime;//下次记录时间
	private int iskeep;//是否继续定时记录
	private String autoUuid;
	/**
	 * As in AccountInfo, the amount is stored as text and must be parsed before arithmetic.
	 */
	private String money;
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTypeuuid() {
		return typeuuid;
	}
	public void setTypeuuid(String typeuuid) {
		this.typeuuid = typeuuid;
	}
	public long getLocalCreateDate() {
		return localCreateDate;
	}
	public void setLocalCreateDate(long localCreateDate) {
		this.localCreateDate = localCreateDate;
	}
	public long getKeepaccounttime() {
		return keepaccounttime;
	}
	public void setKeepaccounttime(long keepaccounttime) {
		this.keepaccounttime = keepaccounttime;
	}
	public int getIskeep() {
		return iskeep;
	}
	public void setIskeep(int iskeep) {
		this.iskeep = iskeep;
	}
	public String getAutoUuid() {
		return autoUuid;
	}
	public void setAutoUuid(String autoUuid) {
		this.autoUuid = autoUuid;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	@Override
	public String toString() {
		return "AutoTaskInfo [_id=" + _id + ", type=" + type + ", typeuuid="
				+ typeuuid + ", localCreateDate=" + localCreateDate
				+ ", keepaccounttime=" + keepaccounttime + ", iskeep=" + iskeep
				+ ", autoUuid=" + autoUuid + ", money=" + money + "]";
	}
	
	
	

	

	
	
}
