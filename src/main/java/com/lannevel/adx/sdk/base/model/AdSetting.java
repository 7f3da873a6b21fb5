/*
 * Maps the ad config JSON onto nested plain objects: data holds a base section with one switch and
 * an ad section with the slots and the landing pages' form-submit patterns. Each slot holds the
 * sources it can take an ad from. Only fromJson fills these objects; the getters return the parsed
 * fields themselves, so callers share the same lists. So's poi is the only field that is meant to
 * change after parsing.
 */
package com.lannevel.adx.sdk.base.model;

import org.json.JSONObject;

import java.util.List;

/**
 * The ad config from the config server: per slot (sl) its position, timeouts and the ad sources (so) with their
 * weights and their own ad ids. JSON keys are the fields' names.
 */
public class AdSetting {
    private Data data;

    public static AdSetting fromJson(JSONObject json) {
        // The org.json object is written out as text and parsed again, because AdItem.GSON is
        // given a String here rather than the JSONObject.
        return AdItem.GSON.fromJson(json.toString(), AdSetting.class);
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private As as;
        private Base base;

        public As getAs() {
            return as;
        }

        public Base getBase() {
            return base;
        }

        public static class Base {
            /**
             * Nothing but the parser sets this field, so it stays false when the config leaves it
             * out.
             */
            private boolean ad_show_read_time;

            public boolean isAd_show_read_time() {
                return ad_show_read_time;
            }
        }

        public static class As {
            /** The slots. */
            private List<Sl> sl;
            /** The form-submit patterns of landing pages. */
            private List<String> fsp;

            public List<Sl> getSl() {
                return sl;
            }

            public List<String> getFsp() {
                return fsp;
            }

            public static class Sl {
                /** Slot id, position, timeout, wait time and effective time (ms). */
                private long sid;
                private int po;
                private long to;
                private long wt;
                private long et;
                /**
                 * The sources this slot can take an ad from, each with its own weight. getSo
                 * returns this same list, not a copy.
                 */
                private List<So> so;

                public long getSid() {
                    return sid;
                }

                public int getPo() {
                    return po;
                }

                public long getTo() {
                    return to;
                }

                public long getWt() {
                    return wt;
                }

                public long getEt() {
                    return et;
                }

                public List<So> getSo() {
                    return so;
                }

                public static class So {
                    /** The source ("adx", "tt", "gdt", "smb", "ssp"), its weight, its own ad id and impression-ahead. */
                    private String id;
                    /**
                     * A double, so weights need not be whole numbers. toString prints it as
                     * parsed: a source "tt" with weight 3 prints "tt:3.0".
                     */
                    private double we;
                    private String si;
                    private boolean ia;
                    /**
                     * Transient, so serializers that honour that modifier neither read nor write
                     * it. It starts at 0 and changes only through setPoi.
                     */
                    private transient int poi;

                    public String getId() {
                        return id;
                    }

                    public double getWe() {
                        return we;
                    }

                    public String getSi() {
                        return si;
                    }

                    public boolean isIa() {
                        return ia;
                    }

                    public int getPoi() {
                        return poi;
                    }

                    public void setPoi(int poi) {
                        this.poi = poi;
                    }

                    @Override
                    public String toString() {
                        return id + ":" + we;
                    }
                }
            }
        }
    }
}
