/*
 * Holds the string keys, event names, error and status codes, enums and endpoint constants that
 * the ad SDK shares between request building, event reporting and source selection. Most members
 * are compile-time constants, which the compiler inlines where they are used. DIST_CHANNEL,
 * VERSION_CODE and the three path fields are different: they are computed when the class
 * initialises, and the path fields read the package name from AdTool's context. Any code that
 * touches one of those computed fields therefore needs AdTool to hold a context first. The nested
 * classes and enums group the constants by the place they belong to.
 */
package com.lannevel.adx.sdk.base.constant;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.BuildConfig;
import com.lannevel.adx.sdk.source.adx.utils.PackageUtils;

/**
 * 广告中心相关常量
 */
public class AdConstant {

    /**
     * Short source identifiers. The same names reappear in AdSource, AdRemnant and the AdSelfSale
     * SDK markers, so keep those groups in step when a source is added or renamed.
     */
    public static final String GDT = "gdt";
    public static final String TTS = "tts";
    public static final String IMB = "imb";
    public static final String SMB = "smb";
    public static final String ADX = "adx";
    public static final String TT = "tt";
    public static final String SSP = "ssp";
    public static final String VERSION_NAME = "1.1.0";
    /**
     * String.valueOf keeps this from being a compile-time constant. Reading it therefore runs the
     * class initialiser, and with it the AdTool context lookups below, which reading GDT does not.
     * The value is the text "45".
     */
    public static final String VERSION_CODE = String.valueOf(45);
    /**
     * Same text as AdEvent.AD_CONFIG, but the two are separate fields, so changing one does not
     * change the other.
     */
    public static final String AD_CONFIG = "ad_config";
    /**
     * A sentinel that holds a visible word, not an empty string, so an emptiness test will never
     * match it and checks must compare against this constant.
     */
    public static final String NONE = "empty";
    public static final String AD_ERROR = "UAD_ERROR";
    public static final String AD_LOG = "UAD_LOG";
    public static final String AD_LIQUID = "AdLiquid";

    /**
     * Converted from the SDK module's BuildConfig field at class initialisation, so it reflects
     * the build the SDK was compiled with, not the host app's build.
     */
    public static final String DIST_CHANNEL = String.valueOf(BuildConfig.DIST_CHANNEL);

    /**
     * 文件存储目录
     */
    public static final String APK_DOWNLOAD_SDCARD_FOLDER = "/sdcard/Android/data/" + PackageUtils.getPackageName(AdTool.getAdTool().getContext()) + "/files/App_Cache";

    /**
     * FileProvider 操作权限
     */
    public static final String FILE_PROVIDER_AUTHORITY = String.format("%1$s.ADXProvider", PackageUtils.getPackageName(AdTool.getAdTool().getContext()));

    /**
     * app存储目录
     */
    public static final String DATA_PATH = "/data/data/" + PackageUtils.getPackageName(AdTool.getAdTool().getContext());

    /**
     * 广告请求参数
     */
    public class AdRequest {
        /**
         * Request key names, where the value rather than the field name is what matters. NONCE
         * holds "q", and EXPIRED_TIME is camel-case while the rest are snake-case. This class is
         * non-static, which Java accepts here because every member is a compile-time constant.
         */
        public static final String PLATFORM = "platform";
        public static final String DEVICE_ID = "device_id";
        public static final String VERSION_CODE = "version_code";
        public static final String SESSION_ID = "session_id";
        public static final String EXPIRED_TIME = "expiredTime";
        public static final String DEVICE_TYPE = "device_type";
        public static final String DEVICE_MODEL = "device_model";
        public static final String DEVICE_MAKE = "device_make";
        public static final String DEVICE_BRAND = "device_brand";
        public static final String VERSION_NAME = "version_name";
        public static final String AD_VERSION_NAME = "ad_version_name";
        public static final String AD_VERSION_CODE = "ad_version_code";
        public static final String NETWORK_TYPE = "network_type";
        public static final String OS_VERSION = "os_version";
        public static final String ACCURACY = "accuracy";
        public static final String LONGITUDE = "longitude";
        public static final String LATITUDE = "latitude";
        public static final String GEO_TIME = "geo_time";
        public static final String OAID = "oaid";
        public static final String YID = "yid";
        public static final String NONCE = "q";
        public static final String SIGN = "sign";
        public static final String BOX_PKG_NAME = "box_pkg_name";
        public static final String CHANNEL_NAME = "channel_name";
        public static final String BLACK_BOX = "black_box";
        public static final String ANDROID_ID = "android_id";
        public static final String TRACE_ID = "trace_id";
    }

