package unnamed;

import com.lorroza.lorroza.CastBridge;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Method call handler whose kind picks the target. Kind 3 hands each call to its CastBridge.
 */
public final class ChannelHandlerAdapter implements MethodChannel.MethodCallHandler {
    public final int e;
    public final CastBridge f;

    public ChannelHandlerAdapter(int kind, CastBridge bridge) {
        this.e = kind;
        this.f = bridge;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        int kind = this.e;
        CastBridge bridge = this.f;
        switch (kind) {
            default:
                CastBridge.dispatchMethodCall(bridge, call, result);
                return;
        }
    }
}
