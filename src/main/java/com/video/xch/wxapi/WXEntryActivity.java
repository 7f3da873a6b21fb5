package com.video.xch.wxapi;

/**
 * WeChat's callback in the xch flavour; its "from" is the same field as this build's.
 */
public class WXEntryActivity extends com.video.kd.wxapi.WXEntryActivity {
}
