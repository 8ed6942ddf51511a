/*
 * Horizontal list adapter for stickers that tracks a selected index and a selected sticker. Each
 * row shows the sticker's icon loaded through Glide with a fade-in. Style 2 inflates the edit row
 * layout, and any other style inflates the plain one. A row click hands the listener a copy of the
 * tagged item, and setSelectedSticker then resolves that item's index by id and redraws. Unlike
 * MusicAdapter, having no selection means -1 rather than row 0.
 */
package com.renledor.feature.cameraepage.filter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.ViewPropertyTransition;
import com.renledor.feature.commom.model.MediaItem;
import com.renledor.ui.ItemCallback;
import com.renledor.ui.utils.DimenUtils;
import com.renledor.video.R;
import com.ucweb.common.util.thread.ThreadUtils;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter {
    static class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        public StickerViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.iv_icon);
        }
    }

    private Context context;
    private ItemCallback<MediaItem> listener;
    private ArrayList<MediaItem> stickers;
    /**
     * -1 means nothing is selected; setSelectedSticker sets it to a row index or back to -1.
     */
    private int selectedIndex = -1;
    private MediaItem selectedSticker;
    /**
     * Set to 1 by the one-argument constructor, which selects the plain row layout.
     */
    private int style = 1;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindStickerHolder((StickerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStickerHolder(parent, viewType);
    }

    public StickerAdapter(Context context) {
        this(context, 1);
    }

    public StickerAdapter(Context context, int style) {
        this.context = context;
        this.style = style;
    }

    public void setStickers(ArrayList<MediaItem> stickers) {
        this.stickers = stickers;
    }

    public void setListener(ItemCallback<MediaItem> listener) {
        this.listener = listener;
    }

    public StickerViewHolder createStickerHolder(ViewGroup parent, int viewType) {
        StickerViewHolder holder = new StickerViewHolder(View.inflate(this.context, this.style == 2 ? R.layout.item_sticker_edit : R.layout.item_sticker, null));
        // As in MusicAdapter, the clicked item is read from the row's tag keyed by the row's own
        // id, so it follows whatever the row was last bound to. The listener gets the result of
        // copy() on that item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StickerAdapter.this.listener != null) {
                    StickerAdapter.this.listener.onItemClick(((MediaItem) v.getTag(v.getId())).copy());
                }
            }
        });
        return holder;
    }

    public void bindStickerHolder(StickerViewHolder holder, int position) {
        int paddingEnd = 0;
        MediaItem sticker = this.stickers.get(position);
        // The tag is set even for a null entry.
        holder.itemView.setTag(holder.itemView.getId(), sticker);
        if (sticker != null) {
            // Each load fades from half to full opacity over 300 ms. Unlike music covers, no
            // placeholder or circle crop is applied.
            Glide.with(this.context).load(sticker.iconUrl).transition(GenericTransitionOptions.with(new ViewPropertyTransition.Animator() {
                @Override
                public void animate(View view) {
                    view.animate().cancel();
                    view.setAlpha(0.5f);
                    view.animate().setDuration(300).alpha(1.0f).start();
                }
            })).into(holder.icon);
        }
        // Same end insets as MusicAdapter: px_40 before the first row and px_20 after the last,
        // with none for rows in between. With a single item, that row gets both.
        int paddingStart = position == 0 ? DimenUtils.getDimen(R.dimen.px_40) : 0;
        if (position == getItemCount() - 1) {
            paddingEnd = DimenUtils.getDimen(R.dimen.px_20);
        }
        holder.itemView.setPadding(paddingStart, 0, paddingEnd, 0);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return this.stickers != null ? this.stickers.size() : 0;
    }

    /**
     * Same flow as MusicAdapter.setSelectedMusic, except null, or an id not in the list, selects
     * -1. A non-null sticker with a null list leaves selectedSticker set and fires no callback.
     */
    public void setSelectedSticker(final MediaItem sticker, final PositionListener callback) {
        // Stored before any check, so it holds the latest request even when no list is set.
        this.selectedSticker = sticker;
        if (sticker == null) {
            this.selectedIndex = -1;
            notifyDataSetChanged();
            if (callback != null) {
                callback.onPositionSelected(this.selectedIndex);
            }
        } else if (this.stickers != null) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < StickerAdapter.this.stickers.size(); i++) {
                        // The first entry with a matching id wins; null entries are skipped.
                        if (StickerAdapter.this.stickers.get(i) != null && StickerAdapter.this.stickers.get(i).id == sticker.id) {
                            StickerAdapter.this.selectedIndex = i;
                            return;
                        }
                    }
                    StickerAdapter.this.selectedIndex = -1;
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // The redraw and callback happen in the follow-up runnable, after the search
                    // has set selectedIndex.
                    StickerAdapter.this.notifyDataSetChanged();
                    if (callback != null) {
                        callback.onPositionSelected(StickerAdapter.this.selectedIndex);
                    }
                }
            });
        }
    }
}
