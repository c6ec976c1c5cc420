/*
 * Builds one API request as an ordered list of name/value pairs and sends it to a single server
 * endpoint. The constructor seeds the list with fixed header pairs: the request code, app and OS
 * type, API version, device id and, when a user is signed in, that user's token. Callers then add
 * their own pairs with addNVP or modifyNvp and turn the list into JSON with toString or getParams.
 * A JSON string is posted either as a multipart field with optional file parts through uploadFile
 * and uploadFiles, or as a raw body through the static sendPost. The upload methods never throw;
 * every failure becomes a JSON object whose result is 1 and whose message says what went wrong.
 */
package com.lanvolin.squirrelaccountbook.net;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.utils.Constants;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestData {
	/**
	 * Every request goes to this one endpoint. The base address comes from the squirrel.host
	 * system property, or the built-in default when that is unset, with the API path appended. The
	 * field is not final, so it can be reassigned at run time, and all three send methods read it
	 * on each call.
	 */
	public static String HOST = System.getProperty("squirrel.host", "http://203.0.113.10:10885") + "/soonbook/API.jhtml";

	/**
	 * Pairs are kept in insertion order, and addNVP never checks for duplicates, so one name can
	 * appear several times.
	 */
	private List<NameValuePair> nvps = new ArrayList<NameValuePair>();

	private int requestId;
	public int getRequestId() {
		return requestId;
	}
	
	/**
	 * These are the request codes. The code passed to the constructor is sent as the requestId
	 * pair and is kept for getRequestId.
	 */
	public static final int DOWLOAD_ACCOUNT = 1137;
	public static final int DOWLOAD_AUTO = 1138;
	public static final int DOWLOAD_BOOK = 1139;
	public static final int DOWLOAD_BUDGET = 1140;
	public static final int DOWLOAD_CATEGORY = 1141;
	/**upload**/
	public static final int UPLOAD_ACCOUNT_IMAGE = 1997;
	public static final int UPLOAD_DATE_CHECK_NEW = 1992;
	public static final int UPLOAD_ACCOUNT= 1113;
	public static final int UPLOAD_BOOK = 1116;
	public static final int UPLOAD_CATEGORY = 1111;
	public static final int UPLOAD_AUTO = 1121;
	public static final int UPLOAD_BUDGET = 1122;
	public static final int UPLOAD_TOURIST_ACCOUNT= 1124;
	public static final int UPLOAD_TOURIST_BUDGET = 1127;
	public static final int UPLOAD_TOURIST_AUTO = 1126;
	public static final int UPLOAD_TOURIST_BOOK = 1125;
	public static final int UPLOAD_TOURIST_CATEGORY = 1123;
	
	
	public static final int REGISTER_DEVICE = 1000;
	public static final int REGISTER_BY_PHONE = 1001;
	public static final int REGISTER_SEND_MSG = 1002;
	public static final int LOGIN = 1003;
	public static final int BINDING_EMAIL = 1004;
	public static final int UNBOUND = 1005;
	public static final int RESET_PASS = 1007;
	public static final int TYPE_TOURIST_BACKUP = 1008;
	public static final int MODIFY_NAME = 1010;
	public static final int MODIFY_PHOTO = 1009;
	public static final int CLAIM_DATA = 1036;
	public static final int ADD_CATEGORY = 1011;
	public static final int DELECT_CATEGORY = 1012;
	
	
	public static final int ADD_INFO = 1013;
	public static final int MODIFY_INFO = 1015;
	
	public static final int DELETE_INFO = 1014;
	public static final int ADD_ACCOUNTBOOK = 1016;
	public static final int DELECT_ACCOUNTBOOK = 1017;
	public static final int CHECK_VERSION = 1018;
	public static final int TYPE_USER_BACKUP = 1035;
	public static final int TYPE_USER_DOWNLOAD_ALL = 1037;
	public static final int TYPE_USER_DOWNLOAD_UPDATE = 1038;
	/**
	 * This has the same value as TYPE_USER_DOWNLOAD_UPDATE, so the two cannot be told apart by
	 * their code.
	 */
	public static final int DOWLOAD_DATE = 1038;
	public static final int SET_BUGSET = 1022;
	public static final int UPDATE_BUGSET = 1023;
	public static final int NEW_AUTO_ACCOUNT = 1019;
	public static final int MODIFY_AUTO_ACCOUNT = 1020;
	public static final int DELETE_AUTO_ACCOUNT = 1021;
	public static final int MODIFY_AUTO_SEND = 1034;
	public static final int FEED_BACK = 1042;
	public static final int GUESTUREPASS = 1024;
	public static final int EXIT = 1027;
	public static final int CHECK_MAIN_TEXT = 1029;
	public static final int UPDATE_MAIN_TEXT = 1030;
	public static final int TOKEN_XG = 1041;
	public static final int CHANGE_PHONE = 1040;
	public static final int CHECK_TOKEN = 1039;
	public static final int UPDATE_CATEGORY = 1043;
	/** <pre>
	 * 创建一个新的实例 RequestData. 
	 * </pre>
	 */
	public RequestData(int requestId) {
		// The header pairs always come first, in this order. The token pair is added only when a
		// current user exists, so an anonymous request starts with five pairs and a signed-in one
		// with six.
		this.requestId = requestId;
		addNVP("requestId", requestId);
		addNVP("appType", 1);
		addNVP("osType", 0);
		addNVP("apiVersion", 1);
		addNVP("mobileId", Utils.getImei());
		if (UserInfo.getCurUserInfo(MeApplication.getApplication())!=null) {
			addNVP("token", UserInfo.getCurUserInfo(MeApplication.getApplication()).getUserToken());
		}
	}

	/**
	 * Appends without replacing; changing the value of an existing name goes through modifyNvp.
	 */
	public void addNVP(String name, Object value) {
		nvps.add(new BasicNameValuePair(name, value));
	}
	/**
	 * Linear search that returns the value of the first pair with this name. A null return means
	 * either there is no such pair or the pair's value is null. A null name throws
	 * NullPointerException from name.equals.
	 */
	public Object getNVP(String name){
		for (int i = 0; i < nvps.size(); i++) {
			NameValuePair nvp = nvps.get(i);
			if (name.equals(nvp.getName())) {
				return nvps.get(i).getValue();
			}
		}
		return null;
	}
	/**
	 * Removes the pairs with this name that the scan meets, then appends the new pair. A replaced
	 * pair therefore moves to the end of the list, and an absent name makes this behave like
	 * addNVP.
	 */
	public void modifyNvp(String name,Object value){
		for (int i = 0; i < nvps.size(); i++) {
			NameValuePair nvp = nvps.get(i);
			if (name.equals(nvp.getName())) {
				nvps.remove(i);
			}
		}
		addNVP(name, value);
	}
	/**
	 * Drops every caller-added pair and rebuilds the header pairs with the same requestId. Unlike
	 * the constructor, mobileId is read here from the shared preference key mobileId.
	 */
	public void removeNVP() {
		nvps.clear();
		addNVP("requestId", requestId);
		addNVP("appType", 1);
		addNVP("osType", 0);
		addNVP("apiVersion", 1);
		addNVP("mobileId", SharePreferenceHelp.getInstance(MeApplication.getApplication()).getStringValue("mobileId"));
		if (UserInfo.getCurUserInfo(MeApplication.getApplication())!=null) {
			addNVP("token", UserInfo.getCurUserInfo(MeApplication.getApplication()).getUserToken());
		}
	}

	/**
	 * Returns the live list, not a copy, so changes made through it affect later serialization.
	 */
	public List<NameValuePair> getNVPS() {
		return nvps;
	}

	/**
	 * Copies the pairs into a JSONObject, where a repeated name keeps the last value written. The
	 * first put that throws ends the loop, so the object holds only the pairs before it.
	 */
	public JSONObject getParams() {
		JSONObject ja = new JSONObject();// 创建json对象。
		try {
			for (int i = 0; i < nvps.size(); i++) {
				NameValuePair nvp = nvps.get(i);
				ja.put(nvp.getName(), nvp.getValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ja;
	}

	/**
	 * Does the same conversion as getParams but returns the JSON text, so repeated names and
	 * failures behave the same way.
	 */
	@Override
	public String toString() {

		JSONObject ja = new JSONObject();// 创建json对象。
		try {
			for (int i = 0; i < nvps.size(); i++) {
				NameValuePair nvp = nvps.get(i);
				ja.put(nvp.getName(), nvp.getValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ja.toString();
	}

	/**
	 * <pre>
	 * 方法描述:上传至文件，返回JSONObject
	 * </pre>
	 *
	 * @param param
	 *            json字符串
	 * @param file
	 *            附件
	 * @return
	 */
	public JSONObject uploadFile(String param, File file) {

		String response = "";
		JSONObject json_obj = new JSONObject();// 创建json对象。
		// When the app's tracked network state is "no network", nothing is sent. An object with
		// result 1 and a no-network message is returned at once.
		if (MeApplication.NETWORK_STATE == Constants.NETWORK_STATE_NO) {
			response = "{\"result\": " + 1 + "," + "\"message\":\"请求异常，异常：无网" + "\"}";
			try {
				json_obj = new JSONObject(response);
				int code = json_obj.getInt("result");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return json_obj;
		}
		// A new client is built for every call with these settings: HTTP/1.1, UTF-8, 15-second
		// connect and read timeouts, and redirects turned off. Because redirects are off, a 3xx
		// reply falls into the error branch below.
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(httpParameters, true);
		HttpProtocolParams.setUserAgent(httpParameters, "MeneameAndroid/0.1.6");
		HttpConnectionParams.setStaleCheckingEnabled(httpParameters, false);
		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 15 * 1000);

		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, 15 * 1000);
		HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);

		HttpClientParams.setRedirecting(httpParameters, false);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		try {
			HttpPost httppost = new HttpPost(HOST);
			MultipartEntity eny = new MultipartEntity();
			// The JSON text always goes in the part named json. The attachment is added as File1
			// only when the file is non-null and exists on disk; otherwise the request carries
			// just the JSON.
			eny.addPart("json", new StringBody(param, Charset.forName("UTF-8")));
			if (file != null && file.exists()) {
				eny.addPart("File1", new FileBody(file));
			}

			httppost.setEntity(eny);
			HttpResponse httpResponse;
			httpResponse = httpclient.execute(httppost);
			// Only status 200 passes the server's body through. Any other status, for example 500,
			// becomes a result 1 object whose message ends with 500, so callers see a single error
			// shape.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			} else {
				response = "{\"result\": " + 1 + "," + "\"message\":\"请求错误，错误码:" + httpResponse.getStatusLine().getStatusCode() + "\"}";
			}

		} catch (Exception e) {
			e.printStackTrace();
			// JSONObject.quote escapes the exception text, so quotes or newlines in it cannot
			// break the JSON that is parsed below.
			response = "{\"result\": " + 1 + "," + "\"message\":" + JSONObject.quote("请求异常，异常：" + e.getMessage()) + "}";

		}
		// Shutting down the connection manager releases this call's connections, since the client
		// is never reused.
		httpclient.getConnectionManager().shutdown();
		Utils.debug("==response:"+response);
		try {
			// A nonzero result counts as failure, and its message is logged. If the body is not
			// valid JSON, the empty object created above is returned. If it parses but lacks
			// result, getInt throws after the assignment, so the parsed object is still returned.
			json_obj = new JSONObject(response);
			int code = json_obj.getInt("result");
			if (code != 0) {
				Utils.debug(json_obj.getString("message"));
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return json_obj;
	}

	/**
	 * 
	 * <pre>
	 * 方法描述:上传多张图片
	 * </pre>
	 *
	 * @param param
	 * @param files
	 * @return
	 */
	public JSONObject uploadFiles(String param, List<File> files) {
		String response = "";
		JSONObject json_obj = new JSONObject();// 创建json对象。
		if (MeApplication.NETWORK_STATE == Constants.NETWORK_STATE_NO) {
			response = "{\"result\": " + 1 + "," + "\"message\":\"请求异常，异常：无网" + "\"}";
			try {
				json_obj = new JSONObject(response);
				int code = json_obj.getInt("result");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return json_obj;
		}
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(httpParameters, true);
		HttpProtocolParams.setUserAgent(httpParameters, "MeneameAndroid/0.1.6");
		HttpConnectionParams.setStaleCheckingEnabled(httpParameters, false);
		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 15 * 1000);

		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, 15 * 1000);
		HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);

		HttpClientParams.setRedirecting(httpParameters, false);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		try {
			HttpPost httppost = new HttpPost(HOST);
			MultipartEntity eny = new MultipartEntity();
			eny.addPart("json", new StringBody(param, Charset.forName("UTF-8")));
			// Parts are named by position starting at 1, so the first file is File1 and the third
			// is File3. A null or empty list sends only the json part.
			if (files != null && files.size() > 0) {
				for (int i = 0; i < files.size(); i++) {
					eny.addPart("File" + (i + 1), new FileBody(files.get(i)));
				}
			}

			httppost.setEntity(eny);
			HttpResponse httpResponse;
			httpResponse = httpclient.execute(httppost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			} else {
				response = "{\"result\": " + 1 + "," + "\"message\":\"请求错误，错误码:" + httpResponse.getStatusLine().getStatusCode() + "\"}";
			}

		} catch (Exception e) {
			e.printStackTrace();
			response = "{\"result\": " + 1 + "," + "\"message\":" + JSONObject.quote("请求异常，异常：" + e.getMessage()) + "}";

		}
		httpclient.getConnectionManager().shutdown();

		// Parses the response the same way as uploadFile, but does not log the result code.
		try {
			json_obj = new JSONObject(response);
			int code = json_obj.getInt("result");

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return json_obj;
	}

	/**
	 * <pre>
	 * 方法描述:向 HOST 发送POST方法的请求
	 * </pre>
	 *
	 * @param url
	 *            不使用，请求总是发往 HOST
	 * @param param
	 *            请求参数
	 * @return URL 所代表远程资源的响应
	 */
	public static String sendPost(String url, String param) {
		// The url argument is ignored and replaced with HOST, so every call posts to the same
		// endpoint.
		url = HOST;
		PrintWriter out = null;
		BufferedReader in = null;
		String result = "";
		try {
			URL realUrl = new URL(url);
			// 打开和URL之间的连接
			URLConnection conn = realUrl.openConnection();
			// 设置通用的请求属性
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			// 发送POST请求必须设置如下两行
			conn.setDoOutput(true);
			// setDoOutput must be on before getOutputStream, and writing the output is what makes
			// this a POST. The param text is written as the raw body, with no form encoding.
			conn.setDoInput(true);
			// 获取URLConnection对象对应的输出流
			out = new PrintWriter(conn.getOutputStream());
			// 发送请求参数
			out.print(param);
			// flush输出流的缓冲
			out.flush();
			// 定义BufferedReader输入流来读取URL的响应
			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			// Lines are joined without separators, so a multi-line reply comes back as one line.
			// On any exception the text read so far, possibly empty, is returned instead of an
			// error.
			while ((line = in.readLine()) != null) {
				result += line;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 使用finally块来关闭输出流、输入流
		finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Computed once, when the class is first loaded, so MeApplication.getApplication() must
	 * already return the application by then.
	 */
	public static int VISION = getVersionName();

	/**
	 * <pre>
	 * 方法描述:获取当前版本号，取版本名中除去.以外的前两个字符
	 * </pre>
	 *
	 * @return
	 */
	private static int getVersionName() {
		// Keeps the first two non-dot characters of versionName and parses them as a number. For
		// example, 2.3.1 gives 23, 1.10 gives 11, 10.2 gives 10, and a single-digit name such as 5
		// gives 5. The method returns -1 only when the package lookup fails.
		PackageManager packageManager = MeApplication.getApplication().getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(MeApplication.getApplication().getPackageName(), 0);
			String version = packInfo.versionName;
			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0; i < version.length(); i++) {
				if (stringBuffer.length() != 2) {
					if (version.charAt(i) != '.') {
						stringBuffer.append(version.charAt(i));
					}
				} else {
					break;
				}
			}
			return Integer.parseInt(stringBuffer.toString());

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return -1;
	}

}
