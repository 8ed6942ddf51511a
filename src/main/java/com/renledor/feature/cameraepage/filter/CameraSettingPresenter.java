/*
 * Connects the camera setting panel to the recording settings object. The constructor adds the
 * panel's view to the given container and starts loading the music, sticker and filter lists into
 * the panel. Once that load's follow-up runnable runs, the current ClipRecorder is pushed to the
 * panel. Each select or set call writes one field of the shared ClipRecorder in place and then
 * passes the whole object to the SettingsListener, if one is set. selectFilter, selectMusic,
 * selectSticker, setTotalTime and setSectionCount all dereference settings, so setSettings must
 * come before any of them.
 */
package com.renledor.feature.cameraepage.filter;

import android.view.View;
import android.widget.FrameLayout;

import com.renledor.data.MediaLibrary;
import com.renledor.feature.commom.SettingsListener;
import com.renledor.feature.commom.model.ClipItem;
import com.renledor.feature.commom.model.ClipRecorder;
import com.renledor.feature.commom.model.FilterItem;
import com.renledor.feature.commom.model.MediaItem;
import com.ucweb.common.util.thread.ThreadUtils;

public class CameraSettingPresenter implements SettingContract.SettingPresenter {
    private boolean loaded = false;
    /**
     * Follow-up step for loadData. It shows whatever settings are held at that moment and then
     * sets loaded, so a later setSettings call shows its object at once instead of waiting.
     */
    Runnable onLoaded = new Runnable() {
        @Override
        public void run() {
            CameraSettingPresenter.this.view.showSettings(CameraSettingPresenter.this.settings);
            CameraSettingPresenter.this.loaded = true;
        }
    };
    private SettingContract.SettingPresenter.HideCallback hideCallback;
    private ClipRecorder settings;
    private SettingsListener settingsListener;
    private SettingContract.SettingPanelView view;

    /**
     * The view is added to the container before loading starts. Because loadData runs from the
     * constructor, the view must already accept setMusicList and the other list setters.
     */
    public CameraSettingPresenter(FrameLayout container, SettingContract.SettingPanelView view) {
        this.view = view;
        container.addView(view.getView());
        loadData();
    }

    private void loadData() {
        // The three lists reach the view inside the task, and onLoaded is the follow-up runnable
        // given to ThreadUtils.execute, so settings are shown only after the lists are in place.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                CameraSettingPresenter.this.view.setMusicList(MediaLibrary.getMusicList());
                CameraSettingPresenter.this.view.setStickers(MediaLibrary.getStickers());
                CameraSettingPresenter.this.view.setFilters(MediaLibrary.getFilters());
            }
        }, this.onLoaded);
    }

    @Override
    public void show() {
        this.view.getView().setVisibility(View.VISIBLE);
        this.view.show();
    }

    @Override
    public void setHideCallback(SettingContract.SettingPresenter.HideCallback callback) {
        this.hideCallback = callback;
    }

    @Override
    public void hide() {
        // This is reached from the panel's slide-out end listener. The hide callback fires only
        // after the view is GONE.
        this.view.getView().setVisibility(View.GONE);
        if (this.hideCallback != null) {
            this.hideCallback.onHidden();
        }
    }

    @Override
    public boolean handleBack() {
        boolean handled = false;
        // Returns true only while the panel is shown. view.hide starts the slide-out, and the end
        // of that slide calls back into hide() here.
        if (this.view.isShown()) {
            this.view.hide();
            handled = true;
        }
        return handled;
    }

    @Override
    public void setSettings(ClipRecorder settings) {
        this.settings = settings;
        // Before loading finishes, the object is only stored; onLoaded shows it later.
        if (this.loaded) {
            this.view.showSettings(settings);
        }
    }

    @Override
    public void setControlsDisabled(boolean disabled) {
        this.view.setControlsDisabled(disabled);
    }

    @Override
    public void setSettingsListener(SettingsListener listener) {
        this.settingsListener = listener;
    }

    private void notifyChanged() {
        if (this.settingsListener != null) {
            this.settingsListener.applyClipAsync(this.settings);
        }
    }

    @Override
    public void selectFilter(FilterItem filter) {
        this.settings.filter = filter;
        notifyChanged();
    }

    @Override
    public void selectMusic(ClipItem music) {
        this.settings.music = music;
        notifyChanged();
    }

    @Override
    public void selectSticker(MediaItem sticker) {
        // If the current sticker has the same id, the stored object is kept rather than replaced.
        // A different id, or no current sticker, stores sticker.copy(). The listener is notified
        // in every case.
        if (this.settings.sticker == null || this.settings.sticker.id != sticker.id) {
            this.settings.sticker = sticker.copy();
        }
        notifyChanged();
    }

    @Override
    public void setTotalTime(long time) {
        this.settings.duration = time;
        notifyChanged();
    }

    @Override
    public void setSectionCount(int count) {
        this.settings.partCount = count;
        notifyChanged();
    }
}
