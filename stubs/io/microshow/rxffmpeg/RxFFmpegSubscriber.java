/*
 * Stand-in for RxFFmpeg's RxFFmpegSubscriber (io.microshow:rxffmpeg, not served): subscribes to
 * runCommandRxJava and turns its events into onProgress / onFinish / onError(message); dispose()
 * cancels a running command (which kills ffmpeg) and reports onCancel.
 */
package io.microshow.rxffmpeg;

import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.disposables.Disposable;

import org.reactivestreams.Subscription;

public abstract class RxFFmpegSubscriber implements FlowableSubscriber<RxFFmpegProgress>, Disposable {

    private volatile Subscription upstream;
    private volatile boolean disposed;
    private volatile boolean done;

    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);

    @Override
    public void onSubscribe(Subscription s) {
        upstream = s;
        if (disposed) {
            s.cancel();
        } else {
            s.request(Long.MAX_VALUE);
        }
    }

    @Override
    public void onNext(RxFFmpegProgress p) {
        onProgress(p.progress, p.progressTime);
    }

    @Override
    public void onComplete() {
        done = true;
        onFinish();
    }

    @Override
    public void onError(Throwable t) {
        done = true;
        onError(t.getMessage());
    }

    @Override
    public void dispose() {
        if (disposed) return;
        disposed = true;
        if (upstream != null && !done) {
            upstream.cancel();
            onCancel();
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
