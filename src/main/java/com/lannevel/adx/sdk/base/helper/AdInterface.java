/*
 * Declares the Retrofit endpoints for fetching the ad configuration and ad promotions, each
 * returning the raw response body for a callback such as HttpCallback to read. Because every @POST
 * carries an absolute URL, Retrofit uses it in place of any base URL for these calls.
 */
package com.lannevel.adx.sdk.base.helper;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;


public interface AdInterface {
    /**
     * Sends no body and no query parameters, unlike the promotion calls.
     */
    @POST("https://conf.adserver.example/appclient/adcontrol")
    Call<ResponseBody> getAdConfig();

    /**
     * The four promotion calls share one signature and differ only in target, so the caller picks
     * release, debug or demo by choosing the method. The extras map is appended as URL query
     * parameters.
     */
    @POST("https://xad.adserver.example/")
    Call<ResponseBody> getAdPromotion(@Body RequestBody requestBody, @QueryMap Map<String, String> extras);

    @POST("https://ads.adserver.example/")
    Call<ResponseBody> getAdPromotionDebug(@Body RequestBody requestBody, @QueryMap Map<String, String> extras);

    @POST("https://xad.adserver.example/my_resources")
    Call<ResponseBody> getAdPromotionDemo(@Body RequestBody requestBody, @QueryMap Map<String, String> extras);

    @POST("https://ads.adserver.example/my_resources")
    Call<ResponseBody> getAdPromotionDemoDebug(@Body RequestBody requestBody, @QueryMap Map<String, String> extras);
}
