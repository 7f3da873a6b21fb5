package com.lannevel.adx.sdk.base.helper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.configs.GlobalConfig;
import com.lannevel.adx.sdk.base.constant.AdConstant;
import com.lannevel.adx.sdk.base.utils.L;
import com.lannevel.adx.sdk.tracker.report.core.BoxTracker;
import com.lannevel.adx.sdk.tracker.report.util.NetworkUtil;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import kd.awj;
import kd.awk;
import kd.awl;
import kd.awn;
import kd.awp;
import kd.awq;
import kd.awr;
import kd.ayz;
import kd.azf;
import kd.azi;
import kd.bbw;

import okhttp3.logging.HttpLoggingInterceptor;

public class HttpHelper {
    public static final int TIMEOUT = 10000;
    public static final int READ_TIMEOUT = 10000;
    private awn okHttpClient;
    public AdInterface httpInterface;
    private HttpHelper() {
        initOkHttpClient();
        initRetrofit();
    }

    static class  RetrofitHolder{
        public static HttpHelper instance = new HttpHelper();

        private RetrofitHolder() {}
    }
    public static  HttpHelper getInstance(){
        return RetrofitHolder.instance;
    }

    private void initRetrofit() {
        bbw retrofit = new bbw.do_()
                .ʻ(okHttpClient)
                .ʻ("http://ads.example/")
                .ʻ();
        httpInterface = retrofit.ʻ(AdInterface.class);

    }

    private void initOkHttpClient() {
         if (okHttpClient == null) {
             awn.do_ builder = new awn.do_()
                     .ʻ(TIMEOUT, TimeUnit.MILLISECONDS)
                     .ʼ(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                     .ʻ(new GzipRequestInterceptor())
                     .ʻ(new UrlParamsInterceptor())
                     .ʻ(new HttpHeaderInterceptor())
                     .ʽ(true);

             if (AdTool.getAdTool().isDebug()) {
                 HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                 logging.ʻ(HttpLoggingInterceptor.Level.BODY);
                 builder.ʻ(logging);
             }
             okHttpClient = builder
                     .ʼ();
         }
    }

    final class GzipRequestInterceptor implements awk {
        @Override
        public awr intercept(awk.do_ chain) throws IOException {
            awp originalRequest = chain.ʻ();
            if (originalRequest.ʾ() == null
                    || originalRequest.ʻ("Content-Encoding") != null) {
                return chain.ʻ(originalRequest);
            }

            awp compressedRequest = originalRequest.ʿ()
                    .ʻ("Content-Encoding", "gzip")
                    .ʻ(originalRequest.ʼ(), originalRequest.ʾ())
                    .ʾ();
            return chain.ʻ(compressedRequest);
        }

        private awq gzip(final awq body) {
            return new awq() {
                @Override
                public awl contentType() {
                    return body.contentType();
                }

                @Override
                public long contentLength() {
                    return -1;
                }

                @Override
                public void writeTo(ayz sink) throws IOException {
                    ayz gzipSink = azi.ʻ(new azf(sink));
                    body.writeTo(gzipSink);
                    gzipSink.close();
                }
            };
        }
    }

    class UrlParamsInterceptor implements awk {
        private UrlParamsInterceptor() {}

        @Override
        public awr intercept(awk.do_ chain) throws IOException {

            awp request = chain.ʻ();
            String urlPath =  request.ʻ().ʻ().getPath();

            String expire = (System.currentTimeMillis() / 1000 + 5 * 60) + "";

            awj url = request.ʻ();
            String urlTmp = url.ʻ().toString();
            String path = url.ʽ();
            int port =  url.ˈ();
            awj.do_ httpurlBuilder = url.ᐧ()
                    .ʻ(path)
                    .ʾ(port);

            String uuid = UUID.randomUUID().toString();

            httpurlBuilder.ʻ("ad_version_code", AdConstant.VERSION_CODE);
            httpurlBuilder.ʻ("ad_version_name","1.1.0");

            httpurlBuilder.ʻ("version_name",GlobalConfig.getVerName(AdTool.getAdTool().getContext()));
            httpurlBuilder.ʻ("version_code",String.valueOf(GlobalConfig.getVerCode(AdTool.getAdTool().getContext())));
            httpurlBuilder.ʻ("channel_name",AdTool.getAdTool().getChannel());
            httpurlBuilder.ʻ("box_pkg_name",GlobalConfig.getPackName(AdTool.getAdTool().getContext()));
            httpurlBuilder.ʻ("os_version",GlobalConfig.getSystemVersion());
            httpurlBuilder.ʻ("network_type", NetworkUtil.getNetWorkType(AdTool.getAdTool().getContext()));

            httpurlBuilder.ʻ("oaid", AdTool.getAdTool().getOaid());
            httpurlBuilder.ʻ("device_type","4");
            httpurlBuilder.ʻ("session_id", BoxTracker.getSessionId());
            httpurlBuilder.ʻ("device_id",AdTool.getAdTool().getDeviceId());
            httpurlBuilder.ʻ("device_brand",GlobalConfig.getBrand());
            httpurlBuilder.ʻ("device_model",GlobalConfig.getModel());
            httpurlBuilder.ʻ("device_make",GlobalConfig.getMake());
            httpurlBuilder.ʻ("android_id",GlobalConfig.getAndroidId(AdTool.getAdTool().getContext()));

            httpurlBuilder.ʻ("latitude",AdTool.getAdTool().getLatitude());
            httpurlBuilder.ʻ("longitude",AdTool.getAdTool().getLongitude());
            httpurlBuilder.ʻ("accuracy",AdTool.getAdTool().getAccuracy());
            httpurlBuilder.ʻ("geo_time",AdTool.getAdTool().getGeoTime());

            httpurlBuilder.ʻ("platform", "android");

            awp originalRequest = request.ʿ().ʻ(request.ʼ(),request.ʾ()).ʻ(httpurlBuilder.ʽ()).ʾ();
            L.e("request url = "+ httpurlBuilder.ʽ().ʻ());


            String req_from = request.ʻ().ʽ("req_from");
            awr response = null;
            if (req_from!= null && req_from.equalsIgnoreCase("2")) { //开屏sdk广告类型
                try {
                    int sdSlotId = Integer.parseInt(request.ʻ().ʽ("sd_slot_id"));
                    long timeout = AdTool.getAdTool().getAdxManager().getSlotTimeout(sdSlotId); //根据广告位id 获取timeout
                    L.e(sdSlotId +" splash ad request use timeout " + timeout);
                    //开屏广告类型使用独自延时控制
                    response=   chain.ʻ((int)timeout, TimeUnit.MILLISECONDS)
                            .ʼ((int)timeout, TimeUnit.MILLISECONDS)
                            .ʻ(originalRequest);
                }catch (Exception e){
                    response = chain.ʻ(originalRequest);
                }
            }else {
                response = chain.ʻ(originalRequest);
            }
            return response;
        }
    }


    class HttpHeaderInterceptor implements awk {
        @Override
        public awr intercept(awk.do_ chain) throws IOException {

            awp.do_  requestBuilder = chain.ʻ().ʿ()
                    .ʼ("User-Agent", GlobalConfig.getValidUA(AdTool.getAdTool().getContext()))
                    .ʼ("Accept-Charset", "UTF-8")
                    .ʼ("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .ʼ("Connection","keep-alive")
                    .ʼ("Accept", "*/*");


            awp newRequest = requestBuilder.ʾ();
            return chain.ʻ(newRequest);
        }
    }


}
