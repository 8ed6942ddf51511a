package cn.uc.eagle.nativePort;

import android.os.Handler;

/***
 * asynchronously crop a video file to a given time range
 *
 */
public class CGECropWrapper {
    private static final String TAG = CGECropWrapper.class.getSimpleName();

    // crop states
    public static final int CROP_IDLE      = 999;
    public static final int CROP_PREPARE   = 1100;
    public static final int CROP_BEGIN     = 1101;
    public static final int CROP_MERGING   = 1102;
    public static final int CROP_END       = 1103;

    private Handler handler;

    /**
     * State is the last message type handled, or prepare once a crop starts; 999 and 1103 both
     * count as idle.
     */
    private int state = CROP_IDLE;
    private ICropCallback cropCallback;

    // crop process callback, posted through the handler of the constructing thread
    public interface ICropCallback {
        void onProgress(float progress);

        void onFinish();
    }

    public CGECropWrapper() {
        init();
    }

    private void init() {
        // Handler binds to the constructing thread's Looper, so construct on a thread with one,
        // usually the UI thread.
        handler = new Handler();
        // Replaces any listener another wrapper registered, so only the last constructed wrapper
        // receives native events.
        CGECallBack.setNotify(new CGECallBack.INotify() {
            @Override
            public void notify(final int msgType,final int param1,final int param2) {
                // c++ code will call back on its own thread
                // need to run on UI thread if we want to change ui
                callbackOnWorkingThread(msgType, param1, param2);
            }
        });
    }

    public void free() {
        CGECallBack.setNotify(null);
    }

    private void callbackOnWorkingThread(final int msgType,final int param1,final int param2) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callbackOnUIThread(msgType, param1, param2);
            }
        });
    }

    public void callbackOnUIThread(int msgType, int param1, int param2) {
        if (cropCallback != null) {
            switch (msgType) {
                case CROP_IDLE:
                case CROP_END:
                    // onFinish fires once per run: a second idle or end message after finishing is
                    // ignored.
                    if(state != CROP_END && state != CROP_IDLE)
                        cropCallback.onFinish();
                    break;
                case CROP_MERGING:
                    // param1 over param2 gives a fraction, e.g. 30 of 120 gives 0.25; a zero total
                    // gives 0.
                    float progress = param2 > 0 ? 1.0f * param1 / param2 : 0.0f;
                    cropCallback.onProgress(progress);
                    break;
                default:
                    break;
            }
        }
        state = msgType;
    }

    private boolean isIdel() {
        return state == CROP_IDLE || state == CROP_END;
    }

    /**
     * asynchronously crop a video file to the given range
     * @param input file to crop
     * @param output file to write the cropped video to
     * @param callback callback function
     * @param start start position
     * @param end end position
     * @return false if crop operation not in idle state.
     */
    public boolean crop(final String input, final String output, final long start, final long end, ICropCallback callback) {
        // Refuses a new crop while a previous one is still running.
        if (!isIdel()) {
            return false;
        }

        cropCallback = callback;
        // Busy from now on, so a second crop is refused and the final idle message calls onFinish
        // even if native code sent nothing.
        state = CROP_PREPARE;

        new Thread(new Runnable() {
            @Override
            public void run() {
                NativeLibraryLoader.load(null);
                CGEFFmpegNativeLibrary.nativeCropMp4File(input, output, start, end);
                // Posts an idle message after the native crop returns, so onFinish is reached even
                // if native code sent no end message.
                callbackOnWorkingThread(CROP_IDLE, 0, 0);
            }
        }).start();
        return true;
    }

    /**
     * stop cropping
     */
    public void cancel() {
        NativeLibraryLoader.load(null);
        CGEFFmpegNativeLibrary.nativeCropCancel();
        // Marks idle at once, so a later idle message no longer triggers onFinish.
        state = CROP_IDLE;
    }
}
