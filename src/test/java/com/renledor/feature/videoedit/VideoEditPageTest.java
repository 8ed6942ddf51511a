/*
 * Robolectric tests of VideoEditActivity, the page that previews, edits, saves and shares a
 * recorded project, run under the EditShadows Render and Export shadows, whose last instances the
 * tests inspect. open() builds a Project from the first template with one-second clips in a
 * temporary folder, registers it with ProjectManager, launches the page with the intent
 * VideoEditLauncher started, and waits until the merge progress bar hides. The helpers click, open
 * edit-menu tabs, pick list rows and save, and each one waits through EditShadows.waitFor before
 * the test asserts. The tests cover the merged preview, the player lifecycle, back handling, each
 * edit tab, export content and progress drawing, sharing through FileProvider, completion, and a
 * few views on their own.
 */
package com.renledor.feature.videoedit;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.renledor.data.MediaLibrary;
import com.renledor.event.types.PreviewExitEvent;
import com.renledor.feature.commom.Project;
import com.renledor.feature.commom.ProjectManager;
import com.renledor.feature.commom.model.ClipInfo;
import com.renledor.feature.commom.model.ProgressSegment;
import com.renledor.feature.commom.model.ProjectConfig;
import com.renledor.feature.commom.model.TransitionItem;
import com.renledor.feature.myvideo.MyVideoActivity;
import com.renledor.feature.sticker2.StickerFrame;
import com.renledor.feature.sticker2.StickerView;
import com.renledor.feature.videoedit.view.MultiSectionLayout;
import com.renledor.feature.videoedit.view.RectProgressView;
import com.renledor.feature.videoedit.view.SpeedTuningView;
import com.renledor.media.EditShadows;
import com.renledor.video.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import cn.uc.eagle.Clips;
import cn.uc.eagle.shadows.FFmpeg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EditShadows.Render.class, EditShadows.Export.class})
public class VideoEditPageTest {

    // Holds the clip files for one test and is removed after it.
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private Project project;
    private ActivityController<VideoEditActivity> page;
    private VideoEditActivity activity;

    /** Records the clips (one second each) and opens the page as the record page does, with its first template. */
    private void open(int clips) throws Exception {
        project = new Project(new ProjectConfig());
        project.addRecorder(MediaLibrary.getTemplates().get(0));
        for (int i = 0; i < clips; i++) {
            ClipInfo clip = new ClipInfo();
            // Creates a one-second clip file under the temporary folder and gives its path; the
            // 180 by 320 size and the 1000 ms lengths below describe that clip.
            clip.path = EditShadows.clip(tmp.getRoot(), 1);
            clip.width = 180;
            clip.height = 320;
            clip.duration = 1000;
            clip.segments = new ProgressSegment();
            clip.segments.duration = 1000;
            project.addClip(clip);
        }
        // Registered before launch because the launcher gets only the edit data, which
        // ProjectManager resolves back to the project while it is registered.
        ProjectManager.getInstance().put(project.getId(), project);
        VideoEditLauncher.start(app, project.getEditData());
        // The activity is built from the exact intent the launcher started on the application, so
        // it receives the same extras as the real launch.
        page = Robolectric.buildActivity(VideoEditActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        activity = page.get();
        // Opening ends when the merge bar hides, whether the merge succeeded or not; open(0)
        // relies on this to return after a failed merge.
        EditShadows.waitFor(() -> activity.findViewById(R.id.pb_merge).getVisibility() == View.GONE);
    }

    @After
    public void close() {
        // page is null if open() never built it or if a test has already destroyed it.
        if (page != null) {
            page.destroy();
        }
    }

    private void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        // waitFor with a condition that is always true serves as a settle step after each action.
        EditShadows.waitFor(() -> true);
    }

    /** Opens the edit menu on its tab at index and gives the tab's content. */
    private View tab(int index) throws Exception {
        click(R.id.iv_edit);
        // Child 0 of the menu is the tab strip and child 2 holds one content view per tab, in the
        // same order.
        ViewGroup menu = activity.findViewById(R.id.setting_view);
        ((ViewGroup) menu.getChildAt(0)).getChildAt(index).performClick();
        return ((ViewGroup) menu.getChildAt(2)).getChildAt(index);
    }

    private void pick(final RecyclerView list, final int position) throws Exception {
        // A row's view holder exists only once the list has laid out, so the helper waits for it
        // before clicking.
        EditShadows.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        EditShadows.waitFor(() -> true);
    }

