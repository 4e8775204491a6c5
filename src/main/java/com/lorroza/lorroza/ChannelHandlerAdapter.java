/*
 * Routes each Flutter method call by the kind fixed at construction, passing the call and its
 * Result unchanged to CastBridge.dispatchMethodCall together with the bridge given here.
 */
package com.lorroza.lorroza;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Method call handler whose kind picks the target. Kind 3 hands each call to its CastBridge.
 */
public final class ChannelHandlerAdapter implements MethodChannel.MethodCallHandler {
    public final int kind;
    public final CastBridge bridge;

    public ChannelHandlerAdapter(int kind, CastBridge bridge) {
        this.kind = kind;
        this.bridge = bridge;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // The switch has only a default branch, so every kind value reaches the bridge.
        switch (kind) {
            default:
                CastBridge.dispatchMethodCall(bridge, call, result);
                return;
        }
    }
}
