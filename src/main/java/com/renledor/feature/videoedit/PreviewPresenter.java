/*
 * Drives the preview screen shown after recording. On construction it merges the project's clips
 * into one temporary preview file on a worker thread, then on the UI thread loads that file into a
 * looping player and applies the recorder's filter, music and sticker. User actions move a small
 * state machine through playback, preview (edit menu open), export and exported, and each move
 * triggers a matching view animation. Saving re-exports the preview file with music, filter,
 * recorded audio, sticker overlay, speed and transitions, copies it to a save path, then plays it
 * and offers sharing. Menu callbacks keep the player in step with project edits, and event-bus
 * registration lasts from the constructor until onDestroy.
 */
package com.renledor.feature.videoedit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renledor.analytics.perf.PerfTimer;
import com.renledor.event.types.PreviewExitEvent;
import com.renledor.event.types.RecordProcessFinishedEvent;
import com.renledor.feature.commom.PreviewListener;
import com.renledor.feature.commom.Project;
import com.renledor.feature.commom.ProjectManager;
import com.renledor.feature.commom.model.ClipInfo;
import com.renledor.feature.commom.model.ClipRecorder;
import com.renledor.feature.commom.model.MediaItem;
import com.renledor.feature.effect.EffectHelper;
import com.renledor.feature.effect.EffectUtils;
import com.renledor.feature.sticker2.StickerFrame;
import com.renledor.feature.myvideo.MyVideoLauncher;
import com.renledor.media.VideoExporter;
import com.renledor.media.VideoTimeline;
import com.renledor.media.core.ClipSegment;
import com.renledor.media.core.VideoPlayer;
import com.renledor.storage.StorageUtil;
import com.renledor.ui.utils.DimenUtils;
import com.renledor.ui.toast.ToastHelper;
import com.renledor.video.R;
import com.uc.stats.core.StatsHelper;
import com.ucweb.common.util.AssertUtil;
import com.ucweb.common.util.file.FileUtils;
import com.ucweb.common.util.thread.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The constructor passes this presenter to EditMenuController as its listener, so edits made in
 * the menu come straight back to onProjectChanged, onConfigChanged, setSpeed and the sticker
 * callbacks.
 */
public class PreviewPresenter implements PreviewListener, VideoEditContract.Presenter {
    /**
     * Shared by every instance and captured once from the first view's preview scale. -1 means not
     * captured yet.
     */
    private static float sBaseScale = -1f;

    /**
     * The activity is held weakly; finishActivity, onCompleteClicked and saveVideo check get() for
     * null before using it.
     */
    private WeakReference<Activity> activityRef;
    private VideoEditContract.View2 view;
    private Project project;
    private EditMenuController menuController;

    private VideoPlayer player;
    private EffectHelper helper;
    /**
     * Applied to the player at once and used again at export to rescale transition positions, so a
     * transition at 6000 with speed 1.5 is exported at 4000.
     */
    private float speed = 1.0f;
    /**
     * Holds one of the STATE_* constants; previousState keeps the value before the last setState
     * so a failed save can return to where it started.
     */
    private int state = STATE_PLAYBACK;
    private int previousState = STATE_PLAYBACK;
    /**
     * Set only after a successful export; onShareClicked does nothing while it is empty.
     */
    private String shareFilePath;
    /**
     * Last clip count seen by onProjectChanged, which compares it with the project to detect added
     * or removed clips.
     */
    private int clipCount;

    private static final int STATE_PLAYBACK = 1;
    private static final int STATE_PREVIEW = 2;
    private static final int STATE_EXPORT = 3;
    private static final int STATE_EXPORTED = 4;

    /**
     * Passed to discardAndExit as the callback that runs once the preview file has been deleted.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finishActivity();
        }
    };

    /**
     * The bus is registered first, and preparePreview runs last because the posted result handler
     * uses view, project and player.
     */
    public PreviewPresenter(Activity activity, VideoEditContract.View2 view, String projectId) {
        registerBus();

        this.activityRef = new WeakReference<>(activity);
        this.view = view;

        project = ProjectManager.getInstance().getProject(projectId);
        // Seeding the count here means the onProjectChanged call made by the first generatePreview
        // sees no change and does not start a second render.
        clipCount = project.getClipCount();

        AssertUtil.notNull(project);

        menuController = new EditMenuController(view.getMenuView(), project);
        menuController.setListener(this);

        // Looping plus auto-play means the preview starts as soon as applyOutput sets its URI.
        player = new VideoTimeline(activity);
        player.setLooping(true);
        player.setAutoPlay(true);

        preparePreview();
    }

