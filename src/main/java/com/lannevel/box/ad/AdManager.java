/*
 * Holds the ad SDK setup and the ad slot IDs the app uses. getInstance gives one shared manager,
 * and its init configures AdTool once with keys, location and device data. The static getters
 * return a slot ID for each placement (video list, circle, SIGIN, task, invite), choosing among
 * three per-app constant sets. chooseAdSource picks one of the two AdSettings sources at random.
 * OnRewardAdListener passes the ad source name to each rewarded-video callback.
 */
package com.lannevel.box.ad;

import android.app.Activity;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.constant.AdConstant;

import com.melneza.baseutils.GlobalConfig;
import com.lannevel.box.BaseApplication;

public class AdManager {


    private static final String TAG = "AdManager";

    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static AdManager instance;

    /**
     * The null check means the first call builds the instance and every later call returns that
     * same object.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Builds the SDK configuration from fixed flags, AdKeyModel's keys and GlobalConfig's channel,
     * location, geo time and device ID, then passes it to AdTool.initialize with the application
     * context.
     */
    public void init() {
        AdTool.initialize(new AdTool.Builder()
                .setDebug(true)
                .setAppKeyImpl(new AdKeyModel())
                .setRemnant(true)
                .setRemnantSource(AdConstant.AdRemnant.TT_REMNANT)
                .setChannel(GlobalConfig.instance().getChannelName())
                .setAccuracy(GlobalConfig.instance().mAccuracy)
                .setLatitude(GlobalConfig.instance().mLatitude)
                .setLongitude(GlobalConfig.instance().mLongitude)
                .setGeoTime(GlobalConfig.instance().mGeotime)
                .setOaid("")
                .setDeviceId(GlobalConfig.instance().getDeviceID())
                .setContext(BaseApplication.getContext())
                .build());
    }

    /**
     * Math.random gives [0,1), so ran is 0..99 and the two outcomes are equally likely. For
     * example, 0.73 gives 73, which is at least 50, so GDT is chosen, while 0.12 gives 12 and TT
     * is chosen.
     */
    private static String chooseAdSource() {
        String adName;
        int ran = (int) (Math.random() * 100);
        if (ran >= 50) {
            adName = AdSettings.GDT;
        } else {
            adName = AdSettings.TT;
        }
        return adName;
    }

    /**
     * Returns 5 for every slotId, because the argument is not read.
     */
    public static int getDrawFeedAdPosition(int slotId) {
        return 5;
    }


    /**
     * 激励视频广告接口，目前为空实现
     */
    public void showRewardVideoAd(int orientation, final OnRewardAdListener listener, String type, Activity activity, String payload) {

    }

    /**
     * 广告加载方法的监听回调
     */
    public interface OnRewardAdListener {

        /**
         * 激励视频拉起成功回调
         */
        public void pullupRewardedVideoSuccessed(String adSource);

        /**
         * 奖励回调
         */
        public void onReward(String adSource);

        /**
         * 广告关闭回调
         */
        public void onClose(String adSource);

        /**
         * 广告失败回调
         */
        public void onError(String adSource);


    }





    /*****************视频列表的广告位ID********************/
    public static final int KDSHORT_VIDEO_SLOT_ID = 55100;
    /**
     * Each placement has a KD, YY and XCH ID, and the getter below picks one of them.
     */
    public static final int YYSHORT_VIDEO_SLOT_ID = 65100;
    public static final int XCHSHORT_VIDEO_SLOT_ID = 75100;

    /**
     * The first test compares two equal literals, so it always holds and the method returns the KD
     * ID, 55100. The YY and XCH branches are not reached as written.
     */
    public static int getVIDEOADSlotIDByAppId() {
        int slot_id = KDSHORT_VIDEO_SLOT_ID;
        if ("com.video.kd".equals("com.video.kd")) {
            slot_id = KDSHORT_VIDEO_SLOT_ID;
        } else if ("com.video.yy".equals("com.video.kd")) {
            slot_id = YYSHORT_VIDEO_SLOT_ID;
        } else if ("com.video.xch".equals("com.video.kd")) {
            slot_id = XCHSHORT_VIDEO_SLOT_ID;
        }
        return slot_id;
    }

