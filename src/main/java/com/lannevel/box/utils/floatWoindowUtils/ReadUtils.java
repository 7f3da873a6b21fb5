package com.lannevel.box.utils.floatWoindowUtils;

/**
 * The reading reward's state that the float window shows.
 */
public class ReadUtils {
    public static int readCount;
    public static int totalCount;
    public static String rewardButtonText = "";

    /** Forgets the reading progress and reward texts, as on logout. */
    public static void clearData() {
        readCount = 0;
        totalCount = 0;
        rewardButtonText = "";
    }
}