    /**
     * 广告事件跟踪上报相关
     */
    public class AdEvent {

        public static final String TAG = "AdBoxTracker";

        //ADX请求应答参数
        public static final String AD_CLICK = "ad_click"; //点击
        public static final String AD_OPEN = "ad_open"; //跳转成功
        public static final String AD_SHOW = "ad_show"; //展示
        public static final String AD_SKIP = "ad_skip"; //跳转
        public static final String AD_CLOSE = "ad_close";//关闭
        public static final String AD_LAUNCH = "ad_launch"; //请求广告
        public static final String AD_ACCOUNT = "ad_account"; //账户
        public static final String AD_NO_FILL = "ad_no_fill"; //广告不足
        public static final String AD_FILL = "ad_fill"; //广告填充成功
        public static final String AD_REAL_SLOT = "ad_real_slot"; //广告位信息
        public static final String AD_SLOT = "ad_slot"; //渠道信息
        public static final String AD_REWARD_SIZE = "ad_reward_size"; //激励视频奖励金额
        public static final String AD_REWARD_DURATION = "ad_reward_duration"; //激励视频奖励时长
        public static final String AD_COMPLAINT_CLICK = "ad_complaint_click"; //投诉点击
        public static final String AD_COMPLAINT_SUBMIT = "ad_complaint_submit"; //投诉提交
        public static final String AD_CONFIG = "ad_config"; // "广告配置信息
        public static final String AD_IMPRESS = "ad_impress"; // 广告传递
        public static final String AD_EXPOSURE = "ad_exposure"; // 广告曝光
        public static final String AD_COMPLETE = "ad_complete"; // 广告完成
        public static final String AD_DOWNLOAD_START = "ad_download_start"; // 开始下载
        public static final String AD_INSTALL_START = "ad_install_start"; // 开始安装
        public static final String AD_INSTALLED = "ad_installed"; // "已装好
        public static final String AD_INSTALLED_APK = "ad_installed_apk"; // "已装APK
        public static final String AD_WEBVIEW_SUCCESS = "ad_webview_success"; // "WebView跳转
        /**
         * The only event name here without the ad_ prefix, so filtering events by that prefix
         * would leave it out.
         */
        public static final String B_LEAVE_PAGE = "b_leave_page"; // 离开时长统计
        public static final String AD_REWARD = "ad_reward"; //激励视频
        public static final String AD_STAY = "ad_stay"; //展示时间
        public static final String AD_PAGE_TIME = "ad_page_time"; //跳转页面停留时长
        public static final String AD_JUMP = "ad_jump"; //跳转
        public static final String AD_TIMEOVER = "ad_timeover"; //倒计时归0
        public static final String AD_REMAIN = "ad_remain"; //剩余倒计时秒
        public static final String AD_DROP = "ad_drop"; //广告掉线
        public static final String AD_EFFECTIVE_CLICK = "ad_effective_click";    //有效点击
        public static final String AD_EFFECTIVE_JUMP = "ad_effective_jump";    //有效跳转
        /**
         * From here on the constants are keys inside an event's payload rather than event names.
         * EVENT_KEY_STATUS is the short form jstatus, which is distinct from
         * AdEventKey.ADX_JUMP_STATUS.
         */
        public static final String EVENT_KEY_STAY_TIME = "staytime"; //停留时间
        public static final String EVENT_KEY_DEEPLINK = "deeplink"; //深度链接
        public static final String EVENT_KEY_STATUS = "jstatus"; //跳转状态
        public static final String EVENT_KEY_WEB_URL = "weburl"; //H5网址
        public static final String EVENT_KEY_EXTRA_INFO = "adx_extra_info"; //附加信息
        public static final String EVENT_KEY_CLIP_BOARD = "clipboard"; //剪切板内容
    }

