/*
 * Client-side proxy that calls a remote device-ID service through a Binder handle, with one
 * blocking transaction per method. Every call follows the same path: obtain request and reply
 * parcels, write the interface token, transact with a fixed code, let readException rethrow any
 * exception the service reported, read the result, then recycle both parcels in finally. Failures
 * never reach the caller; the string methods log them and return an empty string, and isSupported
 * returns false.
 */
package app.util;

import android.os.IBinder;
import android.os.Parcel;

public final class DeviceIdProxy implements DeviceIdService {
    /**
     * The only shared state; no method checks it for null, so a null binder ends as a caught
     * exception and a default result.
     */
    public IBinder remote;
    public DeviceIdProxy(IBinder binder) {
        this.remote = binder;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final String getDeviceId() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String id = "";

        try {
            // The token must match the descriptor the remote side expects; the same string is
            // written in every method.
            data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
            // Code 1 selects this operation and flag 0 makes the call wait for the filled reply;
            // codes 1 to 5 in this class must line up with the remote side's numbering.
            this.remote.transact(1, data, reply, 0);
            reply.readException();
            id = reply.readString();
        } catch (Throwable e) {
            // Transaction failures and exceptions rethrown by readException all end here, leaving
            // id empty.
            SdkLog.logError(e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return id;
    }

    @Override
    public final String getDeviceIdForPackage(String packageName) {
        String ret = "";
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
            // The package name follows the token, in the order the remote side reads its
            // arguments.
            data.writeString(packageName);
            remote.transact(4, data, reply, 0);
            reply.readException();
            ret = reply.readString();
        } catch (Throwable e) {
            SdkLog.logError(e);
        } finally {
            reply.recycle();
            data.recycle();
        }

        return ret;
    }

    @Override
    public final String getOaid() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String oaid = "";

        try {
            data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
            remote.transact(2, data, reply, 0);
            reply.readException();
            oaid = reply.readString();
        } catch (Throwable e) {
            SdkLog.logError(e);
        } finally {
            reply.recycle();
            data.recycle();
        }

        return oaid;
    }

    @Override
    public final String getOaidForPackage(String packageName) {
        String ret = "";
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
            data.writeString(packageName);
            remote.transact(5, data, reply, 0);
            reply.readException();
            ret = reply.readString();
        } catch (Throwable e) {
            SdkLog.logError(e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return ret;
    }

    @Override
    public final boolean isSupported() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean supported = false;

        try {
            data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
            this.remote.transact(3, data, reply, 0);
            reply.readException();
            // The service answers with an int and any non-zero value counts as supported, so 1
            // gives true and 0 gives false.
            int value = reply.readInt();
            boolean nonZero = value != 0;
            supported = nonZero;
        } catch (Throwable e) {
        } finally {
            // Unlike the other methods, a failure here is not logged; supported simply stays
            // false.
            reply.recycle();
            data.recycle();
        }
        return supported;
    }
}
