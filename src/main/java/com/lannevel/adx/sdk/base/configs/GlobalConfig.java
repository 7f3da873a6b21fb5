/*
 * Collects device, app, network and storage details for an ad SDK and returns each one as a string
 * or int, mostly through static getters that query Android system services, Build fields, /proc
 * and /sys files, or StatFs. Loading the class starts an MSA helper whose callback later fills the
 * static OAID. Creating an instance copies stored location values from shared preferences into
 * public static fields. getDeviceId derives a UUID once, writes it to shared preferences and
 * reuses it on later calls. Most readers swallow their exceptions and fall back to "", 0, "unknow"
 * or a constant, so callers get a value instead of an exception in those paths.
 */
package com.lannevel.adx.sdk.base.configs;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.constant.AdConstant;
import com.lannevel.adx.sdk.base.helper.AdMsaHelper;
import com.lannevel.adx.sdk.base.utils.L;
import com.lannevel.adx.sdk.base.utils.NetUtils;
import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Almost every member is static, so one set of cached identifiers and location strings is shared
 * by all instances and callers.
 */
public class GlobalConfig {

    private String mac;
    private String androidId;
    private String imei;
    private String localMac;
    private String userAgent;
    private int w;
    private int h;
    private int orientation;
    private String total_ram;
    private String cpu_core_num;
    private String total_capacity;
    private String remain_capacity;
    private String brand;
    private String osv;
    private String model;
    private String make;
    private String imsi;
    private int carrier;
    private int connectiontype;
    private String wifi_aps;
    /**
     * Overwritten on every getSerial call rather than used as a cache.
     */
    private static String serial;
    /* gps 信息 */
    public static String  mLatitude, mLongitude, mAccuracy, mGeotime;
    /*是否支持oaid*/
    private static boolean isSupportOaid = false;

    private static String oaid;
    private static String REALIMEI;
    private static String MEID;
    private static AdMsaHelper adMsaHelper;

    static {
        // Runs once when the class is first loaded, so AdTool must already hold a context by then;
        // any failure is silently dropped and the OAID stays null.
        getOaidCode();
    }


