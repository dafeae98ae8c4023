package com.dalnetra.screenshotcapture;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

/**
 * Asks for capture consent again when MyService has no projection.
 */
public class relaunch extends AppCompatActivity {
    Context context;
    MediaProjectionManager projectionManager;
    int requestCode=1;
    Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relaunch);
        Log.d("adad","onCreate:Neew Activity ");
        context = getApplicationContext();
        projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        intent = projectionManager.createScreenCaptureIntent();
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        if (request == requestCode) {
            if(result == RESULT_OK) {
                ScreenshotState.setPermissionIntent((Intent) data.clone());
                ScreenshotState.setProjectionManager(projectionManager);
                // The 200 ms pause runs after finish and before the waiting thread is released,
                // delaying the capture that follows.
                finish();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Wakes the MyService thread blocked in startMirroring. Only a successful result
                // notifies.
                synchronized (ScreenshotState.lock){
                    ScreenshotState.lock.notify();
                }
            } else if(result == RESULT_CANCELED) {
                // On refusal no notify is sent.
                ScreenshotState.setPermissionIntent(null);
            }
        }
    }
}
