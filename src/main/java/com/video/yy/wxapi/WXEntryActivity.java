package com.video.yy.wxapi;

/**
 * WeChat's callback in the yy flavour; its "from" is the same field as this build's.
 */
public class WXEntryActivity extends com.video.kd.wxapi.WXEntryActivity {
}
