package com.lorroza.lorroza;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Ref;

import unnamed.ApiResult;
import unnamed.ApiResultCallback;
import unnamed.MediaCommandResult;

final class LoadResultCallback<R extends ApiResult> implements ApiResultCallback {
    final Ref.BooleanRef answered;
    final MethodChannel.Result result;

    public LoadResultCallback(Ref.BooleanRef answered, MethodChannel.Result result) {
        this.answered = answered;
        this.result = result;
    }

    public final void onResult(MediaCommandResult res) {
        // A second result is ignored, because the Flutter reply may be sent only once.
        if (answered.element) return;
        answered.element = true;
        // A code of 0 or below answers null. A positive code answers a string built from
        // "load_failed_" and that code.
        result.success(res.getStatus().e <= 0 ? null : "load_failed_" + res.getStatus().e);
    }

    @Override
    public void onResult(ApiResult outcome) {
        onResult((MediaCommandResult) outcome);
    }
}
