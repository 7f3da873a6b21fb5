/*
 * Builds string maps for analytics events and hands them to MultiProcessBoxTracker.onEvent. Each
 * content event takes a SmallVideoEntity, adds its own keys and passes through
 * reportBaseContentEvent, which appends the fields common to every content event. A null entity
 * means only the debug log is written and nothing is sent. The two player events skip the entity
 * and send just the media engine's codes.
 */
package com.lannevel.box.home.video.report;

import android.text.TextUtils;

import com.melneza.baseutils.LogOut;
import com.lannevel.box.boxtracker.MultiProcessBoxTracker;
import com.lannevel.box.home.video.bean.SmallVideoEntity;
import com.lannevel.box.home.video.bean.VideoAdEntity;

import java.util.HashMap;
import java.util.Map;

public class SmallVideoEventReport {
    public static final String TAG = "SmallVideoEventReport";

    /**
     * 小视频点击播放按钮
     *u_click_smallvideo_play
     */
    public static void reportClickPlayEvent(SmallVideoEntity entity, boolean isAuto){
        // Logged before any null check, so the log line appears even when no event is sent.
        LogOut.debug(TAG,"u_click_smallvideo_play:"+ isAuto);
        Map<String, String> extraInfor = new HashMap<>();
        // String concatenation gives lowercase "true" or "false", unlike the capitalised
        // is_first_play values of other events.
        extraInfor.put("auto",isAuto + "");
        reportBaseContentEvent("u_click_smallvideo_play",entity,extraInfor);
    }

    /**
     * 点击暂停的时候
     * @param entity
     */
    public static void reportClickPauseEvent(SmallVideoEntity entity){
        LogOut.debug(TAG,"U_CLICK_SMALLVIDEO_SUSPEND");
        // No extra keys are passed, so the base method creates the map itself.
        reportBaseContentEvent("u_click_smallvideo_suspend",entity,null);
    }

    public static void reportVideoPageScrollOnShowEvent(String fromId,SmallVideoEntity entity, boolean isUp){
        LogOut.debug(TAG,"u_slide_smallvideo:"+fromId+"" +isUp);
        if(entity !=  null){

            Map<String, String> extraInfor = new HashMap<>();
            // Values are the literal strings isUp and isDown. fromId is stored as given, even when
            // null, and toid repeats the _id the base method adds.
            extraInfor.put("direction", isUp ? "isUp" : "isDown");
            extraInfor.put("fromid", fromId);
            extraInfor.put("toid",entity.get_id());
            reportBaseContentEvent("u_slide_smallvideo",entity,extraInfor);
        }
    }

    /**
     * 完播
     * u_smallvideo_finish
     * @param entity
     * @param pos

     */
    public static void reportVideoFinishEvent(SmallVideoEntity entity,int pos){
        LogOut.debug(TAG,"u_smallvideo_finish:");
        if(entity !=  null){
            Map<String, String> extraInfor = new HashMap<>();
            // pos is the play count: 0 gives "True", and any other value gives "False".
            extraInfor.put("is_first_play",pos == 0?"True":"False");
            reportBaseContentEvent("u_smallvideo_finish",entity,extraInfor);
        }
    }

    /**
     * 视频广告退出 b_leave_video
     * @param videoAdEntity
     * @param explosureTime
     * @param videotime
     * @param adStartPlayTime:视频开始播放的时间戳
     */
    public static void reportLeaveVideoEvent(VideoAdEntity videoAdEntity, long explosureTime, long videotime, long adStartPlayTime){
        LogOut.debug(TAG,"b_leave_video:videotime" + videotime);
        // Returns without sending when either the ad entity or its video entity is null.
        if(videoAdEntity == null || videoAdEntity.smallVideoEntity == null){
            return ;
        }


        SmallVideoEntity entity = videoAdEntity.smallVideoEntity;
        if(entity !=  null){
            Map<String, String> extraInfor = new HashMap<>();


            // videotime here is the video's own duration, or an empty string without video_info.
            // The videotime argument goes to viewtime instead, so 12000 is sent as "12000".
            extraInfor.put("videotime",entity.getVideo_info()!= null?entity.getVideo_info().getDuration() +"":"");
            extraInfor.put("viewtime",videotime + "");
            extraInfor.put("explosureTime",explosureTime + "");
            reportBaseContentEvent("b_leave_video",entity,extraInfor);
        }
    }

