// Stand-in for the old Places API (GeoDataApi), which no registry serves: only the members this app calls; not the real SDK.
package com.google.android.gms.location.places;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

import java.util.concurrent.TimeUnit;

/** A result that is already there: await() returns it, a callback gets it on the main thread. */
final class ReadyPendingResult<R extends Result> extends PendingResult<R> {
    private final R result;
    private volatile boolean canceled;
    private boolean consumed;

    ReadyPendingResult(R result) {
        this.result = result;
    }

    @Override
    public R await() {
        take();
        return result;
    }

    @Override
    public R await(long time, TimeUnit unit) {
        return await();
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void setResultCallback(ResultCallback<? super R> callback) {
        take();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!canceled) callback.onResult(result);
        });
    }

    @Override
    public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
        setResultCallback(callback);
    }

    private synchronized void take() {
        if (consumed) throw new IllegalStateException("Result has already been consumed");
        if (canceled) throw new IllegalStateException("Result was canceled");
        consumed = true;
    }
}
