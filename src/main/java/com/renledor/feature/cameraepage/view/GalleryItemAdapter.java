/*
 * Turns a list of ClipRecorder templates into GalleryItems for the gallery switcher and builds
 * each item's view as a circular image inside a frame. The constructor builds every item up front.
 * getItems hands out that list, and createView is called for an item to load its cover through
 * ImageLoader. The nested image view clips itself to an oval sized from its current bounds.
 */
package com.renledor.feature.cameraepage.view;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.renledor.base.image.ImageLoader;
import com.renledor.feature.commom.model.ClipRecorder;
import com.renledor.ui.galleryswitcher.GalleryAdapter;
import com.renledor.ui.galleryswitcher.GalleryItem;

import java.util.ArrayList;
import java.util.List;

public class GalleryItemAdapter implements GalleryAdapter {

    /**
     * Filled once in the constructor, one item per template and in the same order; getItems
     * returns this list itself.
     */
    private final List<GalleryItem> items = new ArrayList<>();

    public GalleryItemAdapter(List<ClipRecorder> templates) {

        // An empty template list yields no items. Each item keeps its ClipRecorder in data, which
        // RecordPageView's switcher listener casts back when an item is selected.
        for (int i = 0; i < templates.size(); i++) {
            GalleryItem item = new GalleryItem();
            ClipRecorder recorder = templates.get(i);
            // The first item gets no image
            item.imageUrl = i == 0 ? null : recorder.coverUrl;
            item.data = recorder;
            items.add(item);
        }
    }

    @Override
    public View createView(Context context, GalleryItem item, int position) {
        CircleImageView imageView = new CircleImageView(context);
        // Items without a URL, such as the first one, load nothing here, so the circle view gets
        // no drawable from this method.
        if (item.imageUrl != null) {
            ImageLoader.with(context).load(item.imageUrl).into(imageView);
        }
        // The switcher tags the view it gets, and Glide keeps its request in the image view's tag,
        // so the image view is handed over inside a frame.
        FrameLayout frame = new FrameLayout(context);
        frame.addView(imageView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        return frame;
    }

    @Override
    public List<GalleryItem> getItems() {
        return items;
    }


    static class CircleImageView extends AppCompatImageView {


        public CircleImageView(Context context) {
            super(context);
        }


        // Clips the content to an oval once a drawable is set
        @Override
        public void setImageDrawable(@Nullable Drawable drawable) {
            super.setImageDrawable(drawable);
            if (drawable != null) {
                setClipToOutline(true);
                // Before the first layout the width is still 0; in that case onSizeChanged
                // installs the oval once the size is known.
                if (getWidth() > 0) {
                    applyOvalOutline();
                }
            }
        }

        /**
         * getOutline reads the view's size each time the outline is rebuilt, so a 96x96 view gets
         * the oval (0, 0, 96, 96), which is a circle.
         */
        private void applyOvalOutline() {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                }
            });
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Runs on every size change, even before any drawable is set, so the oval follows the
            // new size; clipping itself is only switched on by setImageDrawable.
            applyOvalOutline();
        }
    }


}