    private void preparePreview() {
        generatePreview(false);
    }

    /**
     * 根据编辑步骤生成预览视频
     */
    private String renderPreviewFile() {
        // Returns null when the project has no clips or both merge attempts fail; on success the
        // code reads each segment's end time and offset from the merged file.
        ArrayList<ClipInfo> clips = project.getClips();

        String preOutPath = null;

        if (clips != null && clips.size() > 0) {
            int count = clips.size();
            String[] clipPaths = new String[count];
            ClipSegment[] segments = new ClipSegment[count];

            for (int index = 0; index < count; index++) {
                ClipInfo info = clips.get(index);
                if (info != null) {
                    // A null clip leaves a null entry in clipPaths, but it still gets a segment, so
                    // the indexes of clipPaths, segments and clips stay aligned.
                    clipPaths[index] = info.path;
                }

                segments[index] = new ClipSegment();
            }

            // The same temporary path is reused if the first merge fails and is retried.
            preOutPath = StorageUtil.createTempVideoPath();

            // Retry once if merging fails
            boolean result = VideoExporter.mergeClips(clipPaths, preOutPath, segments);
            if (!result) {
                result = VideoExporter.mergeClips(clipPaths, preOutPath, segments);
            }

            if (result) {
                // End times are cumulative, so durations are differences. For end times 3000 and
                // 7500, the clips get durations 3000 and 4500, and each transition position is its
                // clip's end time, which is the boundary with the next clip.
                double start = 0;
                for (int index = 0; index < count; index++) {
                    ClipInfo info = clips.get(index);
                    if (info != null) {
                        info.duration = segments[index].endTime - start;
                        info.offset = segments[index].offset;
                        start = segments[index].endTime;
                        info.transition.position = (long) start;
                    }
                }
            }

            // A failed merge yields null, which generatePreview treats as an empty path.
            preOutPath = result ? preOutPath : null;
        }

        return preOutPath;
    }

