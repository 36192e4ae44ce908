/*
 * Wraps a Runnable so it can be cancelled before or after it has been scheduled. dispose sets a
 * volatile flag checked by run and cancels any attached future. If the future is attached after
 * dispose, setFuture cancels it at once. cancel(false) does not interrupt a run already in
 * progress.
 */
package app.rtc;

import app.util.Cancelable;

import java.util.concurrent.ScheduledFuture;

/**
 * 可取消的任务
 */
final class DisposableTask implements Runnable, Cancelable {
    private final Runnable task;
    private volatile boolean disposed = false;
    private ScheduledFuture<?> future;

    private DisposableTask(Runnable task) {
        this.task = task;
    }

    static DisposableTask wrap(Runnable runnable) {
        return new DisposableTask(runnable);
    }

    synchronized void setFuture(ScheduledFuture<?> future) {
        this.future = future;
        if (disposed) {
            future.cancel(false);
            this.future = null;
        }
    }

    @Override
    public synchronized void dispose() {
        disposed = true;
        if (null != this.future) {
            this.future.cancel(false);
            this.future = null;
        }
    }

    @Override
    public void run() {
        if (!disposed) {
            this.task.run();
        }
    }
}
