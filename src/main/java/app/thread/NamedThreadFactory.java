/*
 * Makes executor threads named from a per-factory counter, so the first is name-1. Each is a
 * daemon and does not keep the JVM alive. An uncaught throwable is logged as the thread name and
 * the throwable's text, without a stack trace.
 */
package app.thread;

import app.util.Logger;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Daemon threads named "name-n"; an uncaught throwable is logged under tag.
 */
public final class NamedThreadFactory implements ThreadFactory {
    private final String name;
    private final String tag;
    private final ThreadGroup group;
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String name, String tag) {
        // With a null group, Thread picks the group itself, normally the creating thread's group.
        this(name, tag, null);
    }

    public NamedThreadFactory(String name, String tag, ThreadGroup group) {
        this.name = name;
        this.tag = tag;
        this.group = group;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(group, r, name + "-" + count.incrementAndGet());
        t.setDaemon(true);
        t.setUncaughtExceptionHandler((th, e) -> Logger.error(tag, th.getName() + ": " + e));
        return t;
    }
}
