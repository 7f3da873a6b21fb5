/*
 * Pulls ad details out of ad objects from the TTRewardVideoAd, TTNativeExpressAd and RewardVideoAD
 * SDK classes by reading their non-public fields through reflection, and gathers them into an
 * AdReflexModel. reflexData picks a branch by the object's type and hands the inner objects it
 * reaches to private helpers, which fill the model in place. The remnant methods handle a fallback
 * request: reSetAdReqParams blanks result fields of AdRequestParams, and startRemnant either
 * passes the configured remnant source to the OnRemnantListener or reports NO_CONFIG to the ad
 * listener. One shared instance is used and it keeps no state of its own.
 */
package com.lannevel.union.sdk.base.helper;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.constant.AdConstant;
import com.lannevel.adx.sdk.base.model.AdRequestParams;
import com.lannevel.adx.sdk.base.utils.L;
import com.lannevel.union.sdk.base.listener.OnDrawAdListener;
import com.lannevel.union.sdk.base.listener.OnNativeAdListener;
import com.lannevel.union.sdk.base.listener.OnRemnantListener;
import com.lannevel.union.sdk.base.listener.OnRewardListener;
import com.lannevel.union.sdk.base.model.AdReflexModel;
import com.lannevel.union.sdk.base.model.TTDrawModel;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共帮助类
 */
public class UnionHelper {
    /**
     * Eagerly created single instance; the class has no other fields, so sharing it carries
     * nothing from one call to the next.
     */
    private static final UnionHelper mHelper = new UnionHelper();

    private UnionHelper() {
    }

    public static UnionHelper getInstance() {
        return mHelper;
    }

    /**
     * 数据反射方法
     *
     * @param targetObject 反射目标
     * @return 反射实体
     */
    public AdReflexModel reflexData(Object targetObject) {
        // Stays null for a null target, an unhandled type, a null inner object or a failed lookup,
        // so callers must check the result for null.
        AdReflexModel model = null;
        if (targetObject == null) {
            return null;
        }
        try {
            // Each branch walks a fixed chain of declared fields by name; a missing name makes
            // getDeclaredField throw NoSuchFieldException. Here the model exists before the
            // helpers run, so a failure inside them returns a partly filled model.
            if (targetObject instanceof TTRewardVideoAd) {
                Field typeField = targetObject.getClass().getDeclaredField("b");
                typeField.setAccessible(true);
                Object adImpl = typeField.get(targetObject);
                if (adImpl != null) {
                    model = new AdReflexModel();
                    getTTAdDuration(model, adImpl);
                    getTTAdAppInfo(model, adImpl);
                    getTTImageUrl(model, adImpl);
                    // The type is read through the public getInteractionType API, not by
                    // reflection.
                    model.setType(((TTRewardVideoAd) targetObject).getInteractionType());
                }
            } else if (targetObject instanceof TTNativeExpressAd) {
                // The lookup goes two superclasses up because getDeclaredField sees only fields
                // declared on that exact class, not inherited ones.
                Field typeField = targetObject.getClass().getSuperclass().getSuperclass().getDeclaredField("a");
                typeField.setAccessible(true);
                Object adImpl = typeField.get(targetObject);
                Field impl = adImpl.getClass().getSuperclass().getDeclaredField("h");
                impl.setAccessible(true);
                Object implObj = impl.get(adImpl);
                Field json = implObj.getClass().getDeclaredField("p");
                json.setAccessible(true);
                // The cast needs the reached field to hold a JSONObject; anything else throws
                // ClassCastException into the catch below and the model stays null.
                JSONObject adJson = (JSONObject) json.get(implObj);
                model = new AdReflexModel();
                // The model is created before the creative data is checked, so this branch can
                // return a model with no draw data.
                setTTDrawAdInfo(adJson, model);
            } else if (targetObject instanceof RewardVideoAD) {
                Field gdtImpl = targetObject.getClass().getDeclaredField("c");
                gdtImpl.setAccessible(true);
                Object adImpl = gdtImpl.get(targetObject);
                Field implObj = adImpl.getClass().getDeclaredField("a");
                implObj.setAccessible(true);
                Object adObj = implObj.get(adImpl);
                // A null inner object ends this branch without error and the method returns null.
                if (adObj != null) {
                    model = new AdReflexModel();
                    getGdtAdInfo(model, adObj);
                }
            }
        } catch (Exception e) {
            // Reflection and JSON failures all stop here, so the method returns null or a partial
            // model instead of throwing.
            e.printStackTrace();
            L.e("头条反射错误信息:" + e.getMessage());
        } finally {
            // Runs on every path through the try, including after an exception; the early null
            // return above bypasses it and logs nothing.
            if (model != null) {
                L.e("反射结束,当前数据是:" + model.toString());
            } else {
                L.e("反射结束,数据为空");
            }
        }
        return model;
    }

