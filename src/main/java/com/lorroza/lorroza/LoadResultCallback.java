/*
 * Turns the completion of a cast load request into a single Flutter reply. It shares a BooleanRef
 * with the caller so that any result after the first is ignored.
 */
package com.lorroza.lorroza;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Ref;

final class LoadResultCallback<R extends Result> implements ResultCallback {
    final Ref.BooleanRef answered;
    final MethodChannel.Result result;

    public LoadResultCallback(Ref.BooleanRef answered, MethodChannel.Result result) {
        this.answered = answered;
        this.result = result;
    }

    public final void onResult(RemoteMediaClient.MediaChannelResult res) {
        if (answered.element) return;
        answered.element = true;
        // A status code of 0 or below replies null. A positive code replies a string, for example
        // load_failed_2100 for code 2100.
        result.success(res.getStatus().statusCode <= 0 ? null : "load_failed_" + res.getStatus().statusCode);
    }

    @Override
    public void onResult(Result outcome) {
        // The generic ResultCallback entry casts to MediaChannelResult, so any other Result type
        // throws ClassCastException.
        onResult((RemoteMediaClient.MediaChannelResult) outcome);
    }
}
