package com.ucweb.common.util.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts work to the main thread and runs work on a pool of worker threads. The code calls each behaviour under
 * several names; they are aliases of one another.
 */
public final class ThreadUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * At most three tasks run at once; the rest wait in the queue. No shown code shuts these
     * threads down.
     */
    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(3);

    private ThreadUtils() {
    }

    /** Runs the task on the main thread, always later, even when called on the main thread. */
    public static void post(Runnable task) {
        // The task is queued even when the caller is already on the main thread, so it never runs
        // inside this call.
        MAIN.post(task);
    }

    public static void postToMain(Runnable task) {
        post(task);
    }

    public static void postOnUi(Runnable task) {
        post(task);
    }

    /** Runs the task on the main thread after delayMs milliseconds. */
    public static void postDelayed(Runnable task, long delayMs) {
        MAIN.postDelayed(task, delayMs);
    }

    public static void postOnUiDelayed(Runnable task, long delayMs) {
        postDelayed(task, delayMs);
    }

    /** Runs the task on a worker thread. */
    public static void execute(Runnable task) {
        WORKERS.execute(task);
    }

    public static void executeInBackground(Runnable task) {
        execute(task);
    }

    public static void executeOnIo(Runnable task) {
        execute(task);
    }

    /** Runs work on a worker thread, then callback on the main thread once work has returned (or thrown). */
    public static void execute(final Runnable work, final Runnable callback) {
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                // The finally block posts the callback even when work throws. The exception still
                // goes on to the worker thread after the post.
                try {
                    work.run();
                } finally {
                    // The callback is posted only after work has returned, so it sees whatever
                    // work did.
                    post(callback);
                }
            }
        });
    }

    public static void runInBackground(Runnable work, Runnable callback) {
        execute(work, callback);
    }

    public static void postWithCallback(Runnable work, Runnable callback) {
        execute(work, callback);
    }
}
