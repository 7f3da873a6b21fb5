/*
 * Fixed at 0; no group is read or stored here.
 */
package com.lannevel.box.utils;

/**
 * The A/B tests: from which group on users see the withdraw guide hand (every group).
 */
public class AbTestConfig {
    public static int getHandGuideGroup() {
        return 0;
    }
}
