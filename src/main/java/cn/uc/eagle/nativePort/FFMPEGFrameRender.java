/*
 * Java handle for a native video render and playback object, whose address is kept in
 * mNativeAddress. init creates and sets up that object, and the start, pause, seek, loop, music,
 * filter and effect methods then forward to their native counterparts. Each of these is guarded so
 * that it does nothing while no object exists, and in that case the getters return false or -1.
 * release destroys the object and zeroes the address. Events sent through nativeCallback travel as
 * Messages to CallbackHandler, which runs on the creating thread's looper or on the main looper
 * and passes them on to the OnPreparedRenderCallback.
 */
package cn.uc.eagle.nativePort;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.uc.eagle.callback.EagleCallback;
import cn.uc.eagle.myUtils.FilterTimeApplyType;
import cn.uc.eagle.nativePort.bean.MediaPlayerInfo;

import java.lang.ref.WeakReference;

public class FFMPEGFrameRender {
    /**
     * Address of the native object, where 0 means no object exists, and each public method checks
     * it before calling native code.
     */
    private long mNativeAddress;

    /**
     * Event codes carried in Message.what, and the handler ignores any other code.
     */
    private static final int PREPARED_EVENT = 0;
    private static final int VIDEO_CLP_PROGRESS_EVENT = 2;

    private EagleCallback.OnPreparedRenderCallback m_callback;
    private CallbackHandler m_callbackHandler;

    /**
     * The class is static and holds the renderer only through a WeakReference, so queued messages
     * do not keep the renderer alive, and once it is collected they are dropped.
     */
    static class CallbackHandler extends Handler {

        private WeakReference<FFMPEGFrameRender> m_renderer = null;

        public CallbackHandler(FFMPEGFrameRender renderer, Looper looper)
        {
            super(looper);
            m_renderer = new WeakReference<>(renderer);
        }


        @Override
        public void handleMessage(Message msg) {
            FFMPEGFrameRender renderer = m_renderer.get();
            if (renderer == null)
                return;

            final int what = msg.what;
            final int arg1 = msg.arg1;
            final int arg2 = msg.arg2;

            switch (what) {
                case PREPARED_EVENT: {
                    if(renderer.m_callback != null){
                        // Any payload that is not a MediaPlayerInfo, including null, is reported
                        // as onPrepared(null).
                        if (msg.obj instanceof MediaPlayerInfo) {

                            renderer.m_callback.onPrepared((MediaPlayerInfo)msg.obj);
                        } else {
                            renderer.m_callback.onPrepared(null);
                        }
                    }
                    break;
                }
                case VIDEO_CLP_PROGRESS_EVENT: {
                    if(renderer.m_callback != null){
                        // arg1 and arg2 from the event are passed on unchanged.
                        renderer.m_callback.onProgress(arg1, arg2);
                    }
                    break;
                }
            }
        }
    }

    private void nativeCallback(int msg,int arg1,int arg2,Object obj){
        // Each event becomes one Message carrying the three ints and the object, and it is
        // delivered later on the handler's looper instead of inside this call.
        m_callbackHandler.sendMessage(m_callbackHandler.obtainMessage(msg, arg1, arg2, obj));
    }

    public FFMPEGFrameRender()
    {
        // This falls back to the main looper when the constructing thread has none, so the
        // renderer can be built on a plain worker thread.
        Looper looper = Looper.myLooper();
        if (looper == null)
        {
            looper = Looper.getMainLooper();
        }
        m_callbackHandler = new CallbackHandler(this, looper);
    }
    public boolean init(String path, int w, int h) {
        boolean bRet = false;
        // An object is created only while none exists, so a second init returns false and leaves
        // the current one alone. If nativeInit fails the address is still kept, so release must be
        // called before another init can create an object.
        if (mNativeAddress == 0) {
            mNativeAddress = nativeCreateRecorder();
            if (mNativeAddress != 0) {
                bRet = nativeInit(mNativeAddress, path, w, h);
            }
        }

        return bRet;
    }

    public void stop() {
        if (mNativeAddress != 0) {
            nativeStop(mNativeAddress);
        }
    }

    public boolean render(int outputWidth, int outputHeight, boolean needReverseTimestamp) {
        // Without a native object, render reports false.
        return mNativeAddress != 0 ? nativeRender(mNativeAddress, outputWidth, outputHeight, needReverseTimestamp) : false;
    }

    public void start() {
        if (mNativeAddress != 0) {
            nativeStart(mNativeAddress);
        }
    }

    public void pause() {
        if (mNativeAddress != 0) {
            nativePause(mNativeAddress);
        }
    }

    public boolean isPause() {
        return mNativeAddress != 0 ? nativeIsPause(mNativeAddress) : false;
    }

    public void setLoop(boolean loop) {
        if (mNativeAddress != 0) {
            nativeSetLoop(mNativeAddress, loop);
        }
    }

    public void setLoopBegin(long micros) {
        if (mNativeAddress != 0) {
            nativeSetLoopBegin(mNativeAddress, micros);
        }
    }

    public void setLoopEnd(long micros) {
        if (mNativeAddress != 0) {
            nativeSetLoopEnd(mNativeAddress, micros);
        }
    }

    public void seek(long micros) {
        if (mNativeAddress != 0) {
            nativeSeek(mNativeAddress, micros);
        }
    }

    public long getCurrentTimestamp() {
        // -1 means no native object exists, and the width, height and total-time getters use the
        // same value.
        return mNativeAddress != 0 ? nativeGetCurrentTimestamp(mNativeAddress) : -1;
    }

