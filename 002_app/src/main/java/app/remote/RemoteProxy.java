/*
 * Base for client-side Binder proxies. A subclass gets a request parcel stamped with the interface
 * descriptor from newRequestParcel and fills it. It then passes it to transact, which sends it and
 * returns the reply.
 */
package app.remote;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxy implements IInterface {
    
    private final IBinder binder;
    private final String descriptor;
    
    protected RemoteProxy(final IBinder binder, final String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }
    
    @Override
    public final IBinder asBinder() {
        return binder;
    }
    
    protected final Parcel transact(final int operationCode, final Parcel request) throws RemoteException {
        Parcel response = Parcel.obtain();
        try {
            binder.transact(operationCode, request, response, 0);
            // Rethrows any exception the remote side wrote into the reply, before the caller reads
            // the results.
            response.readException();
            return response;
        } catch(final RuntimeException | RemoteException exception) {
            // A failure, remote or runtime, recycles the reply here.
            response.recycle();
            throw exception;
        } finally {
            // The request is always recycled, so callers must not use it after transact. The
            // returned reply belongs to the caller, who must recycle it.
            request.recycle();
        }
        
    }
    
    protected final Parcel newRequestParcel() {
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken(descriptor);
        return request;
    }
    
    
}
