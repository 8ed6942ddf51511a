/*
 * Lists the stored videos by file name in a plain ListView. A tap sends a view intent with the
 * chosen video's content URI to another app. The names are built in the same order as the paths,
 * so a list position picks the matching path.
 */
package com.renledor.feature.myvideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renledor.storage.StorageUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * The saved videos, newest first; a tapped one is played by the system's video player.
 */
public class MyVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The scan runs before getVideoList, so the list is read after the scan.
        StorageUtil.scanVideos();
        final ArrayList<String> videos = StorageUtil.getVideoList();
        ArrayList<String> names = new ArrayList<>();
        for (String path : videos) {
            // Only the file name is shown; the full path stays in videos for the tap.
            names.add(new File(path).getName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(StorageUtil.getContentUri(videos.get(position)), "video/mp4");
                // Grants read access to the content URI so the receiving player can open it.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        });
        setContentView(list);
    }
}
