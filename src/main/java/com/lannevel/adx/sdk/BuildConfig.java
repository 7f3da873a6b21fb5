package com.lannevel.adx.sdk;

/**
 * The ad SDK's build settings.
 */
public final class BuildConfig {
    /** The distribution channel the SDK reports with each ad request. */
    public static final int DIST_CHANNEL = 1;
}
