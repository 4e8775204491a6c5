// Stand-in for the media router (a device, not served): the dialog that lists routes to cast to.
package unnamed;

import android.app.Dialog;
import android.content.Context;

import java.util.List;

public class RouteChooserDialog extends Dialog {
    public RouteSelector routeSelector = new RouteSelector(List.of());
    public boolean attachedToWindow;
    public final RouteManager router = new RouteManager();
    public final RouteCallback routeCallback = new RouteCallback();

    public RouteChooserDialog(Context context) {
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
