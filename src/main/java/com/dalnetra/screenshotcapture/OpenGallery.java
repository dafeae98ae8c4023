package com.dalnetra.screenshotcapture;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of saved screenshots read from the HandyShot folder on external storage.
 */
public class OpenGallery extends AppCompatActivity {


    RecyclerView recyclerView;
    ArrayList<GalleryItem> items;
    GalleryAdapter adapter;
    public String[] fileNames;

    public class GalleryItem {
        String path;

        GalleryItem(String path) {

            this.path = path;
        }

    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_gallery_activity);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        items=new ArrayList<>();
        File file=new File(Environment.getExternalStorageDirectory().getPath() + "/HandyShot/");
        // list() returns null when the folder is missing or unreadable. An empty array then gives
        // an empty grid.
        fileNames=file.list();
        if (fileNames == null) {
            fileNames = new String[0];
        }
        Log.d("peda",file.getAbsolutePath());
        /*we are currently getting all files from our directory
        since its unsorted so to make the latest screenshot at first
        we will loop in reverse order;*/
        for (int i = fileNames.length - 1; i >= 0; i--) {
            String thumb = Environment.getExternalStorageDirectory().getPath() + "/HandyShot/" + fileNames[i];
            Log.d("all file path"+i, fileNames[i]+fileNames.length);
            Log.d("all file path"+i,thumb);

            // Each item keeps a full path, folder plus name, for the adapter to load.
            items.add(new GalleryItem(thumb));
        }

        recyclerView = (RecyclerView) findViewById(R.id.list);
        // Two columns.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setHasFixedSize(true);
        // The adapter gets this same list, not a copy.
        adapter = new GalleryAdapter(items);
        recyclerView.setAdapter(adapter);
    }


}
