/*
 * Wires a SectionTimelineView to a TransitionAdapter. The panel is the timeline's selection
 * listener and remembers the chosen clip, and a tap in the list replaces that clip's transition
 * and highlights it. setTransitionData only stores the list, so it must come before setupAdapter,
 * which builds the adapter and hands it the stored list. Sections selected before setupAdapter are
 * still remembered but not highlighted.
 */
package com.renledor.feature.videoedit.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.renledor.base.system.display.ScreenUtils;
import com.renledor.feature.commom.model.ClipInfo;
import com.renledor.feature.commom.model.TransitionItem;
import com.renledor.feature.videoedit.TransitionAdapter;
import com.renledor.ui.ItemCallback;

import java.util.ArrayList;

/**
 * Panel with a section timeline on top and a one-row horizontal grid of transitions below it;
 * choosing a transition rewrites the transition of the selected section.
 */
public class TransitionPanelView extends LinearLayout implements SectionTimelineView.SectionSelectListener {

    private SectionTimelineView sectionView;
    private RecyclerView transitionList;
    private TransitionAdapter adapter;
    private ArrayList<TransitionItem> transitions;
    private ClipInfo selectedSection;
    private TransitionPanelListener listener;

    public TransitionPanelView(Context context) {
        super(context);
        setupViews();
    }

    private void setupViews() {
        setOrientation(VERTICAL);
        sectionView = new SectionTimelineView(getContext());
        sectionView.setListener(this);
        addView(sectionView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (transitionList == null) {
            transitionList = new RecyclerView(getContext());
            // Starts as a two-span horizontal grid; setupAdapter later reduces it to one span.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2, HORIZONTAL, false);
            transitionList.setLayoutManager(gridLayoutManager);
        }
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the list take the height left below the timeline.
        params.weight = 1;
        addView(transitionList, params);
    }

    public void setSectionData(ArrayList<ClipInfo> data) {
        sectionView.setData(data);
    }

    public void setTransitionData(ArrayList<TransitionItem> data) {
        this.transitions = data;
    }

    public void selectSection(int index) {
        sectionView.selectPoint(index);
    }

    public void setupAdapter() {
        // Each item gets a quarter of the screen width, for example 270 px on a 1080 px screen.
        int width = ScreenUtils.getScreenWidth() / 4;
        adapter = new TransitionAdapter(getContext(), width);
        adapter.setData(transitions);
        adapter.setOnItemClickListener(new ItemCallback<TransitionItem>() {
            @Override
            public void onItemClick(TransitionItem item) {
                if (selectedSection != null) {
                    // Switch the section to a copy of the chosen transition, keeping its current params
                    // and its place at the clip boundary.
                    TransitionItem newItem = item.copy();
                    newItem.params = selectedSection.transition.params;
                    newItem.position = selectedSection.transition.position;
                    selectedSection.transition = newItem;
                    adapter.setSelectedItem(item);
                }
                // onComplete is called on every tap, even when no section is selected and nothing
                // changed.
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
        GridLayoutManager manager = (GridLayoutManager) transitionList.getLayoutManager();
        // One span in a horizontal grid lays the items out in a single scrolling row.
        manager.setSpanCount(1);
        transitionList.setAdapter(adapter);
    }

    @Override
    public void onSectionSelected(ClipInfo info) {
        // Highlights the clip's current transition so the list matches the selected section. info
        // must be non-null because its transition is read.
        selectedSection = info;
        if (adapter != null) {
            adapter.setSelectedItem(info.transition);
        }
    }

    public interface TransitionPanelListener {
        void onComplete();
    }

    public void setListener(TransitionPanelListener listener) {
        this.listener = listener;
    }
}
