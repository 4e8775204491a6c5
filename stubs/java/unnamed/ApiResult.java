// Stand-in for Play services (a device, not served): the result of an API call.
package unnamed;

import com.google.android.gms.common.api.Status;

public interface ApiResult {
    Status getStatus();
}
