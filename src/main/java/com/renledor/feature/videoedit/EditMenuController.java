/*
 * Builds and animates the bottom edit menu, a set of horizontal picker tabs for filter, music,
 * sticker, transition (only for multi-clip projects) and speed, all working on one shared Project.
 * The views are built lazily on the first show(). A pick in the filter, music or sticker list is
 * written into the project's clip recorder and then reported through the PreviewListener.
 * Transition completion and speed choices go out through their own listener calls. Catalog data
 * from MediaLibrary is loaded through ThreadUtils, and the recorder's existing selections are
 * re-applied to the adapters in the callback passed along with it.
 */
package com.renledor.feature.videoedit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renledor.data.MediaLibrary;
import com.renledor.feature.cameraepage.filter.MusicAdapter;
import com.renledor.feature.cameraepage.filter.PositionListener;
import com.renledor.feature.cameraepage.filter.StickerAdapter;
import com.renledor.feature.cameraepage.filter.VideoFilterAdapter;
import com.renledor.feature.commom.PreviewListener;
import com.renledor.feature.commom.Project;
import com.renledor.feature.commom.model.ClipItem;
import com.renledor.feature.commom.model.ClipRecorder;
import com.renledor.feature.commom.model.FilterItem;
import com.renledor.feature.commom.model.MediaItem;
import com.renledor.feature.commom.view.SettingMenuView;
import com.renledor.feature.videoedit.view.SpeedTuningView;
import com.renledor.feature.videoedit.view.TransitionPanelView;
import com.renledor.util.NavBarUtils;
import com.renledor.ui.ItemCallback;
import com.renledor.ui.utils.DimenUtils;
import com.ucweb.common.util.thread.ThreadUtils;
import com.renledor.video.R;

import java.util.ArrayList;
import java.util.List;

public class EditMenuController {
    private Project editData;
    private RecyclerView filterList;
    private RecyclerView musicList;
    private RecyclerView stickerList;
    private StickerAdapter stickerAdapter;
    private SettingMenuView menuView;
    private PreviewListener listener;
    private MusicAdapter musicAdapter;
    private VideoFilterAdapter filterAdapter;
    /**
     * Distance the menu slides down to sit off screen: the menu height dimension plus the
     * navigation bar height. It is set in initViews and stays 0 until the first show(), so a
     * hide() before any show() animates to translationY 0.
     */
    private float menuOffset;
    private Context context;
    private TransitionPanelView transitionView;
    private SpeedTuningView speedView;

    /**
     * The menu view's context is kept and used to create every child view in initViews.
     */
    public EditMenuController(SettingMenuView menuView, Project data) {
        this.editData = data;
        this.menuView = menuView;
        this.menuView.setDividerColor(DimenUtils.getColor(R.color.color_292929));
        context = menuView.getContext();
    }

    public void show() {
        // A null filterList marks the views as not yet built, so initViews runs once, on the first
        // show(); it must run before the next lines because it computes menuOffset.
        if (filterList == null) initViews();
        // Any running slide is cancelled, and the menu always restarts from fully lowered
        // (menuOffset), even if it is already showing.
        menuView.animate().cancel();
        menuView.setTranslationY(menuOffset);
        menuView.animate().translationY(0).setDuration(300).start();

    }

    public void setListener(PreviewListener listener) {
        this.listener = listener;
    }