    /**
     * Copies the creative section of the ad JSON into a TTDrawModel attached to model. A null JSON
     * or a missing creative object leaves the model without draw data. Absent or empty strings
     * become the empty string, except the button text, which falls back to 查看详情.
     */
    private void setTTDrawAdInfo(JSONObject jsonObject, AdReflexModel model) throws JSONException {
        if (jsonObject == null) {
            return;
        }
        // 解析creative
        JSONObject creativeJson = jsonObject.optJSONObject("creative");
        if (creativeJson != null) {
            final TTDrawModel ttDrawAdInfo = new TTDrawModel();
            // optString returns the empty string for a missing key, so the isEmpty test covers
            // both absent and empty values.
            String buttonText = creativeJson.optString("button_text");
            if (!TextUtils.isEmpty(buttonText)) {
                ttDrawAdInfo.setButtonText(buttonText);
            } else {
                ttDrawAdInfo.setButtonText("查看详情");
            }

            String icon = creativeJson.optString("icon");
            if (!TextUtils.isEmpty(icon)) {
                ttDrawAdInfo.setIcon(icon);
            } else {
                ttDrawAdInfo.setIcon("");
            }

            // optInt gives 0 when the key is missing or not numeric.
            ttDrawAdInfo.setImageMode(creativeJson.optInt("image_mode"));
            ttDrawAdInfo.setInteractionType(creativeJson.optInt("interaction_type"));

            String title = creativeJson.optString("title");
            if (!TextUtils.isEmpty(title)) {
                ttDrawAdInfo.setTitle(title);
            } else {
                ttDrawAdInfo.setTitle("");
            }

            String desc = creativeJson.optString("description");
            if (!TextUtils.isEmpty(desc)) {
                ttDrawAdInfo.setDescription(desc);
            } else {
                ttDrawAdInfo.setDescription("");
            }

            String source = creativeJson.optString("source");
            if (!TextUtils.isEmpty(source)) {
                ttDrawAdInfo.setSource(source);
            } else {
                ttDrawAdInfo.setSource("");
            }

            JSONArray imageJsonArray = creativeJson.optJSONArray("image");
            // Images keep the order they have in the JSON array. A video-only creative has none.
            ArrayList<TTDrawModel.Image> images = new ArrayList<>();
            for (int i = 0; imageJsonArray != null && i < imageJsonArray.length(); i++) {
                TTDrawModel.Image image = new TTDrawModel.Image();
                // Each element must be a JSON object; otherwise the cast throws
                // ClassCastException, which like JSONException reaches the catch in reflexData.
                JSONObject imageJson = (JSONObject) imageJsonArray.get(i);
                image.setHeight(imageJson.optInt("height"));
                image.setWidth(imageJson.optInt("width"));
                String imageUrl = imageJson.optString("url");
                if (!TextUtils.isEmpty(imageUrl)) {
                    image.setUrl(imageUrl);
                } else {
                    image.setUrl("");
                }
                images.add(image);
            }

            ttDrawAdInfo.setImages(images);
            JSONObject videoJson = creativeJson.optJSONObject("video");
            // An image-only creative has no video object; its video fields take the empty values.
            if (videoJson == null) {
                videoJson = new JSONObject();
            }
            ttDrawAdInfo.setCoverHeight(videoJson.optInt("cover_height"));
            ttDrawAdInfo.setCoverWidth(videoJson.optInt("cover_width"));

            String coverUrl = videoJson.optString("cover_url");
            if (!TextUtils.isEmpty(coverUrl)) {
                ttDrawAdInfo.setCoverUrl(coverUrl);
            } else {
                ttDrawAdInfo.setCoverUrl("");
            }

            String endCard = videoJson.optString("endcard");
            if (!TextUtils.isEmpty(endCard)) {
                ttDrawAdInfo.setEndCard(endCard);
            } else {
                ttDrawAdInfo.setEndCard("");
            }

            String fileHash = videoJson.optString("file_hash");
            if (!TextUtils.isEmpty(fileHash)) {
                ttDrawAdInfo.setFileHash(fileHash);
            } else {
                ttDrawAdInfo.setFileHash("");
            }

            String resolution = videoJson.optString("resolution");
            if (!TextUtils.isEmpty(resolution)) {
                ttDrawAdInfo.setResolution(resolution);
            } else {
                ttDrawAdInfo.setResolution("");
            }

            String videoUrl = videoJson.optString("video_url");
            if (!TextUtils.isEmpty(videoUrl)) {
                ttDrawAdInfo.setVideoUrl(videoUrl);
            } else {
                ttDrawAdInfo.setVideoUrl("");
            }
            ttDrawAdInfo.setSize(videoJson.optLong("size"));
            // optDouble gives NaN when video_duration is absent, unlike the other numeric fields,
            // which default to 0.
            ttDrawAdInfo.setVideoDuration(videoJson.optDouble("video_duration"));
            L.e("TT视频流广告数据,ttDrawAdInfo :" + ttDrawAdInfo.toString());
            model.setTtDrawModel(ttDrawAdInfo);
        }
    }

