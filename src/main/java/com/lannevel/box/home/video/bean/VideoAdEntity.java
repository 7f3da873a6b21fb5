/*
 * Carries, in one public mutable field, the video that an ad slot stands beside.
 */
package com.lannevel.box.home.video.bean;

/**
 * An ad shown in the video feed, and the video it stands beside.
 */
public class VideoAdEntity {
    public SmallVideoEntity smallVideoEntity;
}
