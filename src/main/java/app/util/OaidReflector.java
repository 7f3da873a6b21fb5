/*
 * Reaches an OAID provider class by reflection, loading and instantiating it once when this class
 * initializes. If that fails, the error is logged and providerInstance stays null, which makes
 * isSupported false and every lookup return null. getOaid is a thin wrapper that invokes the
 * provider's getOAID method with a Context.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;

public final class OaidReflector {


    public static Class providerClass = null;
    public static Object providerInstance = null;
    static {
        try {
            providerClass = Class.forName("com.android.id.impl.IdProviderImpl");
            // Uses the no-argument constructor; if that throws, providerClass can be set while
            // providerInstance stays null.
            providerInstance = providerClass.newInstance();
        } catch (Throwable e) {
            SdkLog.logError(e);
        }
    }

    public static String invokeStringMethod(Context context, String methodName) {
        String ret = null;

        if(providerInstance != null && !TextUtils.isEmpty(methodName)) {
            try {
                // Looks up a public method taking a single Context; a missing method, a failed
                // invocation or a non-String result is logged and yields null.
                Method method = providerClass.getMethod(methodName, Context.class);
                Object invokeRet = method.invoke(providerInstance, context);
                if(invokeRet != null) {
                    ret = (String)invokeRet;
                }
            } catch (Throwable e) {
                SdkLog.logError(e);
            }
        }

        return ret;
    }

    public static boolean isSupported() {
        return providerClass != null && providerInstance != null;
    }

    public static String getOaid(Context context) {
        return invokeStringMethod(context, "getOAID");
    }

}
