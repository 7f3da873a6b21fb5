/*
 * Parses the ad server's JSON into an AdItem tree with one shared Gson, and serializes the same
 * tree back for logs. fromJson turns the org.json object into text and lets Gson map each key onto
 * a field, returning null rather than throwing on bad input. Each Bid holds one ad: its click
 * action, its native part (Admnative) with image, text and video assets, and the Link that leads
 * to a landing page or an app. It also holds the impression, click, play-finish and install
 * tracker lists.
 */
package com.lannevel.adx.sdk.base.model;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * The ad server's answer to a bid request: a code (0 when it filled) and the bids, each with its native assets,
 * the link it leads to and the tracker URLs. JSON keys are the fields' names in snake case.
 */
public class AdItem implements Serializable {
    /**
     * Shared by fromJson and every toString here. With this policy picLocOpt maps to pic_loc_opt,
     * adSystem to ad_system and commentNum to comment_num. Names without capitals, such as
     * imptrackers and ctatext, stay as they are, and img2 stays img2.
     */
    static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    /**
     * Gson builds the object through its no-argument constructor, so a missing code key leaves -1
     * rather than 0, and an answer without a code never reads as filled.
     */
    private int code = -1;
    /**
     * Null, not empty, when the answer has no bid key.
     */
    private List<Bid> bid;

    /** The answer, or null for no JSON or JSON of another shape. */
    public static AdItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            // Goes through text because Gson reads JSON strings, not org.json objects. A
            // JsonSyntaxException or any other RuntimeException from parsing comes back as null,
            // so malformed JSON is treated the same as no JSON.
            return GSON.fromJson(json.toString(), AdItem.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public int getCode() {
        return code;
    }

    public List<Bid> getBid() {
        return bid;
    }

    /**
     * Every nested type implements Serializable, so a Bid and everything it holds can be written
     * with Java serialization. A new field of a non-serializable type would make that fail with
     * NotSerializableException.
     */
    public static class Bid implements Serializable {
        private String uuid;
        /** What a click does: 5 downloads an app, 9 opens WeChat, 10 opens Alipay, others open the landing page. */
        private int action;
        /** "__sdk__tt" and the like for a placeholder that hands the slot to another ad network. */
        private String adSystem;
        private String extraInfo;
        private boolean silence;
        private String clickId;
        /** The deep-link schemes the landing page may open. */
        private List<String> jumpProtocol;
        /**
         * Null when the bid has no admnative key, as every object field is when its key is
         * missing.
         */
        private Admnative admnative;
        /**
         * The only field with a setter, so it can be changed after parsing, and toString then
         * shows the new value.
         */
        private boolean adShowReadTime;

        public String getUuid() {
            return uuid;
        }

        public int getAction() {
            return action;
        }

        public String getAdSystem() {
            return adSystem;
        }

        public String getExtraInfo() {
            return extraInfo;
        }

        public boolean isSilence() {
            return silence;
        }

        public String getClickId() {
            return clickId;
        }

        public List<String> getJumpProtocol() {
            return jumpProtocol;
        }

        public Admnative getAdmnative() {
            return admnative;
        }

        public boolean isAdShowReadTime() {
            return adShowReadTime;
        }

        public void setAdShowReadTime(boolean adShowReadTime) {
            this.adShowReadTime = adShowReadTime;
        }

        @Override
        public String toString() {
            // JSON text with the same snake_case keys as the input, through the shared GSON.
            return GSON.toJson(this);
        }

        public static class Admnative implements Serializable {
            private List<Assets> assets;
            private Link link;
            private List<String> imptrackers;

            public List<Assets> getAssets() {
                return assets;
            }

            public Link getLink() {
                return link;
            }

            public List<String> getImptrackers() {
                return imptrackers;
            }

            @Override
            public String toString() {
                return GSON.toJson(this);
            }

            public static class Assets implements Serializable {
                private String title;
                private String data;
                private Img img;
                private Img img2;
                private Img img3;
                private Img img4;
                private int picLocOpt;
                /** 7 for a video. */
                private int creativeType;
                private double duration;
                private String logoUrl;
                private String videoUrl;
                private Img ending;
                private Img icon;
                private String wechat;
                private String ctatext;
                private float star;
                private int commentNum;

                public String getTitle() {
                    return title;
                }

                public String getData() {
                    return data;
                }

                public Img getImg() {
                    return img;
                }

                public Img getImg2() {
                    return img2;
                }

                public Img getImg3() {
                    return img3;
                }

                public Img getImg4() {
                    return img4;
                }

                public int getPicLocOpt() {
                    return picLocOpt;
                }

                public int getCreativeType() {
                    return creativeType;
                }

                public double getDuration() {
                    return duration;
                }

                public String getLogoUrl() {
                    return logoUrl;
                }

                public String getVideoUrl() {
                    return videoUrl;
                }

                public Img getEnding() {
                    return ending;
                }

                public Img getIcon() {
                    return icon;
                }

                public String getWechat() {
                    return wechat;
                }

                public String getCtatext() {
                    return ctatext;
                }

                public float getStar() {
                    return star;
                }

                public int getCommentNum() {
                    return commentNum;
                }

                @Override
                public String toString() {
                    return GSON.toJson(this);
                }

                /**
                 * An image is only its URL, and Gson leaves url null when the object lacks it.
                 */
                public static class Img implements Serializable {
                    private String url;

                    public String getUrl() {
                        return url;
                    }
                }
            }

            public static class Link implements Serializable {
                private int action;
                private String url;
                private String appName;
                private String packageName;
                /**
                 * The tracker lists are read from arrays of strings. A key that holds a single
                 * string instead makes Gson throw, which fromJson turns into null for the whole
                 * answer.
                 */
                private List<String> clicktrackers;
                private List<String> finishplaytrackers;
                private Downloadtrackers downloadtrackers;

                public int getAction() {
                    return action;
                }

                public String getUrl() {
                    return url;
                }

                public String getAppName() {
                    return appName;
                }

                public String getPackageName() {
                    return packageName;
                }

                public List<String> getClicktrackers() {
                    return clicktrackers;
                }

                public List<String> getFinishplaytrackers() {
                    return finishplaytrackers;
                }

                public Downloadtrackers getDownloadtrackers() {
                    return downloadtrackers;
                }

                public static class Downloadtrackers implements Serializable {
                    private List<String> finishinstall;

                    public List<String> getFinishinstall() {
                        return finishinstall;
                    }
                }
            }
        }
    }
}