    /**
     * Slides the menu back down by menuOffset over 300 ms; the view itself stays VISIBLE.
     */
    public void hide() {
        menuView.animate().cancel();
        menuView.animate().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        }).translationY(menuOffset)
                .setDuration(300).start();
    }



    private void initViews() {
        menuView.setVisibility(View.VISIBLE);
        menuOffset = menuView.getResources().getDimension(R.dimen.camera_setting_menu_height);
        // For example, a 200 px menu height with a 96 px navigation bar gives an offset of 296 px.
        menuOffset += NavBarUtils.getNavBarHeight(context);

        //init filter
        filterList = createRecycler(context);
        filterList.setLayoutManager(new LinearLayoutManager(filterList.getContext(), LinearLayoutManager.HORIZONTAL, false));
        filterAdapter = new VideoFilterAdapter(filterList.getContext());
        filterAdapter.setItemClickListener(new ItemCallback<FilterItem>() {
            @Override
            public void onItemClick(FilterItem item) {
                // The adapter reports the selected item's position, and the list scrolls there so
                // the highlighted entry is in view.
                filterAdapter.selectItem(item, new PositionListener() {
                    @Override
                    public void onPositionSelected(final int position) {
                        filterList.scrollToPosition(position);
                    }
                });
                // The selection is written into the shared clip recorder before listeners are
                // told, so onConfigChanged sees the new value.
                editData.getClipRecorder().filter = item;
                notifyEditChanged();
            }
        });
        filterList.setAdapter(filterAdapter);

        //init music
        musicList = createRecycler(context);
        musicList.setLayoutManager(new LinearLayoutManager(filterList.getContext(), LinearLayoutManager.HORIZONTAL, false));
        musicAdapter = new MusicAdapter(musicList.getContext());
        musicAdapter.setListener(new ItemCallback<ClipItem>() {
            @Override
            public void onItemClick(ClipItem item) {
                musicAdapter.setSelectedMusic(item, new PositionListener() {
                    @Override
                    public void onPositionSelected(final int position) {
                        musicList.scrollToPosition(position);
                    }
                });
                // Same order as the filter tab: store into the recorder first, then notify, so the
                // listener reads the new music.
                editData.getClipRecorder().music = item;
                notifyEditChanged();
            }
        });
        musicList.setAdapter(musicAdapter);

        //init sticker
        stickerList = createRecycler(context);
        stickerList.setLayoutManager(new LinearLayoutManager(filterList.getContext(), LinearLayoutManager.HORIZONTAL, false));
        stickerAdapter = new StickerAdapter(filterList.getContext(), 2);
        stickerAdapter.setListener(new ItemCallback<MediaItem>() {
            @Override
            public void onItemClick(MediaItem item) {
                stickerAdapter.setSelectedSticker(item, new PositionListener() {
                    @Override
                    public void onPositionSelected(final int position) {
                        stickerList.scrollToPosition(position);
                    }
                });
                // Same store-then-notify order for the sticker pick.
                editData.getClipRecorder().sticker = item;
                notifyEditChanged();
            }
        });
        stickerList.setAdapter(stickerAdapter);


        //init transition
        transitionView = new TransitionPanelView(context);
        // The panel gets the project's clips. Its completion is reported as onProjectChanged, not
        // onConfigChanged, because transitions are not stored in the clip recorder here.
        transitionView.setSectionData(editData.getClips());
        transitionView.setListener(new TransitionPanelView.TransitionPanelListener() {
            @Override
            public void onComplete() {
                notifyTransitionChanged();
            }
        });

        //init speed
        initSpeedView();

        // Tab order follows insertion order: filter, music, sticker, the optional transition tab,
        // then speed.
        List<SettingMenuView.MenuItem> tabs = new ArrayList<>();
        SettingMenuView.MenuItem filterTab = new SettingMenuView.MenuItem();
        filterTab.icon = R.drawable.video_edit_filter;
        filterTab.content = filterList;
        tabs.add(filterTab);

        SettingMenuView.MenuItem musicTab = new SettingMenuView.MenuItem();
        musicTab.icon = R.drawable.video_edit_music;
        musicTab.content = musicList;
        tabs.add(musicTab);

        SettingMenuView.MenuItem stickerTab = new SettingMenuView.MenuItem();
        stickerTab.icon = R.drawable.video_edit_sticker;
        stickerTab.content = stickerList;
        tabs.add(stickerTab);

        // The transition tab is added only for more than one clip, so a single-clip project gets
        // four tabs and any other gets five.
        if (editData.getClipCount() > 1) {
            SettingMenuView.MenuItem transitionTab = new SettingMenuView.MenuItem();
            transitionTab.icon = R.drawable.video_edit_transition;
            transitionTab.content = transitionView;
            tabs.add(transitionTab);
        }

        SettingMenuView.MenuItem speedTab = new SettingMenuView.MenuItem();
        speedTab.icon = R.drawable.video_edit_speed;
        speedTab.content = speedView;
        tabs.add(speedTab);

        menuView.setupMenus(tabs);

        // The runnable is handed to loadData as its completion callback. It highlights and scrolls
        // to the recorder's current filter, music and sticker, builds the transition adapter, and
        // selects the first section.
        loadData(new Runnable() {
            @Override
            public void run() {
                //选中项
                ClipRecorder rec = editData.getClipRecorder();
                filterAdapter.selectItem(rec.filter, new PositionListener() {
                    @Override
                    public void onPositionSelected(final int position) {
                        filterList.scrollToPosition(position);
                    }
                });
                musicAdapter.setSelectedMusic(rec.music, new PositionListener() {
                    @Override
                    public void onPositionSelected(final int position) {
                        musicList.scrollToPosition(position);
                    }
                });
                stickerAdapter.setSelectedSticker(rec.sticker, new PositionListener() {
                    @Override
                    public void onPositionSelected(final int position) {
                        stickerList.scrollToPosition(position);
                    }
                });
                transitionView.setupAdapter();
                //选中转场
                transitionView.selectSection(0);
            }
        });
    }

    /**
     * Creates the speed tab. values and labels are parallel lists, so index i of labels is shown
     * for values entry i. The speed view gets the recorded duration and starts at 1x. A selection
     * forwards only the float value, not the label, to setSpeed.
     */
    private void initSpeedView() {
        speedView = new SpeedTuningView(context);
        speedView.setListener(new SpeedTuningView.SpeedSelectListener() {
            @Override
            public void onSpeedSelected(String label, float value) {
                notifySpeedChanged(value);
            }
        });

        List<Float> values = new ArrayList<>();
        values.add(1f / 6);
        values.add(0.5f);
        values.add(1f);
        values.add(2f);
        values.add(6f);
        List<String> labels = new ArrayList<>();
        labels.add("0.2x");
        labels.add("0.5x");
        labels.add("1x");
        labels.add("2x");
        labels.add("6x");
        speedView.setSpeedOptions(values, labels);
        speedView.setTime(editData.getRecordedDuration());
        speedView.setSelectedSpeed(1f);
    }

    /**
     * Listener may be unset; events before setListener are dropped.
     */
    private void notifyEditChanged() {
        // Passes the whole clip recorder, so the listener sees filter, music and sticker together
        // after any one changes.
        if (listener != null)
            listener.onConfigChanged(editData.getClipRecorder());
    }

    /**
     * Called when the transition panel reports completion.
     */
    private void notifyTransitionChanged() {
        if (listener != null)
            listener.onProjectChanged();
    }

    /**
     * Called with the float of the chosen speed option, for example 2f for the "2x" entry.
     */
    private void notifySpeedChanged(float speed) {
        if (listener != null)
            listener.setSpeed(speed);
    }

    /**
     * Fills all four catalogs from MediaLibrary in one runnable and gives completeCallback to
     * ThreadUtils.postWithCallback along with it, so selections are restored through that callback
     * rather than inline.
     */
    private void loadData(final Runnable completeCallback) {
        ThreadUtils.postWithCallback(new Runnable() {
            @Override
            public void run() {
                filterAdapter.setItems(MediaLibrary.getFilters());
                musicAdapter.setMusicList(MediaLibrary.getMusics());
                stickerAdapter.setStickers(MediaLibrary.getStickers());
                transitionView.setTransitionData(MediaLibrary.getTransitions());
            }
        }, completeCallback);
    }


    /**
     * Creates a horizontal, non-reversed list for a tab's content.
     */
    private RecyclerView createRecycler(Context context) {
        RecyclerView ret = new RecyclerView(context);
        ret.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        return ret;
    }
}
