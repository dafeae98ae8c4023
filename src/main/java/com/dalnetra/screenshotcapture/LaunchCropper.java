package com.dalnetra.screenshotcapture;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

public class LaunchCropper extends Activity {
    private Toast toast;
    private ImageView imageView;
    Intent intent;
    String fileName, filePath;
    private MediaPlayer mediaPlayer;
    SharedPreferences preferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lunchcropper);
        // The overlay view is the bubble the service hid on touch-down. It was stored just before
        // capture, so on the capture path it is set again here.
        ScreenshotState.getOverlayView().setVisibility(View.VISIBLE);

        intent = getIntent();
        filePath = intent.getStringExtra("filepath");
        fileName = intent.getStringExtra("filename");
        // filePath arrives with a trailing slash, so plain concatenation gives a full path.
        String realPath = filePath + fileName;
        String thumbPath = filePath+"HS_"+fileName;
        File realFile = new File(realPath);
        File thumbFile = new File(thumbPath);

        Uri path = Uri.fromFile(realFile);
        Uri thumbpath = Uri.fromFile(thumbFile);
        Log.d("hola",thumbpath.toString());
        imageView= (ImageView) findViewById(R.id.img);
        imageView.setImageURI(path);
        // Closes itself after one second, then 10 ms later calls the service's static hook.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              finish();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MyService.displayImageView();
                    }
                },10);

            }
        },1000);

        // All three feedback options stay off when their key is absent.
        preferences = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
        if (preferences.getBoolean("vibrate", false)) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(100);
        }
        // for sound
        if (preferences.getBoolean("sound", false)) {
            mediaPlayer = MediaPlayer.create(LaunchCropper.this, R.raw.sound);
            mediaPlayer.start();
        }
        // for message
        if (preferences.getBoolean("message", false)) {
            toast = Toast.makeText(getApplicationContext(), "Capturing...Please wait", Toast.LENGTH_SHORT);
            toast.show();
        }

    }
}
