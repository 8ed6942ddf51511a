/*
 * Wraps a native audio player addressed by a long handle from nativeNewInstance, forwarding each
 * control call with that handle to its native counterpart. Every method except release skips the
 * native call when the handle is negative. Events passed to nativeCallback are queued on a
 * CallbackHandler tied to the constructing thread's looper, or else the main looper. That handler
 * turns prepare and progress messages into AudioCallback calls on that thread.
 */
package cn.uc.eagle.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class AudioPlayer {

    /**
     * Handle returned by nativeNewInstance and passed to every native call; a negative value makes
     * the checked methods do nothing or return a fallback.
     */
    final private long mNativeAddress;
    private CallbackHandler callbackHandler;
    private AudioCallback audioCallback;

    /**
     * Message codes matched in handleMessage; any other code falls to the default branch and is
     * dropped.
     */
    private static final int MSG_PREPARE = 0;
    private static final int MSG_PROGRESS = 2;

    /**
     * Packs the event id, two int arguments and an object into a Message and queues it, so
     * AudioCallback runs on the handler's looper thread rather than on the calling thread.
     */
    private void nativeCallback(int msg_id, int param0, int param1, Object obj) {
        callbackHandler.sendMessage(callbackHandler.obtainMessage(msg_id, param0, param1, obj));
    }

    static class CallbackHandler extends Handler {
        /**
         * Weak so a queued message does not keep the player reachable; once the reference is
         * cleared, messages become no-ops.
         */
        private WeakReference<AudioPlayer> playerRef;

        public CallbackHandler(AudioPlayer mp, Looper looper) {
            super(looper);
            playerRef = new WeakReference<AudioPlayer>(mp);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            int arg1 = msg.arg1;
            int arg2 = msg.arg2;

            switch (what) {
                case MSG_PREPARE:
                    // Both the player and its callback are checked, since either may be gone or
                    // unset when the message is handled.
                    if (playerRef.get() != null) {
                        if (playerRef.get().audioCallback != null) {
                            playerRef.get().audioCallback.onPrepared();
                        }
                    }
                    break;

                case MSG_PROGRESS:
                    if (playerRef.get() != null) {
                        if (playerRef.get().audioCallback != null) {
                            // arg1 is passed as curTime and arg2 as totalTime, in the order they
                            // were given to nativeCallback.
                            playerRef.get().audioCallback.onProgress(arg1, arg2);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    public AudioPlayer() {
        mNativeAddress = nativeNewInstance();

        // Prefers the constructing thread's looper so callbacks return to that thread; a thread
        // without a looper falls back to the main looper.
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
        } else if ((looper = Looper.getMainLooper()) != null) {
        } else {
            looper = null;
        }
        callbackHandler = new CallbackHandler(this, looper);
    }

    /**
     * May be changed at any time; messages handled while it is null are discarded.
     */
    public void setAudioCallback(AudioCallback callback) {
        this.audioCallback = callback;
    }

    public void setUri(String dataSource) {
        if (mNativeAddress >= 0) {
            nativeOpenMp3(mNativeAddress, dataSource);
        }
    }

    public void pause() {
        if (mNativeAddress >= 0) {
            nativePause(mNativeAddress);
        }
    }

    public void resume() {
        if (mNativeAddress >= 0) {
            nativeResume(mNativeAddress);
        }
    }

    public void stop() {
        if  (mNativeAddress >= 0) {
            nativeStop(mNativeAddress);
        }
    }

    public void setLoop(boolean loop) {
        if (mNativeAddress >= 0) {
            nativeSetLoop(mNativeAddress, loop);
        }
    }

    public void setLoopPeriod(double startPosition, double endPosition) {
        if (mNativeAddress >= 0) {
            nativeSetLoopPeriod(mNativeAddress, startPosition, endPosition);
        }
    }

    public void setSpeed(float speed) {
        if (mNativeAddress >= 0) {
            nativeSetSpeed(mNativeAddress, speed);
        }
    }

    public void seek(double seconds) {
        if (mNativeAddress >= 0) {
            nativeSeek(mNativeAddress, seconds);
        }
    }

    /**
     * Returns -1 without calling native code when the handle is negative.
     */
    public int getTotalTime() {
        if (mNativeAddress < 0) {
            return -1;
        }
        return nativeGetTotalTime(mNativeAddress);
    }

    public boolean isPlaying() {
        if (mNativeAddress < 0) {
            return false;
        }
        return nativeIsPlaying(mNativeAddress);
    }

    public void release() {
        nativeRelease(mNativeAddress);
    }

    /**
     * Methods are invoked from CallbackHandler, on the looper thread chosen in the constructor.
     */
    public static interface AudioCallback { 
        void onPrepared();
        void onProgress(int curTime, int totalTime);
    }

    private native long nativeNewInstance();

    private native void nativeOpenMp3(long address, String mp3FilePath);

    private native void nativePause(long address);

    private native void nativeResume(long address);

    private native void nativeStop(long address);

    private native void nativeSetLoop(long address, boolean loop);

    private native void nativeSetLoopPeriod(long address, double startPosition, double endPosition);

    private native void nativeSetSpeed(long address, float speed);

    private native void nativeSeek(long address, double seconds);

    private native int nativeGetTotalTime(long address);

    private native boolean nativeIsPlaying(long address);

    private native boolean nativeRelease(long address);
}
