package com.belvalin.android.module.http.api;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 服务接口
 */
public interface ApiService {
    /**
     * Get请求
     *
     * @param url 请求地址
     * @return ResponseBody
     */
    @GET("{url}")
    Call<ResponseBody> getRequest(@Path(value = "url", encoded = true) String url);

    /**
     * Get请求
     *
     * @param url    请求地址
     * @param params 请求参数
     * @return ResponseBody
     */
    @GET("{url}")
    Call<ResponseBody> getRequestWithParams(
            @Path(value = "url", encoded = true) String url,
            @QueryMap Map<String, String> params);

    /**
     * Form表单形式请求
     *
     * @param url   请求地址
     * @param field 请求参数
     * @return ResponseBody
     */
    @FormUrlEncoded
    @POST("{url}")
    Call<ResponseBody> postForm(
            @Path(value = "url", encoded = true) String url,
            @FieldMap Map<String, String> field);

    /**
     * Json形式请求
     *
     * @param url  请求地址
     * @param body 请求参数
     * @return ResponseBody
     */
    @Headers({"Content-Type:application/json", "Accept:application/json"})
    @POST("{url}")
    Call<ResponseBody> postJson(
            @Path(value = "url", encoded = true) String url,
            @Body RequestBody body);

    /**
     * Json形式请求
     *
     * @param url   请求地址
     * @param field 请求参数
     * @return ResponseBody
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("{url}")
    Call<ResponseBody> postJsonWithParams(
            @Path(value = "url", encoded = true) String url,
            @Body Map<String, String> field);

    /**
     * Json形式请求，使用完整地址
     *
     * @param url   完整请求地址
     * @param field 请求参数
     * @return ResponseBody
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST
    Call<ResponseBody> postJsonToUrl(
            @Url String url,
            @Body Map<String, String> field);

    /**
     * 上传多媒体文件
     *
     * @param url      请求地址
     * @param headers  请求头
     * @param filename 文件名
     * @param files    请求参数中的文件
     * @return ResponseBody
     */
    @Multipart
    @POST("{url}")
    Call<ResponseBody> uploadMultipart(
            @Path(value = "url", encoded = true) String url,
            @HeaderMap Map<String, String> headers,
            @Part("filename") String filename,
            @PartMap Map<String, RequestBody> files);

    /**
     * 上传图片
     *
     * @param url  请求地址
     * @param file 图片文件
     * @return Observable
     */
    @Multipart
    @POST("{url}")
    Observable<ResponseBody> uploadImage(
            @Path(value = "url", encoded = true) String url,
            @Part("image\"; filename=\"image.jpg") RequestBody file);

    /**
     * 下载文件
     *
     * @param fileUrl 文件地址
     * @return Observable
     */
    @GET
    @Streaming
    Observable<ResponseBody> downloadFile(@Url String fileUrl);
}