    /**
     * 广告事件key
     */
    public class AdEventKey {
        /**
         * Several of these share their text with AdRequest keys (device_id, oaid, android_id,
         * version_name, channel_name, geo_time). Because they are separate fields, a rename in one
         * group does not carry over to the other.
         */
        public static final String SDK_VERSION_NAME = "sdk_version_name";
        public static final String REPORT_ID = "report_id";
        public static final String UNIT_ID = "unit_id";
        public static final String EVENT_NAME = "event_name";
        public static final String EVENT_ID = "event_id";
        public static final String SYSTEM_TIME = "system_time";
        public static final String CPU_CORE_NUM = "cpu_core_num";
        public static final String PHONE_BRAND = "phone_brand";
        public static final String PHONE_MODEL = "phone_model";
        public static final String PHONE_MANUFACTURER = "phone_manufacturer";
        public static final String MAC_ADDR = "mac_addr";
        public static final String WIFI_MAC_ADDR = "wifi_mac_addr";
        public static final String TOTAL_RAM = "total_ram";
        public static final String DOWNLOAD_APP_NAME = "download_app_name";
        public static final String DOWNLOAD_PKG_NAME = "download_pkg_name";
        public static final String GEO_ACCURACY = "geo_accuracy";
        public static final String GEO_TIME = "geo_time";
        public static final String SOURCE = "source";
        public static final String ORIGIN_SOURCE = "origin_source";
        public static final String SYSTEM_VERSION = "system_version";
        public static final String VERSION_NAME = "version_name";
        public static final String DEVICE_ID = "device_id";
        public static final String IMEI = "imei";
        public static final String OAID = "oaid";
        public static final String ANDROID_ID = "android_id";
        public static final String UUID = "uuid";
        public static final String LON = "lon";
        public static final String LAT = "lat";
        public static final String NETWORK = "network";
        public static final String OPERATOR = "operator";
        public static final String EVENTS_ARRAY_KEY = "events";
        public static final String IS_TEST = "is_test";
        public static final String IS_REMNANT = "is_remnant";
        public static final String IS_APP = "is_app";
        public static final String TAKE_UP_TIME = "take_up_time";
        public static final String TITLE = "title";
        public static final String LINK = "link";
        public static final String CHANNEL_NAME = "channel_name";
        public static final String PACKAGE_NAME = "package_name";
        public static final String IMG = "img";
        public static final String TYPE = "type";
        public static final String USER_ID = "user_id";
        public static final String ADX_ID = "adx_id";
        public static final String ADX_SOURCE = "adx_source";
        public static final String ADX_STAY_TIME = "adx_stay_time";
        public static final String ADX_JUMP_STATUS = "adx_jump_status";
        public static final String ADX_JUMP_DEEPLINK = "adx_jump_deeplink";
        public static final String ADX_JUMP_URL = "adx_jump_url";
        public static final String ADX_JUMP_CB = "adx_jump_cb";
        public static final String ADX_REWARD_CLICK = "adx_reward_click";
        public static final String WEB_INFO = "web_info";
        public static final String DISPLAY_METRICS = "display_metrics";
        public static final String CPU_INFO = "cpu_info";
        public static final String APP_INFO = "app_info";
        public static final String ADX_ACTION = "adx_action";
        public static final String ADX_INFO = "adx_info";
        public static final String APP_DURATION = "app_duration";
        public static final String VIDEO_DURATION = "video_duration";
        public static final String SLOT_ID = "slot_id";
    }

    /**
     * UNKNOWN is last in both AdType and AdMode. Adding a constant after it leaves existing
     * ordinals alone, while inserting one before it shifts UNKNOWN's ordinal.
     */
    public enum AdType {
        BROWSER,    //浏览
        LOAD_PAGE,  //落页
        DOWNLOAD,   //下载
        PHONE,      //拨号
        UNKNOWN     //未知

    }

    public enum AdMode {
        BIG_IMAGE,  //大图
        SMALL_IMAGE,    //小图
        GROUP_IMAGE,    //大图组
        VIDEO,      //视频
        UNKNOWN     //未知
    }

    public enum AdRender {
        SELF_RENDER,    //自渲染
        TEMPLATE        //模板
    }

