/*
 * Hosts the video edit screen. It builds a VideoEditPanel as the view and a PreviewPresenter from
 * the intent's cache key, links them, then forwards resume, pause, destroy and back presses to the
 * presenter.
 */
package com.renledor.feature.videoedit;

import android.os.Bundle;
import android.view.WindowManager;

import com.renledor.base.ui.BaseActivity;
import com.renledor.feature.videoedit.view.VideoEditPanel;
import com.renledor.video.R;

public class VideoEditActivity extends BaseActivity {
    private VideoEditContract.Presenter presenter;
    private VideoEditContract.View2 view;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the display awake while this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The enter animation is set before super.onCreate; the matching exit animation is applied
        // in finish().
        overridePendingTransition(R.anim.in_from_right,0);
        super.onCreate(savedInstanceState);

        view=new VideoEditPanel(this);
        // If the extra is absent, key is null and is passed to the presenter as is.
        String key=getIntent().getStringExtra("intent_key_video_cache_key");
        presenter=new PreviewPresenter(this,view,key);
        // The presenter is attached before the panel's root becomes the content view.
        view.setPresenter(presenter);

        setContentView(view.getRootView());

    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so only the presenter decides whether the screen closes.
        presenter.onBackPressed();

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,R.anim.out_to_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }


}
