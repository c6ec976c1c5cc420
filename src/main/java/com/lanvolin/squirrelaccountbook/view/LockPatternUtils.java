/*
 * Keeps gesture patterns in a private SharedPreferences file. Each user key has one entry, plus a
 * second entry under the same key with "_test" added. Every call looks up the current user again,
 * so switching users switches entries. The check methods compare the digit string of a drawn
 * pattern with the stored one.
 */
package com.lanvolin.squirrelaccountbook.view;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.utils.Constants;

import java.util.List;

/**
 * Saves and checks gesture patterns. Each user (or "9999" for a guest, as GesturePassActivity
 * keys its flag) has a saved pattern and a test pattern, the first entry while setting a new one.
 * A pattern is stored as its cell numbers row * 3 + column, e.g. "0124".
 */
public class LockPatternUtils {

	private static final String PREFS = "lock_pattern";
	private static final String TEST = "_test";

	private Context mContext;

	public LockPatternUtils(Context context) {
		mContext = context;
	}

	/** @return 1 if pattern is the saved pattern, otherwise 0 */
	public int checkPattern(List<LockPatternView.Cell> pattern) {
		// With nothing stored, getString gives null, equals returns false and the result is 0.
		return patternToString(pattern).equals(prefs().getString(userKey(), null)) ? 1 : 0;
	}

	/** @return 1 if pattern is the saved test pattern, otherwise 0 */
	public int checkTestPattern(List<LockPatternView.Cell> pattern) {
		return patternToString(pattern).equals(prefs().getString(userKey() + TEST, null)) ? 1 : 0;
	}

	public void saveTestLockPattern(List<LockPatternView.Cell> pattern) {
		// Overwrites the previous test entry; commit writes it before returning.
		prefs().edit().putString(userKey() + TEST, patternToString(pattern)).commit();
	}

	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		prefs().edit().putString(userKey(), patternToString(pattern)).commit();
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private String userKey() {
		UserInfo userInfo = UserInfo.getCurUserInfo(mContext);
		// The numeric user id when someone is logged in, otherwise Constants.ANONUSER_PASS.
		return userInfo != null ? String.valueOf(userInfo.getId()) : Constants.ANONUSER_PASS;
	}

	private static String patternToString(List<LockPatternView.Cell> pattern) {
		StringBuilder sb = new StringBuilder();
		for (LockPatternView.Cell cell : pattern) {
			// Each cell is a single digit from 0 to 8, so (0,0), (0,1), (1,1) give "014" and no
			// two patterns share a string.
			sb.append(cell.row * 3 + cell.column);
		}
		return sb.toString();
	}
}
