/*
 * Runs an attachment upload off the main thread and hands the server's JSON answer to a callback.
 * doInBackground unpacks the positional parameters, keeps the callback and request id in fields,
 * and calls RequestData with either one file or a list of files. onPostExecute then passes the
 * result back together with the same id.
 */
package com.lanvolin.squirrelaccountbook.utils;

import android.os.AsyncTask;

import com.lanvolin.squirrelaccountbook.net.RequestData;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 后台上传附件。参数依次为：json 字符串，File 或 Map&lt;uuid, File&gt;，SendDate 回调，requestId。
 * Map 中的文件依次作为 File1..FileN 上传，文件名即本地文件名，与上传账目时的 photoName 相同，
 * 服务器据此对应到账目 uuid。回调在主线程执行。
 */
public class UploadFileUtils extends AsyncTask<Object, Void, JSONObject> {

	public interface SendDate {
		void onSuccess(int requestId, JSONObject response);
	}

	private SendDate mSendDate;
	private int mRequestId;

	@SuppressWarnings("unchecked")
	@Override
	protected JSONObject doInBackground(Object... params) {
		// Parameters are read by position and cast without checks, so a wrong order or type throws
		// ClassCastException on the background thread.
		String json = (String) params[0];
		mSendDate = (SendDate) params[2];
		mRequestId = (Integer) params[3];
		RequestData request = new RequestData(mRequestId);
		if (params[1] instanceof Map) {
			// The files are uploaded in the map's own iteration order.
			return request.uploadFiles(json, new ArrayList<File>(((Map<String, File>) params[1]).values()));
		}
		return request.uploadFile(json, (File) params[1]);
	}

	@Override
	protected void onPostExecute(JSONObject response) {
		// The callback receives whatever the request returned, unchanged.
		mSendDate.onSuccess(mRequestId, response);
	}
}
