package com.renledor.camera;

/**
 * Camera settings the record page hands to the engine.
 */
public class CameraConfig {

    public enum FlashMode {
        /**
         * ON is shown by CameraRecordEngine as the torch kept lit.
         */
        ON, OFF
    }
}
