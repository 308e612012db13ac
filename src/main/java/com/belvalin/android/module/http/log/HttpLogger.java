package com.belvalin.android.module.http.log;

import com.belvalin.android.module.utils.JsonUtil;
import com.belvalin.android.module.utils.LogUtil;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 自定义格式化日志类
 */
public class HttpLogger implements HttpLoggingInterceptor.Logger {

    /**
     * One buffer is shared by every request through this logger, and it is reset after
     * printing.
     */
    private StringBuilder buffer = new StringBuilder();

    @Override
    public synchronized void log(String message) {
        // A line starting with "--> POST" and each printed response end clear the buffer.
        if (message.startsWith("--> POST")) {
            buffer.setLength(0);
        }
        // 格式化json数据
        if ((message.startsWith("{") && message.endsWith("}"))
                || (message.startsWith("[") && message.endsWith("]"))) {
            message = JsonUtil.formatJson(message);
        }
        buffer.append(message.concat("\n"));
        // 一次网络请求结束
        if (message.startsWith("<-- END HTTP")) {
            // Prints the whole buffer at each response end line.
            LogUtil.debug(buffer.toString());
            buffer.setLength(0);
        }
    }
}