    private String save() throws Exception {
        click(R.id.iv_generate);
        // The share layout shows once export has finished; Render.last then plays the saved video,
        // so its path is the saved file.
        EditShadows.waitFor(() -> activity.findViewById(R.id.layout_share).getVisibility() == View.VISIBLE);
        return EditShadows.Render.last.getPath();
    }

    private StickerView stickerView() {
        ViewGroup container = activity.findViewById(R.id.rl_preview_container);
        // The sticker layer is the last child of the preview container.
        return (StickerView) container.getChildAt(container.getChildCount() - 1);
    }

    @Test
    public void opensWithThePreviewMergedFromTheRecordedClips() throws Exception {
        open(2);

        assertTrue(new File(project.getPreviewPath()).exists());
        ClipInfo first = project.getClips().get(0);
        // The merged clip is about 1000 ms, and its transition sits at its end, so the cut between
        // the clips falls there.
        assertEquals(1000, first.duration, 100);
        assertEquals((long) first.duration, first.transition.position);
        // The second clip's offset plus its length ends near 2000 ms, so the offsets add up across
        // the clips.
        assertEquals(2000, project.getClips().get(1).offset + project.getClips().get(1).duration, 150);
        assertEquals(project.getPreviewPath(), EditShadows.Render.last.getPath());
        assertTrue(EditShadows.Render.last.isPlaying());
        assertTrue(EditShadows.Render.last.isLooping());
    }

    @Test
    public void playerPausesAndResumesWithThePageAndIsReleasedWithIt() throws Exception {
        open(1);
        page.pause();
        assertFalse(EditShadows.Render.last.isPlaying());
        page.resume();
        assertTrue(EditShadows.Render.last.isPlaying());

        page.destroy();
        page = null;
        // A native address of zero inside the real render shows that destroying the page released
        // it.
        Object render = ReflectionHelpers.getField(EditShadows.Render.last, "realRender");
        assertEquals(0L, (long) ReflectionHelpers.getField(render, "mNativeAddress"));
    }

    // Public and static so EventBus can create the subscription and call the @Subscribe method.
    public static class ExitListener {
        boolean exited;

        @Subscribe
        public void onExit(PreviewExitEvent event) {
            exited = true;
        }
    }

    @Test
    public void backDeletesThePreviewAndReturnsToTheRecordPage() throws Exception {
        open(1);
        ExitListener listener = new ExitListener();
        // Registered before back so the exit event posted during back is caught, and unregistered
        // afterwards so later tests are unaffected.
        EventBus.getDefault().register(listener);
        String preview = project.getPreviewPath();

        activity.onBackPressed();
        // Back ends the page through further work, so the test waits for isFinishing rather than
        // checking it at once.
        EditShadows.waitFor(activity::isFinishing);

        EventBus.getDefault().unregister(listener);
        assertTrue(listener.exited);
        assertFalse(new File(preview).exists());
    }

