/*
 * Defines a Binder interface that fetches a token, user id and signature from a service in another
 * process under the descriptor "com.sina.sso.RemoteSSO". A service subclasses the nested stub to
 * supply the three getters, and its onTransact decodes incoming calls. asInterface gives a client
 * either the local object or a proxy that turns each getter into a transaction. Proxy and stub
 * must agree on codes 1, 2 and 3 and on the descriptor being written first.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteSsoService extends IInterface {

  String getSsoToken() throws RemoteException;

  String getSsoUserId() throws RemoteException;

  String getSsoSignature() throws RemoteException;

  abstract class RemoteSsoStub extends Binder implements RemoteSsoService {

    // 将服务端的Binder对象转换为RemoteSsoService
    public static RemoteSsoService asInterface(IBinder binder) {
      // A null binder yields null instead of a proxy.
      if (binder == null) {
        return null;
      }
      // When client and service share a process this returns the object itself and no parceling
      // happens; otherwise a proxy wraps the remote binder.
      IInterface localInterface
          = binder.queryLocalInterface("com.sina.sso.RemoteSSO");
      if ((localInterface != null) && ((localInterface instanceof RemoteSsoService))) {
        return (RemoteSsoService) localInterface;
      }
      return new RemoteSsoProxy(binder);
    }

    // 通过Binder调用远程服务的代理
    static class RemoteSsoProxy implements RemoteSsoService {

      private IBinder remote;

      RemoteSsoProxy(IBinder binder) {
        this.remote = binder;
      }

      @Override
      public IBinder asBinder() {
        return this.remote;
      }

      @Override
      public String getSsoToken() throws RemoteException {
        // Both parcels come from a pool and are recycled in finally, even when transact or
        // readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          // The descriptor goes first so the stub's enforceInterface check accepts the call.
          data.writeInterfaceToken("com.sina.sso.RemoteSSO");
          this.remote.transact(1, data, reply, 0);
          // readException rethrows an exception the service wrote into the reply; otherwise the
          // next item is the returned string.
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      // getSsoUserId服务
      @Override
      public String getSsoUserId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.sina.sso.RemoteSSO");
          // Code 2 is dispatched to getSsoUserId in onTransact.
          this.remote.transact(2, data, reply, 0);
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      // getSsoSignature服务
      @Override
      public String getSsoSignature() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.sina.sso.RemoteSSO");
          // Code 3 is dispatched to getSsoSignature in onTransact.
          this.remote.transact(3, data, reply, 0);
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }

    // 服务端分发远程调用
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      // Each case checks the descriptor, calls the subclass getter, then writes the no-exception
      // marker before the string, the order in which the proxy reads them.
      switch (code) {
        case 1:
          data.enforceInterface("com.sina.sso.RemoteSSO");
          String token = getSsoToken();
          reply.writeNoException();
          reply.writeString(token);
          return true;
        case 2:
          data.enforceInterface("com.sina.sso.RemoteSSO");
          String userId = getSsoUserId();
          reply.writeNoException();
          reply.writeString(userId);
          return true;
        case 3:
          data.enforceInterface("com.sina.sso.RemoteSSO");
          String signature = getSsoSignature();
          reply.writeNoException();
          reply.writeString(signature);
          return true;
        // INTERFACE_TRANSACTION answers descriptor queries; unknown codes fall through to Binder's
        // default handling.
        case IBinder.INTERFACE_TRANSACTION:
          reply.writeString("com.sina.sso.RemoteSSO");
          return true;
      }
      return super.onTransact(code, data, reply, flags);
    }
  }
}
