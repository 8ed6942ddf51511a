/*
 * Builds and animates the bottom setting panel of the camera page. The constructor inflates the
 * layout and wires four menu pages into a SettingMenuView: the total-time and section radio
 * groups, then horizontal filter, music and sticker lists. User choices go to the presenter first
 * and then to the matching adapter, which resolves the index to scroll to. showSettings works the
 * other way, moving every control to a ClipRecorder's values. One lazily built ValueAnimator
 * slides the menu in and out, and the end of a slide-out calls presenter.hide. setPresenter must
 * be called before any radio button changes, because the listeners dereference presenter.
 */
package com.renledor.feature.cameraepage.filter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renledor.base.mvp.BasePresenter;
import com.renledor.feature.commom.model.ClipItem;
import com.renledor.feature.commom.model.ClipRecorder;
import com.renledor.feature.commom.model.FilterItem;
import com.renledor.feature.commom.model.MediaItem;
import com.renledor.feature.commom.view.SettingMenuView;
import com.renledor.util.NavBarUtils;
import com.renledor.ui.FontHelper;
import com.renledor.ui.ItemCallback;
import com.renledor.ui.animation.interpolator.CubicEaseOutInterpolator;
import com.renledor.video.R;
import com.ucweb.common.util.AssertUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingPanel implements SettingContract.SettingPanelView {
    /**
     * This listener is attached only for the slide-out: animateOut adds it and animateIn removes
     * it. As a result, only a finished slide-out reaches presenter.hide.
     */
    private AnimatorListenerAdapter hideListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            SettingPanel.this.presenter.hide();
        }
    };
    private Context context;
    private VideoFilterAdapter filterAdapter;
    private RecyclerView filterList;
    private ValueAnimator animator;
    private MusicAdapter musicAdapter;
    private RecyclerView musicList;
    private int navBarHeight;
    /**
     * The menu's dimension plus the navigation bar height, in pixels.
     */
    private float menuHeight;
    private SettingMenuView menuView;
    private SettingContract.SettingPresenter presenter;
    private RadioGroup totalTimeGroup;
    private RadioGroup sectionGroup;
    private View rootView;
    private StickerAdapter stickerAdapter;
    private RecyclerView stickerList;
    private View sectionsView;

    public SettingPanel(Context context) {
        this.context = context;
        this.rootView = View.inflate(context, R.layout.layout_template_setting, null);
        initViews();
    }

    private void initViews() {
        this.navBarHeight = NavBarUtils.getNavBarHeight(this.context);
        // Swallow clicks so they don't reach the views beneath the panel.
        this.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Clicking the empty area outside the menu starts the same slide-out as the back key.
        this.rootView.findViewById(R.id.v_empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingPanel.this.hide();
            }
        });
        this.menuView = (SettingMenuView) this.rootView.findViewById(R.id.setting_view);
        // The menu is made taller by the navigation bar height and padded by the same amount at
        // the bottom, so its content keeps its full height above the bar. For example, a 120 px
        // bar with a 480 px dimension gives a 600 px menu with 120 px of bottom padding.
        this.menuView.setPadding(0, 0, 0, this.navBarHeight);
        this.menuHeight = this.context.getResources().getDimension(R.dimen.camera_setting_menu_height) + this.navBarHeight;
        this.menuView.getLayoutParams().height = (int) this.menuHeight;
        this.menuView.setLayoutParams(this.menuView.getLayoutParams());
        this.sectionsView = View.inflate(this.context, R.layout.layout_template_setting_setions, null);
        this.totalTimeGroup = (RadioGroup) this.sectionsView.findViewById(R.id.rg_total_time);
        this.sectionGroup = (RadioGroup) this.sectionsView.findViewById(R.id.rg_section_count);
        // Styling runs before the listeners are attached and checks no button, so it makes no
        // presenter call.
        styleRadioButtons();
        this.totalTimeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // This fires on user taps and also when showSettings calls check with a different
                // id. Showing settings can therefore write the mapped value back through the
                // presenter.
                SettingPanel.this.presenter.setTotalTime(SettingPanel.this.totalTimeFromId(checkedId));
            }
        });
        this.sectionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                SettingPanel.this.presenter.setSectionCount(SettingPanel.this.sectionsFromId(checkedId));
            }
        });
        this.filterList = createRecyclerView(this.context);
        this.filterList.setLayoutManager(new LinearLayoutManager(this.filterList.getContext(), LinearLayoutManager.HORIZONTAL, false));
        this.filterAdapter = new VideoFilterAdapter(this.filterList.getContext());
        // Each list click first updates the presenter's settings, then asks the adapter to mark
        // the item, then scrolls to the index the adapter reports. The music and sticker lists
        // below follow the same order.
        this.filterAdapter.setItemClickListener(new ItemCallback<FilterItem>() {
            @Override
            public void onItemClick(FilterItem filter) {
                SettingPanel.this.presenter.selectFilter(filter);
                SettingPanel.this.filterAdapter.selectItem(filter, new PositionListener() {
                    @Override
                    public void onPositionSelected(int index) {
                        SettingPanel.this.filterList.scrollToPosition(index);
                    }
                });
            }
        });
        this.filterList.setAdapter(this.filterAdapter);
        this.musicList = createRecyclerView(this.context);
        this.musicList.setLayoutManager(new LinearLayoutManager(this.filterList.getContext(), LinearLayoutManager.HORIZONTAL, false));
        this.musicAdapter = new MusicAdapter(this.musicList.getContext());
        this.musicAdapter.setListener(new ItemCallback<ClipItem>() {
            @Override
            public void onItemClick(ClipItem music) {
                SettingPanel.this.presenter.selectMusic(music);
                SettingPanel.this.musicAdapter.setSelectedMusic(music, new PositionListener() {
                    @Override
                    public void onPositionSelected(int index) {
                        SettingPanel.this.musicList.scrollToPosition(index);
                    }
                });
            }
        });
        this.musicList.setAdapter(this.musicAdapter);
        this.stickerList = createRecyclerView(this.context);
        this.stickerList.setLayoutManager(new LinearLayoutManager(this.filterList.getContext(), LinearLayoutManager.HORIZONTAL, false));
        this.stickerAdapter = new StickerAdapter(this.filterList.getContext());
        this.stickerAdapter.setListener(new ItemCallback<MediaItem>() {
            @Override
            public void onItemClick(MediaItem sticker) {
                SettingPanel.this.presenter.selectSticker(sticker);
                SettingPanel.this.stickerAdapter.setSelectedSticker(sticker, new PositionListener() {
                    @Override
                    public void onPositionSelected(int index) {
                        SettingPanel.this.stickerList.scrollToPosition(index);
                    }
                });
            }
        });
        this.stickerList.setAdapter(this.stickerAdapter);
        // Menu pages are added in this order: sections, filter, music, sticker.
        List<SettingMenuView.MenuItem> menus = new ArrayList<>();
        SettingMenuView.MenuItem sectionMenu = new SettingMenuView.MenuItem();
        sectionMenu.icon = R.drawable.ic_sections;
        sectionMenu.content = this.sectionsView;
        menus.add(sectionMenu);
        SettingMenuView.MenuItem filterMenu = new SettingMenuView.MenuItem();
        filterMenu.icon = R.drawable.video_edit_filter;
        filterMenu.content = this.filterList;
        menus.add(filterMenu);
        SettingMenuView.MenuItem musicMenu = new SettingMenuView.MenuItem();
        musicMenu.icon = R.drawable.video_edit_music;
        musicMenu.content = this.musicList;
        menus.add(musicMenu);
        SettingMenuView.MenuItem stickerMenu = new SettingMenuView.MenuItem();
        stickerMenu.icon = R.drawable.video_edit_sticker;
        stickerMenu.content = this.stickerList;
        menus.add(stickerMenu);
        this.menuView.setupMenus(menus);
    }

    private void styleRadioButtons() {
        RadioButton button;
        for (int i = 0; i < this.totalTimeGroup.getChildCount(); i++) {
            View view = this.totalTimeGroup.getChildAt(i);
            if (view instanceof RadioButton) {
                button = (RadioButton) view;
                button.setTypeface(FontHelper.getTypeface(this.sectionGroup.getResources()));
                CharSequence text = button.getText();
                // Each label must be non-empty, because an empty text gives a span start of -1,
                // which setSpan rejects.
                Spannable ss = new SpannableString(text);
                // Shrinks only the last character of each total-time label.
                ss.setSpan(new AbsoluteSizeSpan((int) view.getResources().getDimension(R.dimen.font_px_26)), text.length() - 1, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                button.setText(ss);
            }
        }
        for (int i = 0; i < this.sectionGroup.getChildCount(); i++) {
            View child = this.sectionGroup.getChildAt(i);
            // rb_free keeps its default typeface; every other section button gets the custom one.
            if ((child instanceof RadioButton) && child.getId() != R.id.rb_free) {
                ((RadioButton) child).setTypeface(FontHelper.getTypeface(this.sectionGroup.getResources()));
            }
        }
    }

    private RecyclerView createRecyclerView(Context context) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        return recyclerView;
    }

    @Override
    public void setPresenter(BasePresenter presenter) {
        // The cast needs a SettingContract.SettingPresenter; any other BasePresenter throws
        // ClassCastException here.
        this.presenter = (SettingContract.SettingPresenter) presenter;
    }

    @Override
    public void show() {
        animateIn();
    }

    @Override
    public void hide() {
        animateOut();
    }

    @Override
    public boolean isShown() {
        // View.isShown is true only while the root and all its ancestors are VISIBLE and attached
        // to a window. It turns false once presenter.hide sets the root to GONE.
        return getView().isShown();
    }

    private void animateIn() {
        // If a slide is already running, it is only cancelled; no new slide-in starts on this
        // call.
        if (this.animator != null && this.animator.isRunning()) {
            this.animator.cancel();
        } else {
            ensureAnimator();
            // Places the menu below the screen, then slides it up to 0 over 500 ms. With
            // heightPixels 1920, a 120 px bar and a 600 px menu, the start is 1920 - 120 + 600 =
            // 2400.
            this.menuView.setTranslationY(this.rootView.getResources().getDisplayMetrics().heightPixels - this.navBarHeight + this.menuHeight);
            float from = this.menuView.getTranslationY();
            // Removes any listener left by a slide-out, so the end of this slide-in does not hide
            // the panel.
            this.animator.removeListener(this.hideListener);
            this.animator.setFloatValues(from, 0.0f);
            this.animator.setDuration(500);
            this.animator.start();
        }
    }

    private void animateOut() {
        // A call made while any slide is running is ignored.
        if (this.animator == null || !this.animator.isRunning()) {
            ensureAnimator();
            float from = this.menuView.getTranslationY();
            // Moves down from the current offset by the menu's measured height over 300 ms.
            // Starting from 0 with a 600 px menu, it ends at 600.
            this.animator.setFloatValues(from, this.menuView.getHeight() + from);
            this.animator.setDuration(300);
            this.animator.addListener(this.hideListener);
            this.animator.start();
        }
    }

    /**
     * Builds the single animator once. Every slide reuses it and changes only its values, duration
     * and hide listener. Its one update listener copies each animated value to the menu's
     * translationY.
     */
    private void ensureAnimator() {
        if (this.animator == null) {
            this.animator = new ValueAnimator();
            this.animator.setInterpolator(new CubicEaseOutInterpolator());
            this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    SettingPanel.this.menuView.setTranslationY((float) animation.getAnimatedValue());
                }
            });
        }
    }

    @Override
    public View getView() {
        return this.rootView;
    }

    @Override
    public void setControlsDisabled(boolean disabled) {
        int i;
        View child;
        // Only the radio buttons of both groups change; the filter, music and sticker lists stay
        // clickable.
        for (i = 0; i < this.sectionGroup.getChildCount(); i++) {
            child = this.sectionGroup.getChildAt(i);
            if (child instanceof RadioButton) {
                child.setEnabled(!disabled);
            }
        }
        for (i = 0; i < this.totalTimeGroup.getChildCount(); i++) {
            child = this.totalTimeGroup.getChildAt(i);
            if (child instanceof RadioButton) {
                child.setEnabled(!disabled);
            }
        }
    }

    @Override
    public void setFilters(ArrayList<FilterItem> filters) {
        // These setters hand the lists over without calling notifyDataSetChanged here. For music
        // and stickers, the redraw comes from the selection calls in showSettings.
        this.filterAdapter.setItems(filters);
    }

    @Override
    public void setMusicList(ArrayList<ClipItem> musicList) {
        this.musicAdapter.setMusicList(musicList);
    }

    @Override
    public void setStickers(ArrayList<MediaItem> stickers) {
        this.stickerAdapter.setStickers(stickers);
    }

    @Override
    public void showSettings(ClipRecorder settings) {
        // settings must be non-null. The radio checks run first, and then each adapter resolves
        // its own selection and scrolls its list to the reported index.
        AssertUtil.notNull(settings);
        // If this changes the checked button, the group listener fires and stores the mapped
        // value. For example, a duration of 7000 maps to rb_6s, and its listener then calls
        // setTotalTime(6000).
        this.totalTimeGroup.check(idForTotalTime(settings.duration));
        this.sectionGroup.check(idForSections(settings.partCount));
        this.musicAdapter.setSelectedMusic(settings.music, new PositionListener() {
            @Override
            public void onPositionSelected(int index) {
                SettingPanel.this.musicList.scrollToPosition(index);
            }
        });
        this.filterAdapter.selectItem(settings.filter, new PositionListener() {
            @Override
            public void onPositionSelected(int index) {
                SettingPanel.this.filterList.scrollToPosition(index);
            }
        });
        this.stickerAdapter.setSelectedSticker(settings.sticker, new PositionListener() {
            @Override
            public void onPositionSelected(int index) {
                SettingPanel.this.stickerList.scrollToPosition(index);
            }
        });
    }

    /**
     * Maps milliseconds to a button; any value other than the five listed selects rb_6s.
     */
    private int idForTotalTime(long time) {
        if (time == 6000) {
            return R.id.rb_6s;
        }
        if (time == 10000) {
            return R.id.rb_10s;
        }
        if (time == 15000) {
            return R.id.rb_15s;
        }
        if (time == 30000) {
            return R.id.rb_30s;
        }
        if (time == 60000) {
            return R.id.rb_60s;
        }
        return R.id.rb_6s;
    }

    /**
     * -1 maps to the free button; any count other than -1, 1, 3, 5 and 7 selects rb_1.
     */
    private int idForSections(int sections) {
        switch (sections) {
            case -1:
                return R.id.rb_free;
            case 1:
                return R.id.rb_1;
            case 3:
                return R.id.rb_3;
            case 5:
                return R.id.rb_5;
            case 7:
                return R.id.rb_7;
            default:
                return R.id.rb_1;
        }
    }

    /**
     * Inverse of idForTotalTime. An unknown id gives 6000, including the -1 that RadioGroup passes
     * when its check is cleared.
     */
    private long totalTimeFromId(int id) {
        if (R.id.rb_6s == id) {
            return 6000;
        }
        if (R.id.rb_10s == id) {
            return 10000;
        } else if (R.id.rb_15s == id) {
            return 15000;
        } else if (R.id.rb_30s == id) {
            return 30000;
        } else if (R.id.rb_60s == id) {
            return 60000;
        } else {
            return 6000;
        }
    }

    /**
     * Inverse of idForSections: rb_free yields -1 and any unknown id yields 1.
     */
    private int sectionsFromId(int id) {
        if (R.id.rb_1 == id) {
            return 1;
        }
        if (R.id.rb_3 == id) {
            return 3;
        }
        if (R.id.rb_5 == id) {
            return 5;
        }
        if (R.id.rb_7 == id) {
            return 7;
        }
        if (R.id.rb_free == id) {
            return -1;
        }
        return 1;
    }
}
