/*
 * Receives the result of an asynchronous OAID lookup, stores a non-empty value in the shared
 * OaidHelper.oaid field and notifies OaidManager. It then always shuts the supplier down and
 * persists the current value. Because the save sits in finally, a value kept from an earlier
 * lookup is saved even when this lookup yields nothing.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

public final class OaidCallback implements OaidSupplierListener {
    public Context context;

    public OaidCallback(OaidHelper helper, Context app) {
        this.context = app;
    }

    @Override
    public final void onOaidResult(boolean supported, OaidSupplier oaidImpl) {
        try {
            // Only the case of no support together with no supplier counts as unsupported; a
            // non-null supplier is queried even when supported is false.
            if (!supported && oaidImpl == null) {
                SdkLog.logInfo("not support OAID");
            } else {
                String oaid = oaidImpl.getOaid();
                SdkLog.logInfo("get OAID " + oaid);
                // An empty result leaves any earlier value in place.
                if (!TextUtils.isEmpty(oaid)) {
                    OaidHelper.oaid = oaid;
                }
            }
            // Reached only when nothing above threw.
            OaidManager.getInstance().onOaidResolved();
        } catch (Throwable e) {
            SdkLog.logError(e);
        } finally {
            try {
                if (oaidImpl != null) {
                    oaidImpl.shutDown();
                }
                // Values starting with KWE, like empty ones, are not written to the store; any
                // error in this block is swallowed.
                if (!TextUtils.isEmpty(OaidHelper.oaid) && !OaidHelper.oaid.startsWith("KWE")) {
                    new OaidStore(this.context).saveOaid(OaidHelper.oaid);
                }
            } catch (Throwable th) {
            }
        }
    }
}
