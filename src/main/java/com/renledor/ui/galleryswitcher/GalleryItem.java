package com.renledor.ui.galleryswitcher;

/**
 * One item of the gallery: an image and the caller's own data.
 */
public class GalleryItem {
    public String imageUrl;
    /**
     * Any object the caller wants back from the item, e.g. in onItemSelected.
     */
    public Object data;
}
