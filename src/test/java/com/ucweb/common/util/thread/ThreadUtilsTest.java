/*
 * Checks that ThreadUtils runs background work off the main looper and its callback on the main
 * looper, even when the work throws. It also checks that post and postDelayed queue onto the main
 * looper instead of running in place. Each test records tagged strings in events and advances the
 * main looper by hand with idle, so queued tasks run only when the test calls it.
 */
package com.ucweb.common.util.thread;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThreadUtilsTest {

    /**
     * Synchronized because worker threads and the test thread both add to it.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private String where(String name) {
        return name + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@worker");
    }

    /** Runs the main looper until the events reach count. */
    private void awaitEvents(int count) throws InterruptedException {
        // The five-second cap makes a missing callback end the wait, so the assertion fails
        // instead of hanging.
        long end = System.currentTimeMillis() + 5000;
        while (events.size() < count && System.currentTimeMillis() < end) {
            // Runs whatever the worker has posted so far; the short sleep gives the worker time
            // before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void workRunsOnWorkerThenCallbackOnMain() throws Exception {
        ThreadUtils.postWithCallback(() -> {
            sleep();
            events.add(where("work"));
        }, () -> events.add(where("callback")));
        awaitEvents(2);
        assertEquals(Arrays.asList("work@worker", "callback@main"), events);
    }

    @Test
    public void callbackRunsEvenWhenWorkFails() throws Exception {
        ThreadUtils.runInBackground(() -> {
            throw new IllegalStateException("work failed");
        }, () -> events.add(where("callback")));
        awaitEvents(1);
        assertEquals(Collections.singletonList("callback@main"), events);
    }

    @Test
    public void postFromMainRunsLaterAndDelayedPostWaitsItsTime() {
        // Posted first but due only after 300 ms, so the first idle, which runs just what is due
        // now, leaves it queued.
        ThreadUtils.postDelayed(() -> events.add("delayed"), 300);
        ThreadUtils.post(() -> events.add("posted"));
        events.add("caller");
        shadowOf(Looper.getMainLooper()).idle();
        // "caller" comes first, which shows post queues the task even when called from the main
        // thread.
        assertEquals(Arrays.asList("caller", "posted"), events);
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("caller", "posted", "delayed"), events);
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag for the caller.
            Thread.currentThread().interrupt();
        }
    }
}
