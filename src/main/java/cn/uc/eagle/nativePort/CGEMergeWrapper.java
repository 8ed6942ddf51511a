package cn.uc.eagle.nativePort;

import android.os.Handler;

/***
 * asynchronously merge several video files into one
 */

public class CGEMergeWrapper {
    private static final String TAG = CGEMergeWrapper.class.getSimpleName();

    // merge event type
    public static final int MERGE_IDLE      = 999;
    /**
     * Event codes from native code; 999 and 1003 both count as idle.
     */
    public static final int MERGE_PREPARE   = 1000;
    public static final int MERGE_BEGIN     = 1001;
    public static final int MERGE_MERGING   = 1002;
    public static final int MERGE_END       = 1003;

    private Handler handler;

    private int state = MERGE_IDLE;
    private String[] inputs;
    private String output;
    private IMergeCallback mergeCallback;
    private CGEFFmpegNativeLibrary.videoMetaInfo[] vm;

    // merge process callback, posted through the handler of the constructing thread
    public interface IMergeCallback {
        void onProgress(float progress);
        void onFinish(CGEFFmpegNativeLibrary.videoMetaInfo[] vm);
    }

    public CGEMergeWrapper() {
        init();
    }

    public void free() {
        CGECallBack.setNotify(null);
    }

    private void init() {
        // Handler binds to the constructing thread's Looper; callbacks run there.
        handler = new Handler();
        // Replaces any listener already set, including one from a crop wrapper.
        CGECallBack.setNotify(new CGECallBack.INotify() {
            @Override
            public void notify(final int msgType, final int param1,final int param2) {
                callbackOnWorkingThread(msgType, param1, param2);
            }});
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
        if (mergeCallback != null) {
            switch (msgType) {
                case MERGE_IDLE:
                case MERGE_END:
                    // onFinish fires once per run, passing the metadata array filled by the merge.
                    if(state != MERGE_END && state != MERGE_IDLE)
                        mergeCallback.onFinish(vm);
                    break;
                case MERGE_MERGING:
                    float progress = 0.0f;
                    if (param2 > 0) progress = param1 * 1.0f / param2;
                    // Progress is clamped to 1 in case native code reports more than the total.
                    if (progress > 1) progress = 1;
                    mergeCallback.onProgress(progress);
                    break;
                default:
                    break;
            }
        }
        state = msgType;
    }

    private boolean isIdel() {
        return state == MERGE_IDLE || state == MERGE_END;
    }

    /**
     * merge several video files into a single file
     * @param inputs video files to merge into one file
     * @param output the merged filename
     * @param callback callback interface
     * @return false if fewer than two inputs are given or merge operation not in idle state;
     */
    public boolean merge(String[] inputs, String output, IMergeCallback callback) {
        // A merge needs at least two inputs and no merge already running.
        if (inputs == null || inputs.length <= 1 || !isIdel()) {
            return false;
        }

        this.inputs = inputs;
        this.output = output;
        this.mergeCallback = callback;
        // Busy from now on, so a second merge is refused and the final idle message calls onFinish
        // even if native code sent nothing.
        state = MERGE_PREPARE;
        new Thread(new Runnable() {
            @Override
            public void run() { mergeProc(); }
        }).start();
        return true;
    }

    /**
     * cancel merge process
     */
    public void cancel() {
        CGEFFmpegNativeLibrary.mergeCancel();
        // Marks idle at once, so the following idle message does not call onFinish.
        state = MERGE_IDLE;
    }

    private void mergeProc() {
        // video meta vm[0] to vm[N-1] is input files meta data
        // element in the array is in the same order as input file name list
        vm = new CGEFFmpegNativeLibrary.videoMetaInfo[inputs.length];
        for(int i = 0; i < vm.length; ++i) vm[i] = new CGEFFmpegNativeLibrary.videoMetaInfo();
        CGEFFmpegNativeLibrary.mergeRecordMp4Files(inputs,  output, vm);
        // Always posts idle after the merge returns, so onFinish runs even if no end message was
        // sent.
        callbackOnWorkingThread(MERGE_IDLE, 0, 0);
    }
}
