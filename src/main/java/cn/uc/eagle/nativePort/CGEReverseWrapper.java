/*
 * Reverses an MP4 with the native library on a background thread and relays its progress and
 * completion to IReverseCallback on the looper of the constructing thread. Native messages reach
 * the listener registered with CGECallBack, are posted through the handler and are decoded in
 * callbackOnUIThread. free clears that registration.
 */
package cn.uc.eagle.nativePort;

import android.os.Handler;
import android.util.Log;

/**
 * 视频倒序封装
 */
public class CGEReverseWrapper {

    public static final int REVERSE_PREPARE = 2100;
    public static final int REVERSE_BEGIN = 2101;
    public static final int REVERSE_HANDLING = 2102;
    public static final int REVERSE_END = 2103;

    private Handler handler;
    private IReverseCallback reverseCallback;

    public CGEReverseWrapper() {
        init();
    }

    private void init() {
        // Handler() binds to the constructing thread's looper, and that thread must have a Looper.
        handler = new Handler();
        CGECallBack.setNotify(new CGECallBack.INotify() {
            @Override
            public void notify(final int msg, final int param1, final int param2) {
                callbackOnWorkingThread(msg, param1, param2);
            }
        });
    }

    public void free() {
        CGECallBack.setNotify(null);
    }

    private void callbackOnWorkingThread(final int msg, final int param1, final int param2) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callbackOnUIThread(msg, param1, param2);
            }
        });
    }

    public void callbackOnUIThread(int msg, int param1, int param2) {

        if (reverseCallback != null) {

            Log.e("CGEReverseWrapper", "callbackOnUIThread(), msg=" + msg + ", param1=" + param1 + ", param2=" + param2);
            switch (msg) {
                case REVERSE_HANDLING: {
                    Log.e("CGEReverseWrapper", "ReverseHandling：" + param1 + " / " + param2);
                    float percent = 0;
                    // A total of zero or less leaves progress at 0 instead of dividing, while 30
                    // of 120 gives 0.25.
                    if (param2 > 0) {
                        percent = 1.f * param1 / param2;
                    }
                    reverseCallback.onProgress(percent);
                    break;
                }
                case REVERSE_END: {
                    Log.e("CGEReverseWrapper", "ReverseFinish!");
                    reverseCallback.onFinish();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 倒序处理
     *
     * @param input_file  源文件地址
     * @param output_file 倒序文件输出地址
     * @param callback    回调
     * @return 是否开始处理
     */
    public boolean reverseVideo(final String input_file, final String output_file, IReverseCallback callback) {

        // The callback is stored before the thread starts, so early messages find it, and a later
        // call replaces it. There is no busy check, so this method always returns true.
        reverseCallback = callback;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The native library is loaded on the worker thread before the reverse call runs.
                NativeLibraryLoader.load(null);
                CGEFFmpegNativeLibrary.nativeReverseMp4File(input_file, output_file);
            }
        }).start();

        return true;
    }

    /**
     * 倒序回调
     */
    public interface IReverseCallback {
        void onProgress(float progress);
        void onFinish();
    }
}