    /**
     * Reads the response JSON held in the reached field; app details come from its ext object and
     * the rest from the top level.
     */
    private void getGdtAdInfo(AdReflexModel model, Object adObj) throws NoSuchFieldException, IllegalAccessException, JSONException {
        Field resObj = adObj.getClass().getDeclaredField("g");
        resObj.setAccessible(true);
        JSONObject resJson = (JSONObject) resObj.get(adObj);
        JSONObject ext = resJson.optJSONObject("ext");
        model.setPackageName(ext.optString("packagename"));
        model.setAppName(ext.optString("appname"));
        model.setLink(ext.optString("pkgurl"));
        model.setTitle(resJson.optString("txt"));
        model.setType(resJson.optInt("real_adtype"));
        // Scales the integer value by 1000 before turning it into a string, e.g. video_duration 15
        // gives "15000".
        model.setDuration(String.valueOf(resJson.optInt("video_duration") * 1000));
        StringBuilder imageUrl = new StringBuilder();
        // A non-empty img string is used alone; only when it is empty are the img_list entries
        // joined with semicolons, e.g. [u1, u2, u3] gives "u1;u2;u3".
        String img = resJson.optString("img");
        if (!TextUtils.isEmpty(img)) {
            imageUrl.append(img);
        } else {
            JSONArray imageArray = resJson.optJSONArray("img_list");
            for (int i = 0; i < imageArray.length(); i++) {
                imageUrl.append(imageArray.getString(i));
                if (i != imageArray.length() - 1) {
                    // 不是最后一个则进行拼接,最后一个则不拼接
                    imageUrl.append(";");
                }
            }
        }
        // An empty img_list leaves the image URL as the empty string.
        model.setImageUrl(imageUrl.toString());
    }

