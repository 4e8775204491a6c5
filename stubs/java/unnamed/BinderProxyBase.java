// Stand-in for Play services (a device, not served): the client end of a service's binder.
package unnamed;

import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderProxyBase {
    public Parcel obtainRequestParcel() {
        return Parcel.obtain();
    }

    /** Sends request (and recycles it) as transaction code; the caller recycles the reply. */
    public abstract Parcel transactForReply(Parcel request, int code) throws RemoteException;
}
