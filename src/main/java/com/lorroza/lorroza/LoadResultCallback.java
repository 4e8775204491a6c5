package com.lorroza.lorroza;

import io.flutter.plugin.common.MethodChannel;

import unnamed.ApiResult;
import unnamed.ApiResultCallback;
import unnamed.MediaCommandResult;
import unnamed.MutableBoolean;
import unnamed.StringConcat;

final class LoadResultCallback<R extends ApiResult> implements ApiResultCallback {
    final MutableBoolean answered;
    final MethodChannel.Result result;

    public LoadResultCallback(MutableBoolean answered, MethodChannel.Result result) {
        this.answered = answered;
        this.result = result;
    }

    public final void onResult(MediaCommandResult res) {
        // A second result is ignored, because the Flutter reply may be sent only once.
        if (answered.value) return;
        answered.value = true;
        // A code of 0 or below answers null. A positive code answers a string built from
        // "load_failed_" and that code.
        result.success(res.getStatus().e <= 0 ? null : StringConcat.combine(res.getStatus().e, "load_failed_"));
    }

    @Override
    public void onResult(ApiResult outcome) {
        onResult((MediaCommandResult) outcome);
    }
}
