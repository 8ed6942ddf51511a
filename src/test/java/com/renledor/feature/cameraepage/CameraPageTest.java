/*
 * Drives the record page end to end through MainActivity, reaching into its controller by
 * reflection to read the RecordManager and its Project. Setup installs DeviceStandIn, pauses
 * Choreographer frames and waits until a project, a clip and an open camera exist. Each test then
 * clicks views, lets the main looper run with waitFor or settle, and asserts on the project,
 * views, toasts or started activities. Teardown takes the activity through pause, stop and
 * destroy, and one test calls stop and start itself to check what survives a new launch.
 */
package com.renledor.feature.cameraepage;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renledor.data.SettingsStore;
import com.renledor.event.types.PreviewExitEvent;
import com.renledor.event.types.RecordProcessFinishedEvent;
import com.renledor.feature.cameraepage.record.RecordManager;
import com.renledor.feature.cameraepage.view.FocusAnimationView;
import com.renledor.feature.commom.Project;
import com.renledor.feature.commom.model.ClipInfo;
import com.renledor.feature.commom.model.ClipRecorder;
import com.renledor.feature.commom.model.SegmentInfo;
import com.renledor.feature.myvideo.MyVideoActivity;
import com.renledor.feature.sticker2.StickerFrame;
import com.renledor.feature.sticker2.StickerView;
import com.renledor.feature.videoedit.VideoEditActivity;
import com.renledor.storage.StorageUtil;
import com.renledor.video.MainActivity;
import com.renledor.video.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import cn.uc.eagle.camera.CameraInstance;
import cn.uc.eagle.nativePort.CGEFFmpegNativeLibrary;
import cn.uc.eagle.shadows.DeviceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The record page as the launcher builds it, on the camera and recorder stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPageTest {

    /**
     * Kept so that teardown and the restart checks can drive the lifecycle; activity is the
     * controller's current instance.
     */
    private ActivityController<MainActivity> host;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        DeviceStandIn.install();
        // frames wait for the clock, which follows real time as the recorder and the record timer do
        ShadowChoreographer.setPaused(true);
        host = Robolectric.buildActivity(MainActivity.class).setup();
        activity = host.get();
        // The project, its clip and the camera only appear after setup returns, so no test may
        // touch them before this wait succeeds. The wait fails after 20 s.
        waitFor(() -> project() != null && clip() != null && CameraInstance.getInstance().isCameraOpened());
    }

    @After
    public void stop() {
        host.pause().stop().destroy();
    }

    // ---- helpers

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, not its superclasses, so each
        // named field must be declared directly on the object's own class.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private RecordManager manager() throws Exception {
        // Walks activity.controller.presenter.recordManager. Renaming any of these private fields
        // breaks every helper built on manager().
        return (RecordManager) field(field(field(activity, "controller"), "presenter"), "recordManager");
    }

    private Project project() throws Exception {
        return manager().getProject();
    }

    private ClipRecorder clip() throws Exception {
        return project().getClip();
    }

    private View find(int id) {
        return activity.findViewById(id);
    }

    /**
     * Runs the main looper's tasks one at a time, and its clock along with real time, until the
     * condition holds.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 20 s limit is measured in wall time, independent of the paused looper clock.
        long end = System.currentTimeMillis() + 20000;
        // offset ties wall time to SystemClock.uptimeMillis at entry, so the looper clock can
        // later be pushed to where it would be had it run in real time.
        long offset = SystemClock.uptimeMillis() - System.currentTimeMillis();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Running one task per round re-checks the condition between tasks, so the wait ends
            // as soon as the condition holds rather than after the whole queue drains.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                // An idle looper means the pending work is on other threads; a short sleep lets it
                // progress.
                Thread.sleep(5);
            }
            // Example: 50 ms of wall time have passed since entry and the looper clock has moved
            // 10 ms, so behind is 40. The clock jumps 40 ms and posts due in that span become
            // runnable. The clock is only ever moved forward.
            long behind = System.currentTimeMillis() + offset - SystemClock.uptimeMillis();
            if (behind > 0) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(behind));
            }
        }
    }

    private static void settle() throws Exception {
        // By default, 400 ms of real time for animations and background loads to finish.
        settle(400);
    }

    private static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // Reuses waitFor so that the looper and its clock keep advancing during the pause, which a
        // plain sleep would not do.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private View settingMenu(int part, int index) {
        // Children of setting_view are rows: row 0 holds the tab buttons and row 2 the list for
        // each tab, both indexed by tab.
        return ((ViewGroup) ((ViewGroup) find(R.id.setting_view)).getChildAt(part)).getChildAt(index);
    }

    /** Opens the settings panel on its sections tab and picks 6 s in 7 sections (857 ms each). */
    private void shortSections() throws Exception {
        find(R.id.iv_setting).performClick();
        ((RadioGroup) find(R.id.rg_total_time)).check(R.id.rb_6s);
        ((RadioGroup) find(R.id.rg_section_count)).check(R.id.rb_7);
        // The radio checks take effect through listeners. Waiting on both partCount and the
        // maximum duration confirms that the clip and the project have taken the new values.
        waitFor(() -> clip().partCount == 7 && project().getMaxDuration() == 6000);
    }

    /** Taps the item of a settings list, laying the list out first. */
    private void clickListItem(int tab, int position) throws Exception {
        settingMenu(0, tab).performClick();
        RecyclerView list = (RecyclerView) settingMenu(2, tab);
        // the lists are loaded on a worker after the panel opens
        waitFor(() -> list.getAdapter().getItemCount() > position);
        // Until it is laid out, the list in the test window has no bound view holders, so without
        // this 2000x400 measure and layout findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 400);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    private void tapRecord() throws Exception {
        find(R.id.btn_record).performClick();
        // Recording starts after the click has been handled, so the tap counts as done only once
        // the manager reports it.
        waitFor(() -> manager().isRecording());
    }

    private ClipInfo recordOneSection() throws Exception {
        shortSections();
        // The clip count before recording is the index the new section will take in getClips.
        int count = project().getClipCount();
        tapRecord();
        // Waits both for the clip to be added and for recording to stop, because the timer ends
        // the 857 ms section on its own.
        waitFor(() -> project().getClipCount() == count + 1 && !manager().isRecording());
        settle();
        return project().getClips().get(count);
    }

    private void assertEditPageOpened() throws Exception {
        // getNextStartedActivity removes the intent it returns, so each call sees only the next
        // start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), intent.getComponent().getClassName());
        // The edit page receives the project id under intent_key_video_cache_key.
        assertEquals(project().getId(), intent.getStringExtra("intent_key_video_cache_key"));
    }

    // ---- one test per job

    @Test
    public void tapRecordsASectionIntoTheProjectAndNextOpensTheEditPage() throws Exception {
        ClipInfo section = recordOneSection();

        // A non-zero length shows that the recorder wrote a real file for the section.
        assertTrue(new File(section.path).length() > 0);
        assertEquals(1, project().getSegments().size());
        // With a section recorded, the preview and delete buttons both show.
        assertEquals(View.VISIBLE, find(R.id.iv_preview).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.iv_delete).getVisibility());
        find(R.id.iv_preview).performClick();
        assertEditPageOpened();
    }

    @Test
    public void recordAndTheMusicSwitchWaitForATemplate() throws Exception {
        // as before the first template is applied: a project with no clip, then no project
        project().setRecorder(null);
        // With no recorder on the project, a record tap must leave recording off.
        find(R.id.btn_record).performClick();
        settle();
        assertFalse(manager().isRecording());
        // Nulls RecordManager.project directly so the music switch runs with no project at all. It
        // must answer with the no-music toast.
        Field project = RecordManager.class.getDeclaredField("project");
        project.setAccessible(true);
        project.set(manager(), null);
        find(R.id.iv_music_switch).performClick();
        settle();
        assertEquals(activity.getString(R.string.no_music_tips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freeModeStopsOnASecondTap() throws Exception {
        // -1 is the free mode of the template applied at launch: there are no fixed sections, and
        // a second tap ends the clip.
        assertEquals(-1, project().getSectionCount());
        tapRecord();
        // About 1.1 s of recording before the stopping tap.
        settle(1100);
        find(R.id.btn_record).performClick();
        waitFor(() -> project().getClipCount() == 1 && !manager().isRecording());

        // The clip stays well under 5 s and the project is not complete, because free mode
        // completes only near its maximum.
        assertTrue(project().getRecordedDuration() < 5000);
        assertFalse(manager().isRecordingComplete());
    }

    @Test
    public void aCompleteProjectOpensTheEditPage() throws Exception {
        find(R.id.iv_setting).performClick();
        ((RadioGroup) find(R.id.rg_total_time)).check(R.id.rb_6s);
        ((RadioGroup) find(R.id.rg_section_count)).check(R.id.rb_1);
        // A single 6 s section fills the whole project, so the page opens the edit page itself
        // once the timer ends the section.
        waitFor(() -> clip().partCount == 1 && project().getMaxDuration() == 6000);
        tapRecord();
        // The timer ends the only section at its maximum, which makes the project complete.
        waitFor(() -> manager().isRecordingComplete());
        settle();

        assertEditPageOpened();
    }

    @Test
    public void eachSettingsTabChangesTheClip() throws Exception {
        shortSections();
        // Tabs 1, 2 and 3 are the filter, music and sticker lists, and item 1 is the first choice
        // after "none".
        clickListItem(1, 1);
        assertEquals("Mono", clip().filter.name);
        clickListItem(2, 1);
        assertEquals("Tone", clip().music.name);
        clickListItem(3, 1);
        // The sticker layer, the first child of rl_shader, gets its frame only after the pick has
        // been handled, so the wait comes before the name is read.
        waitFor(() -> ((ViewGroup) ((FrameLayout) find(R.id.rl_shader)).getChildAt(0)).getChildCount() == 1);
        assertEquals("Location", clip().sticker.name);

        // v_empty is the area outside the panel; tapping it hides the panel's container.
        find(R.id.v_empty).performClick();
        settle();
        assertEquals(View.GONE, ((View) find(R.id.setting_view).getParent()).getVisibility());
    }

    @Test
    public void deletingTheStickerOnThePreviewDropsItFromTheClip() throws Exception {
        find(R.id.iv_setting).performClick();
        // Music is picked first so the check can show that deleting the sticker leaves the other
        // choices alone.
        clickListItem(2, 1);
        clickListItem(3, 1);
        ViewGroup stickers = (ViewGroup) ((FrameLayout) find(R.id.rl_shader)).getChildAt(0);
        waitFor(() -> stickers.getChildCount() == 1);
        ((StickerView) stickers).onDelete((StickerFrame) stickers.getChildAt(0));
        settle();

        assertNull(clip().sticker);
        assertEquals("Tone", clip().music.name);
        assertEquals(0, stickers.getChildCount());
    }

    /** Taps the bare preview through the window; the focus marker shows. */
    private void assertTapOnThePreviewFocuses() {
        // Dispatched through the decor view so that any sticker or panel above the preview gets
        // the touch first.
        View root = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 300, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, 300, 0));
        ViewGroup shader = (ViewGroup) find(R.id.rl_shader);
        // The focus marker is the last child of rl_shader, drawn above the sticker layer.
        View focus = shader.getChildAt(shader.getChildCount() - 1);
        assertTrue(focus instanceof FocusAnimationView);
        assertEquals(View.VISIBLE, focus.getVisibility());
    }

    @Test
    public void aTapOnThePreviewFocusesOnceAStickerIsDeselectedOrDeleted() throws Exception {
        find(R.id.iv_setting).performClick();
        clickListItem(3, 1);
        // the panel takes no hide while it still slides in
        settle();
        find(R.id.v_empty).performClick();
        waitFor(() -> ((View) find(R.id.setting_view).getParent()).getVisibility() == View.GONE);
        ViewGroup stickers = (ViewGroup) ((FrameLayout) find(R.id.rl_shader)).getChildAt(0);
        View frame = stickers.getChildAt(0);
        // The second long press undoes the first and leaves the sticker deselected, so the tap
        // that follows must reach the preview and focus.
        frame.performLongClick();
        frame.performLongClick();
        assertTapOnThePreviewFocuses();

        // Lets the marker's one-second display run out before the sticker is selected again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        frame.performLongClick();
        ((ViewGroup) frame).getChildAt(1).performClick();
        assertEquals(0, stickers.getChildCount());
        assertTapOnThePreviewFocuses();
    }

    @Test
    public void pickingATemplateInTheCarouselAppliesIt() throws Exception {
        ((ViewGroup) find(R.id.template_switcher)).getChildAt(2).performClick();
        waitFor(() -> "Slow".equals(clip().name));

        // The tip text shows the applied template's name.
        assertEquals("Slow", ((TextView) find(R.id.tv_template_tip)).getText().toString());
        assertEquals(1, project().getSectionCount());
    }

    @Test
    public void deleteDropsTheLastSection() throws Exception {
        ClipInfo section = recordOneSection();
        find(R.id.iv_delete).performClick();
        // Deleting removes the section after the click has been handled, so the wait comes before
        // the file and the views are checked.
        waitFor(() -> project().getClipCount() == 0);
        settle();

        // The section's file is removed from disk along with the clip. With no clips left, the
        // carousel shows again and the delete button is hidden.
        assertFalse(new File(section.path).exists());
        assertEquals(View.GONE, find(R.id.iv_delete).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.template_switcher).getVisibility());
    }

    @Test
    public void musicSwitchMutesOnlyWithMusicAndRecordingGoesOn() throws Exception {
        View musicSwitch = find(R.id.iv_music_switch);
        // the Free template's music is the library's "None"
        musicSwitch.performClick();
        settle();
        assertEquals(activity.getString(R.string.no_music_tips), ShadowToast.getTextOfLatestToast());

        ((ViewGroup) find(R.id.template_switcher)).getChildAt(1).performClick();
        waitFor(() -> "Trio".equals(clip().name));
        // Each click flips the mute. The switch is selected while music plays, and has_mute in
        // SettingsStore holds the muted state. The three clicks go muted, unmuted, muted, so the
        // switch is left muted.
        for (boolean muted : new boolean[] {true, false, true}) {
            musicSwitch.performClick();
            assertEquals(!muted, musicSwitch.isSelected());
            assertEquals(muted, SettingsStore.getInstance().getBoolean("has_mute"));
        }
        // Recording still works while the music is muted.
        assertTrue(new File(recordOneSection().path).length() > 0);

        // a new start goes on from the switch as it was left
        stop();
        start();
        ((ViewGroup) find(R.id.template_switcher)).getChildAt(1).performClick();
        waitFor(() -> "Trio".equals(clip().name));
        // Trio was left muted, so one click after the restart unmutes it and the switch reads
        // selected.
        find(R.id.iv_music_switch).performClick();
        assertTrue(find(R.id.iv_music_switch).isSelected());
    }

    @Test
    public void theRecordModeSetsTheNextSectionsSpeed() throws Exception {
        find(R.id.iv_opt_menu).performClick();
        // The options menu is a PopupWindow, and the shadow application keeps the last one shown.
        PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        RadioGroup modes = (RadioGroup) menu.getContentView().findViewById(R.id.rg_record_mode);
        // Slow mode gives the next section a speed of 2.0 and normal mode gives 1.0. The mode
        // checked before recording starts sets the speed.
        modes.check(R.id.rb_slow);
        assertEquals(2.0f, recordOneSection().segments.speed, 0);
        modes.check(R.id.rb_normal);
        assertEquals(1.0f, recordOneSection().segments.speed, 0);
    }

    @Test
    public void holdingTheSlowActionButtonRecordsAtThePlaySpeed() throws Exception {
        ((ViewGroup) find(R.id.template_switcher)).getChildAt(2).performClick();
        waitFor(() -> "Slow".equals(clip().name));
        shortSections();
        settle();
        tapRecord();
        View button = find(R.id.btn_slow_action);
        long now = SystemClock.uptimeMillis();
        // Holding the slow-action button for 300 ms during recording adds a run at speed 2.0 to
        // the section.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        settle(300);
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(() -> project().getClipCount() == 1);

        ClipInfo section = project().getClips().get(0);
        boolean slow = false;
        for (SegmentInfo run : section.segments.segments) {
            slow |= run.speed == 2.0f;
        }
        assertTrue(slow);
        // the held run lasts twice as long in the clip, which lasts as long as the timer counted
        CGEFFmpegNativeLibrary.videoMetaInfo meta = new CGEFFmpegNativeLibrary.videoMetaInfo();
        assertTrue(CGEFFmpegNativeLibrary.getMp4FileMeta(section.path, meta));
        // The duration read from the file by the native MP4 reader must match the section's
        // recorded duration within 150 ms.
        assertEquals(section.duration, meta.duration, 150);

        // a cancelled hold ends as a lift does
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        // An alpha back at 1 shows the button has dropped its pressed look after the cancel.
        assertEquals(1f, button.getAlpha(), 0);
    }

    @Test
    public void tapOnThePreviewShowsFocusForASecond() throws Exception {
        long now = SystemClock.uptimeMillis();
        // v_touch is the preview's touch layer; a down event alone shows the marker.
        find(R.id.v_touch).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        ViewGroup shader = (ViewGroup) find(R.id.rl_shader);
        View focus = shader.getChildAt(shader.getChildCount() - 1);
        assertEquals(View.VISIBLE, focus.getVisibility());
        // After 100 ms the marker has been placed, so its centre is checked against the touch
        // point at (100, 200), within 1 px.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(100, focus.getX() + focus.getWidth() / 2f, 1);
        assertEquals(200, focus.getY() + focus.getHeight() / 2f, 1);

        // After a further second the marker is hidden, about 1.1 s after the touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.GONE, focus.getVisibility());
    }

    @Test
    public void cameraSwitchOpensTheFrontCamera() throws Exception {
        find(R.id.iv_camera_switch).performClick();

        // After the switch, the engine reports the front camera and the camera is open again.
        assertTrue(manager().getEngine().isFrontCamera());
        assertTrue(CameraInstance.getInstance().isCameraOpened());
    }

    @Test
    public void myVideosListsTheSavedVideosAndPlaysATappedOne() throws Exception {
        File saved = new File(StorageUtil.createSavePath("clip.mp4"));
        // createNewFile returns false if the file already exists, so this assertion also shows
        // that no video of that name was left behind.
        assertTrue(saved.createNewFile());
        find(R.id.iv_my_video).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyVideoActivity.class.getName(), open.getComponent().getClassName());

        MyVideoActivity myVideos = Robolectric.buildActivity(MyVideoActivity.class, open).setup().get();
        // The list is the first child of MyVideoActivity's content view.
        ListView list = (ListView) ((ViewGroup) myVideos.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, list.getCount());
        // performItemClick calls the item listener for position 0 without needing a laid-out row.
        list.performItemClick(null, 0, 0);
        Intent play = shadowOf(myVideos).getNextStartedActivity();
        // A tapped video is handed to the system viewer as a video/mp4 ACTION_VIEW intent on the
        // saved file.
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertTrue(play.getData().getPath().endsWith(saved.getName()));
    }

    @Test
    public void backFromTheEditPageKeepsTheSectionsAndASaveStartsANewProject() throws Exception {
        recordOneSection();
        Project before = project();
        find(R.id.iv_preview).performClick();
        // Pausing and resuming around PreviewExitEvent plays the return from the edit page. The
        // same project, with its section and preview button, must survive it.
        host.pause();
        EventBus.getDefault().post(new PreviewExitEvent());
        host.resume();
        settle();
        assertEquals(before, project());
        assertEquals(1, project().getClipCount());
        assertEquals(View.VISIBLE, find(R.id.iv_preview).getVisibility());

        // After RecordProcessFinishedEvent the page swaps in a new, empty project; the wait
        // compares references.
        EventBus.getDefault().post(new RecordProcessFinishedEvent());
        waitFor(() -> project() != before);
        assertEquals(0, project().getClipCount());
    }

    @Test
    public void theStartCountsTheSavedVideos() throws Exception {
        for (String name : new String[] {"a.mp4", "b.mp4"}) {
            assertTrue(new File(StorageUtil.createSavePath(name)).createNewFile());
        }
        // The activity is rebuilt after the files exist because the count is taken when the page
        // starts.
        host.pause().stop().destroy();
        host = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for a log under the StatsHelper tag that reports two saved videos.
        waitFor(() -> ShadowLog.getLogsForTag("StatsHelper").stream()
                .anyMatch(log -> log.msg.equals("homepage/Videocount Num=2")));
    }

    @Test
    public void backTwiceLeavesThePage() {
        activity.onBackPressed();
        // Idles the looper so that the toast from the first back press has been shown before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.app_exit_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // The second back press, made while the hint is still up, finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
