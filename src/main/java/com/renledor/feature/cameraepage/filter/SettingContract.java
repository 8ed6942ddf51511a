/*
 * Pairs the view and presenter interfaces of the camera setting panel. The panel runs the show and
 * hide animations and the radio and list selections, and forwards each choice to a
 * SettingPresenter. The presenter keeps the ClipRecorder, reports changes, and pushes loaded lists
 * and settings back through SettingPanelView.
 */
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

public class SettingContract {
    public interface SettingPanelView extends BaseView {
        void setControlsDisabled(boolean disabled);

        void setMusicList(ArrayList<ClipItem> musicList);

        void setStickers(ArrayList<MediaItem> stickers);

        void setFilters(ArrayList<FilterItem> filters);

        View getView();

        void hide();

        boolean isShown();

        void show();

        void showSettings(ClipRecorder settings);
    }

    public interface SettingPresenter extends BasePresenter {

        /**
         * Called by the presenter after the panel's view has been set to GONE.
         */
        public interface HideCallback {
            void onHidden();
        }

        boolean handleBack();

        void hide();

        void selectFilter(FilterItem filter);

        void selectMusic(ClipItem music);

        void selectSticker(MediaItem sticker);

        void setControlsDisabled(boolean disabled);

        void setHideCallback(HideCallback callback);

        void setSectionCount(int count);

        void setSettings(ClipRecorder settings);

        void setSettingsListener(SettingsListener listener);

        void setTotalTime(long time);

        void show();
    }
}
