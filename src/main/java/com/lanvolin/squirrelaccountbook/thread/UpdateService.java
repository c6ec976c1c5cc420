/*
 * Downloads a new APK in the background and drives a single status-bar notification through its
 * progress. onStartCommand takes the URL from the "path" extra, builds the target file under
 * external storage, posts a 0% notification and starts UpdateRunnable on a new thread. The worker
 * streams the response into the file and updates the notification's percentage as it goes. It then
 * posts DOWNLOAD_COMPLETE or DOWNLOAD_FAIL to a Handler, which turns the notification into an
 * install prompt or a failure message and stops the service.
 */
package com.lanvolin.squirrelaccountbook.thread;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.utils.Constants;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {
	/** 下载结束  */
	private static final int DOWNLOAD_COMPLETE = 0;
	/** 下载失败  */
	private static final int DOWNLOAD_FAIL = 1;
	/**
	 * Stays empty unless an intent carries a "path" extra; only a non-blank value starts a
	 * download.
	 */
	private String newVisionPath = "";
	/**
	 * updateDir and updateFile are set only when external storage is mounted, and the worker
	 * thread reads them without setting them again.
	 */
	private File updateDir = null;
	private File updateFile = null;

	/** 通知栏  */
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	/**  意图  */
	private Intent updateIntent = null;
	/**
	 * Tap target of the notification: it first opens MainActivity, and after a successful download
	 * it is replaced by an intent that installs the file.
	 */
	private PendingIntent updatePendingIntent = null;

	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			newVisionPath = intent.getStringExtra("path");
		}

		if (!Utils.isBlank(newVisionPath)) { // 有更新路径时才下载
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				updateDir = new File(Environment.getExternalStorageDirectory(),
						Constants.savePath);
				updateFile = new File(updateDir.getPath(), Constants.apkName);
			}

			this.updateNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			updateNotification = new Notification();
			this.updateIntent = new Intent(this, MainActivity.class);
			this.updatePendingIntent = PendingIntent.getActivity(this, 0,
					this.updateIntent, 0);
			this.updateNotification.icon = R.drawable.logo;
			this.updateNotification.tickerText = "新版本开始下载，请稍候...";
			this.updateNotification.setLatestEventInfo(this, "松鼠记账", "0%",
					this.updatePendingIntent);

			// Every notify in this class uses id 0, so each call replaces the same notification
			// instead of adding another.
			this.updateNotificationManager.notify(0, this.updateNotification);

			// The download runs off the main thread. UpdateRunnable is constructed here, on the
			// thread running onStartCommand, and that decides where its Handler delivers messages.
			new Thread(new UpdateRunnable()).start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns null, so the service can only be started, not bound.
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}

	class UpdateRunnable implements Runnable {
		/**
		 * The Handler is built with the no-argument constructor while UpdateRunnable is created in
		 * onStartCommand. It therefore uses the main thread's Looper, so handleMessage runs there
		 * and not on the download thread.
		 */
		@SuppressLint("HandlerLeak")
		private Handler updateHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UpdateService.DOWNLOAD_COMPLETE:
					Uri uri = Uri.fromFile(updateFile);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri,
							"application/vnd.android.package-archive");
					updatePendingIntent = PendingIntent.getActivity(
							UpdateService.this, 0, intent, 0);
					updateNotification.defaults = Notification.DEFAULT_SOUND;
					updateNotification.setLatestEventInfo(UpdateService.this,
							"松鼠记账", "新版本下载完成,请点击安装。", updatePendingIntent);
					updateNotificationManager.notify(0, updateNotification);

					// The three stored update keys are removed only on success, so after a failure
					// the saved update info stays in preferences.
					SharePreferenceHelp.getInstance(UpdateService.this)
							.delectValue("newVisionCount");
					SharePreferenceHelp.getInstance(UpdateService.this)
							.delectValue("newVisionPath");
					SharePreferenceHelp.getInstance(UpdateService.this)
							.delectValue("isMust");
					stopSelf();
					break;

				case UpdateService.DOWNLOAD_FAIL:
					updateNotification.setLatestEventInfo(UpdateService.this,
							"松鼠记账", "新版本下载失败，请稍后再试。", updatePendingIntent);
					updateNotificationManager.notify(0, updateNotification);
					stopSelf();
					break;

				default:
					stopSelf();
					break;
				}
			}
		};

		public void run() {
			// The message is obtained before the try so that both the normal path and the catch
			// block can send it. Any exception, from file creation, a 404 or the stream, becomes
			// DOWNLOAD_FAIL.
			Message message = this.updateHandler.obtainMessage();
			try {
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				// The target file is recreated empty before downloading. If delete fails, the old
				// file stays and is overwritten later, because the stream opens without append.
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				} else {
					if (updateFile.delete()) {
						updateFile.createNewFile();
					}
				}
				int downloadSize = downloadUpdateFile(newVisionPath,
						updateFile);
				// Only a download of at least one byte counts as success; an empty body is
				// reported as a failure.
				if (downloadSize > 0) {
					// 下载成功
					message.what = DOWNLOAD_COMPLETE;
					this.updateHandler.sendMessage(message);
				} else {
					message.what = DOWNLOAD_FAIL;
					this.updateHandler.sendMessage(message);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				message.what = DOWNLOAD_FAIL;
				this.updateHandler.sendMessage(message);
			}
		}

		public int downloadUpdateFile(String downloadUrl, File saveFile)
				throws Exception {
			int readSize = 0;
			int totalSize = 0;
			HttpURLConnection connection = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(downloadUrl);

				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestProperty("User-Agent",
						"PacificHttpClient");
				if (totalSize > 0) {
					connection.setRequestProperty("RANGE", "bytes=" + totalSize + "-");
				}
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				// The content length read here is the denominator for the progress percentage.
				int updateTotalSize = connection.getContentLength();
				// A 404 is turned into an exception, which run() catches and reports as
				// DOWNLOAD_FAIL.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
					throw new Exception("fail!");
				}

				is = connection.getInputStream();
				fos = new FileOutputStream(saveFile, false);

				byte[] buffer = new byte[4096];
				int downloadCount = 0;
				while ((readSize = is.read(buffer)) > 0) {
					fos.write(buffer, 0, readSize);
					totalSize += readSize;

					// The 100L keeps the product in long arithmetic: at 30,000,000 bytes the int
					// product 3,000,000,000 would overflow. The notification refreshes only when
					// the whole percentage rises; for example, 4096 of 40960 bytes gives 10. That
					// means about a hundred updates at most, not one per 4 KB chunk.
					if (totalSize * 100L / updateTotalSize > downloadCount) {
						downloadCount = (int) (totalSize * 100L / updateTotalSize);

						updateNotification.setLatestEventInfo(
								UpdateService.this, "新版本正在下载，请稍候...", "已下载  : "
										+ downloadCount + "%", updatePendingIntent);
						updateNotificationManager.notify(0,
								updateNotification);
					}
				}
				return totalSize;
			} finally {
				// Closes the connection and both streams whether the copy finished or threw. An
				// exception from close itself propagates to run().
				if (connection != null)
					connection.disconnect();
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			}
		}

	}
}
