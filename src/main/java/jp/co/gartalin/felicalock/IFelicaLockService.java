/*
 * Binder IPC interface with two int-returning queries, the CLF lock state and the UIM lock state.
 * Stub is the service-side base: for transaction codes 1 and 2 it calls the implementation and
 * writes a no-exception header followed by the int. asInterface gives callers either the
 * in-process Stub or a Proxy that writes the interface token, transacts with the matching code,
 * and reads the exception header and int back in that same order. Default returns 0 for both
 * queries and has no binder.
 */
package jp.co.gartalin.felicalock;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IFelicaLockService extends IInterface {
   /**
    * The literal strings below repeat this value; client and service must use identical
    * descriptors or token checks fail.
    */
   String DESCRIPTOR = "jp.co.gartalin.felicalock.IFelicaLockService";

   int getClfLockState() throws RemoteException;

   int getUimLockState() throws RemoteException;

   public abstract static class Stub extends Binder implements IFelicaLockService {
      /**
       * Proxy and onTransact must agree on these codes; 1 equals IBinder.FIRST_CALL_TRANSACTION.
       */
      static final int TRANSACTION_getClfLockState = 1;
      static final int TRANSACTION_getUimLockState = 2;

      @Override
      public IBinder asBinder() {
         return this;
      }

      public Stub() {
         // Registers this object as the local interface, so queryLocalInterface returns it to
         // callers in the same process and no Parcel is used.
         this.attachInterface(this, "jp.co.gartalin.felicalock.IFelicaLockService");
      }

      /**
       * A null binder yields null; a binder from another process is wrapped in a Proxy.
       */
      public static IFelicaLockService asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            IInterface localInterface = binder.queryLocalInterface("jp.co.gartalin.felicalock.IFelicaLockService");
            return (IFelicaLockService)(localInterface != null && localInterface instanceof IFelicaLockService ? (IFelicaLockService)localInterface : new Stub.Proxy(binder));
         }
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         // Only user call codes carry a token; enforceInterface throws SecurityException when the
         // caller wrote a different descriptor.
         if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface("jp.co.gartalin.felicalock.IFelicaLockService");
         }

         // Answers the framework's descriptor query without touching the implementation.
         if (code == IBinder.INTERFACE_TRANSACTION) {
            reply.writeString("jp.co.gartalin.felicalock.IFelicaLockService");
            return true;
         } else {
            int result;
            if (code != TRANSACTION_getClfLockState) {
               if (code != TRANSACTION_getUimLockState) {
                  // Unknown codes fall through to Binder's default handling, which can return
                  // false.
                  return super.onTransact(code, data, reply, flags);
               }

               result = this.getUimLockState();
            } else {
               result = this.getClfLockState();
            }

            // The header must precede the result, because the Proxy calls readException before
            // readInt.
            reply.writeNoException();
            reply.writeInt(result);
            return true;
         }
      }

      private static class Proxy implements IFelicaLockService {
         private IBinder mRemote;

         Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         @Override
         public IBinder asBinder() {
            return this.mRemote;
         }

         @Override
         public int getClfLockState() throws RemoteException {
            // Both Parcels come from a pool and are recycled in finally, even when transact or
            // readException throws.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken("jp.co.gartalin.felicalock.IFelicaLockService");
               this.mRemote.transact(TRANSACTION_getClfLockState, data, reply, 0);
               // Rethrows any exception the service wrote into the reply instead of a result.
               reply.readException();
               result = reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public String getInterfaceDescriptor() {
            return "jp.co.gartalin.felicalock.IFelicaLockService";
         }

         @Override
         public int getUimLockState() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken("jp.co.gartalin.felicalock.IFelicaLockService");
               this.mRemote.transact(TRANSACTION_getUimLockState, data, reply, 0);
               reply.readException();
               result = reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }
      }
   }

   /**
    * Fallback implementation that answers 0 for both states and returns a null binder.
    */
   public static class Default implements IFelicaLockService {
      @Override
      public IBinder asBinder() {
         return null;
      }

      @Override
      public int getClfLockState() {
         return 0;
      }

      @Override
      public int getUimLockState() {
         return 0;
      }
   }
}
