/*
 * Drives the camera recording screen: it inflates the layout, wires its buttons, touch area and
 * template switcher to a CameraPageContract presenter, and exposes show/hide methods that the
 * presenter calls to change what is on screen. The constructor runs three steps in order: find the
 * views, attach listeners, then set the initial state, since the last two need the views the first
 * one finds. User input goes one way to the presenter, and the presenter answers by calling the
 * view methods here. Most show/hide pairs slide or fade a control with a 300 ms cubic ease-out
 * after cancelling any animation already running on it.
 */
package com.renledor.feature.cameraepage.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renledor.base.mvp.BasePresenter;
import com.renledor.feature.cameraepage.CameraPageContract;
import com.renledor.feature.cameraepage.view.recordbutton.RecordButton;
import com.renledor.feature.commom.model.ClipRecorder;
import com.renledor.feature.commom.model.MediaItem;
import com.renledor.feature.commom.model.ProgressSegment;
import com.renledor.feature.sticker2.StickerFrame;
import com.renledor.feature.sticker2.StickerView;
import com.renledor.util.NavBarUtils;
import com.renledor.util.ViewAnimUtils;
import com.renledor.ui.animation.interpolator.CubicEaseOutInterpolator;
import com.renledor.ui.utils.DimenUtils;
import com.renledor.ui.galleryswitcher.GallerySwitcher;
import com.renledor.ui.galleryswitcher.GalleryItem;
import com.renledor.ui.galleryswitcher.GalleryListener;
import com.renledor.video.R;

import java.util.List;

public class RecordPageView implements View.OnClickListener, StickerView.Callback, CameraPageContract.View {
    private BlockProgressBar progressBar;
    private ImageView previewButton;
    private ImageView deleteButton;
    private TextView templateTipView;
    private FrameLayout shaderContainer;
    private RecordButton recordButton;
    private ImageView cameraSwitchButton;
    private ImageView myVideoButton;
    private ImageView settingButton;
    /**
     * Set only by setPresenter; onClick ignores taps until then.
     */
    private CameraPageContract.Presenter presenter;
    private StickerView stickerView;
    private SlowActionView slowActionView;
    private FocusAnimationView focusAnimationView;
    private GallerySwitcher templateSwitcher;
    private ImageView musicSwitchButton;
    private ImageView optMenuButton;
    private SlowActionButtonView slowActionButton;
    /**
     * Created on the first showMoreMenu and reused afterward.
     */
    private PopupWindow optMenu;
    private Context context;
    private View rootView;
    private RadioGroup recordModeGroup;
    /**
     * Read once in setupRecordViews and used as the bottom padding of v_bottom.
     */
    private int navBarHeight;
    private View topLayout;
    private View bottomLayout;
    /**
     * Overlay played as an expanding, fading shape each time recording starts.
     */
    private View recordAnimateView;

    public RecordPageView(Context context) {
        this.context = context;
        rootView = View.inflate(context, R.layout.layout_video_recording, null);
        initViews();
        bindListeners();
        setupRecordViews();

    }

    private void initViews() {
        // Every view comes from the inflated layout; each cast must match the type declared for
        // that id in layout_video_recording.
        recordAnimateView = rootView.findViewById(R.id.iv_record_button_animate);
        topLayout = rootView.findViewById(R.id.layout_top);
        bottomLayout = rootView.findViewById(R.id.layout_bottom);
        shaderContainer = (FrameLayout) rootView.findViewById(R.id.rl_shader);
        templateTipView = (TextView) rootView.findViewById(R.id.tv_template_tip);
        previewButton = (ImageView) rootView.findViewById(R.id.iv_preview);
        progressBar = (BlockProgressBar) rootView.findViewById(R.id.bpb_progress);
        slowActionView = (SlowActionView) rootView.findViewById(R.id.slow_action);
        deleteButton = (ImageView) rootView.findViewById(R.id.iv_delete);
        templateSwitcher = (GallerySwitcher) rootView.findViewById(R.id.template_switcher);
        recordButton = (RecordButton) rootView.findViewById(R.id.btn_record);
        cameraSwitchButton = (ImageView) rootView.findViewById(R.id.iv_camera_switch);
        myVideoButton = (ImageView) rootView.findViewById(R.id.iv_my_video);
        settingButton = (ImageView) rootView.findViewById(R.id.iv_setting);
        optMenuButton = (ImageView) rootView.findViewById(R.id.iv_opt_menu);
        musicSwitchButton = (ImageView) rootView.findViewById(R.id.iv_music_switch);
        slowActionButton = (SlowActionButtonView) rootView.findViewById(R.id.btn_slow_action);
    }


