/*
 * Checks the configuration for one native ad request, builds an AdSlot and asks the bytedance
 * openadsdk for native express ads, then wraps each returned ad in an AdModel with its own
 * tracking params. loadNative checks the root config, the global app-id map, the tt app id and the
 * slot's code id in that order. The first missing piece records a no-fill and hands the request to
 * UnionHelper.startRemnant. When all checks pass, loadNative stores adId, poi, orientation and
 * render in fields that startAdExpressReq reads, so loadNative must run first. The static
 * setAdAcListener later binds either a template or a self-render listener to a shown ad,
 * forwarding clicks, shows and errors to an OnAdAcListener and to AdTracker.
 */
package com.lannevel.union.sdk.source.tt;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.configs.AdConfig;
import com.lannevel.adx.sdk.base.constant.AdConstant;
import com.lannevel.adx.sdk.base.model.AdRequestParams;
import com.lannevel.adx.sdk.base.model.AdSetting;
import com.lannevel.adx.sdk.base.utils.DisplayUtils;
import com.lannevel.adx.sdk.base.utils.L;
import com.lannevel.adx.sdk.tracker.AdTracker;
import com.lannevel.union.sdk.base.helper.NativeCommonHelper;
import com.lannevel.union.sdk.base.helper.UnionHelper;
import com.lannevel.union.sdk.base.listener.OnAdAcListener;
import com.lannevel.union.sdk.base.listener.OnNativeAdListener;
import com.lannevel.union.sdk.base.listener.OnRemnantListener;
import com.lannevel.union.sdk.base.model.AdModel;
import com.lannevel.union.sdk.base.model.AdReflexModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import com.lannevel.union.sdk.AdGlobalManager;

/**
 * Loads native express ads for one slot from the "tt" source and binds their interaction
 * callbacks. Every failed precondition in loadNative tracks a no-fill with code 40001 and hands
 * the request to startRemnant instead of calling the listener.
 */
public class TTNativeHelper extends NativeCommonHelper {


    private AdSlot adSlot;
    private String adId;  //当前请求的广告代码位
    private TTAdNative adNative;
    private OnNativeAdListener listener;
    /**
     * Reused across loads: each non-empty fill clears it and refills it, and the same list object
     * is passed to onFill, so a list received from an earlier fill changes on the next one.
     */
    private ArrayList<AdModel> ads = new ArrayList<>();
    private int orientation;
    private AdConstant.AdRender render;//广告渲染方式
    /**
     * Position taken from the slot's config entry and copied onto every AdModel built from a fill.
     */
    private int poi;
    /**
     * Params of the latest loadNative call. The async load callbacks read and modify this object,
     * so a second loadNative before a callback fires changes what that callback sees.
     */
    private AdRequestParams adRequestParams;

