/*
 * Defines a Binder interface with two calls and a stub that dispatches incoming transactions to
 * them. Requests and results cross the Binder as nullable parcelables, a leading int of 0 meaning
 * null and 1 meaning the object follows. Subclasses of the stub implement getStatus and getDetail,
 * and onTransact unmarshals the request, calls one of them and writes a no-exception header before
 * the result.
 */
package app.drasaria;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder contract with two calls, getStatus (transaction code 1) and getDetail (code 2), each
 * taking a nullable DrasaRiaRequest.
 */
public interface DrasaRiaContract extends IInterface {
    int getStatus(DrasaRiaRequest request);

    DrasaRiaResult getDetail(DrasaRiaRequest request);

    class ParcelHelper {
        /**
         * Reads the presence flag first, and 0 yields null without touching the creator, so the
         * sender must have used the same flag-then-object layout that writeParcelable produces.
         */
        private static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            if(parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }

            return null;
        }

        private static <T extends Parcelable> void writeParcelable(Parcel parcel, T value, int flags) {
            if(value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, flags);
                return;
            }

            parcel.writeInt(0);
        }
    }

    public abstract class DrasaRiaContractStub extends Binder implements DrasaRiaContract {
        public DrasaRiaContractStub() {
            super();
            // Registers this object under the descriptor string, so queryLocalInterface with that
            // same descriptor returns it in-process.
            this.attachInterface(this, "com.oplus.pantanal.drasaria.base.DrasaRiaContract");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            DrasaRiaResult result;
            int status;
            // Only codes in the user call range carry an interface token, so the descriptor check
            // is skipped for system codes such as the interface query below, which lies above this
            // range.
            if(code >= 1 && code <= 0xFFFFFF) {
                data.enforceInterface("com.oplus.pantanal.drasaria.base.DrasaRiaContract");
            }

            // IBinder.INTERFACE_TRANSACTION answers with the bare descriptor and no exception
            // header.
            if(code == 0x5F4E5446) {
                reply.writeString("com.oplus.pantanal.drasaria.base.DrasaRiaContract");
                return true;
            }

            if(code != 1) {
                if(code != 2) {
                    return super.onTransact(code, data, reply, flags);
                }

                result = this.getDetail(((DrasaRiaRequest)ParcelHelper.readParcelable(data, DrasaRiaRequest.CREATOR)));
                reply.writeNoException();
                // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the result as a
                // return value.
                ParcelHelper.writeParcelable(reply, result, 1);
                return true;
            }

            status = this.getStatus(((DrasaRiaRequest)ParcelHelper.readParcelable(data, DrasaRiaRequest.CREATOR)));
            reply.writeNoException();
            reply.writeInt(status);
            return true;
        }
    }

}
