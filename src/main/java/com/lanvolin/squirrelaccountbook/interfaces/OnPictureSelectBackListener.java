/*
 * Single-method callback carrying the chosen picture's path as a plain string.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

/**
 * A picture was picked (or shot); path is the local file.
 */
public interface OnPictureSelectBackListener {
	void OnPictureSelectBack(String path);
}