    /**
     * Validation runs in a fixed order so each later check can dereference what an earlier one
     * proved non-null; for example, the ttMap lookups below rely on adConfig being non-null.
     */
    @Override
    protected void loadNative(AdRequestParams adReqParams, AdConfig adConfig, long rootTimeOut, final OnNativeAdListener listener, final OnRemnantListener remnantListener) {
        L.e("tt native request start");
        adRequestParams = adReqParams;
        this.listener = listener;
        adRequestParams.setSource("tt");
        // A null remnantListener gives "1" and a non-null one gives "0"; the same mapping is
        // repeated for every per-ad params object in the load callback.
        adRequestParams.setIsRemnant(remnantListener == null ? "1" : "0");
        UnionHelper.getInstance().reSetAdReqParams(adRequestParams, remnantListener);
        if (adConfig == null) {
            L.e("TT native Request fail , Root Config Object is Null");
            setTTNoFillEvent(adRequestParams, "头条发起请求失败,顶级配置为空");
            // Each failure branch records the no-fill, sets the original source to tt, calls
            // startRemnant with both listeners and returns; the native listener's onError is not
            // called on these paths.
            adRequestParams.setOriginalSource("tt");
            UnionHelper.getInstance().startRemnant(adRequestParams, remnantListener, listener);
            return;
        }

        if (AdGlobalManager.getInstance().getAppIdMap() == null) {
            L.e("TT native Request fail , AppID Map Object is Null");
            setTTNoFillEvent(adRequestParams, "头条发起请求失败,appId配置为空");
            adRequestParams.setOriginalSource("tt");
            UnionHelper.getInstance().startRemnant(adRequestParams, remnantListener, listener);
            return;
        }

        // Only the TT entry of the app-id map is checked; a null or empty id sends the request to
        // the remnant path.
        if (TextUtils.isEmpty(AdGlobalManager.getInstance().getAppIdMap().get(AdConstant.AdSource.TT))) {
            L.e("TT native Request fail , AppID is Null");
            setTTNoFillEvent(adRequestParams, "头条发起请求失败,appId配置为空");
            adRequestParams.setOriginalSource("tt");
            UnionHelper.getInstance().startRemnant(adRequestParams, remnantListener, listener);
            return;
        }


        // A null or empty ttMap fails before any slot lookup, so the lookup below always runs
        // against a non-null map.
        if (adConfig.getTtMap() == null || adConfig.getTtMap().size() == 0) {
            L.e("TT native Request fail , AdId is Null");
            setTTNoFillEvent(adRequestParams, "头条发起请求失败,代码位数组配置为空");
            adRequestParams.setOriginalSource("tt");
            UnionHelper.getInstance().startRemnant(adRequestParams, remnantListener, listener);
            return;
        }

        HashMap<Long, AdSetting.Data.As.Sl.So> map = adConfig.getTtMap();

        // The request's slot id must map to an entry whose si is non-empty, because si becomes the
        // code id sent to the SDK.
        if (map.get(adRequestParams.getSlotId()) == null || TextUtils.isEmpty(map.get(adRequestParams.getSlotId()).getSi())) {
            L.e("TT native Request fail , current AdId is null");
            setTTNoFillEvent(adRequestParams, "头条发起请求失败,当前请求代码位在配置的代码位数组中找不到");
            adRequestParams.setOriginalSource("tt");
            UnionHelper.getInstance().startRemnant(adRequestParams, remnantListener, listener);
            return;
        }

        L.e("TT native Request go");

        //在此处获取到当前广告id,上一步已经判空且找到
        String appId = AdGlobalManager.getInstance().getAppIdMap().get(AdConstant.AdSource.TT);
        adId = map.get(adRequestParams.getSlotId()).getSi();
        // poi is read from the same config entry as si and stored for the AdModels built later.
        poi = map.get(adRequestParams.getSlotId()).getPoi();
        orientation = adRequestParams.getOrientation();
        this.listener = listener;


        L.e("appId = " + appId);
        L.e("adId = " + adId);
        L.e("orientation = " + orientation);

        // A missing render value defaults to TEMPLATE.
        if (adRequestParams.getRender() != null) {
            render = adRequestParams.getRender();
        } else {
            render = AdConstant.AdRender.TEMPLATE;
        }

        // The unit id is set before onRealSlotEvent, so the tracked event carries the resolved
        // code id.
        adRequestParams.setUnitId(adId);

        AdTracker.onRealSlotEvent(adRequestParams);
        // A new TTAdNative is created for every request, using the global context.
        adNative = TTAdManagerHolder.get().createAdNative(AdGlobalManager.getInstance().getContext());

        // Both branches call startAdExpressReq, so the ads produced by this load are express ads
        // whatever the render value is.
        if (AdConstant.AdRender.TEMPLATE.equals(render)) {
            startAdExpressReq(remnantListener);
        } else {
            startAdExpressReq(remnantListener);
        }
    }

