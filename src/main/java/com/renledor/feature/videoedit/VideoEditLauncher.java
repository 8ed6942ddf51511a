package com.renledor.feature.videoedit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the edit page for a recorded project; the key is the project's id, which
 * ProjectManager resolves back to the project.
 */
public class VideoEditLauncher {

    public static void start(Context context, String projectKey) {
        Intent intent = new Intent(context, VideoEditActivity.class);
        // The edit page reads the project id back under this key.
        intent.putExtra("intent_key_video_cache_key", projectKey);
        // Only a context outside an Activity needs a new task to start from.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
