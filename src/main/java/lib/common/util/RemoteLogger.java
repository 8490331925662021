package lib.common.util;

import android.os.Binder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A log that other processes append lines to through a bound service (the AIDL interface
 * RemoteLogger { void appendLog(String log); }, written out by hand).
 */
public interface RemoteLogger extends IInterface {

    void appendLog(String log) throws RemoteException;

    abstract class Stub extends Binder implements RemoteLogger {
        private static final String DESCRIPTOR = "lib.common.util.RemoteLogger";
        static final int TRANSACTION_appendLog = FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code == TRANSACTION_appendLog) {
                data.enforceInterface(DESCRIPTOR);
                appendLog(data.readString());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
