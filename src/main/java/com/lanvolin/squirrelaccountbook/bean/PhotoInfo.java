/*
 * Holds one picture's absolute path and whether it is chosen; Serializable so lists of them can go
 * into a Bundle.
 */
package com.lanvolin.squirrelaccountbook.bean;

import java.io.Serializable;

/**
 * One picture of the gallery picker.
 */
public class PhotoInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String path_absolute;//图片的绝对路径
	private boolean choose;//是否选中

	public String getPath_absolute() {
		return path_absolute;
	}
	public void setPath_absolute(String path_absolute) {
		this.path_absolute = path_absolute;
	}
	public boolean isChoose() {
		return choose;
	}
	public void setChoose(boolean choose) {
		this.choose = choose;
	}
}
