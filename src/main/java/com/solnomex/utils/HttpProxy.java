/*
 * Sends form-encoded POST requests over HTTPS and keeps the response body in static state.
 * getLoginUrl builds the login address from a per-channel host cached by MLSDK. sendPost encodes
 * the parameters through MapChangeUrlEncode, applies the caller's headers, writes the body and
 * stores the joined response lines in result, which getResult returns. Because all fields are
 * static, every caller shares one result, and it holds the body of the last successful call.
 */
package com.solnomex.utils;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.ThirdGetParamsTool;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpProxy {
	
	public static int timeout = 10000;
	public static String result;
	public static int statusCode;
	public static String baseUrl = "";
	public static String loginPath = "User";
	public static String getLoginUrl(){
		
		// The cache key joins "mainHost@" with the channel id, giving a URL of the form <cached
		// host>/v2/User. baseUrl is rewritten on every call.
		baseUrl = MLSDK.getInstance().getCache("mainHost@"+ThirdGetParamsTool.getInstance().getChannel_Id())+"/v2/";
			
		return baseUrl + loginPath;
	}
	public HttpProxy() {

	}
	/**
	 * Returns false on any exception and leaves result as it was. Exceptions include a null header
	 * map, a URL that opens a non-HTTPS connection, or an HTTP error status, which makes
	 * getInputStream throw.
	 */
	public static boolean sendPost(String url, Map<String, String> param,
			Map<String, String> header) {
		String params = "";
		if(null != param){
			params = MapChangeUrlEncode(param);
		}
		Locale locale = Locale.getDefault();
		// Gives a value such as "zh-CN". With no country set, it ends in a bare hyphen, as in
		// "en-".
		String lang = locale.getLanguage() + "-" + locale.getCountry();
		
		HttpsURLConnection httpURLConnection = null;
		InputStreamReader in = null;
		try {
			URL requestUrl = new URL(url);
			httpURLConnection = (HttpsURLConnection) requestUrl.openConnection();
			Iterator<String> iter = header.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				String value = header.get(key);
				httpURLConnection.setRequestProperty(key, value);
			}
			// 设置是否从httpUrlConnection读入，默认情况下是true;
			httpURLConnection.setDoInput(true);
			// 设置是否向httpUrlConnection输出
			httpURLConnection.setDoOutput(true);
			// Post 请求不使用缓存
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setConnectTimeout(12000);
			// 设定请求的方法，默认是GET
			httpURLConnection.setRequestMethod("POST");
			// 内容类型: 表单, 可以缺省
			httpURLConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			// 将当前语言作为语言头上传
			httpURLConnection.setRequestProperty("Accept-Language", lang);

			DataOutputStream out = new DataOutputStream(httpURLConnection
					.getOutputStream());

			
			// 将请求体写入到流中
			out.writeBytes(params);

			// 输出缓冲区的内容到流中
			out.flush();
			// 关闭
			out.close();

			in = new InputStreamReader(httpURLConnection
					.getInputStream());

			BufferedReader bufferReader = new BufferedReader(in);

			StringBuffer strBuffer = new StringBuffer();

			String line = null;

			// readLine drops line breaks, so a multi-line body comes back joined with no
			// separators.
			while ((line = bufferReader.readLine()) != null) {
				strBuffer.append(line);
			}
			result = strBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	private static String MapChangeUrlEncode(Map<String, String> param) {
		try {
			if (param == null) {
				return "";
			}
			StringBuffer buffer = new StringBuffer();
			// For example, {a="1 2", b=null} becomes "a=1+2&b=", in the map's own iteration order.
			// Values are URL-encoded but keys are not.
			for (Iterator<String> iter = param.keySet().iterator(); iter.hasNext();) {
				if (buffer.length() != 0) {
					buffer.append("&");
				}
				String key = iter.next();

				if (param.get(key) != null) {
					buffer.append(key).append("=")
							.append(URLEncoder.encode(param.get(key), "utf-8"));
				} else {
					buffer.append(key).append("=").append("");
				}
			}
			System.out.print(buffer.toString());

			return buffer.toString();
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
	public static String getResult() {
		return result;
	}

}
