/*
 * Plain serializable holder, so one setting can be passed whole between screens in an Intent or
 * Bundle.
 */
package com.lanvolin.squirrelaccountbook.bean;

import java.io.Serializable;

/**
 * One AUTOACCOUNT setting as shown in the list. time reads "每月15日" or "每季度15日".
 */
public class AutoKeepAccountInfo implements Serializable {

	/**
	 * Fixed, so serialized copies stay readable as long as the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
	private int _id;
	private String time;
	private String type_text;//类别名称
	private String type_uuid;//类别uuid
	/**
	 * Held as text rather than as a number.
	 */
	private String money;
	/**
	 * The identifier of the setting itself, kept apart from type_uuid, which names its category.
	 */
	private String uuid;

	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getType_text() {
		return type_text;
	}
	public void setType_text(String type_text) {
		this.type_text = type_text;
	}
	public String getType_uuid() {
		return type_uuid;
	}
	public void setType_uuid(String type_uuid) {
		this.type_uuid = type_uuid;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
