/*
 * Controller for the video edit screen. It inflates the layout, forwards every button tap and
 * sticker event to the presenter, and animates the preview between full size and a scaled state.
 * setPresenter must be called before any tap or sticker event, because the listeners call the
 * presenter without a null check. All scale animations share one ValueAnimator that scales
 * previewContainer, and starting a new one cancels the running one and replaces its end callback.
 * Export shows progress and tips through animateHideWithEnd and setExportProgress, and
 * showSharePanel slides the preview up and the share layout in.
 */
package com.renledor.feature.videoedit.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renledor.base.mvp.BasePresenter;
import com.renledor.feature.commom.model.MediaItem;
import com.renledor.feature.commom.view.SettingMenuView;
import com.renledor.feature.sticker2.StickerFrame;
import com.renledor.feature.sticker2.StickerView;
import com.renledor.feature.videoedit.VideoEditContract;
import com.renledor.util.NavBarUtils;
import com.renledor.util.ViewAnimUtils;
import com.renledor.ui.animation.interpolator.CubicEaseOutInterpolator;
import com.renledor.ui.utils.DimenUtils;
import com.renledor.video.R;

public class VideoEditPanel implements VideoEditContract.View2 {

    private Context context;
    private View rootView;

    private ImageView backButton;
    private ImageView titleBackButton;
    private ImageView generateButton;
    private ImageView editButton;

    private View generateLayout;

    private RelativeLayout previewLayer;
    private RelativeLayout previewContainer;
    private TextView titleSaveText;
    private View titleLayout;
    private View mergeProgress;
    private ImageClipProgressView clipProgress;
    private RectProgressView generateProgress;
    private TextView generateTips;
    private View shareLayout;
    private View completeButton;
    private View shareButton;

    private ValueAnimator scaleAnimator;

    private VideoEditContract.Presenter presenter;
    private int bottomInset;

    private View bottomView;

    /**
     * Maps each clickable view's id to one presenter call; ids not listed are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    presenter.onBackPressed();
                    break;

                case R.id.iv_generate:
                    presenter.onSaveClicked();
                    break;

                case R.id.iv_edit:
                    presenter.onEditClicked();
                    break;

                case R.id.iv_title_back:
                    presenter.onTitleBackClicked();
                    break;

                case R.id.tv_title_save:
                    presenter.onTitleSaveClicked();
                    break;

                case R.id.btn_complete:
                    presenter.onCompleteClicked();
                    break;

                case R.id.btn_share:
                    presenter.onShareClicked();
                    break;
            }
        }
    };

    private StickerView stickerView;

    /**
     * Passes sticker selection and removal straight to the presenter.
     */
    private StickerView.Callback stickerCallback = new StickerView.Callback() {
        @Override
        public void onSelected(StickerFrame frame) {
            presenter.onStickerSelected(frame);
        }

        @Override
        public void onRemoved(MediaItem item) {
            presenter.onStickerRemoved(item);
        }
    };

    public VideoEditPanel(Context context) {
        this.context = context;
        // Inflated with no parent; getRootView exposes it so it can be attached elsewhere.
        rootView = View.inflate(context, R.layout.layout_video_edit, null);
        // Order matters: the listener and preview setup both use the fields that bindViews fills.
        bindViews();
        bindClickListeners();
        setupPreview();
    }

    private void bindViews() {
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        titleBackButton = (ImageView) rootView.findViewById(R.id.iv_title_back);
        generateButton = (ImageView) rootView.findViewById(R.id.iv_generate);
        editButton = (ImageView) rootView.findViewById(R.id.iv_edit);

        titleSaveText = (TextView) rootView.findViewById(R.id.tv_title_save);

        generateLayout = rootView.findViewById(R.id.rl_generate);
        previewLayer = (RelativeLayout) rootView.findViewById(R.id.rl_preview_layer);
        previewContainer = (RelativeLayout) rootView.findViewById(R.id.rl_preview_container);

        titleLayout = rootView.findViewById(R.id.rl_title);
        mergeProgress = rootView.findViewById(R.id.pb_merge);
        clipProgress = (ImageClipProgressView) rootView.findViewById(R.id.pb);
        generateProgress = (RectProgressView) rootView.findViewById(R.id.pb_generate);
        generateTips = (TextView) rootView.findViewById(R.id.tv_generate_tips);

        shareLayout = rootView.findViewById(R.id.layout_share);
        completeButton = rootView.findViewById(R.id.btn_complete);
        shareButton = rootView.findViewById(R.id.btn_share);
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(clickListener);
        titleBackButton.setOnClickListener(clickListener);
        titleSaveText.setOnClickListener(clickListener);
        generateButton.setOnClickListener(clickListener);
        editButton.setOnClickListener(clickListener);
        completeButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
    }

