/*
 * Shares web pages to WeChat, either to a chat or to the Moments timeline, through the WeChat
 * OpenSDK. The constructor creates an IWXAPI with the app id from PackageDataUtils and registers
 * it. Each shareToWx call then wraps a WXWebpageObject in a WXMediaMessage and puts that in a
 * SendMessageToWX.Req. The request gets a timestamped transaction and a scene chosen from the
 * type. If sendReq returns false, a toast is shown. bmpToByteArray re-encodes the thumbnail as
 * JPEG at falling quality until it fits a size limit.
 */
package com.lannevel.box.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.lannevel.box.BaseApplication;
import com.lannevel.box.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信原生接口分享工具类
 */
public class WxUtils
{

    /**
     * Stays null when the constructor receives a null context, and getApi then returns null.
     */
    private IWXAPI api = null;
    public static final int SHARE_TO_WX_PYQ=0x00010001;//分享到微信朋友圈
    public static final int SHARE_TO_WX_FRIEND=0x00010002;//分享给微信好友

    public WxUtils(Context context){
        if (context == null)
        {
            return;
        }
        // The same id is used both to create the API object and to register the app on the next
        // line.
        api = WXAPIFactory.createWXAPI(context, PackageDataUtils.getWXID(), true);
        api.registerApp(PackageDataUtils.getWXID());
    }
    /**
     * A new instance is built on every call, so each call creates and registers another IWXAPI
     * instead of sharing one.
     */
    public static WxUtils getInstance(Context context){
        return new WxUtils(context);
    }

    public IWXAPI getApi()
    {
        return api;
    }
    /**微信分享url
     * @param type
     */
    public void shareToWx(int type)
    {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = "";
        WXMediaMessage msg = new WXMediaMessage(webPage);

        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // Only SHARE_TO_WX_PYQ maps to the timeline. SHARE_TO_WX_FRIEND and any other value go to
        // a chat session.
        req.scene = type==SHARE_TO_WX_PYQ?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;

        boolean sent = api.sendReq(req);
        if (!sent){
            Toast.makeText(BaseApplication.getContext(), "调起微信失败，请检查是否安装了最新版微信",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**微信分享
     * @param type
     * @param url
     * @param title
     * @param desc
     */
    public void shareToWx(int type,String url,String title,String desc){
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = title;
        msg.description = desc;

        // Every share uses the same drawable as its thumbnail, and it is decoded again on each
        // call.
        Bitmap thumb = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.share_img_red_pack);
        // Passing true recycles the decoded bitmap once it is encoded, since only the bytes are
        // kept. The 128 sets the size limit in KB.
        byte[] thumbByteArray = bmpToByteArray(thumb, true, 128);
        msg.thumbData = thumbByteArray;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.transaction = buildTransaction("webpage");

        // Same scene rule as the one-argument overload: only the timeline constant selects
        // Moments.
        switch (type){
            case SHARE_TO_WX_PYQ:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            default:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
        }
        boolean sent = api.sendReq(req);
        if (!sent){
            Toast.makeText(BaseApplication.getContext(), "调起微信失败，请检查是否安装了最新版微信",
                    Toast.LENGTH_SHORT).show();
        }
    }


    //最大分享微信图片大小128k
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle,int maxKB) {
        int quality = 100;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
        while (output.size()/1024>=maxKB){
            // The stream must be cleared before each retry, or the new encoding would be appended
            // to the old one.
            output.reset();
            quality-=5;
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
        }
        // The bitmap is recycled only after the loop, because every retry compresses it again.
        if (needRecycle) {
            bmp.recycle();
        }

        return output.toByteArray();
    }

    private String buildTransaction(final String type) {
        // Gives "webpage" followed by the current milliseconds. A null type gives the milliseconds
        // alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
