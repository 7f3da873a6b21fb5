/*
 * Builds one shared OkHttp client and a Retrofit proxy of AdInterface on top of it, reached
 * through a lazily created singleton. Every request made through httpInterface passes the
 * interceptors in the order they are added: the body is gzip-compressed, the URL gains app,
 * device, location and session query parameters, fixed headers are appended, then ServerRedirect
 * runs, and in debug builds full bodies are logged last. Splash requests, marked by a req_from
 * query value of 2, get per-slot connect and read timeouts instead of the defaults.
 */
package com.lannevel.adx.sdk.base.helper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.configs.GlobalConfig;
import com.lannevel.adx.sdk.base.constant.AdConstant;
import com.lannevel.adx.sdk.base.utils.L;
import com.lannevel.adx.sdk.tracker.report.core.BoxTracker;
import com.lannevel.adx.sdk.tracker.report.util.NetworkUtil;
import com.melneza.retrofithttp.ServerRedirect;

import java.io.IOException;
import java.util.concurrent.TimeUnit;


import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;
import retrofit2.Retrofit;

public class HttpHelper {
    /**
     * Both timeouts are in milliseconds, so each default is 10 seconds; the splash path in
     * UrlParamsInterceptor can override them for a single request.
     */
    public static final int TIMEOUT = 10000;
    public static final int READ_TIMEOUT = 10000;
    private OkHttpClient okHttpClient;
    public AdInterface httpInterface;
    /**
     * The client has to exist before initRetrofit runs, because the Retrofit builder takes
     * okHttpClient; swapping these two calls would hand it a null client.
     */
    private HttpHelper() {
        initOkHttpClient();
        initRetrofit();
    }

    /**
     * The nested holder defers construction until getInstance first touches it, and JVM class
     * initialization then runs the private constructor exactly once.
     */
    static class  RetrofitHolder{
        public static HttpHelper instance = new HttpHelper();

        private RetrofitHolder() {}
    }
    public static  HttpHelper getInstance(){
        return RetrofitHolder.instance;
    }

    private void initRetrofit() {
        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl("http://ads.example/")
                .build();
        // Every call on this proxy goes through okHttpClient, so each endpoint declared in
        // AdInterface gets all the interceptors below, and relative paths resolve against the base
        // URL given above.
        httpInterface = retrofit.create(AdInterface.class);

    }

    private void initOkHttpClient() {
         if (okHttpClient == null) {
             OkHttpClient.Builder builder = new OkHttpClient.Builder()
                     .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                     .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                     .addInterceptor(new GzipRequestInterceptor())
                     .addInterceptor(new UrlParamsInterceptor())
                     .addInterceptor(new HttpHeaderInterceptor())
                     .addInterceptor(new ServerRedirect())
                     .retryOnConnectionFailure(true);

             // The debug flag is read once, when the singleton is built, so toggling it later
             // neither adds nor removes logging; added last, the logger sees the request after
             // every interceptor added before it.
             if (AdTool.getAdTool().isDebug()) {
                 HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                 logging.setLevel(HttpLoggingInterceptor.Level.BODY);
                 builder.addInterceptor(logging);
             }
             okHttpClient = builder
                     .build();
         }
    }

    final class GzipRequestInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request originalRequest = chain.request();
            // Requests without a body, such as GET, and bodies that already declare an encoding
            // pass through untouched, which also keeps a body from being compressed twice.
            if (originalRequest.body() == null
                    || originalRequest.header("Content-Encoding") != null) {
                return chain.proceed(originalRequest);
            }

