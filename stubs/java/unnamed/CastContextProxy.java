// Stand-in for the Cast SDK (a device, not served): the context service's proxy, with no binder
// behind it. Transaction 1 answers the merged route selector as a typed Bundle.
package unnamed;

import android.os.Parcel;
import android.os.RemoteException;

import androidx.mediarouter.media.MediaRouteSelector;

import java.util.List;

public final class CastContextProxy extends BinderProxyBase implements CastContextService {
    private final MediaRouteSelector selector;

    public CastContextProxy(String receiverApplicationId) {
        selector = new MediaRouteSelector(List.of("com.google.android.gms.cast.CATEGORY_CAST/" + receiverApplicationId));
    }

    @Override
    public Parcel transactForReply(Parcel request, int code) throws RemoteException {
        request.recycle();
        if (code != 1) throw new RemoteException("unknown transaction " + code);
        Parcel reply = Parcel.obtain();
        reply.writeInt(1);
        selector.toBundle().writeToParcel(reply, 0);
        reply.setDataPosition(0);
        return reply;
    }
}
