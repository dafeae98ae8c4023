/*
 * Shows one image from ImageStore.paths, chosen by the "id" extra of the starting intent, with
 * buttons to go back, delete the file, or save a copy as a favourite. Delete and save both end by
 * starting DrawerActivity. They leave their outcome in the static flags imageDeleted and
 * imageSaved, which ExitActivity's No button resets. Saving runs trimBitmap to copy what the
 * ImageView draws, then saveImageInCache to write that copy as a JPEG. On Android M and later,
 * saving first needs the external storage write permission.
 */
package com.dalnetra.screenshotcapture.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalnetra.screenshotcapture.Drawer.DrawerActivity;
import com.dalnetra.screenshotcapture.R;
import com.dalnetra.screenshotcapture.util.ImageStore;
import com.dalnetra.screenshotcapture.util.StorageConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EditActivity extends AppCompatActivity {
    private ImageView backButton, addFavButton, deleteButton;
    private ImageView originalImage;
    private Animation zoomInAnimation;
    private LinearLayout favLayout;
    private Bitmap trimmedBitmap;
    /**
     * Static, so the value outlives this screen; it is set true after a delete and reset to false
     * by the exit dialog's No button.
     */
    public static Boolean imageDeleted = false;
    /**
     * Holds the result of the last saveImageInCache call made through saveAndOpenDrawer; the exit
     * dialog's No button also resets it.
     */
    public static boolean imageSaved = false;
    /**
     * Set on each save to the path built from StorageConfig.folderName and the generated file
     * name.
     */
    private String savedPath;
    ArrayList<String> imagePaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        getSupportActionBar().hide();
        setupViews();
    }

    private void setupViews() {
        zoomInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoon_in);

        // Index into ImageStore.paths, 0 when the intent carries no "id" extra; it is final so the
        // click listeners below can capture it.
        final int position = getIntent().getIntExtra("id", 0);
        originalImage = (ImageView) findViewById(R.id.originalimg);
        // The stored paths are plain strings, parsed as URIs so the view loads the image straight
        // from the file.
        originalImage.setImageURI(Uri.parse(ImageStore.paths.get(position)));
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        deleteButton = (ImageView) findViewById(R.id.delete_img);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File imgFile = new File(ImageStore.paths.get(position));

                // The exists check only skips delete for a missing file; the scan broadcast and
                // the move to the drawer happen either way.
                if (imgFile.exists()) {
                    imgFile.delete();
                }
                // Asks the media scanner to look at the path again, so the media store can drop
                // the deleted file.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imgFile)));
                Intent i = new Intent(EditActivity.this, DrawerActivity.class);
                // finish() is not called, so this screen stays on the back stack under the drawer.
                EditActivity.imageDeleted = true;
                startActivity(i);
            }
        });
        favLayout = (LinearLayout) findViewById(R.id.llfav);
        addFavButton = (ImageView) findViewById(R.id.add_fav);
        addFavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The oval background marks the favourite button before either the save or the
                // permission prompt.
                favLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ovel));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Runtime permission checks exist from API 23 (M); below that the install-time
                    // grant suffices, so the else branch saves directly.
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        saveAndOpenDrawer();
                    } else if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        String[] permissionRequested = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        // Request code 5 tags this request; on this click only the prompt is shown
                        // and no save runs.
                        requestPermissions(permissionRequested, 5);
                    }
                } else {
                    saveAndOpenDrawer();
                }
            }
        });
    }

    /**
     * imageSaved tells whether the favourite was written.
     */
    private void saveAndOpenDrawer() {
        // The copy comes from the view's drawing cache, so it reflects what the ImageView
        // currently shows at its current size.
        trimmedBitmap = trimBitmap(originalImage);
        imageSaved = saveImageInCache(trimmedBitmap);
        // The drawer starts whether or not the write succeeded; only imageSaved carries the
        // outcome.
        Intent i = new Intent(EditActivity.this, DrawerActivity.class);
        startActivity(i);
    }

    private Bitmap trimBitmap(View view) {
        Bitmap defaultBitmap = null;

        originalImage.setDrawingCacheEnabled(true);
        // A copy is taken because the cache bitmap belongs to the view and is released when the
        // cache is switched off below.
        defaultBitmap = Bitmap.createBitmap(originalImage.getDrawingCache());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            defaultBitmap.setConfig(Bitmap.Config.ARGB_8888);
        }
        originalImage.setDrawingCacheEnabled(false);
        int height = defaultBitmap.getHeight();
        int width = defaultBitmap.getWidth();
        // Each bound starts at the full size, so with no opaque pixel all four stay there; e.g. a
        // 100x50 bitmap whose only opaque pixel is (10,20) ends with left 10, right 90, top 20,
        // bottom 30.
        int bottom = height;
        int top = height;
        int right = width;
        int left = width;
        // Measure the margins around the non-transparent pixels; the bitmap itself is returned unchanged
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // getPixel is called once per pixel, so the work grows with width times height.
                if (defaultBitmap.getPixel(x, y) != Color.TRANSPARENT) {
                    if (x < left) {
                        left = x;
                    }
                    if (width - x < right) {
                        right = width - x;
                    }
                    if (y < top) {
                        top = y;
                    }
                    if (height - y < bottom) {
                        bottom = height - y;
                    }
                }
            }
        }
        Log.d("Trimed bitmap", "left:" + left + " right:" + right + " top:" + top + " bottom:" + bottom);
        return defaultBitmap;
    }

    /**
     * Writes a full-quality JPEG named after the current second into Favourite on external
     * storage. Two saves in the same second share a name, so the later one overwrites the earlier.
     * Returns false when the file could not be written.
     */
    private boolean saveImageInCache(Bitmap bmImageOriginal) {
        Log.v("TAG", "saveImageInCache is called");
        // The folder is the external storage root plus "/Favourite/"; mkdirs returns false when
        // the folder already exists, and its result is not checked, so a failed create shows up
        // only when the stream is opened.
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard.getAbsolutePath() + "/Favourite/");
        dir.mkdirs();
        OutputStream outStreamFile = null;
        // Names follow the pattern yyyyMMdd_HHmmss in local time: 15 characters plus ".jpeg".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String currentDateandTime = sdf.format(new Date());
        String fileName = currentDateandTime + ".jpeg";
        File file = new File(dir, fileName);
        file.renameTo(file);
        String cacheImages = "file://" + sdCard.getAbsolutePath() + "/" + StorageConfig.folderName + "/" + fileName;
        savedPath = sdCard.getAbsolutePath() + "/" + StorageConfig.folderName + "/" + fileName;
        Log.d("cache uri=", cacheImages);
        try {

            outStreamFile = new FileOutputStream(file);
            // Quality 100 is the top of JPEG's 0 to 100 range; JPEG keeps no alpha channel, so
            // transparency is not kept in the file.
            bmImageOriginal.compress(Bitmap.CompressFormat.JPEG, 100, outStreamFile);
            outStreamFile.flush();
            outStreamFile.close();
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(cacheImages))));
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while opening, writing, closing or broadcasting returns false; the
            // finally block still runs first.
            return false;
        } finally {
            // After a normal run the stream is closed a second time here, which does nothing on an
            // already closed FileOutputStream.
            try {
                if (outStreamFile != null) {
                    outStreamFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
