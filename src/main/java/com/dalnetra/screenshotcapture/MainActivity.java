package com.dalnetra.screenshotcapture;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

/**
 * Entry screen. It asks for permissions and capture consent, and starts or stops the overlay
 * service.
 */
public class MainActivity extends AppCompatActivity {


    int permissionRequestCode=200;
    MediaProjectionManager projectionManager;
    Intent captureIntent;
    Context context;
    Button startButton;
    int[] grantResults;
    public static int captureRequestCode = 1;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();
        context = getApplicationContext();
        // Storage permission is needed because screenshots are written to external storage.
        String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
        startButton = (Button) findViewById(R.id.startstopbutton);
        // Runtime permissions and the overlay check exist only from API 23. Older versions grant
        // both at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        requestPermissions(permissions, permissionRequestCode);
        checkOverlayPermission();
    }
        // Capture consent is asked on every launch. Its result is kept in ScreenshotState for the
        // service.
        requestScreenCapture();
        showXiaomiAlert();

    }

    public void checkOverlayPermission(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 121);

            }
        }
    }

    void showXiaomiAlert(){


        String manufacturer=Build.MANUFACTURER;
        Log.d("Manufacturer:",manufacturer);
        // Exact, case-sensitive match on the manufacturer string.
        if (manufacturer.equals("Xiaomi")){
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setTitle("Alert:")
                    .setMessage("We have detected that you are using a Xiaomi device.Please permit drawing over other apps permission by going to Settings.If already done ignore this message.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });

            AlertDialog alert = alertBuilder.create();
            alert.show();
        }
    }

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == captureRequestCode) {

            if (resultCode == RESULT_OK) {
                // The result intent is copied before it is stored. The manager is stored with it
                // because both are needed to create the projection later.
                ScreenshotState.setPermissionIntent((Intent) data.clone());
                ScreenshotState.setProjectionManager(projectionManager);
            } else if (resultCode == RESULT_CANCELED) {
                ScreenshotState.setPermissionIntent(null);
            }
        } else if (requestCode == permissionRequestCode) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {

            }

        }
    else if (requestCode == 121) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                }
            }

    }

}
    public void requestScreenCapture(){
        projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        captureIntent = projectionManager.createScreenCaptureIntent();
        startActivityForResult(captureIntent, captureRequestCode);

    }

    /**
     * Toggles the service. Any serviceState other than 0 means running, so the service is stopped,
     * the button reset and the notification removed.
     */
    public void ClickImage(View view) {
        Intent intent = new Intent(this, MyService.class);
        if (ScreenshotState.serviceState != 0) {
            stopService(intent);
            ScreenshotState.serviceState = 0;
            view.setBackgroundColor(Color.parseColor("#009688"));
            startButton.setText(R.string.Startservice);
            OverlayNotifier.cancelNotification(getApplicationContext());
            return;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Without overlay permission the service is not started. The user is sent to
                // settings and must tap again.
                if (!Settings.canDrawOverlays(getApplicationContext())) {
                    checkOverlayPermission();
                } else {
                    startService(intent);
                    view.setBackgroundColor(Color.parseColor("#f44336"));
                    startButton.setText(R.string.Stopservice);
                    ScreenshotState.serviceState = 1;
                    // Action 1 posts the notification with the "HIDE OVERLAY" button.
                    new android.os.Handler().post(new OverlayNotifier(getApplicationContext(), 1));
                }
            } else {
                startService(intent);
                view.setBackgroundColor(Color.parseColor("#f44336"));
                startButton.setText(R.string.Stopservice);
                ScreenshotState.serviceState = 1;
                new android.os.Handler().post(new OverlayNotifier(getApplicationContext(), 1));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only the running look is restored here. The stopped look comes from the layout.
        if (ScreenshotState.serviceState==1){
            startButton.setBackgroundColor(Color.RED);
            startButton.setText(R.string.Stopservice);

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mymenu, menu);
        return true;


    }


    /**
     * Share returns true. Other items return the superclass result.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag=true;
        switch (item.getItemId()) {
            case R.id.action_share:
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, "\nCheck out this awesome tool\n" + "\n" + "https://play.google.com/store/apps/details?id=com.dalnetra.screenshotcapture" + " \n\n");
                    startActivity(Intent.createChooser(intent, "choose one"));
                } catch (Exception e) {
                }
                break;
            default:
                flag=super.onOptionsItemSelected(item);
        }
        return flag;
    }


    // will launch a activity which displays the stored screenshot in a  RecyclerView
    public void Display_Screenshot(View view) {
        Intent intent = new Intent(this, OpenGallery.class);
        startActivity(intent);

    }
}