    /**
     * Clicks go to onClick. The slow-action button uses a touch listener so it can react to both
     * press and release, and the switcher reports to templateSwitcherListener.
     */
    private void bindListeners() {
        deleteButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        templateSwitcher.setListener(templateSwitcherListener);
        recordButton.setOnClickListener(this);
        myVideoButton.setOnClickListener(this);
        cameraSwitchButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        musicSwitchButton.setOnClickListener(this);
        optMenuButton.setOnClickListener(this);
        slowActionButton.setOnTouchListener(slowActionTouchListener);
    }


    private void setupRecordViews() {
        navBarHeight = NavBarUtils.getNavBarHeight(context);
        // Pads v_bottom by the navigation bar height so the bottom controls sit above the bar.
        rootView.findViewById(R.id.v_bottom).setPadding(0, 0, 0, navBarHeight);
        stickerView = new StickerView(context);
        stickerView.setCallback(this);
        // The sticker view fills the shader container; the focus view added later to the same
        // container is drawn above it.
        shaderContainer.addView(stickerView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Record and preview stay INVISIBLE, which keeps their layout space, until the presenter
        // calls a show method; the delete button starts GONE.
        recordButton.setVisibility(View.INVISIBLE);
        previewButton.setVisibility(View.INVISIBLE);
        progressBar.setBlockColor(context.getResources().getColor(R.color.record_top_progressbar));
        progressBar.setSpitColor(context.getResources().getColor(R.color.record_top_progressbar_spit));
        progressBar.setDefaultBlockColor(context.getResources().getColor(R.color.record_top_progressbar_default));
        progressBar.setSpitWidth(context.getResources().getDimension(R.dimen.record_top_progressbar_spit_width));
        deleteButton.setVisibility(View.GONE);
        // Starts with the music button selected, the unmuted look.
        showUnmuted();
    }

    /**
     * Reached from the record button and from a click on the selected template, so both start
     * playback the same way.
     */
    private void onRecordRequested() {
        presenter.play();
    }

    @Override
    public String getTip() {
        // Returns the text on screen as a String, or null only when the TextView's text is null.
        return templateTipView.getText() != null ? templateTipView.getText().toString() : null;
    }

    @Override
    public void onRecordingStarted() {
        // Scale and alpha are reset before starting so each run begins at 0.7 alpha and normal
        // size, even if an earlier run was cut short.
        recordAnimateView.setVisibility(View.VISIBLE);
        recordAnimateView.setScaleX(1);
        recordAnimateView.setScaleY(1);
        recordAnimateView.setAlpha(0.7F);
        recordAnimateView.animate().cancel();
        recordAnimateView.animate().
                alpha(0)
                .setInterpolator(new CubicEaseOutInterpolator())
                .setDuration(300L)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        recordAnimateView.setVisibility(View.GONE);
                    }
                })
                .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The update value is the animation's eased fraction from 0 to 1, so scale
                        // grows from 1 to 3: at fraction 0.5 it is 0.5 * 2 + 1 = 2, while alpha is
                        // at 0.35.
                        float scale = (float) animation.getAnimatedValue() * 2 + 1;
                        recordAnimateView.setScaleX(scale);
                        recordAnimateView.setScaleY(scale);
                    }
                }).start();
    }

    @Override
    public void showMoreMenu() {
        initOptMenu();
        // The negative y offset lifts the dropdown by px_30, so it overlaps the bottom of the top
        // bar instead of starting right below it.
        optMenu.showAsDropDown(topLayout, 0, -DimenUtils.getDimen(R.dimen.px_30));
    }

    private void initOptMenu() {
        // Built once; later calls keep the same window, radio group and listener, so the chosen
        // mode stays checked between openings.
        if (optMenu == null) {
            optMenu = new PopupWindow(context);
            View menuView = View.inflate(context, R.layout.layout_camera_opt_menu, null);
            optMenu.setContentView(menuView);
            optMenu.setWidth(DimenUtils.getScreenWidth());
            optMenu.setHeight(DimenUtils.getDimen(R.dimen.px_124));
            // Focusable lets the popup take key and touch input while it is shown.
            optMenu.setFocusable(true);
            optMenu.setAnimationStyle(R.style.AnimCameraOptMenu);
            optMenu.setBackgroundDrawable(new ColorDrawable(DimenUtils.getColor(R.color.transparent)));
            recordModeGroup = (RadioGroup) menuView.findViewById(R.id.rg_record_mode);
            recordModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Maps the checked button to a speed factor for the presenter: rb_fest gives
                    // 0.167, rb_slow gives 2.0, and any other id, including -1 when the group is
                    // cleared, keeps 1.0.
                    float speed = 1.0f;
                    switch (checkedId) {
                        case R.id.rb_fest:
                            speed = 0.167f;
                            break;
                        case R.id.rb_slow:
                            speed = 2.0f;
                            break;
                    }
                    presenter.onSpeedChanged(speed);
                }
            });
        }

    }

    @Override
    public void showTip(String tip) {
        templateTipView.setText(tip);
    }

    private void hideTemplateTip() {
        templateTipView.setVisibility(View.GONE);
    }

    private void showTemplateTip() {
        templateTipView.setVisibility(View.VISIBLE);
    }

    /**
     * The record-state methods below call this after changing the button's state, since the button
     * starts INVISIBLE and showTemplateList hides it again.
     */
    public void setRecordButtonVisible() {
        recordButton.setVisibility(View.VISIBLE);
    }


    @Override
    public void hideMyVideoEntry() {
        // Guarded so a repeated hide does not restart the slide. The bar moves up by its own
        // height, e.g. from 0 to -160 for a 160 px bar, and is set GONE when the animation ends.
        if (ViewAnimUtils.isVisible(topLayout)) {
            topLayout.animate().cancel();
            topLayout.animate()
                    .translationY(-topLayout.getHeight())
                    .setInterpolator(new CubicEaseOutInterpolator())
                    .setDuration(300L).setListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            topLayout.setVisibility(View.GONE);
                        }
                    }
            ).start();
        }
    }

    @Override
    public void showMyVideoEntry() {
        if (ViewAnimUtils.isHidden(topLayout)) {
            topLayout.setVisibility(View.VISIBLE);
            // Placed one height above its slot before sliding to 0. setListener(null) drops the
            // hide listener that the animator keeps across runs, which would otherwise set the bar
            // GONE at the end of this slide.
            topLayout.setTranslationY(-topLayout.getHeight());
            topLayout.animate().cancel();
            topLayout.animate()
                    .translationY(0)
                    .setInterpolator(new CubicEaseOutInterpolator())
                    .setDuration(300L).setListener(null)
                    .start();
        }
    }


    @Override
    public void showStopButton() {
        // Stop, record and complete map to startRecord, pauseRecord and stopRecord on the button;
        // each then makes the button visible.
        recordButton.startRecord();
        setRecordButtonVisible();
    }

    @Override
    public void showRecordButton() {
        recordButton.pauseRecord();
        setRecordButtonVisible();
    }

    @Override
    public void showRecordComplete() {
        recordButton.stopRecord();
        setRecordButtonVisible();
    }


    @Override
    public void showSideBar() {
        if (ViewAnimUtils.isHidden(settingButton)) {
            settingButton.setVisibility(View.VISIBLE);
            // Shifting by -getRight moves the button's right edge to the parent's left edge, so it
            // starts fully off screen: a right of 120 gives -120.
            settingButton.setTranslationX(-settingButton.getRight());
            settingButton.animate().cancel();
            settingButton.animate()
                    .translationX(0)
                    .setDuration(300)
                    .setInterpolator(new CubicEaseOutInterpolator())
                    .setListener(null)
                    .start();
        }
    }

    @Override
    public void hideSideBar() {
        // Mirrors showSideBar: it slides out to the same offset, then goes GONE.
        if (ViewAnimUtils.isVisible(settingButton)) {
            settingButton.animate().cancel();
            settingButton.animate()
                    .translationX(-settingButton.getRight())
                    .setDuration(300L)
                    .setInterpolator(new CubicEaseOutInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            settingButton.setVisibility(View.GONE);
                        }
                    })
                    .start();
        }
    }

    /**
     * Called after showTemplateList has finished sliding in; INVISIBLE keeps the button's slot in
     * the layout.
     */
    public void hideRecordButton() {
        recordButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showSlowBackground() {
        // Alpha is zeroed before the view is made visible so it never flashes at full opacity; it
        // fades in over 200 ms and out over 300 ms in hideSlowBackground.
        if (ViewAnimUtils.isHidden(slowActionButton)) {
            slowActionButton.setAlpha(0F);
            slowActionButton.setVisibility(View.VISIBLE);
            slowActionButton.animate().cancel();
            slowActionButton.animate()
                    .alpha(1f)
                    .setInterpolator(new CubicEaseOutInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            slowActionButton.setVisibility(View.VISIBLE);
                        }
                    })
                    .setDuration(200L)
                    .start();
        }
    }

    @Override
    public void hideSlowBackground() {
        if (ViewAnimUtils.isVisible(slowActionButton)) {
            slowActionButton.animate().cancel();
            slowActionButton.animate()
                    .alpha(0f)
                    .setInterpolator(new CubicEaseOutInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            slowActionButton.setVisibility(View.GONE);
                        }
                    })
                    .setDuration(300L)
                    .start();
        }
    }

    @Override
    public void hideTemplateList() {
        if (ViewAnimUtils.isVisible(templateSwitcher)) {
            // The tip and the selected item's foreground are hidden at once, before the slide
            // begins.
            hideTemplateTip();
            templateSwitcher.setSelectedItemForegroundViewVisibility(View.GONE);
            templateSwitcher.animate().cancel();
            // Moves the switcher's left edge to the screen's right edge: a screen 1080 wide with
            // the left at 700 gives 380, which pushes it just off screen.
            float translateX = DimenUtils.getScreenWidth() - templateSwitcher.getLeft();
            templateSwitcher.animate()
                    .translationX(translateX)
                    .setDuration(300L)
                    .setInterpolator(new CubicEaseOutInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            templateSwitcher.setVisibility(View.GONE);
                        }
                    })
                    .start();
        }
    }

    @Override
    public void showTemplateList() {
        if (ViewAnimUtils.isHidden(templateSwitcher)) {
            templateSwitcher.setVisibility(View.VISIBLE);
            templateSwitcher.animate().cancel();
            templateSwitcher.animate()
                    .translationX(0)
                    .setDuration(300L)
                    .setInterpolator(new CubicEaseOutInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Only after the switcher has slid back in does the record button hide
                            // and the selected item's foreground and the tip come back.
                            hideRecordButton();
                            templateSwitcher.setSelectedItemForegroundViewVisibility(View.VISIBLE);
                            showTemplateTip();
                        }
                    })
                    .start();
        }
    }


    @Override
    public void showSlowIndicator() {
        // The slow and fast indicators share slowActionView and differ only in their text, so
        // hiding either one hides the same view.
        slowActionView.setText(R.string.camera_slow_action_tip);
        slowActionView.setVisibility(View.VISIBLE);
        slowActionView.show(null);
    }

    @Override
    public void hideSlowIndicator() {
        slowActionView.hide(new Runnable() {
            @Override
            public void run() {
                // The view is set GONE only in the callback passed to hide.
                slowActionView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showFastIndicator() {
        slowActionView.setText(R.string.camera_fest_tip);
        slowActionView.setVisibility(View.VISIBLE);
        slowActionView.show(null);
    }

    @Override
    public void hideFastIndicator() {
        slowActionView.hide(new Runnable() {
            @Override
            public void run() {
                slowActionView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showFocus(MotionEvent motionEvent) {
        initFocusView();
        // Centres the focus view on the touch point: a tap at x 500 with a 200 px wide view puts
        // it at 400. The LEFT|TOP gravity from initFocusView makes these offsets count from the
        // container's top-left.
        focusAnimationView.setX(motionEvent.getX() - focusAnimationView.getLayoutWidth() / 2F);
        focusAnimationView.setY(motionEvent.getY() - focusAnimationView.getLayoutHeight() / 2F);
        focusAnimationView.startAnimation();
    }

    @Override
    public void hideFocus() {
        // There is nothing to hide if showFocus has never created the view.
        if (focusAnimationView != null) {
            focusAnimationView.hide();
        }
    }


    @Override
    public View getPreviewContainer() {
        // Looked up on each call rather than kept in a field.
        return rootView.findViewById(R.id.v_touch);
    }

    @Override
    public void setPresenter(BasePresenter presenter) {
        // The cast throws ClassCastException if the presenter does not implement
        // CameraPageContract.Presenter.
        this.presenter = (CameraPageContract.Presenter) presenter;
    }

    private void initFocusView() {
        // Created on first use and added to the shader container once; later calls reuse it.
        if (focusAnimationView == null) {
            focusAnimationView = new FocusAnimationView(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.LEFT | Gravity.TOP;
            shaderContainer.addView(focusAnimationView, params);
        }
    }


    @Override
    public View getContentView() {
        return rootView;
    }

    @Override
    public void onSeekToStart() {
        // Answers the presenter's seek to start by fading the slow-action background in.
        showSlowBackground();
    }

    @Override
    public void onSeekToEnd() {
        hideSlowIndicator();
    }

    @Override
    public void onCameraSwitched() {
    }

    /**
     * Each call adds the given view to rl_camera as another child that fills the whole area.
     */
    @Override
    public void setPreview(View view) {
        ((RelativeLayout) rootView.findViewById(R.id.rl_camera)).addView(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void showDeleteButton() {
        // Starts from the screen's right edge: with a 1080 px screen and the left at 950, it
        // begins 130 px to the right and slides to 0.
        if (ViewAnimUtils.isHidden(deleteButton)) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.animate().cancel();
            float transX = DimenUtils.getScreenWidth() - deleteButton.getLeft();
            deleteButton.setTranslationX(transX);
            deleteButton.animate()
                    .translationX(0)
                    .setDuration(300L)
                    .setInterpolator(new CubicEaseOutInterpolator())
                    .setListener(null)
                    .start();
        }
    }

    @Override
    public void hideDeleteButton() {
        // The button is set GONE once the animator finishes.
        if (ViewAnimUtils.isVisible(deleteButton)) {
            deleteButton.animate().cancel();
            float transX = DimenUtils.getScreenWidth() - deleteButton.getLeft();
            deleteButton.setTranslationX(transX);
            deleteButton.animate()
                    .translationX(transX)
                    .setDuration(300L)
                    .setInterpolator(new CubicEaseOutInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            deleteButton.setVisibility(View.GONE);
                        }
                    })
                    .start();
        }
    }

    @Override
    public void onParamPanelHidden() {
        // Brings the tip back and fades the bottom controls from alpha 0 to 1 when the settings
        // panel closes.
        templateTipView.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomLayout.setAlpha(0F);
        bottomLayout.animate().cancel();
        bottomLayout.animate()
                .alpha(1F)
                .setInterpolator(new CubicEaseOutInterpolator())
                .setDuration(300)
                .start();
    }

    @Override
    public void onParamPanelShown() {
        // INVISIBLE rather than GONE keeps their layout space, so nothing around them moves while
        // the panel is shown.
        templateTipView.setVisibility(View.INVISIBLE);
        bottomLayout.setVisibility(View.INVISIBLE);

    }

    @Override
    public void showMuted() {
        // The selected state marks the unmuted look: false shows muted, true shows unmuted.
        musicSwitchButton.setSelected(false);
    }

    @Override
    public void showUnmuted() {
        musicSwitchButton.setSelected(true);
    }

    @Override
    public void showNextButton() {
        // The preview button slides in from the left, from -getRight to 0, the same way the
        // setting button does.
        if (ViewAnimUtils.isHidden(previewButton)) {
            previewButton.setVisibility(View.VISIBLE);
            previewButton.animate().cancel();
            previewButton.setTranslationX(-previewButton.getRight());
            previewButton.animate()
                    .translationX(0)
                    .setDuration(300)
                    .setInterpolator(new CubicEaseOutInterpolator())
                    .setListener(null)
                    .start();
        }
    }

    @Override
    public void hideNextButton() {
        if (ViewAnimUtils.isVisible(previewButton)) {
            previewButton.animate().cancel();
            previewButton.animate()
                    .translationX(-previewButton.getRight())
                    .setDuration(300L)
                    .setInterpolator(new CubicEaseOutInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            previewButton.setVisibility(View.GONE);
                        }
                    })
                    .start();
        }
    }

    @Override
    public void updateProgress(float current, float total, float speed) {
        // Passes recording progress straight to the record button; the top progress bar is fed
        // separately through setSegments, setPartCount and setDuration.
        recordButton.setPosition(current, total, speed);
    }

    @Override
    public void setSpeedMode(int speedMode, boolean freeSections) {
        recordButton.setState(speedMode, freeSections);
    }

    @Override
    public void setTemplates(List<ClipRecorder> templates) {
        // Builds a new adapter on each call; the first template shows no cover.
        templateSwitcher.setAdapter(new GalleryItemAdapter(templates));
    }

    @Override
    public void setSegments(List<ProgressSegment> progressSegments) {
        // progressBar is set in initViews, so these checks matter only if that lookup returned
        // null.
        if (progressBar != null) {
            progressBar.setBlocks(progressSegments);
        }
    }

    @Override
    public void setPartCount(int count) {
        if (progressBar != null) {
            progressBar.setBlockCount(count);
        }
    }

    @Override
    public void setDuration(double duration) {
        if (progressBar != null) {
            progressBar.setTotalTime(duration);
        }
    }


    @Override
    public boolean shouldLoadSticker(MediaItem mediaItem) {
        // Returns false when there is no sticker view; otherwise it reports what needsRebuild
        // returns.
        return stickerView != null ? stickerView.needsRebuild(mediaItem) : false;
    }

    @Override
    public void applyMaterial(MediaItem mediaItem) {
        // stickerView is created in the constructor, so it is set by the time any caller holds
        // this view.
        stickerView.setSticker(mediaItem);
    }

    private View.OnTouchListener slowActionTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A cancelled gesture ends the hold as a lift does. Returning true takes the whole gesture.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The button is dimmed to half opacity while held; a down starts the
                    // presenter's seek to start, and an up or cancel restores full opacity and
                    // seeks to the end.
                    v.setAlpha(0.5f);
                    presenter.seekToStart();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1f);
                    presenter.seekToEnd();
                    break;
            }
            return true;
        }
    };


    private GalleryListener templateSwitcherListener = new GalleryListener() {
        @Override
        public void onItemSelected(GalleryItem item) {
            // The cast holds because setTemplates installs a GalleryItemAdapter, which stores each
            // ClipRecorder in the item's data.
            presenter.selectClip((ClipRecorder) item.data);
        }

        @Override
        public void onSelectedItemClick() {
            // Tapping the template that is already selected starts recording without the 1 s guard
            // that onClick applies to the record button.
            onRecordRequested();
        }
    };

    /**
     * The last accepted click: its view id and wall-clock time, used to drop quick repeats; -1
     * means no click yet.
     */
    private int lastClickId = -1;
    private long lastClickTime = -1;

    @Override
    public void onClick(View v) {
        // Taps made before setPresenter are ignored and do not update the click record.
        if (presenter != null) {
            int id = v.getId();
            long clickTime = System.currentTimeMillis();
            // Only record (1000 ms) and setting (800 ms) are debounced. A dropped tap returns
            // before the record below is updated, so the window counts from the last accepted tap:
            // record taps at 0, 600 and 1100 ms give 0 accepted, 600 dropped, 1100 accepted. A tap
            // on any other button in between replaces lastClickId and lets the next record tap
            // through.
            switch (id) {
                case R.id.btn_record:
                    // Ignore repeated taps on the same button within a short interval
                    if (lastClickId == id && clickTime - lastClickTime < 1000) {
                        return;
                    }
                    onRecordRequested();
                    break;
                case R.id.iv_setting:
                    if (lastClickId == id && clickTime - lastClickTime < 800) {
                        return;
                    }
                    presenter.showParamPanel();
                    break;
                case R.id.iv_preview:
                    presenter.goToEdit();
                    break;
                case R.id.iv_delete:
                    presenter.finishProject();
                    break;
                case R.id.iv_my_video:
                    presenter.openMyVideo();
                    break;
                case R.id.iv_camera_switch:
                    presenter.switchCamera();
                    break;
                case R.id.iv_music_switch:
                    presenter.toggleMute();
                    break;
                case R.id.iv_opt_menu:
                    presenter.showMore();
                    break;
            }
            // Every handled click, whether debounced or not, becomes the reference for the next
            // one.
            lastClickId = id;
            lastClickTime = clickTime;
        }
    }


    @Override
    public void onRemoved(MediaItem mediaItem) {
        // StickerView callbacks: a removed sticker and a selected sticker frame are forwarded to
        // the presenter as they arrive.
        presenter.onStickerRemoved(mediaItem);
    }

    @Override
    public void onSelected(StickerFrame stickerFrame) {
        presenter.onFaceUpdate(stickerFrame);
    }


}