    /**
     * These codes run 40001 to 40012 in declaration order. The AdSelfSale fill codes start at
     * 60001, so the two sets never collide even when they are kept in one int.
     */
    public class AdError {
        public static final int NO_CONFIG = 40001;          //获取广告配置失败
        public static final int NO_ALLOW = 40002;           //广告配置不允许展示
        public static final int NO_NET = 40003;             //没有网络连接
        public static final int NO_FILL = 40004;            //广告填充失败
        public static final int NO_SHOW = 40005;            //广告显示错误
        public static final int NO_ANALYSIS = 40006;        //解析错误
        public static final int NO_SOURCE = 40007;          //广告来源不存在
        public static final int NO_APPID = 40008;           //appid错误
        public static final int NO_LISTENER = 40009;        //没有广告或回调
        public static final int NO_TPYE = 40010;            //广告类型错误
        public static final int NO_AD_PAYLOAD_TT = 40011;   //头条广告接口回调返回空
        public static final int NO_AD_PAYLOAD_GDT = 40012;  //广点通广告接口回调返回空

    }

    /**
     * The order here is TT, GDT, ADX, SSP, IMB, SMB, but AdRemnant numbers them TT 1, GDT 2, SSP
     * 3, ADX 4, SMB 5, IMB 6. A remnant code therefore cannot be derived as ordinal plus one: ADX
     * has ordinal 2 but remnant code 4.
     */
    public enum AdSource {
        TT,
        GDT,
        ADX,
        SSP,
        IMB,
        SMB
    }

    /**
     * The codes start at 1, so 0 matches none of these sources.
     */
    public class AdRemnant {
        public static final boolean IS_REMNANT = true;  //尾量
        public static final int TT_REMNANT = 1;  //尾量头条
        public static final int GDT_REMNANT = 2; //尾量广点通
        public static final int SSP_REMNANT = 3; //尾量SSP
        public static final int ADX_REMNANT = 4; //尾量ADX
        public static final int SMB_REMNANT = 5; //尾量SMB
        public static final int IMB_REMNANT = 6; //尾量IMB
    }

    public static class AdSelfSale {
        /**
         * The action numbers do not follow event order: install start is 4 and download start is
         * 5, while install finish is 6 and download finish is 7. Compare against the constants
         * rather than relying on numeric order.
         */
        public static final int ACTION_INSTALL_START = 4; //安装开始;
        public static final int ACTION_DOWNLOAD_START = 5; //下载开始;
        public static final int ACTION_INSTALL_FINISH = 6; //安装结束;
        public static final int ACTION_DOWNLOAD_FINISH = 7; //下载结束;
        /**
         * Codes numbered 60001 to 60004, clear of the 4000x AdError range.
         */
        public static final int ADX_FILL_REASON_NOT_VIDEO = 60001;
        public static final int ADX_FILL_REASON_USE_SDK = 60002;
        public static final int ADX_FILL_REASON_NO_AD = 60003;
        public static final int ADX_FILL_REASON_NET_ERR = 60004;
        /**
         * Each marker is two underscores, sdk, two underscores and the top-level source id, so TT
         * gives __sdk__tt. There is no marker for ADX.
         */
        public static final String AD_SDK_TT = "__sdk__tt";
        public static final String AD_SDK_GDT = "__sdk__gdt";
        public static final String AD_SDK_SSP = "__sdk__ssp";
        public static final String AD_SDK_IMB = "__sdk__imb";
        public static final String AD_SDK_SMB = "__sdk__smb";
        /**
         * One string naming four fields joined by hyphens: access point MAC, RSSI, access point
         * name and connection state.
         */
        public static final String WIFI_APS = "ap_mac-rssi-ap_name-is_connected";
        public static final String URL_AD_CONFIG = "https://conf.adserver.example/appclient/adcontrol";
        public static final String URL_AD_PROMOTION = "https://xad.adserver.example/";
        public static final String URL_AD_PROMOTION_DEBUG = "https://ads.adserver.example/";
        public static final String URL_AD_PROMOTION_DEMO = "https://xad.adserver.example/my_resources";
        public static final String URL_AD_PROMOTION_DEMO_DEBUG = "https://ads.adserver.example/my_resources";
        /**
         * A fixed desktop browser identity, not the device's own WebView user agent.
         */
        public static final String USER_AGENT = "Mozilla/5.0 (compatible; MSIE 10.0; Windows NT 6.1; WOW64; Trident/6.0)";
    }
}
