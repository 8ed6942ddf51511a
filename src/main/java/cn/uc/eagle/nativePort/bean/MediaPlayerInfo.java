package cn.uc.eagle.nativePort.bean;

/**
 * Describes the media a native renderer opened; built by native code for the prepared event.
 */
public class MediaPlayerInfo {
}
