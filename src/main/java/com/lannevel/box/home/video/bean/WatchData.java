/*
 * Holds watch-progress and reward settings parsed from one JSON object. fromJSON fills it, and the
 * setters let callers change any value afterwards. Missing integer keys read as 0 and missing
 * strings as empty, except that circle_times falls back to -1 and need_click to true. The reward
 * texts and amounts come only from a nested read_count_reward object, and process is derived from
 * two top-level counts.
 */
package com.lannevel.box.home.video.bean;

import org.json.JSONObject;

public class WatchData {
    /**
     * -1 means the key was absent, which a default of 0 could not show.
     */
    private int circle_times = -1;
    private int extract_flash_coin;
    private int need_watch_time;
    private int watch_count;
    private int total_count;
    private int total_time;
    private int pop_flash_coin;
    private int pop_remain_count;
    private String h5_location;
    private int process = 0;
    /**
     * True unless the JSON sets need_click to something other than 1.
     */
    private boolean needClick = true;
    private String rewardButtonText;
    private int video_flash;
    private int reward_flash;
    /**
     * reward_num and reward_count stay 0 unless both arrive non-zero.
     */
    private int reward_num = 0;
    private int reward_count = 0;
    private String rewardBottomText;
    private String rewardTopText;

    /**
     * jsonObject must not be null. Every read uses an opt method, so absent or mistyped keys give
     * defaults rather than exceptions.
     */
    public static WatchData fromJSON(JSONObject jsonObject) {
        WatchData watchData = new WatchData();
        watchData.circle_times = jsonObject.optInt("circle_times", -1);
        watchData.extract_flash_coin = jsonObject.optInt("extract_flash_coin");
        watchData.need_watch_time = jsonObject.optInt("need_watch_time");
        watchData.watch_count = jsonObject.optInt("watch_count");
        watchData.total_count = jsonObject.optInt("total_count");
        watchData.total_time = jsonObject.optInt("total_time");
        watchData.h5_location = jsonObject.optString("h5_location");
        watchData.pop_flash_coin = jsonObject.optInt("pop_flash_coin");
        watchData.pop_remain_count = jsonObject.optInt("pop_remain_count");
        // Only 1 counts as true: 0 or 2 give false, and a missing key gives true.
        watchData.needClick = jsonObject.optInt("need_click", 1) == 1;
        JSONObject readCountRewardObj = jsonObject.optJSONObject("read_count_reward");
        // Without this object the three texts stay null rather than empty, and the flash and
        // reward values stay 0.
        if(readCountRewardObj != null){
            watchData.rewardButtonText = readCountRewardObj.optString("video_button");
            watchData.rewardBottomText= readCountRewardObj.optString("next_reward_info");
            watchData.rewardTopText = readCountRewardObj.optString("reward_info");
            watchData.video_flash= readCountRewardObj.optInt("video_flash");
            watchData.reward_flash = readCountRewardObj.optInt("reward_flash");
            int readReward = readCountRewardObj.optInt("reward_num");
            int readCount = readCountRewardObj.optInt("reward_count");
            // The two values are kept only as a pair. reward_num 5 with reward_count 0 leaves both
            // fields at 0, while 5 and 3 store both.
            if(!(readCount == 0 || readReward == 0)){
                watchData.reward_count = readCount;
                watchData.reward_num = readReward;
            }
        }

        // process = total_count - need_watch_time; for example, 10 and 3 give 7. The result is not
        // clamped, so a larger need_watch_time gives a negative value.
        watchData.setProcess(watchData.total_count- watchData.need_watch_time);
        return watchData;
    }

    /**
     * Null when read_count_reward was absent; empty when the key was missing inside it.
     */
    public String getRewardTopText() {
        return rewardTopText;
    }

    public void setRewardTopText(String rewardTopText) {
        this.rewardTopText = rewardTopText;
    }

    public String getRewardBottomText() {
        return rewardBottomText;
    }

    public void setRewardBottomText(String rewardBottomText) {
        this.rewardBottomText = rewardBottomText;
    }

    public int getVideo_flash() {
        return video_flash;
    }

    public void setVideo_flash(int video_flash) {
        this.video_flash = video_flash;
    }

    public int getReward_flash() {
        return reward_flash;
    }

    public void setReward_flash(int reward_flash) {
        this.reward_flash = reward_flash;
    }

    public int getReward_num() {
        return reward_num;
    }

    public void setReward_num(int reward_num) {
        this.reward_num = reward_num;
    }

    public int getReward_count() {
        return reward_count;
    }

    public void setReward_count(int reward_count) {
        this.reward_count = reward_count;
    }

    public String getRewardButtonText() {
        return rewardButtonText;
    }

    public void setRewardButtonText(String rewardButtonText) {
        this.rewardButtonText = rewardButtonText;
    }

    public String getH5_location() {
        return h5_location;
    }

    public void setH5_location(String h5_location) {
        this.h5_location = h5_location;
    }

    public int getProcess() {
        return process;
    }

    /**
     * Overwrites the value derived in fromJSON without checking it.
     */
    public void setProcess(int process) {
        this.process = process;
    }

    /**
     * Returns -1 when the parsed JSON lacked circle_times, unless the setter changed it.
     */
    public int getCircle_times() {
        return circle_times;
    }

    public void setCircle_times(int circle_times) {
        this.circle_times = circle_times;
    }

    public int getExtract_flash_coin() {
        return extract_flash_coin;
    }

    public void setExtract_flash_coin(int extract_flash_coin) {
        this.extract_flash_coin = extract_flash_coin;
    }

    public int getNeed_watch_time() {
        return need_watch_time;
    }

    public void setNeed_watch_time(int need_watch_time) {
        this.need_watch_time = need_watch_time;
    }

    public int getWatch_count() {
        return watch_count;
    }

    public void setWatch_count(int watch_count) {
        this.watch_count = watch_count;
    }

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public int getTotal_time() {
        return total_time;
    }

    public void setTotal_time(int total_time) {
        this.total_time = total_time;
    }

    public int getPop_flash_coin() {
        return pop_flash_coin;
    }

    public void setPop_flash_coin(int pop_flash_coin) {
        this.pop_flash_coin = pop_flash_coin;
    }

    public int getPop_remain_count() {
        return pop_remain_count;
    }

    public void setPop_remain_count(int pop_remain_count) {
        this.pop_remain_count = pop_remain_count;
    }

    public boolean isNeedClick() {
        return needClick;
    }

    public void setNeedClick(boolean needClick) {
        this.needClick = needClick;
    }

}
