/*
 * Base for service-side Binder objects. It registers itself under a descriptor and checks incoming
 * user calls against that descriptor. It then hands each call to dispatchTransaction, which
 * subclasses override.
 */
package app.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteStub extends Binder implements IInterface {
    
    protected RemoteStub(final String descriptor) {
        attachInterface(this, descriptor);
    }
    
    @Override
    public final IBinder asBinder() {
        return this;
    }
    
    @Override
    public final boolean onTransact(final int code, Parcel data, final Parcel reply, final int flags)
                  throws RemoteException {
        // codes above the last user call code are handled by Binder itself first
        if(code > IBinder.LAST_CALL_TRANSACTION) {
            if(super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // enforceInterface throws SecurityException when the caller's interface token does not
            // match this descriptor.
            data.enforceInterface(getInterfaceDescriptor());
        }
        
        return dispatchTransaction(code, data, reply, flags);
    }
    
    protected boolean dispatchTransaction(final int code, Parcel data, final Parcel reply, final int flags) throws RemoteException {
        // By default every code is unhandled, so onTransact returns false.
        return false;
    }
    
    
}
