/*
 * Shows a horizontal-style list of filters, one row per item with a two-digit position number and
 * the filter name, and keeps one row highlighted. Items come in through setItems and are read by
 * getItemCount and bindItemView. Each bound row stores its FilterItem as a view tag keyed by the
 * row view's own id, and the click handler set in createItemHolder reads that tag back to hand the
 * item to the listener. selectItem looks up the row whose id matches in a first runnable, then a
 * second runnable refreshes all rows and reports the chosen index.
 */
package com.renledor.feature.cameraepage.filter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renledor.feature.commom.model.FilterItem;
import com.renledor.ui.FontHelper;
import com.renledor.ui.ItemCallback;
import com.renledor.ui.utils.DimenUtils;
import com.renledor.video.R;
import com.ucweb.common.util.thread.ThreadUtils;

import java.util.ArrayList;

public class VideoFilterAdapter extends RecyclerView.Adapter {

    private Context               context;
    private ArrayList<FilterItem> items;
    private ItemCallback<FilterItem> itemClickListener;
    /**
     * Position of the highlighted row. It starts at 0, so the first row shows as selected until
     * selectItem finds another match.
     */
    private int                   selectedIndex = 0;

    public VideoFilterAdapter(Context context) {
        this.context = context;
    }


    /**
     * Only stores the list reference and does not notify the adapter, so the caller must trigger a
     * refresh for a new list to appear.
     */
    public void setItems(ArrayList<FilterItem> items) {
        this.items = items;
    }


    public void setItemClickListener(ItemCallback<FilterItem> listener) {
        itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * The click listener is attached once per holder, not on every bind. It reads the item from
     * the tag at click time, so it reports whatever item was last bound to that view.
     */
    public FilterViewHolder createItemHolder(ViewGroup parent, int type) {
        FilterViewHolder holder = new FilterViewHolder(
                View.inflate(context, R.layout.item_video_filter, null));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    // view is the row itself, so view.getId() is the same key that bindItemView
                    // used in setTag. The tag is null if the list held a null at that position.
                    itemClickListener.onItemClick(
                            (FilterItem) view.getTag(view.getId()));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((FilterViewHolder) holder, position);
    }

    /**
     * Reads items without a null check. While items is null, getItemCount returns 0, so no binding
     * is requested.
     */
    public void bindItemView(FilterViewHolder holder, int position) {
        FilterItem filter =
                items.get(position);
        holder.itemView
                .setTag(holder.itemView.getId(), filter);
        if (filter != null) {
            // Displayed numbers are 1-based and zero-padded to two digits: position 0 shows 01,
            // position 8 shows 09, and position 9 shows 10.
            int index = position + 1;
            if (index < 10) {
                holder.indexText.setText("0" + index);
            } else {
                holder.indexText.setText(index + "");
            }
            holder.nameText
                    .setText(filter.name);
            // Selected state is set on both texts on every bind, so a recycled holder drops an old
            // highlight. A change of selectedIndex only shows after the rows are rebound.
            holder.indexText
                    .setSelected(position == selectedIndex);
            holder.nameText
                    .setSelected(position == selectedIndex);
        }
        // Only the first item gets a leading gap
        int paddingStart =
        position == 0 ? DimenUtils.getDimen(R.dimen.px_40) : 0;
        // Padding is set on every bind, so a holder recycled from position 0 loses the gap. This
        // call also sets the top, end and bottom padding to zero.
        holder.itemView
                .setPadding(paddingStart, 0, 0, 0);
    }


    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }


    /**
     * A null item resets the selection to row 0, refreshes, and reports 0 at once. Otherwise the
     * id search runs in the first runnable and the refresh and callback run in the second. If no
     * filter has a matching id, selectedIndex keeps its previous value and that value is reported.
     */
    public void selectItem(final FilterItem item, final PositionListener listener) {
        if (item == null) {
            selectedIndex = 0;
            notifyDataSetChanged();
            if (listener != null) {
                listener.onPositionSelected(selectedIndex);
            }
        }
        if (item != null && items != null) {
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < items
                            .size(); i++) {
                        FilterItem filter =
                                items.get(i);
                        // The first filter with an equal id wins, and the search stops there.
                        if (filter.id == item.id) {
                            selectedIndex = i;
                            break;
                        }
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onPositionSelected(selectedIndex);
                    }
                }
            });
        }
    }


    static class FilterViewHolder extends RecyclerView.ViewHolder {

        TextView indexText;
        TextView nameText;


        public FilterViewHolder(View itemView) {
            super(itemView);
            indexText = (TextView) itemView.findViewById(R.id.tv_index);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            // Both texts get the same typeface from FontHelper, which is fetched with the context
            // from DimenUtils rather than the adapter's context.
            nameText.setTypeface(FontHelper.getTypeface(DimenUtils.getContext()));
            indexText.setTypeface(FontHelper.getTypeface(DimenUtils.getContext()));
        }
    }

}
