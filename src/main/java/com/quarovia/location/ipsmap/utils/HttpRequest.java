/*
 * Builds one OkHttp Request in the constructor and runs it with execute. The public constructors
 * only choose the body: a form, a JSON string, or multipart parts for the parameters and files.
 * The private constructor then decides whether that body is sent or the parameters go in the URL
 * instead. execute queues the call on OkHttp's threads, reads the response there, and posts every
 * result or failure to the main thread.
 */
package com.quarovia.location.ipsmap.utils;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One HTTP request run in the background. GET and DELETE send params in the query; POST and PUT
 * send them as a form, or as multipart when files are given, or a String body as JSON.
 */
public class HttpRequest {
    /**
     * One client for all requests, so they share its connection pool and threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Request request;
    private final HttpCallback callback;

    public HttpRequest(String method, String url, Map<String, String> params, Map<String, String> headers, HttpCallback callback) {
        // The same params are passed as the form body and as query parameters; the method decides
        // which one is used.
        this(method, url, params, headers, callback, formBody(params));
    }

    public HttpRequest(String method, String url, String body, Map<String, String> headers, HttpCallback callback) {
        // queryParams is null, so with GET or DELETE neither the JSON body nor any parameters are
        // sent.
        this(method, url, null, headers, callback, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body));
    }

    public HttpRequest(String method, String url, Map<String, String> params, File file, String name, String fileName,
                       Map<String, String> headers, HttpCallback callback) {
        // File parts are always sent with HttpRequests.MIME_FILE as their type, whatever the file
        // holds.
        this(method, url, null, headers, callback, multipart(params).addFormDataPart(name, fileName,
                RequestBody.create(MediaType.parse(HttpRequests.MIME_FILE), file)).build());
    }

    public HttpRequest(String method, String url, Map<String, String> params, Map<String, File> files, String name,
                       Map<String, String> headers, HttpCallback callback) {
        this(method, url, null, headers, callback, filesBody(params, files, name));
    }

    public HttpRequest(String method, String url, Map<String, String> params, List<File> files, String name, String fileName,
                       Map<String, String> headers, HttpCallback callback) {
        this(method, url, null, headers, callback, filesBody(params, files, name, fileName));
    }

    private HttpRequest(String method, String url, Map<String, String> queryParams, Map<String, String> headers,
                        HttpCallback callback, RequestBody body) {
        // Only POST and PUT carry a body; every other method gets a null body, which keeps OkHttp
        // from rejecting a GET or DELETE that has one.
        boolean hasBody = HttpRequests.METHOD_POST.equals(method) || HttpRequests.METHOD_PUT.equals(method);
        HttpUrl.Builder httpUrl = HttpUrl.parse(url).newBuilder();
        // For POST and PUT the parameters are already in the body, so they are left out of the
        // URL.
        if (!hasBody && queryParams != null) {
            for (Map.Entry<String, String> param : queryParams.entrySet()) {
                httpUrl.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        Request.Builder builder = new Request.Builder().url(httpUrl.build()).method(method, hasBody ? body : null);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header replaces any earlier value under the same name.
                builder.header(header.getKey(), header.getValue());
            }
        }
        this.request = builder.build();
        this.callback = callback;
    }

    private static RequestBody formBody(Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
        }
        return form.build();
    }

    private static MultipartBody.Builder multipart(Map<String, String> params) {
        // FORM makes the body multipart/form-data, so text fields and files go as separate named
        // parts.
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                multipart.addFormDataPart(param.getKey(), param.getValue());
            }
        }
        return multipart;
    }

    private static RequestBody filesBody(Map<String, String> params, Map<String, File> files, String name) {
        MultipartBody.Builder multipart = multipart(params);
        for (Map.Entry<String, File> file : files.entrySet()) {
            // Each map key becomes the file name of its part, and every part uses the same field
            // name.
            multipart.addFormDataPart(name, file.getKey(), RequestBody.create(MediaType.parse(HttpRequests.MIME_FILE), file.getValue()));
        }
        return multipart.build();
    }

    private static RequestBody filesBody(Map<String, String> params, List<File> files, String name, String fileName) {
        MultipartBody.Builder multipart = multipart(params);
        for (File file : files) {
            // Every file in the list is sent under the same field name and the same file name.
            multipart.addFormDataPart(name, fileName, RequestBody.create(MediaType.parse(HttpRequests.MIME_FILE), file));
        }
        return multipart.build();
    }

    public void execute() {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Network failures, such as no connection or a timeout, reach onFailure on the
                // main thread.
                MAIN.post(() -> callback.onFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx status is turned into an IOException, so onFailure gets "HTTP
                        // 404", for example, and the body is not read.
                        throw new IOException("HTTP " + response.code());
                    }
                    if (callback instanceof HttpCallback.BitmapCallback) {
                        byte[] bytes = response.body().bytes();
                        // Decoding happens inside the posted task, so it runs on the main thread,
                        // and bytes that are not an image give onBitmap a null.
                        MAIN.post(() -> ((HttpCallback.BitmapCallback) callback).onBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length)));
                    } else if (callback instanceof HttpCallback.FileCallback) {
                        File file = ((HttpCallback.FileCallback) callback).getFile();
                        // The file is written on the background thread; a write error goes to the
                        // catch below, and onFile is never called.
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            out.write(response.body().bytes());
                        }
                        MAIN.post(() -> ((HttpCallback.FileCallback) callback).onFile(file));
                    } else {
                        String body = response.body().string();
                        MAIN.post(() -> callback.onSuccess(body));
                    }
                } catch (IOException e) {
                    MAIN.post(() -> callback.onFailure(e));
                } finally {
                    // Every read of the body finishes before the task is posted, so closing here
                    // does not cut off what the callback gets, and the connection is released on
                    // every path.
                    response.close();
                }
            }
        });
    }
}