    /**
     * 视频基础上报，所有的都需要带的上报信息
     * @param videoEntity
     * @param extra
     */
    private static void reportBaseContentEvent(String eventId, final SmallVideoEntity videoEntity, final Map<String, String> extra) {
        if(videoEntity != null) {
            Map<String, String> extraInfor = extra;
            if(extraInfor == null)
                extraInfor = new HashMap<>();
            // These five keys are put on every event, even when a getter returns null, since
            // HashMap accepts null values.
            extraInfor.put("_id",videoEntity.get_id());
            extraInfor.put("video_type",videoEntity.getVideo_type());
            extraInfor.put("source",videoEntity.getSource());
            extraInfor.put("title",videoEntity.getTitle());
            extraInfor.put("tab_option",videoEntity.getTab_option());
            // video_duration is added only when video_info exists.
            if(videoEntity.getVideo_info()!=null){
                LogOut.debug("bobge","duration="+videoEntity.getVideo_info().getDuration());
                extraInfor.put("video_duration",videoEntity.getVideo_info().getDuration()+"");
            }
            // TextUtils.isEmpty treats null and the empty string alike, so review_time and ll_sid
            // are sent only when they hold text.
            if (!TextUtils.isEmpty(videoEntity.getReview_time())) {
                extraInfor.put("review_time", videoEntity.getReview_time());
            }

            if (!TextUtils.isEmpty(videoEntity.getLl_sid())) {
                extraInfor.put("ll_sid", videoEntity.getLl_sid());
            }

            MultiProcessBoxTracker.onEvent(eventId, extraInfor);
        }
    }


    public static void reportVideoStartEvent(SmallVideoEntity smallVideoEntity,int pos){
        LogOut.debug(TAG,"u_smallvideo_start");
        if(smallVideoEntity !=  null){
            Map<String, String> extraInfor = new HashMap<>();
            // Same flag rule as the finish event: pos 0 gives "True".
            extraInfor.put("is_first_play",pos == 0? "True" : "False");
            reportBaseContentEvent("u_smallvideo_start",smallVideoEntity,extraInfor);
        }
    }

    public static void reportVideoLikeEvent(final int actions, SmallVideoEntity smallVideoEntity){
        LogOut.debug(TAG,"u_smallvideo_like" + actions);
        if(smallVideoEntity != null) {
            Map<String, String> extraInfor = new HashMap<>();
            // actions is sent as a decimal string; its possible values are set by the caller.
            extraInfor.put("action",actions + "");
            reportBaseContentEvent("u_smallvideo_like",smallVideoEntity,extraInfor);
        }
    }

    public static void reportVideoRewardEvent(final SmallVideoEntity smallVideoEntity){
        LogOut.debug(TAG,"u_smallvideo_reward");
        if(smallVideoEntity != null) {
            Map<String, String> extraInfor = new HashMap<>();
            // The entity's admire cost is sent as text alongside the common fields.
            extraInfor.put("admire_cost",smallVideoEntity.getAdmire_cost() +"");
            reportBaseContentEvent("u_smallvideo_reward",smallVideoEntity,extraInfor);
        }
    }

    /**
     * 关注
     * @param actions
     * @param smallVideoEntity
     */
    public static void reportVideoAttentionEvent(final int actions,SmallVideoEntity smallVideoEntity){
        LogOut.debug(TAG,"u_smallvideo_attention");
        if(smallVideoEntity != null) {
            Map<String, String> extraInfor = new HashMap<>();
            // follow_id carries the entity's author id, put as-is even when null.
            extraInfor.put("follow_id",smallVideoEntity.getAuthor_id());
            extraInfor.put("action",actions + "");
            reportBaseContentEvent("u_smallvideo_attention",smallVideoEntity,extraInfor);
        }
    }




    /** What the player's media engine tells about the playback. */
    public static void reportPlayerInfo(int what, int extra) {
        reportPlayerEvent("u_player_info", what, extra);
    }

    /** A failed playback, with the media engine's codes. */
    public static void reportPlayerError(int what, int extra) {
        reportPlayerEvent("u_player_error", what, extra);
    }

    /**
     * Unlike content events, no entity fields are added and nothing is checked for null. Both
     * codes are sent as decimal strings, so a what of -1 gives "-1".
     */
    private static void reportPlayerEvent(String eventId, int what, int extra) {
        Map<String, String> params = new HashMap<>();
        params.put("what", String.valueOf(what));
        params.put("extra", String.valueOf(extra));
        MultiProcessBoxTracker.onEvent(eventId, params);
    }
}
