/*
 * Holds the two ad-source names that AdManager.chooseAdSource picks between.
 */
package com.lannevel.box.ad;

public class AdSettings {
    public static final String GDT = "gdt";
    public static final String TT = "tt";
}