    /**
     * clipsChanged is true when re-rendering after the clip count changed. The player is then only
     * paused, and the recorder config is not reapplied.
     */
    private void generatePreview(final boolean clipsChanged) {
        // The progress indicator appears before the merge starts; the posted runnable hides it and
        // does all player and view work.
        view.showMergeProgress();
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                PerfTimer.getInstance().start("PreOutput");
                final String preOutPath = renderPreviewFile();
                long duration = PerfTimer.getInstance().stop("PreOutput");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Video", String.valueOf(project.getVideoCount()));
                // Reports the merge time in milliseconds from PerfTimer, or "Fail" when no file
                // was produced.
                params.put("PreOutput", TextUtils.isEmpty(preOutPath) ? "Fail" : String.valueOf(duration));
                StatsHelper.onEventWithParams("Performance", "Time", params);

                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideMergeProgress();

                        if (!TextUtils.isEmpty(preOutPath)) {

                            // When the clip count has changed, the player is already configured,
                            // so it is only paused before the new file is loaded; the first render
                            // also applies the recorder config and shows the generate and sticker
                            // layers.
                            if (clipsChanged) {
                                player.pause();
                            } else {
                                applyConfig(project.getRecorder());
                                view.showGenerateLayout();
                                view.showStickerLayer();
                            }

                            // The path must be stored before onProjectChanged and applyOutput.
                            // onProjectChanged re-adds transitions using the positions
                            // renderPreviewFile just recomputed, and applyOutput reads the path
                            // back from the project.
                            project.setPreviewPath(preOutPath);
                            onProjectChanged();

                            applyOutput();
                        } else {
                            ToastHelper.getInstance().show(R.string.merge_preview_video_fail);
                        }
                    }
                });
            }
        });
    }

    /**
     * Points the player at the project's preview file, attaches its view and shows the project's
     * current sticker item.
     */
    private void applyOutput() {
        player.setVideoUri(Uri.parse(project.getPreviewPath()));
        view.addView(player.getView());

        view.setSticker(project.getMediaItem());
    }

    @Override
    public void onBackPressed() {
        // In playback, back posts an exit event and discards the preview. In preview, it returns
        // to playback. During export or after export, back is ignored.
        switch (state) {
            case STATE_PLAYBACK:
                EventBus.getDefault().post(new PreviewExitEvent());
                discardAndExit();
                break;
            case STATE_PREVIEW:
                switchToPlayback();
                break;
            default:
                break;
        }
    }

    @Override
    public void onEditClicked() {
        StatsHelper.onEventWithValue("Preview", "Action", "Video", "Output");
        menuController.show();

        // The scale is captured only once and is static, so later presenters reuse the first
        // view's value.
        if (sBaseScale <= 0) {
            sBaseScale = view.getPreviewScale();
        }

        // Vertical offset for the shrink animation: with a screen height of 1920 and a scale of
        // 0.7, this is 672 minus the px_128 dimension.
        float delta = DimenUtils.getScreenHeight() / 2f * sBaseScale - DimenUtils.getDimen(R.dimen.px_128);

        view.animateShowWithEnd(1f, sBaseScale, delta, new Runnable() {
            @Override
            public void run() {
                view.showTitle();
            }
        });

        setState(STATE_PREVIEW);
    }

    /**
     * Keeps exactly one step of history, which onSaveFailed relies on.
     */
    private void setState(int newState) {
        previousState = state;
        state = newState;
    }

    @Override
    public void onTitleBackClicked() {
        switchToPlayback();
    }

    private void switchToPlayback() {
        menuController.hide();

        // Uses the same offset formula as onEditClicked and the sBaseScale captured there.
        float delta = DimenUtils.getScreenHeight() / 2f * sBaseScale - DimenUtils.getDimen(R.dimen.px_128);
        view.animateShow(sBaseScale, delta, new Runnable() {
            @Override
            public void run() {
                view.showGenerateLayout();
            }
        });

        setState(STATE_PLAYBACK);
    }

    /**
     * Both save entry points export the same way and differ only in the stats tags they send.
     */
    @Override
    public void onSaveClicked() {
        StatsHelper.onEventWithValue("Preview", "Action", "Video", "Output");
        saveVideo();
    }

    @Override
    public void onTitleSaveClicked() {
        StatsHelper.onEventWithValue("Preview", "Edit", "Save", "Save");
        saveVideo();
    }

    @Override
    public void onCompleteClicked() {
        // The project is saved off the UI thread, then the project is released and the video list
        // opened. The posted RecordProcessFinishedEvent also reaches this presenter's own
        // subscriber, which finishes the activity.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                project.save();

                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activityRef.get() != null) {
                            ProjectManager.getInstance().release(project.getId());
                            MyVideoLauncher.start(activityRef.get());
                            EventBus.getDefault().post(new RecordProcessFinishedEvent());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onShareClicked() {
        // Sharing works only after an export has set shareFilePath. The content URI carries a read
        // grant so the chosen app can open the file.
        if (!TextUtils.isEmpty(shareFilePath)) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/mp4");

            Uri uri = StorageUtil.getContentUri(shareFilePath);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activityRef.get().startActivity(Intent.createChooser(shareIntent, DimenUtils.getString(R.string.share)));
        }
    }

    @Override
    public void onResume() {
        player.resume();
    }

    @Override
    public void onPause() {
        player.pause();
    }

    @Override
    public void onDestroy() {
        // Unregisters from the bus before resetting the player so no event handler runs against a
        // released player.
        unregisterBus();
        player.reset();
    }

    private void saveVideo() {
        // With no clips there is nothing to export, and clip 0 is read below.
        if (project.getClipCount() <= 0) {
            ToastHelper.getInstance().show(R.string.generate_fail_tips);
            return;
        }

        // prepareSave runs on the UI thread and switches the state to STATE_EXPORT before the
        // export starts.
        prepareSave();

        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                PerfTimer.getInstance().start("FinalSave");

                VideoExporter exporter = new VideoExporter();
                exporter.setProgressListener(new VideoExporter.ProgressListener() {
                    @Override
                    public void onProgress(float progress) {
                        view.setExportProgress(progress, 1.0f);
                    }

                    @Override
                    public void onFinished(boolean succeed) {

                    }
                });

                // Output size is taken from the first clip and used for both source and target
                // dimensions.
                ClipInfo clip = project.getClips().get(0);
                int width = clip.width;
                int height = clip.height;

                exporter.setVideoSize(width, height, width, height);

                if (project.getMusic() != null) {
                    exporter.setMusicPath(project.getMusic().path);
                }
                if (project.getRecorder().filter != null) {
                    exporter.setFilter(project.getRecorder().filter.path);
                }
                if (project.getRecordAudio() != null) {
                    exporter.setRecordAudioPath(project.getRecordAudio().path);
                }

                MediaItem item = project.getMediaItem();
                if (item != null && activityRef.get() != null) {
                    // The sticker overlay is rendered at the export size; with no media item, or
                    // once the activity is gone, no overlay is added.
                    EffectUtils.EffectResult result = EffectUtils.createOverlay(activityRef.get(), item, width, height);
                    if (result != null) {
                        exporter.addOverlay(result.image, result.left, result.top, 1.0f);
                    }
                }

                exporter.setSpeed(speed);

                // Only the first clipCount-1 clips get a transition, each placed at its clip's end
                // scaled by speed.
                for (int index = 0; index < project.getClipCount(); index++) {
                    ClipInfo info = project.getClips().get(index);
                    if (index < project.getClipCount() - 1) {
                        exporter.addTransition(info.transition.effect, (long) (info.transition.position / speed));
                    }
                }

                // Retry once if exporting fails
                String outputPath = StorageUtil.createTempVideoPath();
                // Exports the merged preview file, not the original clips, to a fresh temporary
                // path that is reused on the retry.
                boolean result = exporter.export(new String[]{project.getPreviewPath()}, outputPath);
                if (!result) {
                    result = exporter.export(new String[]{project.getPreviewPath()}, outputPath);
                }

                long duration = PerfTimer.getInstance().stop("FinalSave");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Video", String.valueOf(project.getVideoCount()));
                params.put("FinalSave", result ? String.valueOf(duration) : "Fail");
                StatsHelper.onEventWithParams("Performance", "Time", params);

                // The temporary output is deleted in both cases; on success it is first copied to
                // a save path that becomes the share target.
                if (!result) {
                    FileUtils.delete(outputPath);
                } else {
                    shareFilePath = StorageUtil.createSavePath(outputPath);
                    StorageUtil.copyFile(outputPath, shareFilePath);
                    FileUtils.delete(outputPath);
                }

                // A final copy is needed so the posted inner runnable can read the result.
                final boolean success = result;
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            onSaveSuccess();
                        } else {
                            onSaveFailed();
                            ToastHelper.getInstance().show(R.string.generate_fail_tips);
                            player.play();
                        }
                    }
                });
            }
        });
    }

    /**
     * Replaces the preview in the player with the saved file and starts it, then shows the share
     * panel in the exported state.
     */
    private void onSaveSuccess() {
        setState(STATE_EXPORTED);

        player.pause();
        player.reset();
        player.setVideoUri(Uri.parse(shareFilePath));
        view.addView(player.getView());
        player.start();

        view.showSharePanel();
    }

    /**
     * Reverses prepareSave's shrink from 0.56 back to the scale of the state before export.
     * previousState still holds that state here, because prepareSave's setState moved the old
     * state into it.
     */
    private void onSaveFailed() {
        float delta = DimenUtils.getDimen(R.dimen.px_60);
        float bottom = DimenUtils.getScreenHeight() / 2f - delta;
        float scale;

        if (previousState == STATE_PREVIEW) {
            scale = sBaseScale;
        } else {
            scale = 0.56f;
        }

        view.animateHide(scale, bottom, new Runnable() {
            @Override
            public void run() {
                // Calling setState inside the animation callback overwrites previousState with
                // STATE_EXPORT, so the branch is decided before that call.
                if (previousState == STATE_PREVIEW) {
                    setState(STATE_PREVIEW);
                    menuController.show();
                    view.showTitle();
                } else {
                    setState(STATE_PLAYBACK);
                    view.showGenerateLayout();
                }
            }
        });
    }

    /**
     * Shrinks the preview from its current scale (sBaseScale in preview, 1.0 otherwise) to 0.56,
     * with the bottom at half the screen height minus px_60. It hides whichever chrome the current
     * state shows and stops the player before export.
     */
    private void prepareSave() {
        reportStats();

        float delta = DimenUtils.getDimen(R.dimen.px_60);
        float bottom = DimenUtils.getScreenHeight() / 2f - delta;
        float originalScale = 1.0f;
        if (state == STATE_PREVIEW) {
            view.hideTitle();
            originalScale = sBaseScale;
        } else {
            view.hideGenerateLayout();
        }

        view.animateHideWithEnd(originalScale, 0.56f, bottom, null);
        menuController.hide();
        player.stop();

        setState(STATE_EXPORT);
    }

    /**
     * Unset filter, music or sticker names are reported as empty strings; ChangeScene is "0" when
     * sceneMode is 1 and "1" otherwise.
     */
    private void reportStats() {
        ClipRecorder recorder = project.getRecorder();
        String filterName = "";
        String musicName = "";
        String stickerName = "";

        if (recorder.filter != null) {
            filterName = recorder.filter.name;
        }

        if (recorder.music != null) {
            musicName = recorder.music.name;
        }

        if (recorder.sticker != null) {
            stickerName = recorder.sticker.name;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ChangeScene", recorder.sceneMode == 1L ? "0" : "1");
        params.put("Name", recorder.name);
        params.put("Time", recorder.duration + "");
        params.put("Part", recorder.partCount + "");
        params.put("Filter", filterName);
        params.put("Music", musicName);
        params.put("Sticker", stickerName);

        StatsHelper.onEventWithParams("Preview", "Output", params);
    }

    @Override
    public void onStickerSelected(StickerFrame frame) {
        // The selected frame goes to the lazily created EffectHelper shared with applyConfig's
        // sticker loading.
        getEffectHelper().updateFace(frame);
    }

    private EffectHelper getEffectHelper() {
        if (helper == null) {
            helper = new EffectHelper();
        }
        return helper;
    }

    @Override
    public void onStickerRemoved(MediaItem item) {
        // Clearing the project's media item means saveVideo adds no overlay.
        project.setMediaItem(null);

        view.setSticker(null);
    }

    public void discardAndExit() {
        StatsHelper.onEventWithValue("Preview", "Action", "Video", "Back");
        // The preview file is deleted first, then finishRunnable closes the activity as the
        // callback.
        ThreadUtils.postWithCallback(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(project.getPreviewPath())) {
                    FileUtils.delete(project.getPreviewPath());
                }
            }
        }, finishRunnable);
    }

    private void finishActivity() {
        if (activityRef.get() != null) {
            activityRef.get().finish();
        }
    }

    @Override
    public void onProjectChanged() {
        // The local count shadows the field until it is stored at the end of the method.
        int clipCount = project.getClipCount();

        if (this.clipCount != clipCount) {
            // A changed non-zero count re-renders the preview; a count of zero closes the screen
            // after 300 ms.
            if (clipCount > 0) {
                generatePreview(true);
            } else {
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishActivity();
                    }
                }, 300L);
            }
        }

        // Transitions are rebuilt from scratch with unscaled positions, n clips giving n-1
        // transitions. After a re-render starts, this runs again when the new file is ready, using
        // the recomputed positions.
        if (clipCount > 0) {
            player.clearTransitions();
            for (int i = 0; i < clipCount; i++) {
                ClipInfo info = project.getClips().get(i);
                if (i < clipCount - 1) {
                    player.addTransition(info.transition.effect, info.transition.position);
                }
            }

            if (project.getRecorder().filter != null) {
                player.setFilter(project.getRecorder().filter.path);
            }
        }

        this.clipCount = clipCount;
    }

    @Override
    public void setSpeed(float speed) {
        // Stored so saveVideo can export at the same speed as the player.
        this.speed = speed;
        player.setSpeed(speed);
    }

    @Override
    public void onConfigChanged(ClipRecorder newConfig) {
        applyConfig(newConfig);
    }

    /**
     * A null config is ignored. Otherwise it replaces the project's recorder, and an absent filter
     * or music is cleared on the player rather than left as it was.
     */
    private void applyConfig(ClipRecorder newConfig) {
        if (newConfig != null) {
            project.setRecorder(newConfig);

            if (newConfig.filter != null) {
                player.setFilter(newConfig.filter.path);
            } else {
                player.setFilter("");
            }

            if (newConfig.music != null) {
                player.setMusic(newConfig.music.path);
            } else {
                player.setMusic(null);
            }

            // The sticker is reloaded only when the view reports that the new sticker needs a
            // rebuild; the loaded item is set asynchronously through the callback.
            if (view.needsStickerRebuild(newConfig.sticker)) {
                getEffectHelper().loadSticker(activityRef.get(), newConfig.sticker, new EffectHelper.Callback() {
                    @Override
                    public void onLoaded(MediaItem item) {
                        view.setSticker(item);
                    }
                });
            }
        }
    }

    /**
     * Also receives the event this presenter posts from onCompleteClicked, so completing finishes
     * this screen.
     */
    @Subscribe
    public void onEventRecordProcessFinished(RecordProcessFinishedEvent event) {
        finishActivity();
    }

    /**
     * Called from the constructor and paired with unregisterBus in onDestroy.
     */
    private void registerBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }
}
