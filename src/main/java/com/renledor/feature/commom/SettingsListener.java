package com.renledor.feature.commom;

import com.renledor.feature.commom.model.ClipRecorder;

/**
 * Told when the settings panel has changed the current recorder, so it is applied again.
 */
public interface SettingsListener {

    /**
     * Gets the recorder the panel has just changed.
     */
    void applyClipAsync(ClipRecorder clip);
}