            Request compressedRequest = originalRequest.newBuilder()
                    .header("Content-Encoding", "gzip")
                    .method(originalRequest.method(), gzip(originalRequest.body()))
                    .build();
            return chain.proceed(compressedRequest);
        }

        private RequestBody gzip(final RequestBody body) {
            return new RequestBody() {
                @Override
                public MediaType contentType() {
                    return body.contentType();
                }

                @Override
                public long contentLength() {
                    // The compressed size is unknown until the body is written, so -1 makes OkHttp
                    // omit Content-Length and stream the body instead.
                    return -1;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                    body.writeTo(gzipSink);
                    // Closing the gzip sink writes the gzip trailer; without it the server would
                    // receive a truncated stream.
                    gzipSink.close();
                }
            };
        }
    }

    class UrlParamsInterceptor implements Interceptor {
        private UrlParamsInterceptor() {}

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {

            Request request = chain.request();

            String expire = (System.currentTimeMillis() / 1000 + 5 * 60) + "";

            HttpUrl url = request.url();
            HttpUrl.Builder httpurlBuilder = url.newBuilder();

            // addQueryParameter appends rather than replaces, so a name the caller already set is
            // sent twice, and a null value is encoded as a bare name without an equals sign.
            httpurlBuilder.addQueryParameter("ad_version_code", AdConstant.VERSION_CODE);
            httpurlBuilder.addQueryParameter("ad_version_name",AdConstant.VERSION_NAME);

            httpurlBuilder.addQueryParameter("version_name",GlobalConfig.getVerName(AdTool.getAdTool().getContext()));
            httpurlBuilder.addQueryParameter("version_code",String.valueOf(GlobalConfig.getVerCode(AdTool.getAdTool().getContext())));
            httpurlBuilder.addQueryParameter("channel_name",AdTool.getAdTool().getChannel());
            httpurlBuilder.addQueryParameter("box_pkg_name",GlobalConfig.getPackName(AdTool.getAdTool().getContext()));
            httpurlBuilder.addQueryParameter("os_version",GlobalConfig.getSystemVersion());
            httpurlBuilder.addQueryParameter("network_type", NetworkUtil.getNetWorkType(AdTool.getAdTool().getContext()));

            httpurlBuilder.addQueryParameter("oaid", AdTool.getAdTool().getOaid());
            httpurlBuilder.addQueryParameter("device_type","4");
            httpurlBuilder.addQueryParameter("session_id", BoxTracker.getSessionId());
            httpurlBuilder.addQueryParameter("device_id",AdTool.getAdTool().getDeviceId());
            httpurlBuilder.addQueryParameter("device_brand",GlobalConfig.getBrand());
            httpurlBuilder.addQueryParameter("device_model",GlobalConfig.getModel());
            httpurlBuilder.addQueryParameter("device_make",GlobalConfig.getMake());
            httpurlBuilder.addQueryParameter("android_id",GlobalConfig.getAndroidId(AdTool.getAdTool().getContext()));

            httpurlBuilder.addQueryParameter("latitude",AdTool.getAdTool().getLatitude());
            httpurlBuilder.addQueryParameter("longitude",AdTool.getAdTool().getLongitude());
            httpurlBuilder.addQueryParameter("accuracy",AdTool.getAdTool().getAccuracy());
            httpurlBuilder.addQueryParameter("geo_time",AdTool.getAdTool().getGeoTime());

            httpurlBuilder.addQueryParameter("platform", "android");

            // The rebuilt request keeps the original method and body and only swaps in the
            // extended URL.
            Request originalRequest = request.newBuilder().method(request.method(),request.body()).url(httpurlBuilder.build()).build();
            L.e("request url = "+ httpurlBuilder.build().url());


            String req_from = request.url().queryParameter("req_from");
            Response response = null;
            if (req_from!= null && req_from.equalsIgnoreCase("2")) { //开屏sdk广告类型
                try {
                    // A missing or non-numeric sd_slot_id makes parseInt throw, and the catch
                    // sends the request with the client defaults. Example: getSlotTimeout
                    // returning 3000 gives 3000 ms connect and read limits instead of 10000.
                    int sdSlotId = Integer.parseInt(request.url().queryParameter("sd_slot_id"));
                    long timeout = AdTool.getAdTool().getAdxManager().getSlotTimeout(sdSlotId); //根据广告位id 获取timeout
                    L.e(sdSlotId +" splash ad request use timeout " + timeout);
                    //开屏广告类型使用独自延时控制
                    response=   chain.withConnectTimeout((int)timeout, TimeUnit.MILLISECONDS)
                            .withReadTimeout((int)timeout, TimeUnit.MILLISECONDS)
                            .proceed(originalRequest);
                }catch (Exception e){
                    // This catch also covers an IOException from the shortened proceed call or a
                    // rejected negative timeout, so such a splash request is sent once more with
                    // the 10-second defaults.
                    response = chain.proceed(originalRequest);
                }
            }else {
                response = chain.proceed(originalRequest);
            }
            return response;
        }
    }


    class HttpHeaderInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {

            // addHeader appends, so a header the request already carries is kept alongside these
            // values, and Content-Type is added even to requests without a body.
            Request.Builder  requestBuilder = chain.request().newBuilder()
                    .addHeader("User-Agent", GlobalConfig.getValidUA(AdTool.getAdTool().getContext()))
                    .addHeader("Accept-Charset", "UTF-8")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .addHeader("Connection","keep-alive")
                    .addHeader("Accept", "*/*");


            Request newRequest = requestBuilder.build();
            return chain.proceed(newRequest);
        }
    }


}
