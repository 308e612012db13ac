/*
 * Posts JSON bodies over HttpURLConnection and returns the response text. Every failure becomes a
 * small {code, message} JSON string instead of an exception. postJson and postAndParse serialize
 * the request with fastjson and delegate to postRaw. postAndParse then parses whatever postRaw
 * returned, including those error strings, into the requested type.
 */
package cn.lanriza.foundation.http;

import cn.lanriza.foundation.result.ResultCode;
import cn.lanriza.foundation.util.StreamUtil;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class JsonHttpClient {

    /**
     * 提交并将响应转换为指定对象
     *
     * @param url      请求路径
     * @param req      请求体
     * @param respType 响应类型
     * @return T 服务器返回的对象
     */
    public static <T> T postAndParse(String url, Object req, Class<T> respType) {
        String json = JSON.toJSONString(req);
        String rspStr = postRaw(url, json);
        // Error replies are JSON too, so a failed request parses into respType instead of
        // throwing, filling only the fields that respType shares with the error shape.
        return JSON.parseObject(rspStr, respType);
    }

    /**
     * 提交JSON
     *
     * @param url 请求路径
     * @param req 请求体，序列化为 JSON 后提交
     * @return 服务器响应字符串或错误 JSON
     */
    public static String postJson(String url, Object req) {
        return postRaw(url, JSON.toJSONString(req));
    }

    /**
     * 提交字符串
     *
     * @param url  请求路径
     * @param data 请求内容
     * @return 服务器响应字符串或错误 JSON
     */
    public static String postRaw(String url, String data) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-type", "application/json;charset=utf-8");
            connection.setDoOutput(true);
            // Allows 30 seconds for connecting and another 30 seconds for reading the response.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            OutputStream os = connection.getOutputStream();
            os.write(data.getBytes("UTF-8"));
            // Only status 200 reads the body; any other status, e.g. 404, becomes
            // {"code":"404","message":...} carrying the server's reason phrase.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return StreamUtil.readString(connection.getInputStream());
            } else {
                return "{\"code\":\"" + connection.getResponseCode() + "\",\"message\":\"" + connection.getResponseMessage() + "\"}";
            }
        } catch (MalformedURLException e) {
            return ResultCode.MALFORMED_URL_EXCEPTION.toJson();
        } catch (ConnectException e) {
            // ConnectException and MalformedURLException are caught before their superclass
            // IOException, so a refused connection reports CONNECTION_FAIL rather than
            // IO_EXCEPTION.
            return ResultCode.CONNECTION_FAIL.toJson();
        } catch (IOException e) {
            return ResultCode.IO_EXCEPTION.toJson();
        } catch (Exception e) {
            // Anything else, such as the cast failing for a non-HTTP URL or a runtime error, is
            // also reported as CONNECTION_FAIL.
            return ResultCode.CONNECTION_FAIL.toJson();
        } finally {
            if (connection != null) {
                // Runs on every return path, including the ones that return error JSON.
                connection.disconnect();
            }
        }
    }
}
