/*
 * Drives the camera recording page by linking the view, a RecordManager and a StateDispatcher.
 * User actions from the view call into the RecordManager, whose RecordListener callbacks move the
 * dispatcher between play, pause, stop and release. This class is added as the dispatcher's
 * listener, and its onPlay, onPause, onStop and onRelease methods show or hide the matching
 * controls. Clip settings such as filter, music, speed, flash and sticker reach the engine and
 * view through applyClipAsync, which posts applyProject to the UI thread. EventBus events either
 * reset the project after a saved video or reapply the current clip when the preview is left.
 */
package com.renledor.feature.cameraepage;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.renledor.camera.CameraConfig;
import com.renledor.camera.preview.PreviewListener;
import com.renledor.data.MediaLibrary;
import com.renledor.data.SettingsStore;
import com.renledor.storage.StorageUtil;
import com.renledor.event.types.PreviewExitEvent;
import com.renledor.event.types.RecordProcessFinishedEvent;
import com.renledor.feature.cameraepage.filter.CameraSettingPresenter;
import com.renledor.feature.cameraepage.filter.SettingContract;
import com.renledor.feature.cameraepage.filter.SettingPanel;
import com.renledor.feature.cameraepage.record.RecordManager;
import com.renledor.feature.cameraepage.state.StateDispatcher;
import com.renledor.feature.commom.ParamChangeListener;
import com.renledor.feature.commom.Project;
import com.renledor.feature.commom.model.ClipRecorder;
import com.renledor.feature.commom.model.MediaItem;
import com.renledor.feature.commom.model.ProjectConfig;
import com.renledor.feature.effect.EffectHelper;
import com.renledor.feature.sticker2.StickerFrame;
import com.renledor.feature.myvideo.MyVideoLauncher;
import com.renledor.feature.tips.TipTable;
import com.renledor.feature.videoedit.VideoEditLauncher;
import com.renledor.ui.toast.ToastHelper;
import com.ucweb.common.util.file.FileUtils;
import com.renledor.video.R;
import com.uc.stats.core.StatsHelper;
import com.ucweb.common.util.thread.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CameraPagePresenter implements StateDispatcher.StateListener, CameraPageContract.Presenter, ParamChangeListener {

    private final Context context;
    private final FrameLayout container;
    /**
     * Loads stickers for applyProject and receives face updates; one instance lives as long as the
     * presenter.
     */
    private final EffectHelper materialLoader;
    private CameraPageContract.View view;
    private StateDispatcher stateDispatcher;
    /**
     * Created on the first showParamPanel call that finds a project, then reused.
     */
    private SettingContract.SettingPresenter paramPanel;
    private RecordManager recordManager;

    /**
     * Set by startPlayback; until then resume does not refresh the preview.
     */
    private boolean initialized = false;

    public CameraPagePresenter(Context context, CameraPageContract.View view, FrameLayout container) {
        this.view = view;
        this.context = context;
        this.container = container;
        this.materialLoader = new EffectHelper();
        // The camera and preview are set up before the video scan starts and before the EventBus
        // registration, so that the view and record manager already exist when events arrive.
        initCamera();
        // The rescan runs on the IO pool, so the constructor returns without waiting for it.
        ThreadUtils.executeOnIo(new Runnable() {
            @Override
            public void run() {
                StorageUtil.scanVideos();
            }
        });
        registerEventBus();
    }

    private void initCamera() {
        recordManager = new RecordManager(context);
        recordManager.setRecordListener(recordListener);
        view.setPreview(recordManager.getEngine().getPreviewView());

        // The dispatcher must exist before loadTemplates, because the startPlayback it posts later
        // calls stateDispatcher.play().
        stateDispatcher = new StateDispatcher();
        stateDispatcher.addListener(this);

        loadTemplates();
        showTemplateGuide();
        recordManager.bindPreview(view.getPreviewContainer(), new PreviewListener() {
            @Override
            public void onSizeChanged(int width, int height) {

            }

            @Override
            public void onTouch(MotionEvent event) {
                // Only ACTION_DOWN is handled; moves and releases leave the focus indicator to its
                // timer.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.showFocus(event);
                        // hide the focus indicator again after a second
                        ThreadUtils.postOnUiDelayed(new Runnable() {
                            @Override
                            public void run() {
                                view.hideFocus();
                            }
                        }, 1000);
                        break;
                }
            }

            @Override
            public void onScale(float factor, float zoom, boolean end) {
                // A pinch-zoom removes the focus indicator at once.
                view.hideFocus();
            }
        });
    }

    private void loadTemplates() {
        // Templates are read off the UI thread; a null or empty list starts no playback, so
        // initialized stays false and resume skips refreshPreview.
        ThreadUtils.executeInBackground(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ClipRecorder> clips = MediaLibrary.getTemplates();
                if (clips != null && clips.size() > 0) {
                    ThreadUtils.postOnUi(new Runnable() {
                        @Override
                        public void run() {
                            // The first template becomes the active clip before startPlayback
                            // creates the project, and the view gets the whole list.
                            ClipRecorder clip = clips.get(0);
                            recordManager.setClipRecorder(clip);
                            startPlayback();
                            view.setTemplates(clips);
                        }
                    });
                }
            }
        });
    }

    private void showTemplateGuide() {
        // The flag is stored before the tip is shown, so any later construction finds it marked
        // and skips the guide.
        if (!TipTable.hasTip(TipTable.templateGuide)) {
            TipTable.markTip(TipTable.templateGuide);
            view.showTip(context.getResources().getString(R.string.template_guide_tip));
        }
    }

    @Override
    public void play() {
        // The callback has one branch per state; the template guide is cleared after the callback
        // has been dispatched.
        stateDispatcher.dispatch(new StateDispatcher.StateCallback() {
            @Override
            public void onPlay() {
                reportStartVideo();
                // Resolves to this callback's own onPause, not the presenter's, so the play branch
                // reports the start and then begins recording as the pause branch does.
                onPause();
            }

            @Override
            public void onPause() {
                ClipRecorder clip = recordManager.getProject().getClip();
                if (clip != null) {
                    // Applies the lower of the record and play speeds, times the record mode's speed.
                    final float trueSpeed = ((clip.recordSpeed > clip.playSpeed) ? clip.playSpeed : clip.recordSpeed)
                            * clip.speed;
                    recordManager.startRecording(trueSpeed);
                }

                // The camera-side stat is sent even when there is no clip; only the speed stat
                // needs one.
                if (recordManager.getEngine().isBackCamera()) {
                    StatsHelper.onEventWithValue("homepage", "Fragment", "Camera", "Rear");
                } else {
                    StatsHelper.onEventWithValue("homepage", "Fragment", "Camera", "Front");
                }
                if (clip == null) {
                    return;
                }
                // Equal speeds report Normal, a record speed above play speed Fast, and one below
                // it Slow.
                String speedType = "Normal";
                if (clip.recordSpeed > clip.playSpeed) {
                    speedType = "Fast";
                } else if (clip.recordSpeed < clip.playSpeed) {
                    speedType = "Slow";
                }
                StatsHelper.onEventWithValue("homepage", "Fragment", "Speed", speedType);
            }

            @Override
            public void onStop() {
                // In the stop branch only an unlimited recording is asked to stop; otherwise
                // nothing happens.
                if (recordManager.isUnlimited()) {
                    recordManager.requestStopUnlimited();
                }
            }

            @Override
            public void onRelease() {
                openVideoEdit();
            }
        });
        clearTemplateGuide();
    }

    private void reportStartVideo() {
        // No event is sent without a clip; a missing filter, music or sticker is sent as an empty
        // name.
        ClipRecorder clip = recordManager.getProject().getClip();
        if (clip == null) {
            return;
        }
        String filterName = (clip.filter != null) ? clip.filter.name : "";
        String musicName = (clip.music != null) ? clip.music.name : "";
        String stickerName = (clip.sticker != null) ? clip.sticker.name : "";

        HashMap<String, String> params = new HashMap<>();
        // sceneMode 1 reports ChangeScene as 0; any other mode reports 1.
        params.put("ChangeScene", (clip.sceneMode == 1) ? "0" : "1");
        params.put("Name", clip.name);
        params.put("Time", "" + clip.duration);
        params.put("Part", "" + clip.partCount);
        params.put("Filter", filterName);
        params.put("Music", musicName);
        params.put("Sticker", stickerName);

        StatsHelper.onEventWithParams("homepage", "StartVideo", params);
    }

    private void clearTemplateGuide() {
        // The tip is cleared only if it still shows the guide text, so a clip name set by
        // selectClip stays.
        if (context.getResources().getString(R.string.template_guide_tip).equals(view.getTip())) {
            view.showTip("");
        }
    }

    @Override
    public void openMyVideo() {
        StatsHelper.onEventWithValue("homepage", "Action", "Normal", "MyVideo");
        MyVideoLauncher.start(context);
    }

    @Override
    public void goToEdit() {
        openVideoEdit();
    }

    @Override
    public void finishProject() {
        // After the manager finishes, the segment bar is refreshed and the page goes back to play
        // if no clips remain, else to pause.
        recordManager.finishProjectAsync(new Runnable() {
            @Override
            public void run() {
                view.setSegments(recordManager.getProject().getSegments());
                if (!recordManager.hasClips()) {
                    stateDispatcher.play();
                } else {
                    stateDispatcher.pause();
                }
            }
        });
    }

    @Override
    public void switchCamera() {
        recordManager.getEngine().switchCamera();
        // The clip is reapplied 300 ms later and only when the back camera ended up active, while
        // the view is told of the switch at once.
        ThreadUtils.postOnUiDelayed(new Runnable() {
            @Override
            public void run() {
                if (recordManager.getEngine().isBackCamera() && recordManager.getProject() != null) {
                    applyClipAsync(recordManager.getProject().getClip());
                }
            }
        }, 300);
        view.onCameraSwitched();
    }

    @Override
    public void showParamPanel() {
        // The stat is logged even when there is no project and no panel opens.
        StatsHelper.onEventWithValue("homepage", "Action", "Normal", "parapad");

        if (recordManager.getProject() != null) {
            if (paramPanel == null) {
                SettingContract.SettingPanelView panelView = new SettingPanel(context);
                paramPanel = new CameraSettingPresenter(container, panelView);
                panelView.setPresenter(paramPanel);
                paramPanel.setSettingsListener(this);
                paramPanel.setHideCallback(new SettingContract.SettingPresenter.HideCallback() {
                    @Override
                    public void onHidden() {
                        view.onParamPanelHidden();
                    }
                });
            }

            // Settings are locked once clips are recorded and are reloaded from the current clip
            // on each show.
            paramPanel.setControlsDisabled(recordManager.hasClips());
            paramPanel.setSettings(recordManager.getProject().getClip());
            paramPanel.show();
            view.onParamPanelShown();
        }
    }

    @Override
    public void seekToStart() {
        // Seeking is ignored unless a recording is running.
        if (recordManager.isRecording()) {
            view.onSeekToStart();
            recordManager.seekToStart();
        }
    }

    @Override
    public void seekToEnd() {
        if (recordManager.isRecording()) {
            view.onSeekToEnd();
            recordManager.seekToEnd();
        }
    }

    @Override
    public void pause() {
        // Pausing the page restarts the preview. The EventBus stays registered until release,
        // because the edit page opened over this one posts its events while this page is paused.
        recordManager.startPreview();
    }

    @Override
    public void resume() {
        // Any pending stop is cancelled on every resume; the clip is reapplied only after
        // startPlayback has run.
        recordManager.cancelStop();
        if (initialized) {
            refreshPreview();
        }
    }

    @Override
    public void release() {
        // Called from the controller's release; after it the presenter receives no more EventBus
        // events.
        recordManager.stopRecording();
        unregisterEventBus();
    }

    private void onRecordFinished() {
        startPlayback();
        view.hideNextButton();
    }

    private void startPlayback() {
        // Replaces the project with a fresh one on a default ProjectConfig, marks the page
        // initialized, reapplies the recorder clip and returns the dispatcher to play.
        recordManager.setProject(new Project(new ProjectConfig()));
        initialized = true;
        applyClipAsync(recordManager.getRecorder());
        stateDispatcher.play();
    }

    public void openVideoEdit() {
        // Reached from goToEdit, the release branch of play and onRelease; it reads the current
        // project, so one must be set.
        VideoEditLauncher.start(context, recordManager.getProject().getEditData());
    }

    @Override
    public void onFaceUpdate(StickerFrame face) {
        getMaterialLoader().updateFace(face);
    }


    @Override
    public void selectClip(ClipRecorder clip) {
        applyClipAsync(clip);
        // The clip name replaces any tip shown, including the template guide.
        view.showTip(clip.name);
    }

    @Override
    public void showMore() {
        StatsHelper.onEventWithValue("homepage", "Action", "Normal", "More");
        view.showMoreMenu();

    }


    @Override
    public void toggleMute() {

        // Muting needs a project with music. Mute releases the camera and unmute reopens it, and
        // the choice is stored under has_mute, which applyProject reads to pick the icon.
        if (recordManager.getProject() != null && recordManager.getProject().getMusic() != null) {
            if (recordManager.isCameraOpened()) {
                recordManager.releaseCamera();
                view.showMuted();
                SettingsStore.getInstance().putBoolean("has_mute", true);
                StatsHelper.onEventWithValue("homepage", "Action", "Normal", "Mute");
            } else {
                view.showUnmuted();
                recordManager.openCamera();
                SettingsStore.getInstance().putBoolean("has_mute", false);
            }
        } else {
            ToastHelper.getInstance().show(R.string.no_music_tips);
        }

    }

    @Override
    public void onSpeedChanged(float speed) {
        // refreshPreview then reapplies the current clip to the engine and view.
        recordManager.setSpeed(speed);
        refreshPreview();
    }

    @Override
    public void onPlay() {
        // Idle layout: templates and the my-video entry show, while delete, next and the
        // slow-motion hints hide.
        view.hideDeleteButton();
        view.showMyVideoEntry();
        view.showTemplateList();
        view.hideNextButton();
        view.hideSlowIndicator();
        view.hideSlowBackground();
        view.setSegments(recordManager.getProject().getSegments());
    }

    @Override
    public void onPause() {
        view.hideTemplateList();
        view.hideMyVideoEntry();
        view.hideSlowBackground();
        view.showRecordButton();
        view.showSideBar();
        ClipRecorder clip = recordManager.getProject().getClip();
        // Fast clips hide the fast indicator, slow clips hide both the slow indicator and
        // background, and equal speeds change neither.
        if (clip.recordSpeed > clip.playSpeed) {
            view.hideFastIndicator();
        } else if (clip.recordSpeed < clip.playSpeed) {
            view.hideSlowIndicator();
            view.hideSlowBackground();
        }
        // With clips, next shows until recording is complete and delete always shows; with none,
        // delete hides.
        if (recordManager.hasClips()) {
            if (!recordManager.isRecordingComplete()) {
                view.showNextButton();
            } else {
                view.hideNextButton();
            }
            view.showDeleteButton();
        } else {
            view.hideDeleteButton();
        }
        view.setSegments(recordManager.getProject().getSegments());
    }

    @Override
    public void onStop() {
        // Recording layout: the stop button shows, the side controls hide, and a fast or slow clip
        // shows its speed indicator.
        view.showStopButton();
        view.hideDeleteButton();
        view.hideMyVideoEntry();
        view.hideTemplateList();
        view.hideSideBar();
        view.onRecordingStarted();
        if (recordManager.hasClips()) {
            view.hideNextButton();
        }
        ClipRecorder clip = recordManager.getProject().getClip();
        if (clip.recordSpeed > clip.playSpeed) {
            view.showFastIndicator();
        } else if (clip.recordSpeed < clip.playSpeed) {
            view.showSlowIndicator();
            view.showSlowBackground();
        }
    }

    @Override
    public void onRelease() {
        // Completed recording: the page shows its final segments and opens the edit page.
        view.setSegments(recordManager.getProject().getSegments());
        view.showRecordComplete();
        view.showDeleteButton();
        view.hideSlowIndicator();
        view.hideFastIndicator();
        view.showRecordButton();
        openVideoEdit();
    }

    private EffectHelper getMaterialLoader() {
        return materialLoader;
    }

    @Override
    public void onStickerRemoved(MediaItem sticker) {
        // Without a project the removal is ignored; otherwise the project's media item is cleared
        // and the clip reapplied.
        if (recordManager.getProject() != null) {
            recordManager.getProject().setMediaItem(null);
            applyClipAsync(recordManager.getProject().getClip());
        }
    }


    private RecordManager.RecordListener recordListener = new RecordManager.RecordListener() {
        @Override
        public void onRecordingChanged(boolean isRecording) {
            // Only the start of recording moves the dispatcher, to stop; a false value is ignored
            // here.
            if (isRecording) {
                stateDispatcher.stop();
            }
        }

        @Override
        public void onSegmentSaved(boolean success,long duration) {
            // The preview is refreshed before the state change. A saved segment leads to release
            // when recording is complete, else to pause, and a failed save pauses and shows a
            // toast.
            refreshPreview();
            if (success) {
                if (recordManager.isRecordingComplete()) {
                    stateDispatcher.release();
                } else {
                    stateDispatcher.pause();
                }
            } else {
                stateDispatcher.pause();
                ToastHelper.getInstance().show(R.string.camera_record_fail);
            }
        }

        @Override
        public void onStopped() {
            // Leftover clips keep the page in pause; with none it goes back to play.
            if (recordManager.hasClips()) {
                stateDispatcher.pause();
            } else {
                stateDispatcher.play();
            }
        }

        @Override
        public void onProgress(long current, long total, float speed) {
            view.updateProgress(current, total, speed);
        }
    };

    @Override
    public void applyClipAsync(final ClipRecorder clip) {
        // Always posted, even from the UI thread, so applyProject runs after the current call
        // returns.
        ThreadUtils.postOnUi(new Runnable() {
            @Override
            public void run() {
                applyProject(clip);
            }
        });
    }

    @Override
    public boolean handleBackPress() {
        boolean handled = false;
        if (paramPanel != null) {
            // The panel gets the first chance to consume back; a running recording always consumes
            // it.
            handled = paramPanel.handleBack();
        }

        if (recordManager.isRecording()) {
            handled = true;
        }

        // the first back press only shows the exit hint; a second one within 2s is let through
        if (!handled) {
            // lastBackTime starts at 0, so the first unhandled press shows the hint. With a press
            // at 10000 ms and the next at 11500 ms, the gap of 1500 is within 2000 and back is let
            // through.
            final long now = System.currentTimeMillis();
            if (now - lastBackTime > 2000) {
                ToastHelper.getInstance().show(R.string.app_exit_hint);
                handled = true;
            }
            lastBackTime = now;
        }
        return handled;
    }

    /**
     * Time of the last back press that neither the panel nor a recording consumed.
     */
    private long lastBackTime;

    private void refreshPreview() {
        // Does nothing without a project; otherwise the current clip is reapplied through
        // applyClipAsync.
        if (recordManager.getProject() != null) {
            applyClipAsync(recordManager.getProject().getClip());
        }
    }

    private void applyProject(final ClipRecorder clip) {
        // A null clip is ignored.
        if (clip != null) {
            recordManager.appendClip(clip);
            recordManager.applyFilter(clip.filter);
            recordManager.applyOverlay(clip.music);

            view.setPartCount(clip.partCount);
            view.setDuration(clip.duration);

            // Mode 1 means equal speeds, 2 a record speed above play speed, and 3 one below it;
            // for recordSpeed 1 and playSpeed 2 it passes 3. The flag is true when partCount is
            // -1.
            int speedType = 1;
            if (clip.recordSpeed > clip.playSpeed) {
                speedType = 2;
            } else if (clip.recordSpeed < clip.playSpeed) {
                speedType = 3;
            }
            view.setSpeedMode(speedType, clip.partCount == -1);

            recordManager.getEngine().setFlashMode(clip.flashOn? CameraConfig.FlashMode.ON: CameraConfig.FlashMode.OFF);
            // The view decides whether the sticker needs loading; the loaded material is applied
            // in the callback.
            if (view.shouldLoadSticker(clip.sticker)) {
                getMaterialLoader().loadSticker(context, clip.sticker, new EffectHelper.Callback() {
                    @Override
                    public void onLoaded(MediaItem material) {
                        view.applyMaterial(material);
                    }
                });
            }

            // The mute icon follows the stored has_mute choice only when the clip's music file
            // exists; otherwise it shows muted.
            boolean hasAudio = clip.music != null && FileUtils.exists(clip.music.path);
            if (hasAudio) {
                boolean isMute = SettingsStore.getInstance().getBoolean("has_mute");
                if (isMute) {
                    view.showMuted();
                } else {
                    view.showUnmuted();
                }
            } else {
                view.showMuted();
            }
        }
    }

    /**
     * A saved video starts a new project; back from the edit page goes on with the same one.
     */
    @Subscribe
    public void onEventRecordFinish(RecordProcessFinishedEvent event) {
        onRecordFinished();
    }

    @Subscribe
    public void onEventUpdateTemplate(PreviewExitEvent event) {
        refreshPreview();
    }

    private void registerEventBus() {
        // Registered in the constructor and unregistered only in release.
        EventBus.getDefault().register(this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }
}