    private void setupPreview() {
        // The navigation bar height serves as bottom padding for v_bottom and bottom margin for
        // the sticker layer. It is also subtracted in the preview scale and used in the share
        // offset.
        bottomInset = NavBarUtils.getNavBarHeight(context);
        generateLayout.setAlpha(0);
        // Fades the generate controls in over 300 ms after a 300 ms delay.
        generateLayout.animate().alpha(1).setStartDelay(300).setDuration(300).start();

        bottomView = rootView.findViewById(R.id.v_bottom);
        bottomView.setPadding(0, 0, 0, bottomInset);

        stickerView = new StickerView(context);
        stickerView.setCallback(stickerCallback);
        // The sticker layer starts hidden; showStickerLayer reveals it.
        stickerView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.bottomMargin = bottomInset;
        previewContainer.addView(stickerView, params);

        generateProgress.setProgressColor(DimenUtils.getColor(R.color.color_FFD830));

        // Loops a left-anchored horizontal clip animation with a 500 ms cycle. It starts running
        // here, independently of the merge progress visibility.
        clipProgress.setLooper(true);
        clipProgress.setClipGravity(Gravity.LEFT, ClipDrawable.HORIZONTAL);
        clipProgress.setDuration(500);
        clipProgress.start();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) clipProgress.getLayoutParams();
        // Places the indicator's top px_40 above the screen's vertical middle, for example 1920 /
        // 2 - 40 = 920.
        layoutParams.topMargin = DimenUtils.getScreenHeight() / 2 - DimenUtils.getDimen(R.dimen.px_40);
    }

    @Override
    public void animateShowWithEnd(float from, float to, float pivotRatio, Runnable end) {
        generateLayout.setVisibility(View.GONE);
        // Hides the generate controls, then scales from full size (1) rather than from the given
        // start value to the target.
        animateScaleWithPivot(1, to, pivotRatio, end);
    }

    // Share of the screen height left once the bottom inset, setting menu and title bar are taken off.
    @Override
    public float getPreviewScale() {
        float screenHeight = DimenUtils.getScreenHeight();
        float settingHeight = DimenUtils.getDimension(R.dimen.camera_setting_menu_height);
        float titleHeight = DimenUtils.getDimension(R.dimen.edit_view_title_height);
        // For example, height 1920, inset 120, menu 300 and title 100 give 1400 / 1920, about
        // 0.73.
        return (screenHeight - bottomInset - settingHeight - titleHeight) / screenHeight;
    }

    @Override
    public void animateShow(float from, float pivotRatio, Runnable end) {
        hideTitle();
        // Returns the preview from the given scale to full size with the title hidden.
        animateScaleTo(from, pivotRatio, end);
    }

    private void prepareScaleAnimator() {
        // The animator is created once with its update listener, which applies each animated value
        // to both scale axes of previewContainer.
        if (scaleAnimator == null) {
            scaleAnimator = new ValueAnimator();
            scaleAnimator.setInterpolator(new CubicEaseOutInterpolator());
            scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    previewContainer.setScaleX(value);
                    previewContainer.setScaleY(value);
                }
            });
        } else {
            // Cancelling a running animator also calls its listeners' onAnimationEnd, so the
            // previous end runnable still runs before the next animation replaces it.
            scaleAnimator.cancel();
        }
    }

    @Override
    public SettingMenuView getMenuView() {
        return (SettingMenuView) rootView.findViewById(R.id.setting_view);
    }

    @Override
    public void showMergeProgress() {
        // The clip indicator is started and paused together with the merge progress visibility.
        clipProgress.start();
        mergeProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideMergeProgress() {
        clipProgress.pause();
        mergeProgress.setVisibility(View.GONE);
    }

    private void showGenerateProgress() {
        generateProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void showGenerateLayout() {
        // If ViewAnimUtils.canAnimate refuses, visibility and alpha are left unchanged.
        if (ViewAnimUtils.canAnimate(generateLayout)) {
            generateLayout.setVisibility(View.VISIBLE);
            generateLayout.setAlpha(0);
            generateLayout.animate().alpha(1)
                    .setInterpolator(new CubicEaseOutInterpolator())
                    .setDuration(300)
                    .start();
        }
    }

    @Override
    public void showStickerLayer() {
        if (ViewAnimUtils.canAnimate(stickerView)) {
            stickerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideGenerateLayout() {
        // INVISIBLE keeps the layout's space, unlike the GONE used in animateShowWithEnd.
        generateLayout.setVisibility(View.INVISIBLE);
    }

    private void hideGenerateProgress() {
        generateProgress.setVisibility(View.GONE);
    }

    private void showGenerateTips() {
        generateTips.setVisibility(View.VISIBLE);
    }

    private void hideGenerateTips() {
        generateTips.setVisibility(View.GONE);
    }

    @Override
    public void setExportProgress(float progress, float max) {
        // Max is set before progress so the value is measured against the current max.
        generateProgress.setMax(max);
        generateProgress.setProgress(progress);
    }

    @Override
    public void setSticker(MediaItem item) {
        stickerView.setSticker(item);
    }

    @Override
    public void setPresenter(BasePresenter presenter) {
        // The cast throws ClassCastException if the presenter does not implement
        // VideoEditContract.Presenter.
        this.presenter = (VideoEditContract.Presenter) presenter;
    }

    @Override
    public void animateHideWithEnd(float from, float to, float pivotRatio, Runnable end) {
        float strokeWidth = DimenUtils.getDimension(R.dimen.px_10);
        // The stroke is px_10 divided by the target scale, for example 10 / 0.5 = 20, so a smaller
        // scale gives a thicker stroke value.
        generateProgress.setProgressWidth(strokeWidth / to);
        animateScaleWithPivot(from, to, pivotRatio, end);
        showGenerateTips();
        showGenerateProgress();
    }

    @Override
    public void showSharePanel() {
        stickerView.setVisibility(View.GONE);
        generateTips.setVisibility(View.GONE);
        generateProgress.setVisibility(View.GONE);
        previewContainer.animate().cancel();
        // Moves the preview up by px_100 plus half the navigation bar height over 300 ms.
        previewContainer.animate().translationY(-DimenUtils.getDimension(R.dimen.px_100) - bottomInset / 2)
                .setInterpolator(new CubicEaseOutInterpolator())
                .setDuration(300).start();
        shareLayout.setVisibility(View.VISIBLE);
        shareLayout.animate().cancel();
        // Starts the share layout offset down by its own top position, then slides it back to its
        // laid-out place.
        shareLayout.setTranslationY(shareLayout.getTop());
        shareLayout.animate().setDuration(300).translationY(0).setInterpolator(new CubicEaseOutInterpolator()).start();
    }

    @Override
    public void animateHide(float from, float pivotRatio, Runnable end) {
        // Removes the export indicators before the preview grows back to full size.
        hideGenerateTips();
        hideGenerateProgress();
        animateScaleTo(from, pivotRatio, end);
    }

    private void animateScaleTo(float from, float pivotRatio, final Runnable end) {
        prepareScaleAnimator();
        // The ratio is applied directly as the pivot's Y coordinate in pixels.
        previewContainer.setPivotY(pivotRatio);
        // Always ends at full size, 1.0.
        scaleAnimator.setFloatValues(from, 1.0f);
        scaleAnimator.setDuration(300);
        // Earlier end listeners are dropped, so only this call's end runnable fires when the
        // animation finishes.
        scaleAnimator.removeAllListeners();
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (end != null) {
                    end.run();
                }
            }
        });
        scaleAnimator.start();
    }

    private void animateScaleWithPivot(float from, float to, float pivotRatio, final Runnable end) {
        prepareScaleAnimator();
        previewContainer.setPivotY(pivotRatio);
        // Unlike animateScaleTo, the end scale here comes from the caller.
        scaleAnimator.setFloatValues(from, to);
        scaleAnimator.setDuration(300);
        scaleAnimator.removeAllListeners();
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (end != null) {
                    end.run();
                }
            }
        });
        scaleAnimator.start();
    }

    @Override
    public void hideTitle() {
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    public void showTitle() {
        // Cancelling any earlier fade keeps it from overriding the alpha reset below.
        titleLayout.animate().cancel();
        titleLayout.setVisibility(View.VISIBLE);
        titleLayout.setAlpha(0);
        titleLayout.animate().alpha(1).setDuration(300).start();
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public void addView(View view) {
        // If the view is already attached, every child of previewLayer is removed before the view
        // is added back at full size.
        if (view.getParent() != null) {
            previewLayer.removeAllViews();
        }
        previewLayer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean needsStickerRebuild(MediaItem item) {
        // Returns false when the sticker layer does not exist.
        return stickerView != null && stickerView.needsRebuild(item);
    }
}
