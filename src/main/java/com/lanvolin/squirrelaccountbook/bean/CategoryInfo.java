/*
 * Carries a category's fields and flattens them into a Parcel; the private constructor reads them
 * back in the order writeToParcel writes them.
 */
package com.lanvolin.squirrelaccountbook.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.GregorianCalendar;

/**
 * One category tile (a BOOKCATEGORY row or a built-in type). Parcelable so the type pages can
 * receive their lists as arguments.
 */
public class CategoryInfo implements Parcelable {
	private int id;
	private String name;
	private int resId;//图标资源
	private int isUserCreate;//1表示用户自建
	private String uuId;
	/**
	 * Written with writeSerializable, so it travels inside the parcel through Java serialization
	 * and may be null.
	 */
	private GregorianCalendar updateDate;
	private int updateState;

	public CategoryInfo() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; a new field must go into both
	 * at the same position, or every field after it is read wrongly.
	 */
	private CategoryInfo(Parcel in) {
		id = in.readInt();
		name = in.readString();
		resId = in.readInt();
		isUserCreate = in.readInt();
		uuId = in.readString();
		updateDate = (GregorianCalendar) in.readSerializable();
		updateState = in.readInt();
	}

	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getResId() {
		return resId;
	}
	public void setResId(int resId) {
		this.resId = resId;
	}
	public int getIsUserCreate() {
		return isUserCreate;
	}
	public void setIsUserCreate(int isUserCreate) {
		this.isUserCreate = isUserCreate;
	}
	public String getUuId() {
		return uuId;
	}
	public void setUuId(String uuId) {
		this.uuId = uuId;
	}
	public void setUpdateDate(GregorianCalendar updateDate) {
		this.updateDate = updateDate;
	}
	public void setUpdateState(int updateState) {
		this.updateState = updateState;
	}

	@Override
	public int describeContents() {
		// The parcel holds no file descriptors, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeInt(resId);
		dest.writeInt(isUserCreate);
		dest.writeString(uuId);
		dest.writeSerializable(updateDate);
		dest.writeInt(updateState);
	}

	/**
	 * Android looks up this field by name when unparcelling, so it must stay public, static and
	 * named CREATOR.
	 */
	public static final Parcelable.Creator<CategoryInfo> CREATOR = new Parcelable.Creator<CategoryInfo>() {
		@Override
		public CategoryInfo createFromParcel(Parcel source) {
			return new CategoryInfo(source);
		}

		@Override
		public CategoryInfo[] newArray(int size) {
			return new CategoryInfo[size];
		}
	};
}
