/*
 * Builds server addresses from system properties and the network line chosen in CheckOut, and
 * sends form-encoded POSTs. Every URL method calls getServerUrl afresh, so a property or line
 * change takes effect on the next request. post creates a new client per call with 15-second
 * connect and read timeouts, and reports I/O failure by returning null rather than throwing.
 */
package cn.wd.checkout.processor;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.belvalin.android.module.utils.LogUtil;

import cn.wd.checkout.api.CheckOut;
import cn.wd.checkout.api.WDReqParams;

/**
 * 支付和认证服务器的地址与请求. 服务器地址是设置项 wd.checkout.server (线路 x 为 wd.checkout.server.x), 默认指向本机.
 */
public class ApiClient {
	private static final String DEFAULT_SERVER = "http://127.0.0.1:8765/";
	/**
	 * Milliseconds, applied to both the connect and the socket read timeout.
	 */
	private static final int TIMEOUT = 15000;

	static String getServerUrl() {
		String way = CheckOut.getNetworkWay();
		// Example: line "b" reads wd.checkout.server.b, and the default line "" reads plain
		// wd.checkout.server.
		String server = System.getProperty("wd.checkout.server" + (way.length() == 0 ? "" : "." + way));
		if (server == null) {
			// When the line has no property of its own, the plain property is used, and if that is
			// unset too, DEFAULT_SERVER.
			server = System.getProperty("wd.checkout.server", DEFAULT_SERVER);
		}
		// A server value without a trailing slash gets one, so appending "pay/alipay" always
		// yields a single slash between them.
		return server.endsWith("/") ? server : server + "/";
	}

	/**
	 * 下单地址, 每个渠道一个.
	 */
	public static String getPayUrl(WDReqParams.WDChannelTypes channel) {
		return getServerUrl() + "pay/" + channel.name();
	}

	/**
	 * 认证结果确认地址.
	 */
	public static String getRequestUrl() {
		return getServerUrl() + "verify/confirm";
	}

	/**
	 * 发起认证的地址.
	 */
	static String getVerifyUrl() {
		return getServerUrl() + "verify/start";
	}

	/**
	 * 以表单形式 POST, 网络错误时返回 null.
	 */
	public static HttpResponse post(String url, String body) {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		HttpPost post = new HttpPost(url);
		try {
			StringEntity entity = new StringEntity(body, "UTF-8");
			entity.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
			post.setEntity(entity);
			// The caller owns the response and its entity. An HTTP error status still comes back
			// as a response, not as null.
			return client.execute(post);
		} catch (IOException e) {
			LogUtil.e("ApiClient", "post " + url + " failed: " + e);
			// Any IOException, including a timeout, ends here. Callers must treat null as a
			// network failure.
			return null;
		}
	}

	/**
	 * 把认证回跳地址的原始查询串交给服务器确认.
	 */
	public static HttpResponse postVerify(String url, String query) {
		// The query string is sent unchanged as the form body.
		return post(url, query);
	}
}
