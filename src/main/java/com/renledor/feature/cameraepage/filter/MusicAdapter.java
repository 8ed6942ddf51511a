/*
 * Horizontal list adapter for music entries with one selected position. Each row shows the item's
 * name and a circular cover loaded through Glide with a fade-in, a selected mark at selectedIndex,
 * and an inner icon on every row except the first. A row click reports the ClipItem stored in the
 * row's tag. The caller then calls setSelectedMusic, which finds that item's index by id and
 * redraws the list. setMusicList does not redraw by itself.
 */
package com.renledor.feature.cameraepage.filter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.ViewPropertyTransition;
import com.renledor.feature.commom.model.ClipItem;
import com.renledor.ui.ItemCallback;
import com.renledor.ui.utils.DimenUtils;
import com.renledor.video.R;
import com.ucweb.common.util.thread.ThreadUtils;

import java.util.ArrayList;

public class MusicAdapter extends RecyclerView.Adapter {
    static class MusicViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        ImageView insideIcon;
        TextView nameText;
        ImageView selectedIcon;

        public MusicViewHolder(View itemView) {
            super(itemView);
            this.cover = (ImageView) itemView.findViewById(R.id.iv_icon);
            this.selectedIcon = (ImageView) itemView.findViewById(R.id.iv_selected);
            this.insideIcon = (ImageView) itemView.findViewById(R.id.iv_inside);
            this.nameText = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    private Context context;
    private ArrayList<ClipItem> musicList;
    private ItemCallback<ClipItem> listener;
    /**
     * Starts at 0, which is also the row that null music maps to in setSelectedMusic.
     */
    private int selectedIndex = 0;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMusicHolder((MusicViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMusicHolder(parent, viewType);
    }

    public MusicAdapter(Context context) {
        this.context = context;
    }

    public void setListener(ItemCallback<ClipItem> listener) {
        this.listener = listener;
    }

    public void setMusicList(ArrayList<ClipItem> musicList) {
        this.musicList = musicList;
    }

    public MusicViewHolder createMusicHolder(ViewGroup parent, int viewType) {
        // Every holder reads its item from the row view's tag, keyed by the row's own id. When a
        // recycled row is rebound, a click on it reports the newly bound item.
        MusicViewHolder holder = new MusicViewHolder(View.inflate(this.context, R.layout.item_music, null));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MusicAdapter.this.listener != null) {
                    MusicAdapter.this.listener.onItemClick((ClipItem) v.getTag(v.getId()));
                }
            }
        });
        return holder;
    }

    public void bindMusicHolder(MusicViewHolder holder, int position) {
        ClipItem music = this.musicList.get(position);
        // The tag is set even when the entry is null, so a click on that row reports null to the
        // listener.
        holder.itemView.setTag(holder.itemView.getId(), music);
        if (music != null) {
            holder.nameText.setText(music.name);
            // Each load starts the cover at half opacity and animates it to full over 300 ms.
            // cancel() drops any fade still running on a recycled view.
            Glide.with(this.context).load(music.coverUrl).transition(GenericTransitionOptions.with(new ViewPropertyTransition.Animator() {
                @Override
                public void animate(View view) {
                    view.animate().cancel();
                    view.setAlpha(0.5f);
                    view.animate().setDuration(300).alpha(1.0f).start();
                }
            })).apply(RequestOptions.placeholderOf(R.drawable.bg_item_default_image).circleCrop()).into(holder.cover);
        }
        int selectedVisibility = position == this.selectedIndex ? View.VISIBLE : View.GONE;
        holder.selectedIcon.setVisibility(selectedVisibility);
        int insideVisibility;
        // Position 0 never shows the inner icon; positions 1 and up always do.
        if (position > 0) {
            insideVisibility = View.VISIBLE;
        } else {
            insideVisibility = View.GONE;
        }
        holder.insideIcon.setVisibility(insideVisibility);
        int paddingStart;
        // Only the first row gets leading padding and only the last row gets trailing padding,
        // which insets the strip at both ends. With three items, row 0 gets px_40 at the start,
        // row 1 gets none and row 2 gets px_20 at the end. With a single item, row 0 gets both.
        if (position == 0) {
            paddingStart = DimenUtils.getDimen(R.dimen.px_40);
        } else {
            paddingStart = 0;
        }
        int paddingEnd;
        if (position == getItemCount() - 1) {
            paddingEnd = DimenUtils.getDimen(R.dimen.px_20);
        } else {
            paddingEnd = 0;
        }
        holder.itemView.setPadding(paddingStart, 0, paddingEnd, 0);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound until setMusicList supplies a list.
        return this.musicList != null ? this.musicList.size() : 0;
    }

    public void setSelectedMusic(final ClipItem music, final PositionListener callback) {
        // Null music selects row 0 at once and reports 0 without going through ThreadUtils.
        if (music == null) {
            this.selectedIndex = 0;
            notifyDataSetChanged();
            if (callback != null) {
                callback.onPositionSelected(this.selectedIndex);
            }
        } else if (music != null && this.musicList != null) {
            // The search matches by id and the first match wins. If no entry matches,
            // selectedIndex keeps its previous value. The redraw and callback run in the follow-up
            // runnable. A non-null music with no list set does nothing and never calls back.
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < MusicAdapter.this.musicList.size(); i++) {
                        if (MusicAdapter.this.musicList.get(i) != null && MusicAdapter.this.musicList.get(i).id == music.id) {
                            MusicAdapter.this.selectedIndex = i;
                            return;
                        }
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    MusicAdapter.this.notifyDataSetChanged();
                    if (callback != null) {
                        callback.onPositionSelected(MusicAdapter.this.selectedIndex);
                    }
                }
            });
        }
    }
}
