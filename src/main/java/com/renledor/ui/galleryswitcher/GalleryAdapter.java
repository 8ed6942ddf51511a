package com.renledor.ui.galleryswitcher;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Supplies the gallery's items and a view for each.
 */
public interface GalleryAdapter {
    View createView(Context context, GalleryItem item, int position);

    List<GalleryItem> getItems();
}
