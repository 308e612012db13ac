/*
 * Blocking HTTP helpers built on HttpURLConnection, plus a static table of server endpoint URLs.
 * The static initializer picks a default base by DeviceInfo.envIndex; setBaseUrl overrides it and
 * rebuilds every endpoint through initUrls. The three request methods share the static cookie:
 * httpGet stores a server-sent Set-Cookie value, while httpGetWithCookie and httpPost send it
 * back. Each request catches every exception and returns the empty string on failure, so callers
 * see an empty body rather than an error.
 */
package com.belvalin.android.module.net;

import com.belvalin.android.module.utils.LogUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HttpUtil网络连接类
 */
public class HttpUtil {
	/**
	 * Session cookie shared by all requests; an empty value or the literal text null counts as no
	 * cookie in all three methods.
	 */
	public static String cookie="";
	public final static  String ENV_0_URL="http://203.0.113.1:8081";
//	内网环境
	public final static  String ENV_1_URL="http://192.168.75.36:8099";
//	环境二
	public final static  String ENV_2_URL="http://env-two.example";
//	环境三
	public final static  String ENV_3_URL="http://env-three.example";
//	环境四
	public final static  String ENV_4_URL="http://203.0.113.4";
//	环境五
	public final static  String ENV_5_URL="http://203.0.113.5:9111";
//	环境六
	public final static String ENV_6_URL="http://203.0.113.6:8881";
	public final static String ENV_7_URL="http://portal.example:80";
	public final static  String STAGING_URL="http://172.21.29.150:8081";
//	默认环境
	public static String defaultBaseUrl;
	/**
	 * These stay null until setBaseUrl assigns them; initUrls does not touch them.
	 */
	public static  String baseUrl;
	public static  String clickLogUrl;
	public static  String loginLogUrl;
	public static  String logDataUrl;

	/*******************************************     登陆相关常量         ********************************************/
	public static  String loginUrl;

	/*******************************************     首页 相关常量         ********************************************/
	public static  String homeUrl;
	public static  String iframeUrl;
	public static  String queryUserUrl;
	public static  String dynamicUrl;
	public static String updateUserUrl;
	public static String saveWtfkUrl;
	public static String isGzAbleUrl;
	public static String queryZtUrl;
	public static String updateZtxxUrl;
	public static String queryAllUrl;
	public static String queryUserPhotoUrl;
	public static String savePhotoUrl;
	public static String queryLastUrl;

	/*******************************************     配置相关常量         ********************************************/
	public static  String showTableUrl;

	/*******************************************      文件相关常量         ********************************************/
	public static  String receiveImageUrl;

	static {
		// Maps envIndex 0 through 6 to the matching ENV constant; any other index leaves
		// defaultBaseUrl null, and endpoints built from it would then begin with the text null.
		defaultBaseUrl= DeviceInfo.envIndex==0?ENV_0_URL:DeviceInfo.envIndex==1?ENV_1_URL:DeviceInfo.envIndex==2?ENV_2_URL
				:DeviceInfo.envIndex==3?ENV_3_URL:DeviceInfo.envIndex==4?ENV_4_URL:DeviceInfo.envIndex==5?ENV_5_URL:
				DeviceInfo.envIndex==6?ENV_6_URL:null;
	}

