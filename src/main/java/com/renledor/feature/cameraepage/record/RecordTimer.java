/*
 * Measures one recording clip in speed-scaled time using a java.util.Timer. start schedules a task
 * every tickInterval ms. Each run posts a progress event, stops with success once elapsed passes
 * maxDuration, and adds tickInterval times speed to elapsed. Listener events are posted to the
 * main thread. stop cancels the Timer and posts the segment end with the file path, the capped
 * elapsed time and the clip length. Calls to start are ignored while the timer is running.
 */
package com.renledor.feature.cameraepage.record;

import com.ucweb.common.util.thread.ThreadUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RecordTimer {

    private Timer timer;
    /**
     * Scaled milliseconds: at speed 2, each 30 ms tick adds 60. The Timer thread writes it and the
     * posted runnables read it.
     */
    private volatile long elapsed         = 0;
    private boolean       running         = false;
    /**
     * Always 0 after start, so sectionTime equals elapsed at the moment of stop.
     */
    private long          segmentStart    = 0;
    private long          maxDuration     = 0;
    private float         speed           = 1;
    private String        filePath;
    private ArrayList<TimerListener> listeners;
    /**
     * Used both as the schedule period and as the step per tick, so elapsed grows at roughly wall
     * time multiplied by speed.
     */
    private long tickInterval = 30;

    public void addListener(TimerListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<TimerListener>();
        }
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void setSpeed(float value) {
        speed = value;
    }



    public synchronized void start(String filePath, long maxDuration) {
        if (!running) {
            this.filePath = filePath;

            // A non-positive limit posts a failed segment end at once, without scheduling and
            // without setting running.
            if (maxDuration <= 0) {
                dispatchStop(false);
            } else {
                // Short recordings tick more often
                tickInterval = maxDuration < 5000 ? 10 : 30;
                this.maxDuration = maxDuration;
                elapsed = 0;
                segmentStart = elapsed;
                // Cancels any leftover Timer before replacing it.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                dispatchStart();

                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        dispatchProgress();
                        // The check comes before the step is added. With a limit of 90 and a step
                        // of 30, successive ticks see 0, 30, 60, 90 and 120, and stop runs on the
                        // tick that sees 120.
                        if (elapsed > RecordTimer.this.maxDuration) {
                            stop(true);
                        }
                        elapsed += (tickInterval * speed);
                    }
                }, 0, tickInterval);
                running = true;
            }
        }

    }

    public boolean isRunning() {
        return running;
    }


    /**
     * Synchronized with start. It only acts while running, so repeated calls post a single end
     * event.
     */
    public synchronized void stop(boolean success) {
        if (running) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            running = false;
            dispatchStop(success);
        }
    }


    private void dispatchStart() {
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                if (listeners != null) {
                    for (TimerListener listener : listeners) {
                        // speed is read when the runnable runs, not when it is posted.
                        listener.onStart(speed);
                    }
                }
            }
        });
    }

    private void dispatchProgress() {
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                if (listeners != null) {
                    for (TimerListener listener : listeners) {
                        listener.onProgress(elapsed, maxDuration, speed);
                    }
                }
            }
        });
    }

    private void dispatchStop(boolean success) {

        // Captured at the moment of stopping. The timespan passed below instead reads elapsed when
        // the runnable runs, capped at maxDuration.
        final long sectionTime = elapsed - segmentStart;
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                if (listeners != null) {
                    for (TimerListener listener : listeners) {
                        listener.onSegmentEnd(filePath, elapsed > maxDuration ? maxDuration : elapsed, success, sectionTime);
                    }
                }
            }
        });
    }


    /**
     * Implemented in RecordManager, and each callback is delivered from a runnable posted to the
     * main thread.
     */
    protected interface TimerListener {

        public void onStart(float speed);

        public void onProgress(long current, long total, float speed);

        public void onSegmentEnd(String filePath, long timespan, boolean success, long sectionTime);
    }
}
