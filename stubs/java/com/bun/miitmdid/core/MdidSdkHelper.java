package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Stand-in for the MSA OAID SDK. The OAID comes from a vendor service of the phone's maker; no such service is
 * on this device, so the SDK answers as it does on an unsupported device.
 */
public class MdidSdkHelper {
    /** The MSA SDK's code for a device that has no OAID service. */
    public static final int DEVICE_NOSUPPORT = 1008612;

    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        return DEVICE_NOSUPPORT;
    }
}
