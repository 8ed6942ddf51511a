package com.renledor.video;

import android.app.Application;

import com.ucweb.common.util.ContextHolder;

/**
 * The app's start: hands the application Context to the static helpers before first use.
 */
public class VideoApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, so the helpers find a Context on first
        // use.
        ContextHolder.init(this);
    }
}
