/*
 * Wraps one private SharedPreferences file behind a process-wide instance, with typed get and set
 * calls for string, int and boolean values plus key removal. Callers reach it through getInstance.
 * Every setter writes through commit, so the change is on disk when the call returns.
 */
package com.lanvolin.squirrelaccountbook.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value settings (one SharedPreferences file). Setting a String to null removes the
 * key, which is how "curUserAccout" is cleared.
 */
public class SharePreferenceHelp {
	private static final String FILE_NAME = "songshu_config";
	private static SharePreferenceHelp instance;
	private Context mContext;
	private SharedPreferences mSp;

	private SharePreferenceHelp(Context context) {
		mContext = context;
		mSp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Keeps one instance per application context.
	 */
	public static synchronized SharePreferenceHelp getInstance(Context context) {
		// Only the application context is kept, so the shared instance never holds on to an
		// activity. A different application context replaces the instance.
		Context app = context.getApplicationContext();
		if (instance == null || instance.mContext != app) {
			instance = new SharePreferenceHelp(app);
		}
		return instance;
	}

	public String getStringValue(String key) {
		// Null when the key is absent; Utils.getImei treats that as unset.
		return mSp.getString(key, null);
	}

	public void setStringValue(String key, String value) {
		// commit blocks until the value is written, and its success flag is dropped.
		mSp.edit().putString(key, value).commit();
	}

	public int getIntValue(String key, int defValue) {
		return mSp.getInt(key, defValue);
	}

	public void setIntValue(String key, int value) {
		mSp.edit().putInt(key, value).commit();
	}

	public boolean getBooleanValue(String key) {
		// An absent key reads as false.
		return mSp.getBoolean(key, false);
	}

	public void setBooleanValue(String key, boolean value) {
		mSp.edit().putBoolean(key, value).commit();
	}

	public void delectValue(String key) {
		mSp.edit().remove(key).commit();
	}
}
