package cn.uc.eagle.callback;

import cn.uc.eagle.nativePort.bean.MediaPlayerInfo;

public class EagleCallback {

    /**
     * Events of the native renderer, delivered on the renderer's handler thread.
     */
    public interface OnPreparedRenderCallback {
        void onPrepared(MediaPlayerInfo info);

        /**
         * Playback progress as current out of total.
         */
        void onProgress(int current, int total);
    }
}
