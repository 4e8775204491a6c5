// Stand-in for the media router (a device, not served): the dialog that lists routes to cast to.
package androidx.mediarouter.app;

import android.app.Dialog;
import android.content.Context;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import java.util.List;

public class MediaRouteChooserDialog extends Dialog {
    public MediaRouteSelector routeSelector = new MediaRouteSelector(List.of());
    public boolean attachedToWindow;
    /**
     * Each dialog gets a router of its own here; the real dialog takes the shared one from
     * MediaRouter.getInstance.
     */
    public final MediaRouter router = new MediaRouter();
    public final MediaRouter.Callback routeCallback = new MediaRouter.Callback();

    public MediaRouteChooserDialog(Context context) {
        super(context);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
        router.addCallback(routeSelector, routeCallback, 1);
        refreshRoutes();
    }

    @Override
    public void onDetachedFromWindow() {
        attachedToWindow = false;
        router.removeCallback(routeCallback);
        super.onDetachedFromWindow();
    }

    /** Lists the routes that match routeSelector; the stand-in router finds none to list. */
    public void refreshRoutes() {}
}
