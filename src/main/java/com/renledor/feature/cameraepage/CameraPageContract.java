/*
 * Declares the two sides of the record page. The View shows what the presenter decides, from the
 * camera preview and focus marker to template lists, progress segments, speed indicators and
 * buttons, while the Presenter takes the page's user actions and its pause, resume and release
 * calls. Each side is joined to the other through BaseView.setPresenter.
 */
package com.renledor.feature.cameraepage;

import android.view.MotionEvent;

import com.renledor.base.mvp.BasePresenter;
import com.renledor.base.mvp.BaseView;
import com.renledor.feature.commom.model.ClipRecorder;
import com.renledor.feature.commom.model.MediaItem;
import com.renledor.feature.commom.model.ProgressSegment;
import com.renledor.feature.sticker2.StickerFrame;

import java.util.List;

/**
 * MVP contract of the record page: the view is RecordPageView, the presenter CameraPagePresenter.
 */
public interface CameraPageContract {

    /**
     * Extends BaseView, so the presenter is handed to it through setPresenter; its own methods
     * carry the page's visible state.
     */
    interface View extends BaseView {
        android.view.View getContentView();

        void setPreview(android.view.View preview);

        android.view.View getPreviewContainer();

        void showFocus(MotionEvent event);

        void hideFocus();

        void setTemplates(List<ClipRecorder> templates);

        void showTip(String tip);

        String getTip();

        void onCameraSwitched();

        void onParamPanelShown();

        void onParamPanelHidden();

        void onSeekToStart();

        void onSeekToEnd();

        void showNextButton();

        void hideNextButton();

        void setSegments(List<ProgressSegment> segments);

        void showMoreMenu();

        void showMuted();

        void showUnmuted();

        void showDeleteButton();

        void hideDeleteButton();

        void showTemplateList();

        void hideTemplateList();

        void showMyVideoEntry();

        void hideMyVideoEntry();

        void showSideBar();

        void hideSideBar();

        void showFastIndicator();

        void hideFastIndicator();

        void showSlowIndicator();

        void hideSlowIndicator();

        void showSlowBackground();

        void hideSlowBackground();

        void showStopButton();

        void showRecordButton();

        void showRecordComplete();

        void onRecordingStarted();

        void updateProgress(float current, float total, float speed);

        void setPartCount(int count);

        void setDuration(double duration);

        void setSpeedMode(int speedMode, boolean freeSections);

        boolean shouldLoadSticker(MediaItem sticker);

        void applyMaterial(MediaItem sticker);
    }

    /**
     * Takes the page's actions, such as template choice, camera switch, mute and speed changes,
     * and its lifecycle calls.
     */
    interface Presenter extends BasePresenter {
        void play();

        void openMyVideo();

        void goToEdit();

        void finishProject();

        void switchCamera();

        void showParamPanel();

        void seekToStart();

        void seekToEnd();

        void pause();

        void resume();

        void release();

        void onFaceUpdate(StickerFrame frame);

        /**
         * Takes a ClipRecorder, the same type the view's template list holds.
         */
        void selectClip(ClipRecorder clip);

        void showMore();

        void toggleMute();

        /**
         * The speed as a float multiplier, the same form RecordEngine.setSpeed takes.
         */
        void onSpeedChanged(float speed);

        void onStickerRemoved(MediaItem sticker);

        boolean handleBackPress();
    }
}
