/*
 * Starts the device identifier SDK to obtain the OAID, records in GlobalConfig whether OAID is
 * supported, and passes the OAID to an AppIdsUpdater. getDeviceIds runs the SDK initialiser, and
 * its return code decides the support flag. The SDK later calls OnSupport with an IdSupplier,
 * which reads the OAID, shuts the supplier down and then notifies the listener.
 */
package com.lannevel.adx.sdk.base.helper;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.lannevel.adx.sdk.base.configs.GlobalConfig;
import com.lannevel.adx.sdk.base.utils.L;

public class AdMsaHelper implements IIdentifierListener {
    private static final String TAG = "AdMsaHelper";

    public interface AppIdsUpdater {
        void OnIdsAvalid(String oaid);
    }

    private AppIdsUpdater _listener;

    public AdMsaHelper(AppIdsUpdater callBack) {
        _listener = callBack;
    }

    public int getDeviceIds(Context cxt) {
        // The timing covers only the initialiser call, and the offset in milliseconds is logged
        // with the result.
        long offset = System.currentTimeMillis();
        int npres = CallFromReflect(cxt);
        offset = System.currentTimeMillis() - offset;
        L.e("AdMsaHelper return value: " + String.valueOf(npres)
                + "   offset=" + offset);

        // Only these five codes touch GlobalConfig. Any other result, including the 0 that
        // CallFromReflect returns after an exception, leaves the support flag as it was.
        if (npres == 1008612) {
            GlobalConfig.setIsSupportOaid(false);
            L.e("AdMsaHelper不支持的设备 npres="+npres);
        } else if (npres == 1008613) {
            GlobalConfig.setIsSupportOaid(false);
            L.e("AdMsaHelper加载配置文件出错 npres="+npres);
        } else if (npres == 1008611) {
            GlobalConfig.setIsSupportOaid(false);
            L.e("AdMsaHelper不支持的设备厂商 npres="+npres);
        } else if (npres == 1008614) {
            // The only code that sets support to true. The OAID itself arrives later through
            // OnSupport, which the log text notes may run on a worker thread.
            GlobalConfig.setIsSupportOaid(true);
            L.e("AdMsaHelper获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程 npres="+npres);
        }else if (npres == 1008615) {
            GlobalConfig.setIsSupportOaid(false);
            L.e("AdMsaHelper反射调用出错 npres="+npres);
        }
        return npres;
    }

    private int CallFromReflect(Context cxt) {
        int npres = 0;
        try {
            // An exception from the initialiser is logged and turned into 0 rather than
            // propagated.
            npres = MdidSdkHelper.InitSdk(cxt, true, this);
        } catch (Exception e) {
            L.e("CallFromReflect e: " + e);
        }

        return npres;
    }

    private int DirectCall(Context cxt) {
        int npres = 0;
        try {
            MdidSdk msa = new MdidSdk();
            npres = msa.InitSdk(cxt, this);
        } catch (Exception e) {
            Log.d(TAG, "DirectCall e: " + e);
        }
        return npres;
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // A null supplier ends the call without notifying the listener, so the updater may never
        // be called at all.
        if (_supplier == null) {
            L.e("AdMsaHelper _supplier is null ");
            return;
        }

        try {
            String oaid = _supplier.getOAID();

            L.e("AdMsaHelper isSupport " + isSupport);
            L.e("AdMsaHelper oaid " + oaid);
            // The OAID is read before shutDown. isSupport is only logged, so the listener can
            // receive an OAID even when isSupport is false.
            _supplier.shutDown();

            if (_listener != null) {
                _listener.OnIdsAvalid(oaid);
            }

        } catch (Exception e) {
            // Exceptions from the supplier and from the listener's OnIdsAvalid are both swallowed
            // here, so a failing listener shows up only in the log.
            Log.d(TAG, "OnSupport e: " + e);
        }
    }
}
