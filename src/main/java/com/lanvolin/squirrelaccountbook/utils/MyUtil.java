/*
 * Declares one static method, getMethod, whose body is empty, so calling it has no effect.
 */
package com.lanvolin.squirrelaccountbook.utils;

import android.content.Context;

public class MyUtil {

	public static void getMethod(Context context, String pkName) {
	}

}
