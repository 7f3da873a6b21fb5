/*
 * A mutable static int that stays 0 until some code assigns the group.
 */
package com.lannevel.box.utils;

/**
 * The app's settings: the A/B test group this user is in.
 */
public class AppConfig {
    public static int abGroup = 0;
}
