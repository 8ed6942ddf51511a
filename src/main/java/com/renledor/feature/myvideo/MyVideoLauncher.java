/*
 * Starts MyVideoActivity, always adding NEW_TASK so that any Context, including a non-activity
 * one, can launch it.
 */
package com.renledor.feature.myvideo;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the "my videos" screen.
 */
public class MyVideoLauncher {

    public static void start(Context context) {
        Intent intent = new Intent(context, MyVideoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
