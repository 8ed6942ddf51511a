package com.renledor.feature.videoedit;

import android.view.View;

import com.renledor.base.mvp.BaseView;
import com.renledor.feature.commom.model.MediaItem;
import com.renledor.feature.commom.view.SettingMenuView;
import com.renledor.feature.sticker2.StickerFrame;

/**
 * MVP contract between the video edit view and its presenter.
 */
public interface VideoEditContract {
    interface View2 extends BaseView {

        /**
         * The pivot argument sets the point the hide animation scales around; onEnd runs once the
         * animation finishes.
         */
        void animateHideWithEnd(float startValue, float endValue, float pivot, Runnable onEnd);

        void animateHide(float startValue, float endValue, Runnable onEnd);

        void addView(View view);

        /**
         * Returns the playback speed currently chosen in the view, so the presenter can read it
         * without tracking speed changes itself.
         */
        float getCurrentSpeed();

        SettingMenuView getMenuView();

        View getRootView();

        boolean hasFilter(MediaItem mediaItem);

        void applyFilter(MediaItem mediaItem);

        void onAttach();

        void setTimelineRange(float start, float end);

        void animateShowWithEnd(float startValue, float endValue, float pivot, Runnable onEnd);

        void animateShow(float startValue, float endValue, Runnable onEnd);

        void onShow();

        void onHide();

        void onReset();

        void onStart();

        void onStop();

        void onRefresh();

        void onLayout();
    }

    interface Presenter extends com.renledor.base.mvp.BasePresenter {
        void onStickerSelected(StickerFrame frame);

        void onStickerRemoved(MediaItem item);

        /**
         * The activity routes back presses here instead of calling super, so the presenter must
         * finish the activity itself when leaving.
         */
        void onBackPressed();

        void onEditClicked();

        void onSaveClicked();

        void onTitleBackClicked();

        void onResume();

        void onPause();

        void onDestroy();

        void onTitleSaveClicked();

        void onCompleteClicked();

        void onShareClicked();

    }

}
