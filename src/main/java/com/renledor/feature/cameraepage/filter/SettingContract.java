package com.renledor.feature.cameraepage.filter;

import android.view.View;

import com.renledor.base.mvp.BasePresenter;
import com.renledor.base.mvp.BaseView;
import com.renledor.feature.commom.SettingsListener;
import com.renledor.feature.commom.model.ClipItem;
import com.renledor.feature.commom.model.ClipRecorder;
import com.renledor.feature.commom.model.FilterItem;
import com.renledor.feature.commom.model.MediaItem;

import java.util.ArrayList;

/**
 * Groups the view and presenter contracts for the camera settings panel.
 */
public class SettingContract {
    public interface SettingPanelView extends BaseView {
        void setControlsDisabled(boolean z);

        void setMusicList(ArrayList<ClipItem> arrayList);

        void setStickers(ArrayList<MediaItem> arrayList);

        void setFilters(ArrayList<FilterItem> list);

        View getView();

        void hide();

        /**
         * Reports whether the panel's root view is currently shown on screen.
         */
        boolean isShown2();

        void show();

        void showSettings(ClipRecorder clipRecorder);
    }

    public interface SettingPresenter extends BasePresenter {

        /**
         * Fires after the presenter has set the panel root to GONE.
         */
        public interface HideCallback {
            void onHidden();
        }

        /**
         * Returns true only when the panel was showing and has started hiding, so the caller
         * should consume the back press.
         */
        boolean handleBack();

        void hide();

        void selectFilter(FilterItem filterItem);

        void selectMusic(ClipItem clipItem);

        void selectSticker(MediaItem mediaItem);

        void setControlsDisabled(boolean z);

        void setHideCallback(HideCallback hideCallback);

        /**
         * Takes -1 for free sectioning or one of 1, 3, 5 or 7.
         */
        void setSectionCount(int i);

        void setSettings(ClipRecorder clipRecorder);

        void setSettingsListener(SettingsListener settingsListener);

        /**
         * Takes milliseconds: 6000, 10000, 15000, 30000 or 60000.
         */
        void setTotalTime(long j);

        void show();
    }
}
