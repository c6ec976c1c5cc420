/*
 * Rebuilds a RequestData from the requestId in the JSON, lets it perform the upload, and posts the
 * reply to the main looper for the listener.
 */
package com.lanvolin.squirrelaccountbook.utils;

import android.content.Context;
import android.os.Handler;

import com.lanvolin.squirrelaccountbook.net.RequestData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带图片的请求：json 参数加若干文件，以 multipart 方式发往 RequestData.HOST。
 * 须在工作线程调用；结果回到主线程。
 */
public class HttpFileUpTool {

	public interface backListener {
		void back(JSONObject response);
	}

	/**
	 * @param url
	 *            不使用，请求总是发往 RequestData.HOST
	 * @param jsonParams
	 *            RequestData.getParams().toString()
	 * @param files
	 *            键为文件路径；依次作为 File1..FileN 上传
	 * @param listener
	 *            在主线程收到服务器的应答
	 */
	public static void post(String url, String jsonParams, Map<String, File> files, final backListener listener, Context context)
			throws IOException {
		RequestData request;
		try {
			// optInt gives 0 when requestId is absent; malformed JSON becomes an IOException for
			// the caller.
			request = new RequestData(new JSONObject(jsonParams).optInt("requestId"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		// Only the map's values are sent, in the map's iteration order; the keys are not read
		// here.
		final JSONObject response = request.uploadFiles(jsonParams, new ArrayList<File>(files.values()));
		// The response is captured as final so the posted Runnable can deliver it on the UI
		// thread.
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.back(response);
			}
		});
	}
}