    /**
     * 设置信息流广告的属性
     */
    private void setFeedAdData(AdModel ad, TTFeedAd tfsAd) {
        ad.setTitle(tfsAd.getTitle());
        ad.setAdLogo(tfsAd.getAdLogo());
        ad.setDesc(tfsAd.getDescription());
        ad.setButtonText(tfsAd.getButtonText());
        ad.setAppScore(tfsAd.getAppScore());
        // The icon URL is read without a null check on getIcon(), so the SDK ad must supply an
        // icon.
        ad.setIcon(tfsAd.getIcon().getImageUrl());
        // Image modes 2, 3, 4 and 5 map to SMALL_IMAGE, BIG_IMAGE, GROUP_IMAGE and VIDEO; every
        // other value gives UNKNOWN.
        if (tfsAd.getImageMode() == 2) {
            ad.setFeedMode(AdConstant.AdMode.SMALL_IMAGE);
        } else if (tfsAd.getImageMode() == 3) {
            ad.setFeedMode(AdConstant.AdMode.BIG_IMAGE);
        } else if (tfsAd.getImageMode() == 4) {
            ad.setFeedMode(AdConstant.AdMode.GROUP_IMAGE);
        } else if (tfsAd.getImageMode() == 5) {
            ad.setFeedMode(AdConstant.AdMode.VIDEO);
        } else {
            ad.setFeedMode(AdConstant.AdMode.UNKNOWN);
        }

        List<TTImage> tfsAdImgs = tfsAd.getImageList();
        // The image list is replaced only when the SDK returns at least one image; otherwise any
        // list already on the model stays as it was.
        if (tfsAdImgs != null && tfsAdImgs.size() > 0) {
            List<String> list = new ArrayList<>();
            for (TTImage img : tfsAdImgs) {
                list.add(img.getImageUrl());
            }

            ad.setImageList(list);
        }

        // -1 gives UNKNOWN, the SDK's browser, landing-page and download constants map one to one,
        // and 5 gives PHONE; any other value leaves the model's ad type unchanged.
        if (tfsAd.getInteractionType() == -1) {
            ad.setAdType(AdConstant.AdType.UNKNOWN);
        } else if (tfsAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_BROWSER) {
            ad.setAdType(AdConstant.AdType.BROWSER);
        } else if (tfsAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_LANDING_PAGE) {
            ad.setAdType(AdConstant.AdType.LOAD_PAGE);
        } else if (tfsAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            ad.setAdType(AdConstant.AdType.DOWNLOAD);
        } else if (tfsAd.getInteractionType() == 5) {
            ad.setAdType(AdConstant.AdType.PHONE);
        }

        if (!TextUtils.isEmpty(tfsAd.getSource()))
            ad.setAdSource(tfsAd.getSource());

        ad.setVideoDuration(tfsAd.getVideoDuration());

        // The cover is copied only when the cover image exists and has a non-empty URL.
        if (tfsAd.getVideoCoverImage() != null && !TextUtils.isEmpty(tfsAd.getVideoCoverImage().getImageUrl())) {
            ad.setCoverImg(tfsAd.getVideoCoverImage().getImageUrl());
        }

        ad.setAppCommentNum(tfsAd.getAppCommentNum());
        ad.setAppSize(tfsAd.getAppSize());
        ad.setAdView(tfsAd.getAdView());
    }

