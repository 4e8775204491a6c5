// Stand-in for the media router (a device, not served): the dialog that controls the connected route.
package unnamed;

import android.app.Dialog;
import android.content.Context;

public class RouteControllerDialog extends Dialog {
    public RouteControllerDialog(Context context) {
        super(context);
    }
}
