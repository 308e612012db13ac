/*
 * Offers static shortcuts for HTTP GET, POST, PUT and DELETE. The short overloads pass null for
 * the arguments they leave out and delegate down to a fullest form, which builds a new HttpRequest
 * with the method constant and calls execute on it. Five request shapes reach HttpRequest: form
 * params, a raw String body, one file, a map of files and a list of files, each with optional
 * headers. HttpRequest builds and runs the requests; nothing is sent or checked in this class
 * itself.
 */
package com.quarovia.location.ipsmap.utils;

import java.io.File;
import java.util.List;
import java.util.Map;

public class HttpRequests {

    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    public static final String METHOD_PUT = "PUT";
    public static final String METHOD_DELETE = "DELETE";
    public static final String MIME_FILE = "file/*";
    public static final String MIME_IMAGE = "image/*";
    public static final String MIME_AUDIO = "audio/*";
    public static final String MIME_VIDEO = "video/*";

    /**
     * Bitmap callbacks go to the general four-argument get like any other callback.
     */
    public static void get(String url, Map<String, String> params,
                           HttpCallback.BitmapCallback callback) {
        get(url, params, null, callback);
    }

    public static void post(String url, HttpCallback callback) {
        // The cast is required: a bare null would fit both post(String, String, HttpCallback) and
        // post(String, Map, HttpCallback), and the call would not compile.
        post(url, (Map<String, String>) null, callback);
    }

    public static void post(String url, String data, HttpCallback callback) {
        // The null is the headers argument; since data is typed String, this picks the raw-body
        // overload rather than the form-params one.
        post(url, data, null, callback);
    }

    /**
     * Passes null params; the callback's static type selects the BitmapCallback overload.
     */
    public static void get(String url, HttpCallback.BitmapCallback callback) {
        get(url, (Map<String, String>) null, callback);
    }

    public static void get(String url, HttpCallback.FileCallback callback) {
        get(url, (Map<String, String>) null, callback);
    }

    /**
     * Like the bitmap form, this reaches the single four-argument get, where the FileCallback is
     * passed on as a plain HttpCallback.
     */
    public static void get(String url, Map<String, String> params,
                           HttpCallback.FileCallback callback) {
        get(url, params, null, callback);
    }

    public static void get(String url, Map<String, String> params,
                           HttpCallback callback) {
        get(url, params, null, callback);
    }

    public static void put(String url, HttpCallback callback) {
        put(url, (Map<String, String>) null, callback);
    }

    public static void get(String url, Map<String, String> params, Map<String, String> headers,
                           HttpCallback callback) {
        // Each call constructs a fresh HttpRequest, so requests share no state in this class.
        new HttpRequest(METHOD_GET, url, params, headers, callback).execute();
    }

    public static void post(String url, Map<String, String> params,
                            HttpCallback callback) {
        post(url, params, null, callback);
    }

    public static void post(String url, Map<String, String> params, Map<String, String> headers,
                            HttpCallback callback) {
        new HttpRequest(METHOD_POST, url, params, headers, callback).execute();
    }

    public static void put(String url, Map<String, String> params,
                           HttpCallback callback) {
        put(url, params, null, callback);
    }

    public static void put(String url, Map<String, String> params, Map<String, String> headers,
                           HttpCallback callback) {
        new HttpRequest(METHOD_PUT, url, params, headers, callback).execute();
    }

    public static void get(String url, HttpCallback callback) {
        get(url, (Map<String, String>) null, callback);
    }

    public static void delete(String url, HttpCallback callback) {
        delete(url, (Map<String, String>) null, callback);
    }

    public static void delete(String url, Map<String, String> params, Map<String, String> headers,
                              HttpCallback callback) {
        new HttpRequest(METHOD_DELETE, url, params, headers, callback).execute();

    }

    public static void delete(String url, Map<String, String> params,
                              HttpCallback callback) {
        delete(url, params, null, callback);
    }

    public static void post(String url, String data, Map<String, String> headers,
                            HttpCallback callback) {
        // Sends data as the body in place of a params map; headers may be null.
        new HttpRequest(METHOD_POST, url, data, headers, callback).execute();
    }

    public static void post(String url, List<File> files, String name, String fileName, HttpCallback callback) {
        // The null here is the params map. The List argument rules out the single-File overloads,
        // so this resolves to the list upload.
        post(url, null, files, name, fileName, callback);
    }

    public static void post(String url, File file, String name, String fileName, Map<String, String> params,
                            Map<String, String> headers, HttpCallback callback) {
        new HttpRequest(METHOD_POST, url, params, file, name, fileName, headers, callback).execute();
    }

    public static void post(String url, File file, String name, String fileName,
                            HttpCallback callback) {
        // Passes null params, and that overload then passes null headers to the seven-argument
        // form.
        post(url, file, name, fileName, null, callback);
    }

    public static void post(String url, File file, String name, String fileName, Map<String, String> params,
                            HttpCallback callback) {
        post(url, file, name, fileName, params, null, callback);
    }

    /**
     * Argument order differs between upload overloads: with a Map of files, the files come before
     * params, while with a List of files, params come first. Both pass params to HttpRequest ahead
     * of the files.
     */
    public static void post(String url, Map<String, File> files, String name, Map<String, String> params,
                            Map<String, String> headers, HttpCallback callback) {
        new HttpRequest(METHOD_POST, url, params, files, name, headers, callback).execute();
    }

    public static void post(String url, Map<String, File> files, String name, Map<String, String> params,
                            HttpCallback callback) {
        post(url, files, name, params, null, callback);
    }

    public static void post(String url, Map<String, File> files, String name,
                            HttpCallback callback) {
        post(url, files, name, null, callback);
    }

    public static void post(String url, Map<String, String> params, List<File> files, String name,
                            String fileName, Map<String, String> headers, HttpCallback callback) {
        new HttpRequest(METHOD_POST, url, params, files, name, fileName, headers, callback).execute();
    }

    public static void post(String url, Map<String, String> params, List<File> files, String name,
                            String fileName, HttpCallback callback) {
        post(url, params, files, name, fileName, null, callback);
    }

}
