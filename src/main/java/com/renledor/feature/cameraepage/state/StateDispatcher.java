/*
 * Holds a playback state code and fans it out to callbacks. play, pause, stop and release set
 * codes 1, 2, 3 and 5 and immediately notify every registered StateListener with the matching
 * method, even when the code has not changed. dispatch instead calls a single StateCallback's
 * method for the current code, which lets code that subscribes later read the current state. The
 * state starts at 1, so a dispatch before any call reaches onPlay.
 */
package com.renledor.feature.cameraepage.state;

import java.util.ArrayList;

public final class StateDispatcher {
    /**
     * Adapter form of StateListener in which subclasses override only the methods they need. It is
     * passed only to dispatch and cannot be registered through addListener.
     */
    public static abstract class StateCallback {
        public void onPlay() {
        }

        public void onPause() {
        }

        public void onStop() {
        }

        public void onRelease() {
        }
    }

    public interface StateListener {
        void onPlay();

        void onPause();

        void onStop();

        void onRelease();
    }

    /**
     * No shown setter produces code 4, and neither switch does anything for it.
     */
    private int state = 1;
    private ArrayList<StateListener> listeners = new ArrayList<>();

    private void setState(int state) {
        this.state = state;
        notifyListeners();
    }

    public void dispatch(StateCallback callback) {
        if (callback != null) {
            switch (this.state) {
                case 1:
                    callback.onPlay();
                    return;
                case 2:
                    callback.onPause();
                    return;
                case 3:
                    callback.onStop();
                    return;
                case 5:
                    callback.onRelease();
                    return;
                default:
                    return;
            }
        }
    }

    private void notifyListeners() {
        switch (this.state) {
            case 1:
                // Listeners are called in the order they were added; a listener added twice
                // receives each event twice.
                for (StateListener listener : this.listeners) {
                    if (listener != null) {
                        listener.onPlay();
                    }
                }
                return;
            case 2:
                for (StateListener listener : this.listeners) {
                    if (listener != null) {
                        listener.onPause();
                    }
                }
                return;
            case 3:
                for (StateListener listener : this.listeners) {
                    if (listener != null) {
                        listener.onStop();
                    }
                }
                return;
            case 4:
                return;
            case 5:
                for (StateListener listener : this.listeners) {
                    if (listener != null) {
                        listener.onRelease();
                    }
                }
                return;
            default:
                return;
        }
    }

    public void play() {
        setState(1);
    }

    public void pause() {
        setState(2);
    }

    public void stop() {
        setState(3);
    }

    public void release() {
        setState(5);
    }

    /**
     * Null is ignored, but duplicates are kept.
     */
    public void addListener(StateListener listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }
    }
}
