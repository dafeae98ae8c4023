package com.dalnetra.screenshotcapture.Drawer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalnetra.screenshotcapture.Activity.EditActivity;
import com.dalnetra.screenshotcapture.Activity.ExitActivity;
import com.dalnetra.screenshotcapture.Activity.WebActivity;
import com.dalnetra.screenshotcapture.R;
import com.dalnetra.screenshotcapture.gallery.GalleryFragment;
import com.dalnetra.screenshotcapture.gallery.MainFragment;
import com.dalnetra.screenshotcapture.gallery.SettingsFragment;

/**
 * Drawer screen with Trigger, Gallery, Setting and the privacy policy. It opens on the gallery
 * after the editor deleted or saved, or when the gallery asked to come back, else on Trigger.
 */
public class DrawerActivity extends AppCompatActivity {
    DrawerLayout drawerLayout;
    int exitRequestCode = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ListView drawerList = (ListView) findViewById(R.id.drawer_list);
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.drawer_items)));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showEntry(position);
                drawerLayout.closeDrawers();
            }
        });
        if (savedInstanceState == null) {
            showEntry(EditActivity.imageDeleted || EditActivity.imageSaved || GalleryFragment.reopenGallery ? 1 : 0);
        }
    }

    /**
     * Entries in the order of R.array.drawer_items. The last one opens the privacy policy.
     */
    void showEntry(int position) {
        if (position == 3) {
            startActivity(new Intent(this, WebActivity.class));
            return;
        }
        Fragment fragment = position == 1 ? new GalleryFragment()
                : position == 2 ? new SettingsFragment() : new MainFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        startActivityForResult(new Intent(this, ExitActivity.class), exitRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == exitRequestCode && resultCode == RESULT_OK) {
            finish();
        }
    }
}
