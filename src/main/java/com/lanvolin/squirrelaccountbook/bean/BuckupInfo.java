/*
 * Records one user's progress through three stages, local checking, data upload and image upload,
 * as a serializable bean. Each stage has the same three fields: a boolean done flag, a time kept
 * as a String and an int count; personId ties the record to a user. Setters store values
 * unchecked, nothing here increments a count or sets a time, and toString prints all eleven
 * fields.
 */
package com.lanvolin.squirrelaccountbook.bean;

import java.io.Serializable;

public class BuckupInfo implements Serializable{

	/**
	 * 同步信息
	 */
	private static final long serialVersionUID = 1L;
	private int _id;
	private int personId;//判断是同一个用户的信息
	/**
	 * The boolean flags start false and the counts start at 0, so a fresh instance reads as no
	 * stage done and no attempt made.
	 */
	private boolean ischecked;//本地数据校验是否完成过
	/**
	 * The times are plain strings, unlike the long dates in the other beans, so their format is
	 * whatever the caller writes.
	 */
	private String checkedtime;//校验时间
	private int checkedcount;//校验次数

	private boolean isuploaddate;//数据是否上传成功
	private String uploaddatetime;//数据上传时间
	private int uploaddatecount;//数据上传次数
	
	private boolean isuploadimage;//图片是否上传
	private int uploadimagecount;//图片上传次数 
	private String uploadimagetime; //图片上传时间
	
	/**
	 * The uploadimagetime accessors come first, ahead of _id; the getters of the boolean fields
	 * are named isIschecked, isIsuploaddate and isIsuploadimage.
	 */
	public String getUploadimagetime() {
		return uploadimagetime;
	}
	public void setUploadimagetime(String uploadimagetime) {
		this.uploadimagetime = uploadimagetime;
	}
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
	public boolean isIschecked() {
		return ischecked;
	}
	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}
	public String getCheckedtime() {
		return checkedtime;
	}
	public void setCheckedtime(String checkedtime) {
		this.checkedtime = checkedtime;
	}
	public int getCheckedcount() {
		return checkedcount;
	}
	public void setCheckedcount(int checkedcount) {
		this.checkedcount = checkedcount;
	}
	public boolean isIsuploaddate() {
		return isuploaddate;
	}
	public void setIsuploaddate(boolean isuploaddate) {
		this.isuploaddate = isuploaddate;
	}
	public String getUploaddatetime() {
		return uploaddatetime;
	}
	public void setUploaddatetime(String uploaddatetime) {
		this.uploaddatetime = uploaddatetime;
	}
	public int getUploaddatecount() {
		return uploaddatecount;
	}
	public void setUploaddatecount(int uploaddatecount) {
		this.uploaddatecount = uploaddatecount;
	}
	public boolean isIsuploadimage() {
		return isuploadimage;
	}
	public void setIsuploadimage(boolean isuploadimage) {
		this.isuploadimage = isuploadimage;
	}
	public int getUploadimagecount() {
		return uploadimagecount;
	}
	public void setUploadimagecount(int uploadimagecount) {
		this.uploadimagecount = uploadimagecount;
	}
	@Override
	public String toString() {
		return "BuckupInfo [_id=" + _id + ", personId=" + personId
				+ ", ischecked=" + ischecked + ", checkedtime=" + checkedtime
				+ ", checkedcount=" + checkedcount + ", isuploaddate="
				+ isuploaddate + ", uploaddatetime=" + uploaddatetime
				+ ", uploaddatecount=" + uploaddatecount + ", isuploadimage="
				+ isuploadimage + ", uploadimagecount=" + uploadimagecount
				+ ", uploadimagetime=" + uploadimagetime + "]";
	}
	

	
}
