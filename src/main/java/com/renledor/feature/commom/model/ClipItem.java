package com.renledor.feature.commom.model;

/**
 * One item of the media library with a file: a music track, or the base of a sticker.
 */
public class ClipItem {

    /**
     * StickerData extends this class, so every sticker also carries its own id, path and overlay.
     */
    public int id;
    public String name;
    public String coverUrl;
    /** The media file's absolute path; "" for none. */
    public String path = "";
    /** The overlay picture shown over the camera while this item is chosen; "" for none. */
    public String overlayPath = "";
}