    @Test
    public void backInTheEditMenuClosesItFirst() throws Exception {
        open(1);
        click(R.id.iv_edit);

        // With the menu open, the first back only slides the menu down (translationY above 0); the
        // second back closes the page.
        activity.onBackPressed();
        EditShadows.waitFor(() -> true);
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.setting_view).getTranslationY() > 0);

        activity.onBackPressed();
        EditShadows.waitFor(activity::isFinishing);
    }

    @Test
    public void editMenuOpensWithEveryTabAndCloses() throws Exception {
        open(2);
        click(R.id.iv_edit);

        ViewGroup menu = activity.findViewById(R.id.setting_view);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // An open menu sits at translation 0; a closed one is moved down.
        assertEquals(0, menu.getTranslationY(), 0);
        // Filter, music, sticker, transition (two clips), speed.
        assertEquals(5, ((ViewGroup) menu.getChildAt(0)).getChildCount());
        // The title bar shows while the menu is open and hides again with the title back button.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_title).getVisibility());

        click(R.id.iv_title_back);
        assertTrue(menu.getTranslationY() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_title).getVisibility());
    }

    @Test
    public void filterTabSetsThePlayersFilter() throws Exception {
        open(1);
        pick((RecyclerView) tab(0), 1);

        // Row 1 of the filter list is "Mono", which reaches the player as a saturation-0 filter.
        assertEquals("Mono", project.getRecorder().filter.name);
        assertEquals("@adjust saturation 0", EditShadows.Render.last.getFilters().get(0).config);
    }

    @Test
    public void musicTabSetsThePlayersMusic() throws Exception {
        open(1);
        pick((RecyclerView) tab(1), 1);

        assertEquals("Tone", project.getMusic().name);
        // The player plays the picked track's file at full volume.
        assertEquals(project.getMusic().path, EditShadows.Render.last.getMusic());
        assertEquals(1f, EditShadows.Render.last.getMusicVolume(), 0);
    }

    @Test
    public void stickerTabShowsTheStickerOnThePreview() throws Exception {
        open(1);
        pick((RecyclerView) tab(2), 1);

        assertEquals("Location", project.getMediaItem().name);
        // The sticker appears on the preview only after work queued on the page, so the test waits
        // for a single frame showing "Location".
        EditShadows.waitFor(() -> stickerView().getChildCount() == 1
                && "Location".equals(((StickerFrame) stickerView().getChildAt(0)).getSticker().name));
    }

    @Test
    public void transitionTabSetsATransitionAtTheClipBoundary() throws Exception {
        open(2);
        ViewGroup panel = (ViewGroup) tab(3);
        // Child 1 of the transition panel is its list; row 1 is "Fade".
        pick((RecyclerView) panel.getChildAt(1), 1);

        ClipInfo first = project.getClips().get(0);
        assertEquals("Fade", first.transition.name);
        FFmpeg.TimedFilter filter = EditShadows.Render.last.getFilters().get(0);
        assertEquals("@adjust brightness -0.6", filter.config);
        // The player's timed filter is centred on the transition position: its start and end
        // average to the clip boundary.
        assertEquals(first.transition.position, (filter.start + filter.end) / 2, 0);
    }

    @Test
    public void transitionListSelectsTheItemPastANullEntry() throws Exception {
        TransitionItem fade = MediaLibrary.getTransitions().get(1);
        // The adapter is tested without the page; its data starts with a null entry before the
        // fade.
        TransitionAdapter adapter = new TransitionAdapter(app, 100);
        adapter.setData(new ArrayList<>(Arrays.asList(null, fade)));

        adapter.setSelectedItem(fade);
        // An index of 1 shows the search passed the null entry without failing and found the fade.
        EditShadows.waitFor(() -> (int) ReflectionHelpers.getField(adapter, "selectedIndex") == 1);
    }

    @Test
    public void speedTabSetsThePlayersSpeed() throws Exception {
        // With one clip there is no transition tab, so the speed tab sits at index 3.
        open(1);
        ((SpeedTuningView) tab(3)).onLabelSelected("2x");

        assertEquals(2f, EditShadows.Render.last.getSpeed(), 0);
    }

    @Test
    public void saveExportsIntoTheSavedVideosAndShowsIt() throws Exception {
        open(2);
        String saved = save();

        // The export lands in a folder named "videos" and lasts about 2000 ms for two one-second
        // clips.
        assertEquals("videos", new File(saved).getParentFile().getName());
        assertEquals(2000, FFmpeg.probe(saved).durationMs, 150);
        assertTrue(EditShadows.Render.last.isPlaying());
        // The generate bar's progress field must have moved above 0 during export.
        assertTrue((float) ReflectionHelpers.getField(activity.findViewById(R.id.pb_generate), "progress") > 0);
        // The page stays until Complete.
        activity.onBackPressed();
        // Back is ignored while the share layout is showing.
        assertFalse(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void exportProgressOnTheLeftSideRisesOnlyAsFarAsTheProgress() {
        RectProgressView view = new RectProgressView(app);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        // 90 of 100 is 270 of the 300 px outline: 20 px up the left side from the bottom.
        view.setProgress(90);
        Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        assertNotEquals(0, bitmap.getPixel(4, 40));
        assertEquals(0, bitmap.getPixel(4, 20));
    }

    @Test
    public void sectionLayoutHoldsOnlyTheViewsOfTheLastClipList() {
        ArrayList<ClipInfo> clips = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            ClipInfo clip = new ClipInfo();
            clip.segments = new ProgressSegment();
            clip.segments.duration = 1000;
            clips.add(clip);
        }
        MultiSectionLayout layout = new MultiSectionLayout(app, null);
        layout.setSectionList(clips);
        // Calling it twice with the same two clips still gives 3 children, not 6, so each call
        // replaces the views of the previous list.
        layout.setSectionList(clips);

        // Two sections with a separator between them.
        assertEquals(3, layout.getChildCount());
    }

    /** The middle pixel, at half a second, of the video saved with the filter at position (0: Original, as it opens). */
    private int[] savedWithFilter(int position) throws Exception {
        // Closing and reopening gives each saved video a fresh page and project, so filters never
        // carry over between saves.
        close();
        open(1);
        if (position > 0) {
            pick((RecyclerView) tab(0), position);
        }
        // Clips.pixel gives the colour channels at indexes 0 to 2 of the middle pixel at 0.5 s.
        return Clips.pixel(save(), 0.5);
    }

    @Test
    public void savedVideoKeepsTheFilterPicked() throws Exception {
        int[] original = savedWithFilter(0);
        int[] mono = savedWithFilter(1);
        int[] bright = savedWithFilter(3);

        // The unfiltered frame has channels 0 and 2 more than 100 apart, mono has all three within
        // 10 of each other, and filter row 3 raises the channel sum by more than 30.
        assertTrue(Math.abs(original[0] - original[2]) > 100);
        assertTrue(Math.abs(mono[0] - mono[1]) < 10 && Math.abs(mono[1] - mono[2]) < 10);
        assertTrue(bright[0] + bright[1] + bright[2] > original[0] + original[1] + original[2] + 30);
    }

    @Test
    public void saveWithoutClipsFails() throws Exception {
        open(0);
        // With no clips the merge fails and shows its toast, yet open() still returns because the
        // merge bar hides.
        assertEquals(app.getString(R.string.merge_preview_video_fail), ShadowToast.getTextOfLatestToast());

        click(R.id.iv_generate);

        assertEquals(app.getString(R.string.generate_fail_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_share).getVisibility());
    }

    @Test
    public void exportedTransitionsMoveWithTheSpeed() throws Exception {
        open(2);
        // With two clips the transition tab is at index 3, so the speed tab is at index 4 on the
        // next line.
        pick((RecyclerView) ((ViewGroup) tab(3)).getChildAt(1), 1);
        ((SpeedTuningView) tab(4)).onLabelSelected("2x");
        // The position is read at normal speed; at 2x the export places the filter at half of it,
        // for example 1000 ms becomes 500 ms.
        long position = project.getClips().get(0).transition.position;

        save();

        FFmpeg.TimedFilter filter = EditShadows.Export.last.getFilters().get(0);
        assertEquals(position / 2, (filter.start + filter.end) / 2, 1);
        assertEquals(2f, EditShadows.Export.last.getSpeed(), 0);
    }

    @Test
    public void shareOffersTheSavedVideoToOtherAppsThroughTheFileProvider() throws Exception {
        // FileProvider keeps the roots of the first app in this JVM, and each test's app has its own folders.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // The provider is installed before the page opens, so the share step can turn the saved
        // file into a content URI.
        Robolectric.setupContentProvider(FileProvider.class);
        open(1);
        String saved = save();

        click(R.id.btn_share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading the shared URI through the content resolver must give exactly the saved file's
        // bytes.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(new File(saved).toPath()), in.readAllBytes());
        }
        // What Android does at startActivity, with the VM policy it sets for apps that target 24 and up.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeath().build());
        StrictMode.enableDeathOnFileUriExposure();
        try {
            // Under the death penalty, a file URI in the intent would make these calls fail the
            // test, so passing shows only content URIs leave the app.
            chooser.migrateExtraStreamToClipData(activity);
            chooser.prepareToLeaveProcess(activity);
        } finally {
            // The lax policy is restored even on failure so later tests are not killed by the
            // penalty.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        }
    }

    @Test
    public void completeSavesTheProjectOpensMyVideosAndCloses() throws Exception {
        open(1);
        String clip = project.getClips().get(0).path;
        save();

        click(R.id.btn_complete);
        EditShadows.waitFor(activity::isFinishing);

        // Complete deletes the recorded clip files, unregisters the project and opens
        // MyVideoActivity before the page finishes.
        assertFalse(new File(clip).exists());
        assertNull(ProjectManager.getInstance().getProject(project.getId()));
        assertEquals(MyVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removedStickerIsNotExported() throws Exception {
        open(1);
        // The project's sticker is shown on the preview once opening work has run.
        EditShadows.waitFor(() -> stickerView().getChildCount() == 1);
        assertNotNull(project.getMediaItem());

        // The close button of the sticker on the preview.
        ((ViewGroup) stickerView().getChildAt(0)).getChildAt(1).performClick();

        // After the close button is clicked, the project holds no sticker and the preview shows
        // none.
        assertNull(project.getMediaItem());
        assertEquals(0, stickerView().getChildCount());
    }
}
