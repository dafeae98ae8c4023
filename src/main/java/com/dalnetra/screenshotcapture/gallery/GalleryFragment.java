package com.dalnetra.screenshotcapture.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalnetra.screenshotcapture.Activity.EditActivity;
import com.dalnetra.screenshotcapture.R;
import com.dalnetra.screenshotcapture.util.ImageStore;

import java.io.File;

/**
 * Grid of the screenshots that MyService saved in HandyShot, latest listed first as in
 * OpenGallery. A tap opens EditActivity on that position of ImageStore.paths.
 */
public class GalleryFragment extends Fragment {
    /**
     * Set when the editor is opened from here, so DrawerActivity comes back to the gallery.
     */
    public static boolean reopenGallery = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gallery_fregment, container, false);
        File dir = new File(Environment.getExternalStorageDirectory(), "HandyShot");
        String[] fileNames = dir.list();
        if (fileNames == null) {
            fileNames = new String[0];
        }
        ImageStore.paths.clear();
        for (int i = fileNames.length - 1; i >= 0; i--) {
            ImageStore.paths.add(dir.getPath() + "/" + fileNames[i]);
        }
        GridView grid = (GridView) v.findViewById(R.id.gallery_grid);
        grid.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.activity_image_card, ImageStore.paths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView thumbnail = convertView != null ? (ImageView) convertView : (ImageView) LayoutInflater
                        .from(getContext()).inflate(R.layout.activity_image_card, parent, false);
                Glide.with(getContext()).load(getItem(position)).into(thumbnail);
                return thumbnail;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                reopenGallery = true;
                startActivity(new Intent(getActivity(), EditActivity.class).putExtra("id", position));
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Gallery");
    }
}
