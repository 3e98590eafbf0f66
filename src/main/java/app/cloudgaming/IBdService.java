/*
 * Carries byte arrays to a service in another process through the platform binder. A caller wraps
 * the service's IBinder with Stub.asInterface and calls sendBytes; the Proxy packs the bytes into
 * a Parcel and transacts, and on the service side Stub.onTransact unpacks them, calls the
 * service's own sendBytes and sends its int back. Both sides rely on the same descriptor and
 * transaction code, and on reading fields in the order they were written.
 */
package app.cloudgaming;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface of the cloud-gaming host's service, in the form AIDL generates for
 * {@code int sendBytes(in byte[] data);}.
 */
public interface IBdService extends IInterface {

    int sendBytes(byte[] data) throws RemoteException;

    abstract class Stub extends Binder implements IBdService {
        /**
         * Written first by the proxy and checked by enforceInterface in onTransact, which throws a
         * SecurityException when the two differ.
         */
        private static final String DESCRIPTOR = "app.cloudgaming.IBdService";
        /**
         * The only call code; the stub handles it and passes any other code on to Binder.
         */
        static final int TRANSACTION_sendBytes = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IBdService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the binder is the Stub itself, so calls go straight to it with
            // no parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IBdService) {
                return (IBdService) iin;
            }
            // Otherwise the proxy forwards each call across the process boundary.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_sendBytes) {
                // Reads in the order the proxy writes: the token, then the byte array.
                data.enforceInterface(DESCRIPTOR);
                int result = sendBytes(data.createByteArray());
                // writeNoException comes first so that readException in the proxy finds the
                // success marker before the int.
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IBdService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int sendBytes(byte[] bytes) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(bytes);
                    // Flags 0 make a blocking call that waits for the reply.
                    remote.transact(TRANSACTION_sendBytes, data, reply, 0);
                    // Rethrows an exception that the service side wrote into the reply.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
