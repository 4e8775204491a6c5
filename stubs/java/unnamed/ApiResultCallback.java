// Stand-in for Play services (a device, not served): receives a pending result.
package unnamed;

public interface ApiResultCallback {
    void onResult(ApiResult result);
}
