package com.renledor.media.core;

import android.net.Uri;
import android.view.View;

/**
 * A looping preview player: effects set before a video is given are applied once it is loaded.
 */
public interface VideoPlayer {
    void setLooping(boolean looping);

    void setAutoPlay(boolean autoPlay);

    /**
     * Loads the video, applies the effects set so far, and starts it when auto-play is on.
     */
    void setVideoUri(Uri uri);

    View getView();

    void play();

    void start();

    void pause();

    void resume();

    void stop();

    /**
     * Unloads the video and drops the effects set so far.
     */
    void reset();

    void clearTransitions();

    /**
     * positionMs is where on the merged timeline the transition is centred.
     */
    void addTransition(String effect, long positionMs);

    /**
     * An empty path clears the filter.
     */
    void setFilter(String path);

    /**
     * A null path clears the music.
     */
    void setMusic(String path);

    void setSpeed(float speed);
}
