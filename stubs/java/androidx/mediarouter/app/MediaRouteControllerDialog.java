// Stand-in for the media router (a device, not served): the dialog that controls the connected route.
package androidx.mediarouter.app;

import android.app.Dialog;
import android.content.Context;

/**
 * Shows nothing, unlike the real dialog's route controls.
 */
public class MediaRouteControllerDialog extends Dialog {
    public MediaRouteControllerDialog(Context context) {
        super(context);
    }
}
