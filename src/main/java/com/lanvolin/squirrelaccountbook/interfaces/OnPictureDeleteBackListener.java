/*
 * Callback with no arguments, held in MainActivity's static field that AccountEditInputManager
 * clears.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

/**
 * The picture shown in the image viewer was deleted.
 */
public interface OnPictureDeleteBackListener {
	void OnPictureDeleteBack();
}
