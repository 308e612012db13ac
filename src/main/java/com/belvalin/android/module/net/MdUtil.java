/*
 * Collects analytics events and sends them to the server whose base comes from the cover_url
 * preference. reportLogin posts device details on a new thread and stores the response body as
 * DeviceInfo.loginId, which gates later work: clicks are uploaded only while it is non-empty, and
 * reportLogout sends nothing without it. recordClick and recordArticleClick append to the shared
 * clickLogs list, and scheduleClickUpload, driven by handler messages, periodically posts that
 * list and removes what was sent. Every lock here is on MdUtil.class, so appends never interleave
 * with an upload's snapshot or removal.
 */
package com.belvalin.android.module.net;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.belvalin.android.module.utils.LogUtil;
import com.belvalin.android.module.utils.SharedPrefsUtils;

import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class MdUtil {
    private static final String TAG = "MdUtil";
    /**
     * 上传埋点登录
     */
    public static void reportLogin(Context context) {
        LogUtil.info(TAG, "loginMd====");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "login");
            jsonObject.put("os", "Android");
            jsonObject.put("osVersion", DeviceInfo.getOsVersion());
            jsonObject.put("ManufacturerVersion", DeviceInfo.getManufacturer() + "/" + DeviceInfo.getModel());
            jsonObject.put("versionName", DeviceInfo.getVersionName(context.getApplicationContext()));
            jsonObject.put("area", "健康城市");
            jsonObject.put("ssxt", "健康城市");
            jsonObject.put("ua", DeviceInfo.userAgent);

            String mdUrl = (String) SharedPrefsUtils.get(context.getApplicationContext(), "cover_url", "");
            LogUtil.info(TAG, "mdUrl==" + mdUrl);
            String loginLogUrl = mdUrl + "/recordLog/recordLoginData";
            // The request runs off the calling thread; until it finishes, loginId keeps its
            // previous value.
            new Thread(() -> saveLoginId(loginLogUrl, jsonObject)).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传点击日志
     */
    private static void uploadClickLogs(Context context, Handler handler, int what) {
        // The pref holds seconds, default 180, converted to milliseconds for the delay: 180
        // becomes 180000.
        int dysj = (int) SharedPrefsUtils.get(context.getApplicationContext(), "dysj", 180);
        dysj = dysj * 1000;
        String coverUrl = (String) SharedPrefsUtils.get(context.getApplicationContext(), "cover_url", "");
        String logs;
        int length;
        // Text and count are read under one lock so both describe the same entries.
        synchronized (MdUtil.class) {
            logs = DeviceInfo.clickLogs.toString();
            length = DeviceInfo.clickLogs.length();
        }
        // An empty or non-JSON response makes the JSONObject constructor throw, which is caught,
        // so the logs stay queued for the next round.
        String result = HttpUtil.httpPost(coverUrl + "/recordLog/clickBQ", "recordClick=" + DeviceInfo.encodeData(logs));
        try {
            JSONObject jsonObject = new JSONObject(result);
            boolean state = jsonObject.optBoolean("state");
            if (state) {
                if (length > 0) {
                    // 只清除已上传的记录，上传期间新增的点击留待下次
                    synchronized (MdUtil.class) {
                        // Removing index 0 length times drops the oldest entries: with 5 sent and
                        // 2 added meanwhile, 7 entries become 2.
                        for (int i = 0; i < length; i++) {
                            DeviceInfo.clickLogs.remove(0);
                        }
                    }
                    LogUtil.info("清除clickMdCommit", DeviceInfo.clickLogs.length() + "");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached whether or not the upload succeeded, so the cycle continues using the pref delay
        // rather than the dysj passed to scheduleClickUpload.
        handler.sendEmptyMessageDelayed(what, dysj);
    }

    /**
     * 调度点击日志上传任务
     *
     * @param context 上下文获取配置
     * @param handler 消息处理器
     * @param what    上传成功后下次触发消息标识
     * @param dysj    单次等待时长
     */
    public static void scheduleClickUpload(Context context, Handler handler, int what, int dysj) {
        // 当有日志且已登录时立即提交，否则安排下一次触发
        if (DeviceInfo.clickLogs.length() > 0 && !TextUtils.isEmpty(DeviceInfo.loginId)) {
            // The upload does blocking network work, so it runs on a fresh executor thread; the
            // dysj argument applies only to the else branch.
            Executors.newSingleThreadExecutor().execute(() -> MdUtil.uploadClickLogs(context, handler, what));
        } else {
            LogUtil.info(TAG, "dysj" + dysj);
            handler.sendEmptyMessageDelayed(what, dysj);
        }
    }

    /**
     * 记录埋点点击
     */
    public static synchronized void recordClick(String bqName) {
        try {
            JSONObject jsonObject = new JSONObject();
            // logId holds loginId as it is at record time, so clicks made before login completes
            // carry the earlier value.
            jsonObject.put("logId", DeviceInfo.loginId);
            jsonObject.put("bqName", bqName);
            jsonObject.put("type", "click");
            jsonObject.put("logTime", TimeUtil.getLogTime(0));
            DeviceInfo.clickLogs.put(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存登陆埋点id
     *
     * @param loginLogUrl 登录埋点地址
     * @param jsonObject 登陆参数
     */
    private static void saveLoginId(String loginLogUrl, JSONObject jsonObject) {
        // A failed post returns the empty string, which leaves loginId empty and so suppresses
        // click uploads and logout reporting.
        DeviceInfo.loginId = HttpUtil.httpPost(loginLogUrl, "loginData=" + DeviceInfo.encodeData(jsonObject.toString()));
    }

    /**
     * 上传退出登陆埋点
     */
    public static void reportLogout(Context context) {
        if (!TextUtils.isEmpty(DeviceInfo.loginId)) {
            new Thread(() -> sendLogout(context)).start();
        }
    }

    /**
     * 记录埋点文章点击
     *
     * @param articleId 文章id
     */
    public static synchronized void recordArticleClick(String articleId) {
        LogUtil.info(TAG, "articleId=========" + articleId);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("logId", DeviceInfo.loginId);
            jsonObject.put("bqName", articleId);
            jsonObject.put("type", "article");
            jsonObject.put("logTime", TimeUtil.getLogTime(0));
            DeviceInfo.clickLogs.put(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送退出登陆埋点
     *
     * @param context 参数来源
     */
    private static void sendLogout(Context context) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("logId", DeviceInfo.loginId);
            jsonObject.put("type", "loginOut");
            String coverUrl = (String) (SharedPrefsUtils.get(context.getApplicationContext(), "cover_url", ""));
            // Logout goes by GET with the stored cookie, with the JSON encoded into the logData
            // query parameter.
            HttpUtil.httpGetWithCookie(coverUrl + "/recordLog/recordLogData?logData=" + DeviceInfo.encodeData(jsonObject.toString()));
            LogUtil.info("退出埋点成功");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
