/*
 * Builds and hosts the camera page. The constructor starts a background job that reports the
 * stored-video count and device details to stats. show creates the view and presenter and adds the
 * view to the container. Lifecycle and back-press calls are forwarded to the presenter. Until show
 * has run there is no presenter, so release, resume, pause and handleBackPress do nothing beyond
 * the resume stats event, and back press returns false.
 */
package com.renledor.feature.cameraepage;

import android.content.Context;
import android.os.Build;
import android.widget.FrameLayout;

import com.renledor.data.StorageInfo;
import com.renledor.storage.StorageUtil;
import com.renledor.feature.cameraepage.view.RecordPageView;
import com.uc.stats.core.StatsHelper;
import com.ucweb.common.util.network.NetworkUtil;
import com.ucweb.common.util.thread.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CameraPageController {

    private final Context context;
    private final FrameLayout container;
    private CameraPageContract.View view;
    private CameraPageContract.Presenter presenter;

    public CameraPageController(Context context, FrameLayout container) {
        this.context = context;
        this.container = container;
        reportDeviceInfo();
    }

    /**
     * Runs off the UI thread because it rescans videos before counting them; a null list counts as
     * zero videos.
     */
    private void reportDeviceInfo() {
        ThreadUtils.executeInBackground(new Runnable() {
            @Override
            public void run() {
                StorageUtil.scanVideos();
                ArrayList<String> medias = StorageUtil.getVideoList();
                int videoCount = (medias != null) ? medias.size() : 0;
                StatsHelper.onEventWithValue("homepage", "Videocount", "Num", String.valueOf(videoCount));

                HashMap<String, String> info = new HashMap<>();
                info.put("Brand", Build.BRAND);
                info.put("Model", Build.MODEL);
                String storage = StorageInfo.formatSize(StorageInfo.getAvailableSpace());
                info.put("Storage", storage);
                info.put("OSver", Build.VERSION.RELEASE);
                info.put("Mobnet", NetworkUtil.getNetworkType());
                StatsHelper.onEventWithParams("Performance", "Device", info);
            }
        });
    }

    private Context getContext() {
        return context;
    }

    public void show() {
        // The view and presenter are built only on the first call and reused after that.
        if (view == null) {
            view = new RecordPageView(getContext());
            presenter = new CameraPagePresenter(getContext(), view, container);
            view.setPresenter(presenter);
        }
        container.addView(view.getContentView(), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    public void release() {
        if (presenter != null) {
            presenter.release();
        }
    }

    public void resume() {
        StatsHelper.onEvent("homepage", "Show");

        if (presenter != null) {
            presenter.resume();
        }
    }

    public void pause() {
        if (presenter != null) {
            presenter.pause();
        }
    }

    public boolean handleBackPress() {
        return presenter != null && presenter.handleBackPress();
    }

}
