/*
 * A read-only holder of one feed video's fields, with a nested VideoInfo for the file's details.
 * There are no setters, so the fields only take values by reflection, as a JSON mapper sets them
 * by field name.
 */
package com.lannevel.box.home.video.bean;

/**
 * A short video of the feed, as the video server lists it.
 */
public class SmallVideoEntity {
    private String _id;
    private String title;
    private String video_type;
    private String source;
    private String tab_option;
    private String review_time;
    private String ll_sid;
    private String author_id;
    /**
     * admire_cost and like_count are primitives, so a value that is never set reads as 0, not
     * null.
     */
    private int admire_cost;
    private String cover_img;
    private int like_count;
    /**
     * This is a reference, so it is null when never set; check it before calling getDuration.
     */
    private VideoInfo video_info;

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String getVideo_type() {
        return video_type;
    }

    public String getSource() {
        return source;
    }

    public String getTab_option() {
        return tab_option;
    }

    public String getReview_time() {
        return review_time;
    }

    public String getLl_sid() {
        return ll_sid;
    }

    public String getAuthor_id() {
        return author_id;
    }

    public int getAdmire_cost() {
        return admire_cost;
    }

    public String getCover_img() {
        return cover_img;
    }

    public int getLike_count() {
        return like_count;
    }

    public VideoInfo getVideo_info() {
        return video_info;
    }

    /** The video file's details. */
    public static class VideoInfo {
        /**
         * A primitive, so it reads 0.0 when never set.
         */
        private double duration;

        public double getDuration() {
            return duration;
        }
    }
}
