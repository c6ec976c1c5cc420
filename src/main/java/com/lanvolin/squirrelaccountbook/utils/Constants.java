/*
 * Holds shared constants, among them subpaths appended to the external storage root. UpdateService
 * builds its APK target from savePath and apkName, and FileLogUtil builds its log root from
 * FILELOGPATH. It also holds cache category keys and network-state codes.
 */
package com.lanvolin.squirrelaccountbook.utils;

/**
 * 常量类
 * **/
public class Constants {
	
	/**保存数据的路径**/
	public static final String savePath = "/Songshu/New";
	/**apk名称**/
	public static final String apkName = "songshu.apk";
	/**照片剪切后的保存路径**/
	public static final String imageClip = "/imageClip";
	/**缓存路径**/
	public static final String CACHEPATH = "/Songshu/Cache";
	/**图片路径**/
	public static final String IMAGEPATH = "/Songshu/Image";
	/**日志路径**/
	public static final String FILELOGPATH = "/Songshu/Log";
	/**缓存区分**/
	public static final String backup = "backup";
	public static final String backup_wifi = "backup_wifi";
	public static final String headimg = "headimg";
	public static final String UPDATE_VERSION = "update";
	
	
	/**系统默认的匿名用户密码**/
	public static final String ANONUSER_PASS = "9999";
	
	
	/** 网络状态 **/
	public static final int NETWORK_STATE_NO = -1;
	/**
	 * Three distinct network codes, with -1 meaning no network.
	 */
	public static final int NETWORK_STATE_MOBILE = 0;
    public static final int NETWORK_STATE_WIFI = 1;
	
}
