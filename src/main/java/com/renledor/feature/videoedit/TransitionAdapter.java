/*
 * RecyclerView adapter for transition effects: each cell shows a name and a Glide-loaded icon,
 * with its width forced to itemWidth. Each bound view is tagged with its item, and a click reads
 * that tag and passes the item to the listener. The selection is kept as an index. setSelectedItem
 * looks up the matching id through ThreadUtils, then refreshes the whole list, where the selected
 * cell is tinted color_FFD830 and the others white.
 */
package com.renledor.feature.videoedit;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renledor.feature.commom.model.TransitionItem;
import com.renledor.ui.ItemCallback;
import com.ucweb.common.util.thread.ThreadUtils;
import com.renledor.video.R;

import java.util.ArrayList;

/**
 * 描述:转场的适配器
 */
public class TransitionAdapter extends RecyclerView.Adapter<TransitionAdapter.TransitionViewHolder> {
    private Context context;
    private final int itemWidth;
    private ItemCallback<TransitionItem> listener;
    /**
     * Held by reference; setData does not notify, so the caller must trigger a refresh after
     * changing the list.
     */
    private ArrayList<TransitionItem> items;

    public TransitionAdapter(Context context, int itemWidth) {
        this.context = context;
        this.itemWidth = itemWidth;
    }

    public void setData(ArrayList<TransitionItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(ItemCallback<TransitionItem> listener) {
        this.listener = listener;
    }

    @Override
    public TransitionAdapter.TransitionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = View.inflate(context, R.layout.item_edit_transition, null);
        TransitionViewHolder ret = new TransitionViewHolder(itemView);
        // The item is inflated without a parent, so its layout params can be null; the fixed width
        // is applied only when they exist.
        if (ret.itemContainer.getLayoutParams() != null)
            ret.itemContainer.getLayoutParams().width = itemWidth;
        ret.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is keyed by the view's own id and set in onBindViewHolder; a null list
                // entry reaches the listener as null.
                TransitionItem item = (TransitionItem) v.getTag(v.getId());
                if (listener != null)
                    listener.onItemClick(item);
            }
        });
        return ret;
    }

    @Override
    public void onBindViewHolder(TransitionAdapter.TransitionViewHolder holder, int position) {
        TransitionItem transitionItem = items.get(position);
        holder.itemView.setTag(holder.itemView.getId(), transitionItem);
        // For null entries the title is emptied and the Glide request cleared, so a recycled
        // holder does not keep the previous icon.
        if (transitionItem != null) {
            holder.title.setText(transitionItem.name);
            Glide.with(context).load(transitionItem.icon).into(holder.icon);
        } else {
            holder.title.setText(null);
            Glide.with(context).clear(holder.icon);
        }
        Resources res = holder.title.getResources();
        // Both text and icon are tinted, so the highlight moves only after notifyDataSetChanged
        // rebinds the cells.
        if (position == selectedIndex) {
            holder.title.setTextColor(res.getColor(R.color.color_FFD830));
            holder.icon.setColorFilter(res.getColor(R.color.color_FFD830));
        } else {
            holder.title.setTextColor(res.getColor(R.color.white));
            holder.icon.setColorFilter(res.getColor(R.color.white));
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * -1 means no selection; no adapter position equals it, so every cell is drawn white.
     */
    private int selectedIndex = -1;

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };

    public void setSelectedItem(final TransitionItem item) {
        // A null item clears the selection and posts a full refresh. A non-null item while items
        // is still null does nothing.
        if (item == null) {
            selectedIndex = -1;
            ThreadUtils.post(refreshRunnable);
        } else if (item != null && items != null) {
            ThreadUtils.postWithCallback(new Runnable() {
                @Override
                public void run() {
                    // Items are matched by id, and the first match wins. If none matches,
                    // selectedIndex keeps its previous value. refreshRunnable is the callback that
                    // redraws the list after the search.
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i) != null && items.get(i).id == item.id) {
                            selectedIndex = i;
                            break;
                        }
                    }
                }
            }, refreshRunnable);
        }
    }

    static class TransitionViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        View itemContainer;

        public TransitionViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.iv_icon);
            title = (TextView) v.findViewById(R.id.tv_name);
            itemContainer = v.findViewById(R.id.transition_item);
        }
    }
}
