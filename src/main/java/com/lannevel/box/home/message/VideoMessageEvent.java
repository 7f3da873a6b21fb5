/*
 * Event object for video-list updates, holding a code (default -1), an optional string value, and
 * like and follow flags.
 */
package com.lannevel.box.home.message;

public class VideoMessageEvent {
    public static final int CHANGE_VIDEO_LIST_LIKE_STATUS_CODE=10;
    public static final int CHANGE_VIDEO_LIST_ATTENTION_STATUS_CODE=11;
    public static final int CHANGE_TAB_CODE=2;
    public int messageCode=-1;
    public String value;
    public boolean is_like;
    /**
     * No constructor sets is_follow, so it stays false unless a caller assigns it directly.
     */
    public boolean is_follow;
    public VideoMessageEvent(int messageCode)
    {
        this.messageCode=messageCode;
    }
    public VideoMessageEvent(int messageCode, String value, boolean is_like)
    {
        this.messageCode=messageCode;
        this.value=value;
        this.is_like=is_like;
    }
}