    /**
     * Circle-placement IDs. As with the video list, the getter below returns the KD value, 52100.
     */
    public static final int KDSHORT_VIDEO_CIRCLE_SLOT_ID = 52100;
    public static final int YYSHORT_VIDEO_CIRCLE_SLOT_ID = 62100;
    public static final int XCHSHORT_VIDEO_CIRCLE_SLOT_ID = 72100;

    /**
     * Follows the same pattern as getVIDEOADSlotIDByAppId, so it returns 52100.
     */
    public static int getCircleADSlotIDByAppId() {
        int slot_id = KDSHORT_VIDEO_CIRCLE_SLOT_ID;
        if ("com.video.kd".equals("com.video.kd")) {
            slot_id = KDSHORT_VIDEO_CIRCLE_SLOT_ID;
        } else if ("com.video.yy".equals("com.video.kd")) {
            slot_id = YYSHORT_VIDEO_CIRCLE_SLOT_ID;
        } else if ("com.video.xch".equals("com.video.kd")) {
            slot_id = XCHSHORT_VIDEO_CIRCLE_SLOT_ID;
        }
        return slot_id;
    }

    public static final int KDSHORT_VIDEO_SIGIN_SLOT_ID = 52101;
    public static final int YYSHORT_VIDEO_SIGIN_SLOT_ID = 62101;
    public static final int XCHSHORT_VIDEO_SIGIN_SLOT_ID = 72101;

    /**
     * Follows the same pattern, so it returns 52101.
     */
    public static int getSiginADSlotIDByAppId() {
        int slot_id = KDSHORT_VIDEO_SIGIN_SLOT_ID;
        if ("com.video.kd".equals("com.video.kd")) {
            slot_id = KDSHORT_VIDEO_SIGIN_SLOT_ID;
        } else if ("com.video.yy".equals("com.video.kd")) {
            slot_id = YYSHORT_VIDEO_SIGIN_SLOT_ID;
        } else if ("com.video.xch".equals("com.video.kd")) {
            slot_id = XCHSHORT_VIDEO_SIGIN_SLOT_ID;
        }
        return slot_id;
    }

    public static final int KDSHORT_VIDEO_TASK_SLOT_ID = 52102;
    public static final int YYSHORT_VIDEO_TASK_SLOT_ID = 62102;
    public static final int XCHSHORT_VIDEO_TASK_SLOT_ID = 72102;

    /**
     * Follows the same pattern, so it returns 52102.
     */
    public static int getTaskADSlotIDByAppId() {
        int slot_id = KDSHORT_VIDEO_TASK_SLOT_ID;
        if ("com.video.kd".equals("com.video.kd")) {
            slot_id = KDSHORT_VIDEO_TASK_SLOT_ID;
        } else if ("com.video.yy".equals("com.video.kd")) {
            slot_id = YYSHORT_VIDEO_TASK_SLOT_ID;
        } else if ("com.video.xch".equals("com.video.kd")) {
            slot_id = XCHSHORT_VIDEO_TASK_SLOT_ID;
        }
        return slot_id;
    }

    public static final int KDSHORT_VIDEO_INVITE_SLOT_ID = 52103;
    public static final int YYSHORT_VIDEO_INVITE_SLOT_ID = 62103;
    public static final int XCHSHORT_VIDEO_INVITE_SLOT_ID = 72103;

    /**
     * Follows the same pattern, so it returns 52103.
     */
    public static int getInviteADSlotIDByAppId() {
        int slot_id = KDSHORT_VIDEO_INVITE_SLOT_ID;
        if ("com.video.kd".equals("com.video.kd")) {
            slot_id = KDSHORT_VIDEO_INVITE_SLOT_ID;
        } else if ("com.video.yy".equals("com.video.kd")) {
            slot_id = YYSHORT_VIDEO_INVITE_SLOT_ID;
        } else if ("com.video.xch".equals("com.video.kd")) {
            slot_id = XCHSHORT_VIDEO_INVITE_SLOT_ID;
        }
        return slot_id;
    }


}
