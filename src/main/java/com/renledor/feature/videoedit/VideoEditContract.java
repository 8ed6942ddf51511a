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
         * The pivotRatio argument sets the point the hide animation scales around; end runs once the
         * animation finishes.
         */
        void animateHideWithEnd(float from, float to, float pivotRatio, Runnable end);

        void animateHide(float from, float pivotRatio, Runnable end);

        void addView(View view);

        /**
         * Returns the share of the screen height the preview keeps while the edit menu is open, the
         * scale the preview shrinks to.
         */
        float getPreviewScale();

        SettingMenuView getMenuView();

        View getRootView();

        boolean needsStickerRebuild(MediaItem mediaItem);

        void setSticker(MediaItem mediaItem);

        void showTitle();

        void setExportProgress(float progress, float max);

        void animateShowWithEnd(float from, float to, float pivotRatio, Runnable end);

        void animateShow(float from, float pivotRatio, Runnable end);

        void showMergeProgress();

        void hideMergeProgress();

        void showGenerateLayout();

        void hideGenerateLayout();

        void showSharePanel();

        void showStickerLayer();

        void hideTitle();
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