    /**
     * Builds the slot from fields set by loadNative and starts an async load; the result reaches
     * the listener field, not a parameter.
     */
    private void startAdExpressReq(final OnRemnantListener remnantListener) {
        L.e("TT feed Express req start");


        // A drawW or drawH of 0 makes the image size fall back to screen pixels and the express
        // size fall back to 640 x 320 px, converted to dp. Example: with drawW 0 and drawH 200,
        // the image size is screenWidth x 200 and the express size is px2dp(640) x px2dp(200).
        adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setAdCount(adRequestParams.getAdCount())
                .setImageAcceptedSize(adRequestParams.getDrawW() == 0 ? AdGlobalManager.getInstance().getContext().getResources().getDisplayMetrics().widthPixels
                        : adRequestParams.getDrawW(), adRequestParams.getDrawH() == 0 ? AdGlobalManager.getInstance().getContext().getResources().getDisplayMetrics().heightPixels
                        : adRequestParams.getDrawH())
                .setExpressViewAcceptedSize(DisplayUtils.px2dp(AdTool.getAdTool().getContext(), adRequestParams.getDrawW() == 0 ? 640 : adRequestParams.getDrawW()),
                        DisplayUtils.px2dp(AdTool.getAdTool().getContext(), adRequestParams.getDrawH() == 0 ? 320 : adRequestParams.getDrawH()))
                .build();

        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                L.e("draw video : TT onError,code :" + code + "  | message :" + message);
                // A fresh UUID is set on the shared request params, so each error event is tracked
                // under its own id.
                adRequestParams.setUuid(UUID.randomUUID().toString());
                adRequestParams.setUnitId(adId);
                setTTSystemErrorEvent(message, adRequestParams, code);

                if (listener != null) {
                    listener.onError(code, message);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ad) {
                // A null or empty list takes the else branch and is reported as NO_FILL.
                if (ad != null && ad.size() != 0) {
                    ads.clear();
                    for (TTNativeExpressAd tfsAd : ad) {
                        AdModel adModel = new AdModel();
                        adModel.setTTRenderAd(tfsAd);
                        // Video interruption is enabled on every express ad before the model is
                        // handed out.
                        adModel.getTTRenderAd().setCanInterruptVideoPlay(true);
                        // Models start not ready; nothing in this load marks them ready.
                        adModel.setIsReady(false);
                        adModel.setPosition(poi);

                        // Each ad gets its own params with a new UUID and its SDK object, so
                        // click, show and fill events can be told apart per ad; slot id, start
                        // time and original source are copied from the request.
                        AdRequestParams adParams = new AdRequestParams();
                        adParams.setUuid(UUID.randomUUID().toString());
                        adParams.setUnitId(adId);
                        adParams.setSource("tt");
                        adParams.setAdObj(tfsAd);
                        adParams.setSlotId(adRequestParams.getSlotId());
                        adParams.setStartTime(adRequestParams.getStartTime());
                        adParams.setIsRemnant(remnantListener == null ? "1" : "0");
                        adParams.setOriginalSource(adRequestParams.getOriginalSource());
                        adModel.setSource(AdConstant.AdSource.TT);
                        // The reflex lookup's draw model is fetched but not stored on the model.
                        AdReflexModel adReflexModel = UnionHelper.getInstance().reflexData(tfsAd);
                        if (adReflexModel != null) {
                            adReflexModel.getTtDrawModel();
                        }
                        adModel.setParams(adParams);
                        ads.add(adModel);
                        // A fill event is tracked for each ad before the listener receives the
                        // whole list.
                        AdTracker.onFillEvent(adParams);
                    }

                    if (listener != null) {
                        listener.onFill(ads);
                    }

                } else {
                    // An empty fill is tracked and reported with NO_FILL and the same message.
                    setTTSystemErrorEvent("广告数据为空", adRequestParams, AdConstant.AdError.NO_FILL);
                    if (listener != null) {
                        listener.onError(AdConstant.AdError.NO_FILL, "广告数据为空");
                    }
                }
            }
        });
    }

    /**
     * Configuration failures are tracked with the NO_CONFIG code rather than NO_FILL.
     */
    private void setTTNoFillEvent(AdRequestParams adParams, String msg) {
        setTTSystemErrorEvent(msg, adParams, AdConstant.AdError.NO_CONFIG);
    }

    /**
     * Writes the code and message into the given params before tracking, so the caller's params
     * object keeps them afterwards.
     */
    private void setTTSystemErrorEvent(String msg, AdRequestParams adParams, int code) {
        adParams.setErrorCode(code);
        adParams.setErrorMessage(msg);
        AdTracker.onNoFillEvent(adParams);
    }

    /**
     * A null render falls back to TEMPLATE. Only SELF_RENDER uses contentView and clickViews, and
     * any other render value reports NO_TPYE to the listener without binding anything.
     */
    public static void setAdAcListener(AdModel adModel,final OnAdAcListener listener,
                                       AdRequestParams params, View contentView, List<View> clickViews) {
        AdConstant.AdRender render = params.getRender();

        if (render == null) {
            L.e("setAdAcListener render is null ");
            render = AdConstant.AdRender.TEMPLATE;
        }

        if(AdConstant.AdRender.TEMPLATE.equals(render)){
            L.e("setAdAcListener render is TEMPLATE ");
            bindRenderListener(adModel, listener);
        }else if(AdConstant.AdRender.SELF_RENDER.equals(render)){
            L.e("setAdAcListener render is SELF_RENDER ");
            bindSelfRenderListener(adModel ,listener , contentView ,clickViews);
        }else{
            listener.onError(AdConstant.AdError.NO_TPYE,"当前view是未知的渲染方式");
        }
    }

    //自渲染广告监听
    private static void bindSelfRenderListener(AdModel adData, final OnAdAcListener listener, View viewGroup, List<View> clickViews) {
        L.e("bindSelfRenderListener start");
        final AdRequestParams adRequestParams = adData.getAdRequestParams();

        // contentView is the only click view, and the caller's clickViews are copied and
        // registered as creative views; the copy requires clickViews to be non-null.
        List<View> clickTask = new ArrayList<>();
        clickTask.add(viewGroup);

        List<View> creativeViews = new ArrayList<>(clickViews);
        final TTFeedAd ad = adData.getTTSelfAd();
        // contentView is cast to ViewGroup, so passing any other View type throws
        // ClassCastException.
        ad.registerViewForInteraction((ViewGroup) viewGroup, clickTask, creativeViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd nativeAd) {
                // Both click callbacks report the same click to the listener and the tracker.
                listener.onClick();
                AdTracker.onClickEvent(adRequestParams);
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd nativeAd) {
                listener.onClick();
                AdTracker.onClickEvent(adRequestParams);
            }

            @Override
            public void onAdShow(TTNativeAd nativeAd) {
                // The isShow flag makes show and impress fire once per AdModel even if the SDK
                // calls onAdShow again; the flag is set before the callbacks run. The impress type
                // is always 0 on this path.
                if(!adData.isShow()){
                    adData.setShow(true);
                    listener.onShow(viewGroup,viewGroup.getWidth(),viewGroup.getHeight());
                    AdTracker.onShowEvent(adRequestParams);
                    listener.onImpress(viewGroup, 0);
                    AdTracker.onImpressEvent(adRequestParams);
                }
            }
        });

        // The video callbacks only log and never reach the OnAdAcListener.
        ad.setVideoAdListener(new TTFeedAd.VideoAdListener() {
            @Override
            public void onVideoLoad(TTFeedAd ttFeedAd) {
                if (ttFeedAd != null) {
                    L.e("视频加载成功");
                }
            }

            @Override
            public void onVideoError(int errorCode, int extraCode) {
                L.e("视频播放错误：errorCode=" + errorCode + ",extraCode=" + extraCode);
            }

            @Override
            public void onVideoAdStartPlay(TTFeedAd ad) {
                if (ad != null) {
                    L.e("视频开始播放");
                }

            }

            @Override
            public void onVideoAdPaused(TTFeedAd ad) {
                if (ad != null) {
                    L.e("视频暂停播放");
                }
            }

            @Override
            public void onVideoAdComplete(TTFeedAd ad) {
            }

            @Override
            public void onVideoAdContinuePlay(TTFeedAd ad) {
                if (ad != null) {
                    L.e("视频继续播放");
                }
            }

            @Override
            public void onProgressUpdate(long current, long duration) {
            }
        });
    }

    private static void bindRenderListener(AdModel adModel, final OnAdAcListener listener) {

        // The express ad and the params come from the model filled during the load, so this must
        // run on an AdModel produced by a successful fill.
        final TTNativeExpressAd adBase = adModel.getTTRenderAd();
        final AdRequestParams adRequestParams = adModel.getAdRequestParams();

        // The listener is attached before render() is called at the end, so the render success and
        // failure callbacks reach it.
        adBase.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                AdTracker.onClickEvent(adRequestParams);
                listener.onClick();
            }

            @Override
            public void onAdShow(View view, int type) {
                // The impression comes from the SDK's onAdShow, separately from the show event
                // fired on render success.
                listener.onImpress(view, type);
                AdTracker.onImpressEvent(adRequestParams);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                // A render failure is tracked as a no-fill with the SDK's code and message, then
                // reported as an error.
                adRequestParams.setErrorCode(code);
                adRequestParams.setErrorMessage(msg);
                AdTracker.onNoFillEvent(adRequestParams);
                listener.onError(code, msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                L.e("adObj = " + adRequestParams.getAdObj());
                // Show is tracked and reported when rendering succeeds, using the view and size
                // the SDK passes in.
                AdTracker.onShowEvent(adRequestParams);
                listener.onShow(view, width, height);
            }
        });


        // A download listener is set only for download-type ads, and all its callbacks are empty.
        if (adBase.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            adBase.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {

                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                }
            });
        }

        // render() starts the express rendering whose result arrives in onRenderSuccess or
        // onRenderFail above.
        adBase.render();
    }
}