	/**
	 * 用HttpURLConnection get方式发送网络请求
	 */
	public static String httpGet(String httpPath, int timeoutMs) {
		LogUtil.info("address=" + httpPath);
		String result = "";
		BufferedReader reader = null;
		HttpURLConnection connection = null;
		InputStreamReader input = null;
		try {
				URL url = new URL(httpPath);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				// The same timeout bounds both connecting and each read.
				connection.setConnectTimeout(timeoutMs);
				connection.setReadTimeout(timeoutMs);
				// Reading a header makes the connection send the request, so the cookie is
				// captured before the body is read; a missing, empty or null-text header keeps the
				// previous cookie.
				String setCookie = connection.getHeaderField("set-cookie");
		        if(setCookie!=null && !setCookie.equals("") && !setCookie.toLowerCase().equals("null")) {
					cookie = setCookie;
		        }
		        input = new InputStreamReader(connection.getInputStream());
				reader = new BufferedReader(input);
				StringBuffer sb = new StringBuffer();
				String line;
				// Lines are joined without separators, so a multi-line body comes back as a single
				// line.
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				result = sb.toString();
		} catch (Exception e) {
			// Any failure, including a malformed URL, a timeout or an error status that makes
			// getInputStream throw, leaves result empty.
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		LogUtil.info("result=" + result);
		return result;
	}
	public static String httpGetWithCookie(String httpPath) {
		LogUtil.info("address=" + httpPath);
		String result = "";
		BufferedReader reader = null;
		HttpURLConnection connection = null;
		InputStreamReader input = null;
		try {
			URL url = new URL(httpPath);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			// Sends the stored cookie but sets no timeouts, so the connection uses
			// HttpURLConnection's defaults.
			if(cookie!=null && !cookie.equals("") && !cookie.toLowerCase().equals("null")){
				connection.setRequestProperty("Cookie",cookie);
			}
			input = new InputStreamReader(connection.getInputStream());
			reader = new BufferedReader(input);
			StringBuffer sb = new StringBuffer();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			result = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		LogUtil.info("result=" + result);
		return result;
	}
	public static String httpPost(String httpPath, String param) {

		LogUtil.info("post参数="+param);
		String result = "";

		BufferedReader reader = null;
		InputStreamReader input = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(httpPath);
			connection = (HttpURLConnection) url.openConnection();

			// Headers must be set before connect, since they cannot change once the connection is
			// open.
			if(cookie!=null && !cookie.equals("") && !cookie.toLowerCase().equals("null")) {
				connection.setRequestProperty("Cookie", cookie);
			}

			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			connection.setInstanceFollowRedirects(true);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			// Only the read is bounded, at 20 seconds; the connect timeout keeps its default.
			connection.setReadTimeout(20000); //毫秒
            connection.connect();
			LogUtil.info("post============connectafter");
			DataOutputStream out = new DataOutputStream(connection
					.getOutputStream());
			// writeBytes sends only the low eight bits of each char, so param must already be in
			// single-byte form such as URL-encoded text.
			out.writeBytes(param);
			out.flush();
			out.close();

			// 读取响应
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				input = new InputStreamReader(connection.getInputStream());
				reader = new BufferedReader(input);
				StringBuffer sb = new StringBuffer();
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				result = sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		LogUtil.info("result=" + result);
		return result;
	}
	public static void setBaseUrl(String url) {
        // Both fields get the same value so that initUrls, which reads defaultBaseUrl, builds from
        // the new base; for a base B, loginUrl becomes B followed by /ignore/login.
        baseUrl = defaultBaseUrl = url;
        clickLogUrl = baseUrl + "/recordLog/clickBQ";
        loginLogUrl = baseUrl + "/recordLog/recordLoginData";
        logDataUrl = baseUrl + "/recordLog/recordLogData";
        initUrls();
	}
	/**
	 * Rebuilds every page and API endpoint by appending a fixed path to defaultBaseUrl; calling it
	 * without setBaseUrl uses the base chosen by the static initializer.
	 */
	public static void initUrls() {
		/*******************************************     登陆相关常量         ********************************************/
		loginUrl = defaultBaseUrl+"/ignore/login";

		/*******************************************     首页 相关常量         ********************************************/
        homeUrl = defaultBaseUrl+"/view/toIFrame/sy";
		iframeUrl=defaultBaseUrl+"/view/toIFrame";
		queryUserUrl=defaultBaseUrl+"/app/app/queryByUserid";
		dynamicUrl=defaultBaseUrl+"/view/toDynamic/zbst";
		updateUserUrl=defaultBaseUrl+"/app/app/updateByUserid";
		isGzAbleUrl=defaultBaseUrl+"/app/app/isGzAble";
		saveWtfkUrl=defaultBaseUrl+"/app/app/saveWtfk";
		queryZtUrl=defaultBaseUrl+"/app/app/queryZt";
		updateZtxxUrl=defaultBaseUrl+"/app/app/updateZtxx";
		queryAllUrl=defaultBaseUrl+"/app/app/queryAll";
		savePhotoUrl=defaultBaseUrl+"/app/app/savePhoto";
		queryUserPhotoUrl=defaultBaseUrl+"/app/app/queryUserPhoto";
		queryLastUrl=defaultBaseUrl+"/app/app/queryLast";
		/*******************************************     配置相关常量         ********************************************/
		showTableUrl=defaultBaseUrl+"/view/toShowTable";
		/*******************************************      文件相关常量         ********************************************/
		receiveImageUrl = defaultBaseUrl+"/pz/image/recriveImage/";
	}

}
