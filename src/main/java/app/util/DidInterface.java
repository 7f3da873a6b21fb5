/*
 * Binder interface for asking a remote service for an identifier string, in the shape of
 * AIDL-generated code. asInterface returns the local object when the service lives in the same
 * process, and otherwise a Proxy that marshals the call. Proxy.getDid writes the interface token,
 * sends transaction code 3 and reads back either an exception or a string.
 */
package app.util;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DidInterface extends IInterface {

    String getDid() throws RemoteException;

    abstract class Stub extends Binder implements DidInterface {

        public static DidInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A same-process match on this descriptor avoids parceling entirely.
            IInterface iin = obj.queryLocalInterface("com.asus.msa.SupplementaryDID.IDidAidlInterface");
            if (iin != null && iin instanceof DidInterface) {
                return (DidInterface) iin;
            }
            return new Proxy(obj);
        }

        public static class Proxy implements DidInterface {

            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getDid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try {
                    data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    // The code and the token must agree with what the remote side expects, and
                    // flags 0 makes the call wait for the reply.
                    remote.transact(3, data, reply, 0);
                    // Rethrows any exception the service wrote into the reply before the string is
                    // read.
                    reply.readException();
                    result = reply.readString();
                } finally {
                    // Both parcels go back to the pool even when the transaction throws.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

        }

    }

}
