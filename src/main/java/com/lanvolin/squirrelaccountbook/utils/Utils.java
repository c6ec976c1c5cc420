/*
 * Gathers static helpers used across the app: the current user id and a stored device id, app
 * version and storage paths, date ranges built with Calendar, parsing and formatting of dates and
 * amounts, input checks, keyboard control and stock dialogs. Most helpers reach the app through
 * MeApplication.getApplication rather than a passed context. The range methods return local-time
 * millisecond bounds, and each end is the next period's start minus one.
 */
package com.lanvolin.squirrelaccountbook.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lanvolin.squirrelaccountbook.activity.CropActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Static helpers: current user, device, dates, number formats, keyboard and dialogs.
 */
@SuppressLint("SimpleDateFormat")
public class Utils {
	private static final String TAG = "songshu";
	/** 游客(未登录)的用户id **/
	private static final int GUEST_ID = 8888;

	/**
	 * These are shared, mutable formatter instances. ymd is also the format that parseDate1 and
	 * formatDate read.
	 */
	public static final SimpleDateFormat ymd = new SimpleDateFormat("yyyy年MM月dd日");
	public static final SimpleDateFormat ym = new SimpleDateFormat("yyyy年MM月");
	public static final SimpleDateFormat m = new SimpleDateFormat("MM");
	public static final SimpleDateFormat y = new SimpleDateFormat("yyyy");
	public static final SimpleDateFormat sdfS1 = new SimpleDateFormat("yyyy.MM.dd");
	/** ymd 加时分秒 **/
	private static final SimpleDateFormat ymdHms = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
	/** 不带年份的日期 **/
	private static final SimpleDateFormat md = new SimpleDateFormat("MM月dd日");

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * The logged-in user's id, or 8888 (the guest id of local rows) when nobody is logged in.
	 */
	public static int getUserId() {
		// Read through the application context, so no Context parameter is needed.
		UserInfo user = UserInfo.getCurUserInfo(MeApplication.getApplication());
		return user == null ? GUEST_ID : user.getId();
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void print(String msg) {
		Log.i(TAG, msg);
	}

	/**
	 * Stable device id sent as mobileId: kept in prefs "mobileId", first taken from ANDROID_ID,
	 * or a random UUID when that is missing.
	 */
	public static String getImei() {
		Context context = MeApplication.getApplication();
		SharePreferenceHelp sp = SharePreferenceHelp.getInstance(context);
		// Once an id is stored, every later call returns it without reading ANDROID_ID again.
		String id = sp.getStringValue("mobileId");
		if (isBlank(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (isBlank(id)) {
				id = createUuid();
			}
			// Stored whether it came from ANDROID_ID or from a fresh UUID.
			sp.setStringValue("mobileId", id);
		}
		return id;
	}

	public static int getScannerWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScannerHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * This app's package info, or null if the package manager does not know it.
	 */
	public static PackageInfo getPackageInfo() {
		Context context = MeApplication.getApplication();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * This app's versionCode, or -1 if it cannot be read.
	 */
	public static int getVersionCode(Context context) {
		try {
			// versionCode is the integer build number from the manifest, not the version name.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	/**
	 * Root folder for the app's files: its external files directory, or the internal one when
	 * there is no external storage.
	 */
	public static String getSdCardRoot(Context context) {
		File root = context.getExternalFilesDir(null);
		return (root != null ? root : context.getFilesDir()).getAbsolutePath();
	}

	public static int getCurYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** 1-12 **/
	public static int getCurMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getCurDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * True for null, empty or whitespace-only text.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 11位手机号 **/
	public static boolean isMobile(String str) {
		// The pattern needs a 1, then a digit from 3 to 9, then nine more digits. Surrounding
		// spaces make it fail.
		return str != null && MOBILE.matcher(str).matches();
	}

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}

	public static void hideKey(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		// When nothing has focus, the decor view still supplies the window token that the keyboard
		// call needs.
		View view = focus != null ? focus : activity.getWindow().getDecorView();
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showKey(Activity activity, EditText editText) {
		// Focus is requested first because the input method opens for the focused view.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void showKey(EditText editText) {
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * A number (as text, e.g. "12.5" or "1.0E7") with two decimals, rounded half up: "12.50".
	 */
	public static String formatMoney(String money) {
		// Text that is not a number throws NumberFormatException. Half-up rounding turns 2.345
		// into 2.35 and -2.345 into -2.35.
		return new BigDecimal(money).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * A ratio shown as a percentage with two decimals: 0.2534 gives "25.34%".
	 */
	public static String formatDouble(double rate) {
		// The double is turned into text before rounding, so digits past the second decimal are
		// rounded away. NaN or infinity produces text that BigDecimal rejects.
		return formatMoney(rate * 100 + "") + "%";
	}

	/** 今年某月的第一毫秒 **/
	public static long getMonthFirst(String month) {
		// The year comes from the device clock at the time of the call.
		return getMonthFirst(getCurYear() + "", month);
	}

	/** 今年某月的最后一毫秒 **/
	public static long getMonthEnd(String month) {
		return getMonthEnd(getCurYear() + "", month);
	}

	public static long getMonthFirst(String year, String month) {
		return monthStart(year, month).getTimeInMillis();
	}

	public static long getMonthEnd(String year, String month) {
		Calendar c = monthStart(year, month);
		// Adding one month to day 1 and subtracting 1 ms gives the last instant of the month.
		// Month 12 rolls into January of the next year and works the same way.
		c.add(Calendar.MONTH, 1);
		return c.getTimeInMillis() - 1;
	}

	/** 某年1月1日0点 **/
	public static long getYearFirst(String year) {
		return monthStart(year, "1").getTimeInMillis();
	}

	/**
	 * Monday 00:00 of the current week (weeks run Monday to Sunday, as in
	 * DateSummarizingManager).
	 */
	public static long getWeekStart() {
		return weekStart().getTimeInMillis();
	}

	/** 本周日的最后一毫秒 **/
	public static long getWeekEnd() {
		Calendar c = weekStart();
		// Seven days after Monday 00:00 is the next Monday, so minus 1 ms lands on Sunday
		// 23:59:59.999.
		c.add(Calendar.DATE, 7);
		return c.getTimeInMillis() - 1;
	}

	private static Calendar monthStart(String year, String month) {
		Calendar c = Calendar.getInstance();
		// clear drops the current time fields, so the result is 00:00:00.000 local time on day 1.
		c.clear();
		// Months are taken as 1 to 12 and shifted to Calendar's 0-based months. Text that is not
		// an integer after trimming throws NumberFormatException.
		c.set(Integer.parseInt(year.trim()), Integer.parseInt(month.trim()) - 1, 1);
		return c;
	}

	private static Calendar weekStart() {
		Calendar c = Calendar.getInstance();
		// Sunday is 1 and Monday 2, so this is the number of days since Monday.
		int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// The step back happens after the time is zeroed. On a Sunday back is 6, which reaches the
		// preceding Monday at midnight; on a Monday back is 0.
		c.add(Calendar.DATE, -back);
		return c;
	}

	/**
	 * Parses "yyyy年M月d日HH:mm:ss" to milliseconds; 0 if it cannot be parsed.
	 */
	public static long parseDate(String date) {
		return parse(ymdHms, date);
	}

	/**
	 * Parses a ymd date ("yyyy年MM月dd日") to the start of that day.
	 */
	public static long parseDate1(String date) {
		return parse(ymd, date);
	}

	/**
	 * Parses the year and month at the start of the text (ym or ymd) to the start of that month.
	 */
	public static long parseDate2(String date) {
		return parse(ym, date);
	}

	private static long parse(SimpleDateFormat format, String date) {
		try {
			// Only a ParseException is turned into 0. SimpleDateFormat parses from the start of
			// the text and ignores anything left after the match.
			return format.parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * A ymd date without its year: "2016年03月29日" gives "03月29日".
	 */
	public static String formatDate(String date) {
		try {
			return md.format(ymd.parse(date));
		} catch (ParseException e) {
			// Text that is not in ymd form is returned unchanged.
			return date;
		}
	}

	public static String createUuid() {
		return UUID.randomUUID().toString();
	}

	/**
	 * The posting times of an automatic record for the next year, as TASK.keepaccounttime.
	 * timetype 0 is monthly and 1 quarterly (January, April, July, October); timedate is the day
	 * of the month (1-28). Each time is 08:08:08 on that day, and only times after now are kept,
	 * so rebuilding the tasks never repeats a posting that is already due.
	 */
	public static List<Long> getAutoAccountTimeList(int timetype, int timedate) {
		List<Long> list = new ArrayList<Long>();
		long now = System.currentTimeMillis();
		Calendar end = Calendar.getInstance();
		end.add(Calendar.YEAR, 1);
		// Quarterly steps three months from a quarter's first month; monthly steps one month from
		// the current month.
		int step = timetype == 1 ? 3 : 1;
		Calendar c = Calendar.getInstance();
		int month = c.get(Calendar.MONTH);
		// A quarter starts in month 0, 3, 6 or 9.
		month -= month % step;
		// For quarterly in May, the month is 4 and 4 % 3 is 1, so counting starts in April (month
		// 3).
		int year = c.get(Calendar.YEAR);
		c.clear();
		// clear zeroes the milliseconds, so each time is exactly 08:08:08.000 local time on day
		// timedate.
		c.set(year, month, timedate, 8, 8, 8);
		// The end is one year from now. Example: monthly with timedate 10, called on the 15th.
		// This month's 10th has passed and is skipped; the 10th of each of the next twelve months
		// falls before the end, giving 12 times.
		while (c.getTimeInMillis() <= end.getTimeInMillis()) {
			if (c.getTimeInMillis() > now) {
				list.add(c.getTimeInMillis());
			}
			c.add(Calendar.MONTH, step);
		}
		return list;
	}

	/**
	 * Confirm dialog with the given OK label and a cancel button that only closes it.
	 */
	public static void showMsgWithCancel(Context context, String msg, String ok,
			DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton(ok, okListener).setNegativeButton("取消", null).show();
	}

	/**
	 * Like showMsgWithCancel, but the cancel button has its own listener and the dialog can only
	 * be closed by one of the two buttons.
	 */
	public static void showMsgWithCancel2(Context context, String msg, String ok,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setCancelable(false)
				.setPositiveButton(ok, okListener).setNegativeButton("取消", cancelListener).show();
	}

	/** 只有确定按钮的提示 **/
	public static void showMsg(Context context, String msg) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", null).show();
	}

	/**
	 * Starts the square crop of the picture at path. The cropped file comes back to the
	 * activity's onActivityResult with request code 10 and its path in the "path" extra.
	 */
	public static void beginCrop(String path, Activity activity) {
		Intent intent = new Intent(activity, CropActivity.class);
		intent.putExtra("path", path);
		activity.startActivityForResult(intent, 10);
	}
}
