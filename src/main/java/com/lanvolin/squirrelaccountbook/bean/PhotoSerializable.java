/*
 * Wraps a list so it can be put in a Bundle as a single Serializable; PhotoFragment reads it from
 * its "list" argument.
 */
package com.lanvolin.squirrelaccountbook.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Carries one album's pictures in a Bundle.
 */
public class PhotoSerializable implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<PhotoInfo> list;

	public List<PhotoInfo> getList() {
		return list;
	}
	public void setList(List<PhotoInfo> list) {
		this.list = list;
	}
}