    public long getVideoWidth() {
        return mNativeAddress != 0 ? nativeGetVideoWidth(mNativeAddress) : -1;
    }

    public long getVideoHeight() {
        return mNativeAddress != 0 ? nativeGetVideoHeight(mNativeAddress) : -1;
    }

    public void setBackgroundVideo(String path, int w, int h, float volume, double videoScale, double audioScale) {
        if (mNativeAddress != 0) {
            nativeSetBackgroundVideo(mNativeAddress, path, w, h, volume, videoScale, audioScale);
        }
    }

    public long getTotalTime() {
        return mNativeAddress != 0 ? nativeGetTotalTime(mNativeAddress) : -1;
    }

    public void addFilterwidthconfig(String name, double start, double end, FilterTimeApplyType filterTimeApplyType) {
        if (mNativeAddress != 0) {
            // The enum is sent as its number, so a null type throws NullPointerException before
            // any native call.
            nativeAddFilterWithConfig(mNativeAddress, name, start, end, filterTimeApplyType.getNumber());
        }
    }

    public void release() {
        if (mNativeAddress != 0) {
            nativeRelease(mNativeAddress);
            // Zeroing the address makes later calls no-ops and lets init create a new object.
            mNativeAddress = 0;
        }
    }

    public void setBackgroundMp3(String path) {
        // Both mix scales default to 0 here.
        this.setBackgroundMp3(path, 0, 0);
    }

    public void setBackgroundMp3(String path, double backgroundScale, double forgroundScale) {
        if (mNativeAddress != 0) {
            nativeSetBackgroundMp3(mNativeAddress, path, backgroundScale, forgroundScale);
        }
    }

    public void setMp3MixParm(float mp3volume, float videoVolume) {
        if (mNativeAddress != 0) {
            nativeSetMp3MixParm(mNativeAddress, mp3volume, videoVolume);
        }
    }

    public void setMusicName(String musicName) {
        if (mNativeAddress != 0) {
            nativeSetMusicName(mNativeAddress, musicName);
        }
    }

    public void clearFilterList() {
        if (mNativeAddress != 0) {
            nativeClearFilterList(mNativeAddress);
        }
    }

    public void addCameraFace(boolean toLeft, double x, double y) {
        if (mNativeAddress != 0) {
            nativeAddCameraFace(mNativeAddress, toLeft, x, y);
        }
    }

    public void setPreparedRenderCallback(EagleCallback.OnPreparedRenderCallback callback)
    {
        // This is read on the handler's looper for each event, and setting null silences both
        // event kinds.
        m_callback = callback;
    }

    public void setMusicVolume(float volume)
    {
        if (mNativeAddress != 0) {
            nativeSetMusicVolume(mNativeAddress, volume);
        }
    }

    public void setMusicLoopRange(long startTimestamp, long endTimestamp)
    {
        if (mNativeAddress != 0) {
            nativeSetMusicLoopRange(mNativeAddress, startTimestamp, endTimestamp);
        }
    }

    public void setTimeEffect(String typStr,int offset)
    {
        if (mNativeAddress != 0) {
            nativeSetTimeEffect(mNativeAddress, typStr, offset);
        }
    }

    public void setVideoSpeed(float speed)
    {
        if (mNativeAddress != 0) {
            nativeSetVideoSpeed(mNativeAddress, speed);
        }
    }

    public void turnOffAudioArround(boolean flag)
    {
        if (mNativeAddress != 0) {
            nativeTurnOffAudioArround(mNativeAddress, flag);
        }
    }

    /**
     * Each native method takes the address stored in mNativeAddress as its first argument.
     */
    private native long nativeCreateRecorder();
    private native boolean nativeInit(long recordAddress, String path, int w, int h);
    private native void nativeStart(long recordAddress);
    private native void nativePause(long recordAddress);
    private native void nativeStop(long recordAddress);
    private native boolean nativeRender(long recordAddress, int outputWidth, int outputHeight, boolean needReverseTimestamp);
    private native void nativeSetLoop(long recordAddress, boolean loop);
    private native void nativeSetLoopBegin(long recordAddress, long micros);
    private native void nativeSetLoopEnd(long recordAddress, long micros);
    private native void nativeSeek(long recordAddress, long micros);
    private native long nativeGetCurrentTimestamp(long recordAddress);
    private native long nativeGetVideoWidth(long recordAddress);
    private native long nativeGetVideoHeight(long recordAddress);
    private native boolean nativeIsPause(long recordAddress);
    private native void nativeSetBackgroundVideo(long recordAddress, String path, int zindex, int loop, float voice, double videoScale, double audioScale);
    private native void nativeSetBackgroundMp3(long recordAddress, String path, double backgroundScale, double forgroundScale);
    private native void nativeSetMp3MixParm(long recordAddress, float mp3volume, float videoVolume);
    private native void nativeSetMusicName(long recordAddress, String musicName);
    private native long nativeGetTotalTime(long recordAddress);

    protected native void nativeAddFilterWithConfig(long recordAddress, String filterText, double start, double end, int applyType);

    protected native void nativeRelease(long recordAddress);

    protected native void nativeAddCameraFace(long recordAddress, boolean toLeft, double x, double y);

    protected native void nativeClearFilterList(long recordAddress);

    private native void nativeSetMusicVolume(long recordAddress, float volume);
    private native void nativeSetMusicLoopRange(long recordAddress, long startTimestamp, long endTimestamp);
    private native void nativeSetTimeEffect(long recordAddress, String typStr, int offset);
    private native void nativeSetVideoSpeed(long recordAddress, float speed);
    private native void nativeTurnOffAudioArround(long recordAddress, boolean flag);
}
