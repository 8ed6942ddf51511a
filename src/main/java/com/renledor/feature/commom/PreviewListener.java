package com.renledor.feature.commom;

import com.renledor.feature.commom.model.ClipRecorder;

/**
 * The edit menu's changes, told to the preview.
 */
public interface PreviewListener {

    /** The clips' transitions changed: apply them and play again. */
    void onProjectChanged();

    /**
     * The play speed chosen in the edit menu, for the preview to play at.
     */
    void setSpeed(float speed);

    /** The recorder's filter, music or sticker changed. */
    void onConfigChanged(ClipRecorder recorder);
}