    /**
     * Joins the string values of the field named a across the elements of the reached list, in
     * list order and separated by semicolons. A null or empty list stores the empty string.
     */
    private void getTTImageUrl(AdReflexModel model, Object targetObject) throws NoSuchFieldException, IllegalAccessException {
        StringBuilder imageUrl = new StringBuilder();
        Field imagesObj = targetObject.getClass().getDeclaredField("d");
        imagesObj.setAccessible(true);
        ArrayList images = (ArrayList) imagesObj.get(targetObject);
        if (images != null && images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                Object adImgObj = images.get(i);
                Field[] imageFields = adImgObj.getClass().getDeclaredFields();
                for (Field imageField : imageFields) {
                    // Matching by name over all declared fields, rather than a direct lookup,
                    // means an element lacking this field adds nothing instead of throwing.
                    if ("a".equals(imageField.getName())) {
                        imageField.setAccessible(true);
                        imageUrl.append((String) imageField.get(adImgObj));
                        // Separators go only between elements: one image gives "x" and three give
                        // "x;y;z", never a trailing semicolon.
                        if (images.size() == 1) {
                            // 如果只有一张图则无需进行拼接
                        } else {
                            if (i != images.size() - 1) {
                                imageUrl.append(";");
                            }
                        }
                    }
                }
            }
        }
        model.setImageUrl(imageUrl.toString());
    }

    /**
     * Copies three string fields of the reached object into the model's package name, app name and
     * link.
     */
    private void getTTAdAppInfo(AdReflexModel model, Object targetObject) throws NoSuchFieldException, IllegalAccessException {
        Field appObj = targetObject.getClass().getDeclaredField("l");
        appObj.setAccessible(true);
        Object appInfoObj = appObj.get(targetObject);
        // A null object is not an error; those three model fields are simply left unset.
        if (appInfoObj != null) {
            Field packNum = appInfoObj.getClass().getDeclaredField("c");
            packNum.setAccessible(true);
            model.setPackageName((String) packNum.get(appInfoObj));
            Field appName = appInfoObj.getClass().getDeclaredField("b");
            appName.setAccessible(true);
            model.setAppName((String) appName.get(appInfoObj));
            Field downLink = appInfoObj.getClass().getDeclaredField("a");
            downLink.setAccessible(true);
            model.setLink((String) downLink.get(appInfoObj));
        }
    }

    /**
     * Reads a value two hops deep and stores it multiplied by 1000 as a string, e.g. 15.0 becomes
     * "15000.0". The double cast unboxes, so a null or non-Double value throws and ends in
     * reflexData's catch.
     */
    private void getTTAdDuration(AdReflexModel model, Object targetObject) throws NoSuchFieldException, IllegalAccessException {
        Field mock = targetObject.getClass().getDeclaredField("t");
        mock.setAccessible(true);
        Object mockObj = mock.get(targetObject);
        Field rawAdObj = mockObj.getClass().getDeclaredField("d");
        rawAdObj.setAccessible(true);
        model.setDuration(String.valueOf(((double) rawAdObj.get(mockObj)) * 1000));
    }

    /**
     * 如果当前返回广告为空,并且有补余逻辑,则需要进行补余请求
     * 因为假设此前进行了请求,但是没有successId信息,再次请求则去请求补余请求了,但是,假设没有successId,则会再走一遍补余
     * 因此需要在请求前清理掉
     *
     * @param adRequestParams 条件参数
     */
    public void reSetAdReqParams(AdRequestParams adRequestParams, OnRemnantListener onRemnantListener) {

        // Blanks the error code, message, uuid, extra info, original source, reason and unit id so
        // the fallback request is not built from the previous attempt's results.
        if (onRemnantListener != null) {
            // 只有补余的时候才会进行清除,没有则不予处理
            adRequestParams.setErrorCode(0);
            adRequestParams.setErrorMessage("");
            adRequestParams.setUuid("");
            adRequestParams.setExtraInfo("");
            adRequestParams.setOriginalSource("");
            adRequestParams.setReason("");
            adRequestParams.setUnitId("");
        }
    }

    /**
     * 开始进行补余
     *
     * @param adRequestParams 条件参数
     */
    public void startRemnant(AdRequestParams adRequestParams, OnRemnantListener onRemnantListener, OnDrawAdListener onDrawAdListener) {
        // The three overloads differ only in listener type; each forwards to checkRemnant, which
        // later picks the onError call by instanceof.
        checkRemnant(adRequestParams, onRemnantListener, onDrawAdListener);
    }

    public void startRemnant(AdRequestParams adRequestParams, OnRemnantListener onRemnantListener, OnNativeAdListener onNativeAdListener) {
        checkRemnant(adRequestParams, onRemnantListener, onNativeAdListener);
    }

    public void startRemnant(AdRequestParams adRequestParams, OnRemnantListener onRemnantListener, OnRewardListener onRewardListener) {
        checkRemnant(adRequestParams, onRemnantListener, onRewardListener);
    }

    /**
     * A null remnant listener marks a second, fallback attempt, so a config problem then becomes a
     * final NO_CONFIG error instead of another fallback.
     */
    private void checkRemnant(AdRequestParams adRequestParams, OnRemnantListener onRemnantListener, Object object) {
        // With a remnant listener, an error is reported only when the root config is null;
        // otherwise the request goes on to the configured remnant source.
        if (onRemnantListener != null) {
            if (AdTool.getAdTool().getAdxManager().getConfig() == null) {
                L.e("当前广告位配置错误");
                setErrorListener(object, AdConstant.AdError.NO_CONFIG, "Root Config Object is Null");
            } else {
                // The root config is fetched again here, and only its remnant source goes to the
                // listener, which decides how to retry.
                onRemnantListener.onRemnant(AdTool.getAdTool().getAdxManager().getConfig().getRemnantSource());
            }
        } else {
            L.e("当前为补余的第二次请求,但是依然出现了配置问题,请检查配置!!");
            setErrorListener(object, AdConstant.AdError.NO_CONFIG, "当前是因为配置错误而进行的第二次补余请求,但是依然出现了配置问题,请检查配置!!");
        }
    }

    /**
     * Dispatches by runtime type, checking OnRewardListener first; an object implementing none of
     * the three listener types, including null, receives no callback.
     */
    private void setErrorListener(Object o, int errorCode, String errorMessage) {
        if (o instanceof OnRewardListener) {
            ((OnRewardListener) o).onError(errorCode, errorMessage);
        } else if (o instanceof OnDrawAdListener) {
            ((OnDrawAdListener) o).onError(errorCode, errorMessage);
        } else if (o instanceof OnNativeAdListener) {
            ((OnNativeAdListener) o).onError(errorCode, errorMessage);
        }
    }
}
