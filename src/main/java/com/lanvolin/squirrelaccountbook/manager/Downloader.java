/*
 * Runs on whatever thread executes it: it creates the target folder, opens an HTTP connection with
 * five-second timeouts, reports the content length, then copies the body in 4 KB chunks while
 * reporting the bytes so far. One of downLoadFinish or downLoadError ends every run, and the
 * connection and streams are released in finally. The listener may be set or replaced from another
 * thread.
 */
package com.lanvolin.squirrelaccountbook.manager;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.utils.Constants;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个文件到 SD 卡的 Constants.savePath 目录，进度与结果通过 Callback 在下载线程中回调。
 */
public class Downloader implements Runnable {

	public interface Callback {
		void update(int total, int current);

		void downLoadFinish(int id);

		void updateTotalLength(int range, int id);

		void downLoadError(int id);
	}

	private String url;
	private String fileName;
	private int fileIDcode;
	/**
	 * Volatile so a listener set or cleared from the UI thread is seen by the download thread;
	 * each callback checks it for null.
	 */
	private volatile Callback listener;

	public Downloader(String url, String fileName, int fileIDcode) {
		this.url = url;
		this.fileName = fileName;
		this.fileIDcode = fileIDcode;
	}

	public void setListener(Callback listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		HttpURLConnection connection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			File dir = new File(Utils.getSdCardRoot(MeApplication.getApplication()) + Constants.savePath);
			dir.mkdirs();
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			// Any status other than 200 goes to the error callback through the catch.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("fail!");
			}
			// HttpURLConnection gives -1 when the server sends no length, so totals in the
			// callbacks can be -1.
			int totalSize = connection.getContentLength();
			if (listener != null) {
				listener.updateTotalLength(totalSize, fileIDcode);
			}
			is = connection.getInputStream();
			// false: an existing file of the same name is overwritten, not appended to.
			fos = new FileOutputStream(new File(dir, fileName), false);
			byte[] buffer = new byte[4096];
			int readSize;
			int current = 0;
			while ((readSize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readSize);
				current += readSize;
				if (listener != null) {
					listener.update(totalSize, current);
				}
			}
			// Closed before downLoadFinish so the file is complete when the listener sees it;
			// nulling stops a second close in finally.
			fos.close();
			fos = null;
			if (listener != null) {
				listener.downLoadFinish(fileIDcode);
			}
		} catch (Exception e) {
			// Catches everything, so an exception thrown by a callback inside the try is also
			// reported as an error.
			e.printStackTrace();
			if (listener != null) {
				listener.downLoadError(fileIDcode);
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