    public GlobalConfig(){
        try{

            // Each new instance overwrites the shared static location fields; a missing key yields
            // "", and if AdTool has no context yet the exception leaves the previous values in
            // place.
            mLatitude = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).getString("lat", "");
            mLongitude = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).getString("lon", "");
            mAccuracy = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).getString("geo_accuracy", "");
            mGeotime = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).getString("geo_time", "");

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static boolean isSupportOaid() {
        return isSupportOaid;
    }

    public static void setIsSupportOaid(boolean isSupport) {
        isSupportOaid = isSupport;
    }

    public static String getOAID() {
        return oaid;
    }

    /**
     * The null check keeps a single helper per class load; oaid stays null until the helper
     * invokes OnIdsAvalid, and getOAID simply reports whatever has arrived so far.
     */
    private static void getOaidCode() {
        try {
            if (adMsaHelper == null) {
                adMsaHelper = new AdMsaHelper(new AdMsaHelper.AppIdsUpdater() {
                    @Override
                    public void OnIdsAvalid(String s) {
                        oaid = s;
                        L.e("MSA id = " + s);
                    }
                });
                adMsaHelper.getDeviceIds(AdTool.getAdTool().getContext());
            }
        } catch (Exception e) {
        }
    }

    public static String getUserAgent(Context context){
        return getDefaultUserAgentString(context);
    }

    public static String getLocalMac(){
        return getLocalMacCode();
    }

    public static String getMac(Context context){
        return getMacCode(context);
    }

    public static String getAndroidId(Context context){
        return getAndroidIdCode(context);
    }

    public static String getImei(Context context){
        return getImeiCode(context);
    }

    public static String getREALIMEI(Context context) {
        // Queried only on API 23+ and only while the cached value is empty, so a successful read
        // is reused; below API 23 the field stays null. Slot index 1 is passed to
        // getDeviceId(int).
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (TextUtils.isEmpty(REALIMEI))) {
            try {
                REALIMEI = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return REALIMEI;
    }

    public static String getMEID(Context context) {
        // Same caching pattern as getREALIMEI but with slot index 2.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (TextUtils.isEmpty(MEID))) {
            try
            {
                MEID = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId(2);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return MEID;
    }

    public static String getImsi(Context context){
        return getImsiCode(context);
    }

    public static String getValidUA(Context context){
        String ua = getUserAgent(context);
        try {
            StringBuffer result = new StringBuffer();
            for (int i = 0, n = ua.length(); i < n; ++i) {
                char ch = ua.charAt(i);
                if (ch > 31 && ch < 127) {
                    result.append(ch);
                } else {
                    result.append(String.format("\\u%04x", (int) ch));
                }
            }
            ua = result.toString();

        }catch (Exception e){

        }

        return ua;
    }

    public static String getCpuInfo(){
        try{
            String line;
            // Only the first line of /proc/cpuinfo is read; the reader is closed by
            // try-with-resources.
            try (BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
                line = bufferedReader.readLine();
            }
            // Splits at the first colon followed by whitespace into at most two parts, so
            // "processor\t: 0" gives "0".
            String cpuelement[] = line.split(":\\s+",2);
            for (int i=0;i<cpuelement.length;i++){
                L.e("getCpuName" + cpuelement[i]);
            }
            return cpuelement[1];
        }catch(FileNotFoundException fnfe){
            fnfe.printStackTrace();
        }catch(IOException ioe){
            ioe.printStackTrace();
        }
        return  "unknow";
    }

    public static String getDisplayMetrics(Context context) {

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Formatted as width x height in pixels, for example "1080x2340".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getSerial() {

        // On API 26+ Build.getSerial needs phone-state permission; its SecurityException drops
        // back to the Build.SERIAL field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                serial = Build.getSerial();
            } catch (SecurityException e) {
                serial = Build.SERIAL;
            }
        } else {
            serial = Build.SERIAL;
        }

        return serial;
    }


    public String getRemainCapacity(Context context) {
        return getTotalAvailableMemorySize(context);
    }

    public String getTotalCapacity(Context context){
        return getTotalMemorySize(context);
    }


    public static String getTotalRam(){
        return gainTotalRam();
    }

    public static String getCpuCoreNum(){
        return gainNumCores();
    }


    public int getConnectiontype(Context context){
        return NetUtils.getNetWorkType(context);
    }

    public static int getCarrier(Context context){
        return getCarrierCode(context);
    }

    public String getWifiAps(){
        // Placeholder describing the expected field format
        return AdConstant.AdSelfSale.WIFI_APS;
    }


    public static String getOsv(){
        return Build.VERSION.RELEASE;
    }
    public static String getModel(){
        return Build.MODEL;
    }

    public static String getMake(){
        return Build.MANUFACTURER;
    }

    public static String getSystemVersion(){
        return Build.VERSION.RELEASE;
    }

    public static String getBrand(){
        return Build.BRAND;
    }














    /**
     * Returns 1 to 4 by matching SIM operator prefixes; any other prefix gives 0, and so does an
     * exception such as a null operator string.
     */
    public static int getCarrierCode(Context context){
        int res = 0;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = manager.getSimOperator();
            if (operator.startsWith("46000") || operator.startsWith("46002") || operator.startsWith("46004") || operator.startsWith("46007") || operator.startsWith("46008")) {
                //chinamobile
                res =  1;
            } else if (operator.startsWith("46001") || operator.startsWith("46006") || operator.startsWith("46009")) {
                //chinaunion
                res =   2;
            } else if (operator.startsWith("46003") || operator.startsWith("46005") || operator.startsWith("46011")) {
                //chinanet
                res =   3;
            } else if (operator.startsWith("46020")) {
                //chinatie
                res =   4;
            }

        }catch (Exception e){}
        return res;
    }

    /**
     * Counts entries in /sys/devices/system/cpu named "cpu" plus exactly one digit, so cpu0 to
     * cpu7 give "8" while names like cpu10 or cpufreq never match. If listFiles returns null, the
     * resulting exception makes the method return "unknow".
     */
    private static String gainNumCores()
    {
        //Private Class to display only CPU devices in the directory listing
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                //Check if filename is "cpu", followed by a single digit number
                if(Pattern.matches("cpu[0-9]", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        try{
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            //Return the number of cores (virtual CPU devices)
            return files.length + "";
        }catch(Exception e){
            e.printStackTrace();
        }
        return  "unknow";
    }



    /**
     * Takes the second whitespace token of the first /proc/meminfo line, a kB count, and rounds up
     * to whole GB: 3809620 / 1048576 = 3.63, so the result is "4GB".
     */
    private static String gainTotalRam()
    {
        String firstLine;
        try{
            String path = "/proc/meminfo";

            FileReader fileReader = new FileReader(path);
            BufferedReader br = new BufferedReader(fileReader, 8192);
            firstLine = br.readLine().split("\\s+")[1];
            br.close();
        }catch (Exception e){
            e.printStackTrace();
            // A read failure returns "unknow" before the conversion runs.
            return "unknow";
        }

        int start = 0;
        if (firstLine != null) {
            start = (int) Math.ceil(Float.valueOf(firstLine) / (1024 * 1024));
        }

        return start + "GB";
    }




    /**
     * Adds the data partition size to the external storage size, the latter only when it is
     * mounted, and formats the bytes with Formatter.formatFileSize; any exception yields "".
     */
    public static  String getTotalMemorySize(Context context ){
        String totalRom =  "";

        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());

            long blockSize = 0;
            long totalBlockCount = 0;
            long sdBlockSize = 0;
            long sdTotalBlockCount = 0;
            long totalSize = 0;


            blockSize = stat.getBlockSizeLong();
            totalBlockCount = stat.getBlockCountLong();
            if (isExternalStorageAvailable()){
                File sdcardPath = Environment.getExternalStorageDirectory();
                StatFs stat_ = new StatFs(sdcardPath.getPath());
                sdBlockSize = stat_.getBlockSizeLong();
                sdTotalBlockCount = stat_.getBlockCountLong();
            }
            // The external terms stay 0 when storage is not mounted, so the sum is then the data
            // partition alone.
            totalSize = (blockSize*totalBlockCount) + (sdBlockSize * sdTotalBlockCount);
            totalRom = android.text.format.Formatter.formatFileSize(context, totalSize);

        }catch(Exception ex){}

        return totalRom ;

    }


    /**
     * True only when the external storage state equals MEDIA_MOUNTED; read-only or any other
     * state, or an exception, gives false.
     */
    public static boolean isExternalStorageAvailable(){
        boolean bExits = false;
        try{
            bExits = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        }catch(Exception ex){
            bExits = false;
        }

        return bExits;
    }



    /**
     * Same summing as getTotalMemorySize but over available blocks, giving free space instead of
     * capacity; "" on any exception.
     */
    public static String getTotalAvailableMemorySize(Context context ){
        String result = "";

        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = 0;
            long availableBlockCount = 0;
            long sdAvailableBlockCount = 0;
            long sdBlockSize = 0;
            long availableSize = 0;


            availableBlockCount = stat.getAvailableBlocksLong();
            blockSize = stat.getBlockSizeLong();
            if (isExternalStorageAvailable()){
                File sdcardPath = Environment.getExternalStorageDirectory();
                StatFs stat_ = new StatFs(sdcardPath.getPath());
                sdAvailableBlockCount = stat_.getAvailableBlocksLong();
                sdBlockSize = stat_.getBlockSizeLong();
            }

            availableSize = (availableBlockCount * blockSize) + (sdAvailableBlockCount * sdBlockSize);
            result = android.text.format.Formatter.formatFileSize(context, availableSize);

        }catch (Exception ex){}
        return result;

    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String getImeiCode(Context context) {
        String imei="";
        try {
            TelephonyManager telephonyManager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            imei=telephonyManager.getDeviceId();
        }catch(Exception e){
            e.printStackTrace();
        }
        return imei;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String getImsiCode(Context context){

        String imsi="";
        try {
            TelephonyManager telephonyManager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            imsi= telephonyManager.getSubscriberId();
        }catch(Exception e){
            e.printStackTrace();
        }
        return imsi;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID, with "" on an exception.
     */
    private static String getAndroidIdCode(Context context) {
        String androidId="";
        try{
            androidId=Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch (Exception e){
            e.printStackTrace();
        }
        return androidId;
    }

    /**
     * Takes the MAC from the current Wi-Fi connection info; any exception, such as a missing
     * WifiManager, leaves "".
     */
    private static String getMacCode(Context context) {
        String mac="";
        try{
            WifiManager wifi=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info=wifi.getConnectionInfo();
            mac=info.getMacAddress();
        }catch(Exception e){
            e.printStackTrace();
        }
        return mac;
    }

    /**
     * Walks every network interface and keeps the last one that has a hardware address, so the
     * result depends on enumeration order; a 6-byte address gives 12 uppercase hex digits with no
     * separators, for example "02AB00000001".
     */
    private static String getLocalMacCode(){
        String local_mac = "";
        try{
            StringBuilder sb = null;
            Enumeration<NetworkInterface> interfaces= NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()){
                NetworkInterface networkInterface=interfaces.nextElement();
                byte[] buf=networkInterface.getHardwareAddress();
                if (buf==null||buf.length==0){
                    continue;
                }

                sb=new StringBuilder();
                for (byte b:buf){
                    sb.append(String.format("%02X:",b));
                }

                if (sb.length()>0){
                    // Removes the trailing colon left by the per-byte format; the colons are then
                    // stripped entirely on the next lines.
                    sb.deleteCharAt(sb.length()-1);
                }
                local_mac = sb.toString();
                local_mac = local_mac.replaceAll(":", "");
            }
        }catch (Exception ex){}

        return local_mac;
    }





    /**
     * On API 17+ the public static getter is used; older versions call the hidden
     * WebSettings(Context, WebView) constructor by reflection, then fall back to building a
     * WebView, and any outer failure returns the SDK's fixed agent string.
     */
    public static String getDefaultUserAgentString(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return NewApiWrapper.getDefaultUserAgent(context);
            }

            Constructor<WebSettings> constructor;
            try {
                constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
                constructor.setAccessible(true);
                try {
                    return constructor.newInstance(context, null).getUserAgentString();
                } finally {
                    // Resets accessibility in finally so the shared Constructor object is not left
                    // open even when newInstance throws.
                    constructor.setAccessible(false);
                }

            } catch (Exception e) {
                return new WebView(context).getSettings().getUserAgentString();
            }

        }catch (Exception e){
            return AdConstant.AdSelfSale.USER_AGENT;
        }
    }

    /**
     * Holds the API 17 call in its own class, which the caller reaches only behind its version
     * check.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)

    static class NewApiWrapper {
        static String getDefaultUserAgent(Context context) {
            return  WebSettings.getDefaultUserAgent(context);
        }
    }

    /**
     * Each field ends in CRLF; the label line comes first.
     */
    public static String getAppInfo(Context context){
        // Field order is app name, package, version name, version code, model, OAID, device id,
        // carrier code; building it also runs getDeviceId, which writes the id to preferences.
        String sAppName = "应用名称:"+ getAppName(context)+"\r\n";
        String sPackName = "应用包名称:"+ getPackName(context)+"\r\n";
        String sPackVer = "应用版本名称:"+ getVerName(context)+"\r\n";
        String sAppVer = "应用版本号:"+ getVerCode(context)+"\r\n";
        String sModel = "手机型号:" + getModel()+"\r\n";
        String sOaid = "MSA唯一识别码:" + getOAID()+"\r\n";
        String sDeviceId = "deviceId:" + getDeviceId(context)+"\r\n";
        String sCarrierCode = "carrierCode:" +getCarrierCode(context)+"\r\n";
        return sAppName + sPackName + sPackVer + sAppVer + sModel + sOaid + sDeviceId + sCarrierCode;
    }

    public static String getPackName(Context context){
        return context.getPackageName();
    }

    public static String getAppName(Context context){
        String appName = "";
        try{
            // Casts the CharSequence label to String; a non-String label throws
            // ClassCastException, which is swallowed, leaving "".
            appName = (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());

        }catch (Exception ex){

        }
        return appName;
    }


    public static String getVerName(Context context){
        String verName = "";
        try{
            // Looks up this app's own package with no flags; failure leaves "".
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

        }catch (Exception ex){}

        return verName;
    }

    public static int getVerCode(Context context){
        int verCode= 0;
        try{
            // Uses the int versionCode field, with 0 when the lookup fails.
            verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }catch (Exception ex){}
        return verCode;
    }

    /**
     * Returns the UUID stored under "device_id" if present; otherwise builds a name-based UUID
     * from IMEI plus Wi-Fi MAC, or from Android ID plus MAC, and switches to a random UUID for
     * listed constant inputs or results. The id is written back on every successful call, so the
     * first value persists.
     */
    public static String getDeviceId(Context context){

        UUID deviceUuid = null;
        try {
            String id = SharedPreferencesHelper.getInstance(context).getString("device_id", null);
            if (id != null) {
                // Use the ids previously computed and stored in the prefs file
                deviceUuid = UUID.fromString(id);
            } else {
                final String imei = getImei(context);
                final String androidId = getAndroidId(context);
                // A null MAC is concatenated as the text "null", so androidId "abc" with no MAC
                // hashes the bytes of "abcnull".
                String mac =  getMac(context);
                // The IMEI route is skipped for an empty IMEI or one made of fifteen zeros.
                if (!TextUtils.isEmpty(imei) && !"000000000000000".equals(imei)) {
                    deviceUuid = UUID.nameUUIDFromBytes((imei + mac).getBytes("utf8"));
                    // These two specific derived UUIDs are replaced by random ones instead of
                    // being stored.
                    if ("4ba36d23-a78c-3393-b490-0ef38019d8ff".equals(deviceUuid.toString())) {
                        deviceUuid = UUID.randomUUID();
                    } else if ("a739e25e-1b02-3ac2-89d8-f5d10fbc8856".equals(deviceUuid.toString())) {
                        deviceUuid = UUID.randomUUID();
                    }
                } else if ("9774d56d682e549c".equals(androidId)) {
                    // This one specific Android ID value gets a random UUID instead of a derived
                    // one.
                    deviceUuid = UUID.randomUUID();
                } else {
                    // Derive the id from the Android ID and the MAC address
                    deviceUuid = UUID.nameUUIDFromBytes((androidId + mac).getBytes("utf8"));
                }
            }

            // Checked for every route, the stored one included, and a match is replaced by a
            // random UUID before saving.
            if ("d41d8cd9-8f00-3204-a980-0998ecf8427e".equals(deviceUuid.toString())) {
                deviceUuid = UUID.randomUUID();
            }

            // Saving even an unchanged id keeps the preferences entry equal to whatever is
            // returned.
            SharedPreferencesHelper.getInstance(context).putString("device_id", deviceUuid.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceUuid == null ? "" : deviceUuid.toString();
    }

    /**
     * Lists every installed package whose FLAG_SYSTEM bit is clear and serializes it as a JSON
     * array such as [{"packageName":"com.example.app","type":1}]; with no such packages the result
     * is "[]".
     */
    public static String getInstalledPackages(Context context){
        List<String> not_sys_apps = new ArrayList();
        PackageManager pm  = context.getPackageManager();
        List<PackageInfo> packageInfo = pm.getInstalledPackages(0);
        for(int i =0;i<packageInfo.size();i++){
            PackageInfo info = packageInfo.get(i);
            // Keeps only packages without the system flag, so preinstalled apps that have the flag
            // are excluded.
            if((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0){
                not_sys_apps.add(info.packageName);
            }
        }
        JSONArray packs = new JSONArray();
        if (not_sys_apps != null) {
            try {
                for (String packName : not_sys_apps) {
                    JSONObject info = new JSONObject();
                    info.put("packageName", packName);
                    info.put("type", 1);

                    packs.put(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return  packs.toString();
    }
}
