/*
 * Settings reach the renderer on two paths: each setter passes its value straight on, and
 * setVideoUri passes all stored values again after init. applyFilters rebuilds the renderer's
 * whole filter list from the colour filter and the transitions whenever any of them changes.
 * applyMusic sets the track and its volume. The GLSurfaceView's thread calls back here:
 * onSurfaceChanged records the surface size and onDrawFrame asks the renderer for a frame at that
 * size. reset keeps looping and autoPlay, so they carry over to the next video.
 */
package com.renledor.media;

import android.content.Context;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.View;

import com.renledor.media.core.VideoPlayer;
import com.renledor.ui.utils.DimenUtils;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import cn.uc.eagle.myUtils.FilterTimeApplyType;
import cn.uc.eagle.nativePort.FFMPEGFrameRender;
import cn.uc.eagle.nativePort.NativeLibraryLoader;

/**
 * The edit page's preview player: the native frame renderer draws the video into a GLSurfaceView.
 * The renderer ignores every call until a video is loaded, so looping, speed, filter, music and
 * transitions are kept here and applied when setVideoUri loads one; reset drops the effects.
 */
public class VideoTimeline implements VideoPlayer, GLSurfaceView.Renderer {
    private final FFMPEGFrameRender render;
    private final GLSurfaceView view;
    private boolean looping;
    private boolean autoPlay;
    private float speed = 1f;
    private String filter;
    private String music;
    /**
     * Parallel to transitionPositions: index i of both lists is one transition, which is why every
     * method adds to or clears the two lists together.
     */
    private final ArrayList<String> transitionEffects = new ArrayList<>();
    private final ArrayList<Long> transitionPositions = new ArrayList<>();
    /**
     * Written by onSurfaceChanged and read by onDrawFrame, both on the GL thread; 0 until the
     * first surface change.
     */
    private int surfaceWidth;
    private int surfaceHeight;

    public VideoTimeline(Context context) {
        NativeLibraryLoader.load(null);
        render = new FFMPEGFrameRender();
        view = new GLSurfaceView(context);
        // GLSurfaceView needs the ES version before setRenderer; this selects an OpenGL ES 2
        // context.
        view.setEGLContextClientVersion(2);
        // Starts the GL thread; in the default continuous mode, onDrawFrame is called again and
        // again.
        view.setRenderer(this);
    }

    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
        render.setLoop(looping);
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        // Only setVideoUri reads this, so changing it neither starts nor stops the video already
        // loaded.
        this.autoPlay = autoPlay;
    }

    @Override
    public void setVideoUri(Uri uri) {
        // A loaded renderer refuses a second init, so the previous video is released first.
        render.release();
        // The renderer is given the Uri's file path and the full screen size, not the view's size.
        render.init(uri.getPath(), DimenUtils.getScreenWidth(), DimenUtils.getScreenHeight());
        render.setLoop(looping);
        render.setVideoSpeed(speed);
        applyMusic();
        applyFilters();
        if (autoPlay) {
            render.start();
        }
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void play() {
        render.start();
    }

    @Override
    public void start() {
        // play, start and resume all do the same thing: render.start.
        render.start();
    }

    @Override
    public void pause() {
        render.pause();
    }

    @Override
    public void resume() {
        render.start();
    }

    @Override
    public void stop() {
        render.stop();
    }

    @Override
    public void reset() {
        // Stopped before it is released; looping and autoPlay are left as they are.
        render.stop();
        render.release();
        speed = 1f;
        filter = null;
        music = null;
        transitionEffects.clear();
        transitionPositions.clear();
    }

    @Override
    public void clearTransitions() {
        transitionEffects.clear();
        transitionPositions.clear();
        applyFilters();
    }

    @Override
    public void addTransition(String effect, long positionMs) {
        transitionEffects.add(effect);
        transitionPositions.add(positionMs);
        applyFilters();
    }

    @Override
    public void setFilter(String path) {
        filter = path;
        applyFilters();
    }

    @Override
    public void setMusic(String path) {
        music = path;
        applyMusic();
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
        render.setVideoSpeed(speed);
    }

    private void applyMusic() {
        if (!TextUtils.isEmpty(music)) {
            render.setBackgroundMp3(music);
        }
        // With no music the volume drops to 0, so a track set earlier goes silent even though
        // setBackgroundMp3 is not called again; for example, setMusic(null) after a track mutes
        // it.
        render.setMusicVolume(TextUtils.isEmpty(music) ? 0f : 1f);
    }

    /**
     * The renderer keeps one filter list: the colour filter over the whole video, then each
     * transition as a filter over its window around the clip boundary.
     */
    private void applyFilters() {
        render.clearFilterList();
        if (!TextUtils.isEmpty(filter)) {
            // From 0 to Long.MAX_VALUE ms, so the colour filter covers the whole video at any
            // length.
            render.addFilterwidthconfig(filter, 0, Long.MAX_VALUE, FilterTimeApplyType.FilterTimeBy_MS);
        }
        for (int i = 0; i < transitionEffects.size(); i++) {
            long position = transitionPositions.get(i);
            // An empty effect is skipped, but its position stays in the list so the two lists keep
            // their pairing.
            if (!TextUtils.isEmpty(transitionEffects.get(i))) {
                // The window is centred on the boundary and clamped at 0. With half-width H, a
                // boundary at 3000 ms gets 3000−H to 3000+H; a boundary earlier than H starts at
                // 0.
                render.addFilterwidthconfig(transitionEffects.get(i), Math.max(0, position - VideoExporter.TRANSITION_HALF_MS),
                        position + VideoExporter.TRANSITION_HALF_MS, FilterTimeApplyType.FilterTimeBy_MS);
            }
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        render.render(surfaceWidth, surfaceHeight, false);
    }
}
