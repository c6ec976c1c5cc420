/*
 * Plain holder for one message's fields; userId has only a setter.
 */
package com.lanvolin.squirrelaccountbook.bean;

/**
 * One MESSAGE row (a pushed notice). isRead 0 means unread.
 */
public class MessageInfo {
	private int _id;
	private String title;
	private String content;
	/**
	 * Held as a long number rather than a formatted date.
	 */
	private long createDate;
	private int userId;
	private int isRead;

	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public long getCreateDate() {
		return createDate;
	}
	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getIsRead() {
		return isRead;
	}
	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
}
