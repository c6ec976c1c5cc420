/*
 * Handles push messages from the XG push SDK; only text messages do any work, and every other
 * callback is empty. onTextMessage parses the payload as JSON and stores it as an unread MESSAGE
 * row for the current user. It then branches on the type field: type 0 posts a notification that
 * opens MessageActivity, type 2 logs the current user out and both notifies and broadcasts that,
 * type 4 starts DateCheckedService, and type 5 records an upgrade offer in shared preferences.
 */
package com.lanvolin.squirrelaccountbook.receive;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.LoginActivity;
import com.lanvolin.squirrelaccountbook.activity.MessageActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.synchronous.DateCheckedService;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagePushReceive extends XGPushBaseReceiver {
	/**
	 * Taken from the application object, not from the context passed to each callback; the type 2,
	 * 4 and 5 branches use mContext and mSpHelp.
	 */
	private DbManger dbManger = new DbManger(MeApplication.getApplication());
	private Context mContext = MeApplication.getApplication();
	private SharePreferenceHelp mSpHelp = SharePreferenceHelp
			.getInstance(mContext);

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
	}

	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
	}

	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
	}

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult registerMessage) {
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		if ((context == null) || (message == null)) {
			return;
		}
		String mContent = message.getContent();
		// Blank payloads are ignored. Missing keys don't fail: optInt gives 0, so a payload with
		// no type field is handled as type 0.
		if (!Utils.isBlank(mContent)) {
			try {
				JSONObject json = new JSONObject(mContent);
				String content = json.optString("content");
				String url = json.optString("url");
				int type = json.optInt("type");
				int newestVersion = json.optInt("newestVersion");
				// 存储通知消息
				ContentValues messageCon = new ContentValues();
				// The row is written before the type is checked, so every parsed message, whatever
				// its type, is stored as unread (isRead 0) and stamped with the local time in
				// milliseconds.
				messageCon.put("title", message.getTitle());
				messageCon.put("content", content);
				messageCon.put("personId", Utils.getUserId());
				messageCon.put("image", url);
				messageCon.put("isRead", 0);
				messageCon.put("localCreateDate", System.currentTimeMillis());
				dbManger.insertData("MESSAGE", messageCon);
				if (type == 0) {
					NotificationManager mNotificationManager = (NotificationManager) MeApplication
							.getApplication().getSystemService(
									Context.NOTIFICATION_SERVICE);
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
							context);

					Intent notificationIntent = new Intent(context,
							MessageActivity.class);
					PendingIntent contentIntent = PendingIntent.getActivity(
							context, 0, notificationIntent, 0);
					mBuilder.setContentIntent(contentIntent);
					mBuilder.setContentTitle(message.getTitle())
							.setContentText(content)
							.setContentIntent(contentIntent)
							.setTicker("您有新的通知")
							.setWhen(System.currentTimeMillis()).setDefaults(NotificationCompat.DEFAULT_VIBRATE)
							.setSmallIcon(R.drawable.logo);// 设置状态栏显示的图标
					// The fixed id 1 makes each new notification replace the previous one; the
					// type 2 branch uses the same id, so the two replace each other too.
					mNotificationManager.notify(1, mBuilder.build());
				} else if (type == 2) {// 其它设备登录。登出当前用户
					// Acts only while a user is signed in, so a repeated type 2 push after logout
					// neither notifies nor broadcasts again.
					if (UserInfo.getCurUserInfo(mContext) != null) {
						UserInfo.setCurUserInfo(mContext, null);
						MainActivity.refresh = true;

						NotificationManager mNotificationManager = (NotificationManager) MeApplication
								.getApplication().getSystemService(
										Context.NOTIFICATION_SERVICE);
						NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
								context);

						Intent notificationIntent = new Intent(context,
								LoginActivity.class);
						PendingIntent contentIntent = PendingIntent.getActivity(
								context, 0, notificationIntent, 0);
						mBuilder.setContentIntent(contentIntent);
						mBuilder.setContentTitle("温馨提示")
								.setContentText("您的记账账号已在别的手机登录，您已退出，如非本人操作，请重新登录")
								.setContentIntent(contentIntent)
								.setTicker("您有新的通知")
								.setWhen(System.currentTimeMillis())
								.setDefaults(NotificationCompat.DEFAULT_VIBRATE).setSmallIcon(R.drawable.logo);// 设置状态栏显示的图标
						mNotificationManager.notify(1, mBuilder.build());

						Intent intent = new Intent();
						// Same action and extra that BaseRequest broadcasts when a server reply
						// carries result 100, so both logout paths send the same broadcast.
						intent.setAction("com.squirralbook.otherlogin");
						intent.putExtra("message", "otherlogin");
						if (MeApplication.getApplication() != null) {
							MeApplication.getApplication().sendBroadcast(intent);
						}
					}
				} else if (type == 1) {

				} else if (type == 4) {// 重新校验
					mContext.startService(new Intent(mContext,
							DateCheckedService.class));
				} else if (type == 5) {// 版本升级
					json = new JSONObject(mContent);
					int isMust = json.optInt("isForce");
					// Recorded only when the installed version is known (not -1), is older than
					// newestVersion, and a url is given. For example, installed 12 with newest 13
					// stores the path, resets newVisionCount to 0 and stores isForce (0 when
					// absent) as isMust. Installed 13 leaves the preferences untouched.
					if (Utils.getVersionCode(mContext) != -1&&Utils.getVersionCode(mContext)<newestVersion&&!Utils.isBlank(url)) {
						mSpHelp.setStringValue("newVisionPath", url);
						mSpHelp.setIntValue("newVisionCount", 0);
						mSpHelp.setIntValue("isMust", isMust);
					}
				}else if(type==6){
					if(!Utils.isBlank(content))
					//执行sql语句
					dbManger.execSQL(content);
				}
			} catch (JSONException e) {
				// Only the JSONObject constructors can throw here, so a payload that is not valid
				// JSON is printed and dropped before any row is stored.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
	}

}
