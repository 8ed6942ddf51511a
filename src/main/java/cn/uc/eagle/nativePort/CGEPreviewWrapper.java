/*
 * Makes preview thumbnails of an MP4 on a background thread and reports them to IPreviewCallback
 * on the looper of the thread that built the wrapper. dump reads the file's metadata, spreads
 * count shots across its duration and asks the native library to write them. Native messages reach
 * the listener registered with CGECallBack, are posted through the handler and are handled in
 * callbackOnUIThread. The state field is set by dump, cancel and each handled message, and it
 * decides both whether a new dump may start and whether onFinish fires.
 */
package cn.uc.eagle.nativePort;

import android.os.Handler;

/**
 * 视频预览图生成封装
 */
public class CGEPreviewWrapper {

    private static final String TAG = CGEPreviewWrapper.class.getSimpleName();

    /**
     * Message codes from the native notifier, where PREVIEW_IDLE and PREVIEW_END both count as
     * idle.
     */
    public static final int PREVIEW_IDLE = 999;
    public static final int PREVIEW_BEGIN = 1200;
    public static final int PREVIEW_PREPARE = 1201;
    public static final int PREVIEW_WORKING = 1202;
    public static final int PREVIEW_END = 1203;

    /**
     * Holds the last message code seen, or the value set by dump or cancel.
     */
    private int state = PREVIEW_IDLE;
    private IPreviewCallback previewCallback;
    private String output;

    private Handler handler;

    public CGEPreviewWrapper() {
        init();
    }

    private void init() {
        // Handler() binds to the looper of the constructing thread, so every callback lands there,
        // and that thread must have a Looper.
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

        if (previewCallback != null) {
            switch (msg) {
                case PREVIEW_WORKING: {
                    // output is prefixed exactly as given, so an output of "dir/" with index 3
                    // gives "dir/eagle3.jpeg".
                    String fileName = output + "eagle" + param1 + ".jpeg";
                    previewCallback.onProgress(param1, fileName);
                    break;
                }
                case PREVIEW_END:
                case PREVIEW_IDLE: {
                    // onFinish fires only when leaving a busy state, so a repeated END or IDLE, or
                    // the trailing IDLE after cancel, adds no second call.
                    if (state != PREVIEW_END && state != PREVIEW_IDLE) {
                        previewCallback.onFinish();
                    }
                    break;
                }
            }
        }
        // State follows every message, including unknown codes, which then keep isIdel() false.
        state = msg;
    }


    private boolean isIdel() {
        return state == PREVIEW_IDLE || state == PREVIEW_END;
    }

    /**
     * 创建预览图
     *
     * @param input    源文件地址
     * @param output   图片输出地址
     * @param width    图片宽度
     * @param height   图片高度
     * @param count    图片张数
     * @param callback 回调
     * @return 是否开始处理
     */
    public boolean dump(String input, String output, int width, int height, int count, IPreviewCallback callback) {
        if (!isIdel()) {
            return false;
        }

        previewCallback = callback;
        this.output = output;
        // Busy from now on, so a second dump is refused and the final idle message calls onFinish.
        state = PREVIEW_BEGIN;

        new Thread(new Runnable() {
            @Override
            public void run() {
                CGEFFmpegNativeLibrary.videoMetaInfo meta = new CGEFFmpegNativeLibrary.videoMetaInfo();
                boolean ret = CGEFFmpegNativeLibrary.getMp4FileMeta(input, meta);
                if (ret) {
                    CGEFFmpegNativeLibrary.VideoShortcutInfo info = new CGEFFmpegNativeLibrary.VideoShortcutInfo();
                    // This is the gap between shots in the units of meta.duration: a duration of
                    // 10 with a count of 4 gives 2.5, and a count of 1 or less falls back to 0.5.
                    float interval = count > 1 ? (float)meta.duration / count : 0.5f;
                    CGEFFmpegNativeLibrary.dumpShortcuts(input, output, width, height, interval, 0L, meta.duration, info);
                }
                // Always posted, even when reading metadata fails, so the caller still gets
                // onFinish.
                callbackOnWorkingThread(PREVIEW_IDLE, 0, 0);
            }
        }).start();

        return true;
    }

    /**
     * 取消生成预览图
     */
    public void cancel() {
        // state is reset right away, so a new dump is accepted without waiting for the worker
        // thread to end.
        NativeLibraryLoader.load(null);
        CGEFFmpegNativeLibrary.nativeDumpCancel();
        state = PREVIEW_IDLE;
    }


    /**
     * 预览回调
     */
    public interface IPreviewCallback {
        void onProgress(int index, String url);
        void onFinish();
    }
}
