package com.renledor.ui.galleryswitcher;

/**
 * Callbacks from the gallery: selection changes and taps on the selected slot.
 */
public interface GalleryListener {
    /**
     * A new item came to the selected slot.
     */
    void onItemSelected(GalleryItem item);

    /**
     * The item in the selected slot was tapped.
     */
    void onSelectedItemClick();
}
