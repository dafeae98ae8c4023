package com.dalnetra.screenshotcapture;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.Log;
import android.widget.ImageView;

/**
 * Process-wide state shared by the activities and the service.
 */
public class ScreenshotState {
    /**
     * 0 means stopped and 1 running.
     */
    public static int serviceState=0;
    private static MediaProjectionManager projectionManager;
    private static Intent permissionIntent = null;
    private  static MediaProjection projection;
    /**
     * MyService waits on this while relaunch gets consent, and relaunch notifies it.
     */
    public static final Object lock = new Object();
    private static ImageView overlayView;

    public static MediaProjection getProjection() {
        return projection;
    }

    public static void setProjectionManager(MediaProjectionManager projectionManager) {
        ScreenshotState.projectionManager = projectionManager;
    }

    public static void setPermissionIntent(Intent permissionIntent) {
        ScreenshotState.permissionIntent = permissionIntent;
        if(ScreenshotState.permissionIntent == null) {
            Log.d("screenshotpermisson", "setScreenshotPermission: is null ");
        }
    }
    /**
     * Does nothing without stored consent. An existing projection is stopped first, so only one is
     * live. A RuntimeException is swallowed and can leave projection null.
     */
    public static void createProjection(){

        try {

            if (ScreenshotState.permissionIntent != null) {
                Log.d("screenshotpermisson", "screenshotPermission != null ");
                if(ScreenshotState.projection != null){
                    Log.d("mediaprojection", "mediaprojection != null ");
                    ScreenshotState.projection.stop();
                    ScreenshotState.projection = null;
                }
                // Passes a clone, keeping the stored intent for later calls.
                ScreenshotState.projection = ScreenshotState.projectionManager.getMediaProjection(Activity.RESULT_OK, (Intent) ScreenshotState.permissionIntent.clone());
            }

        }catch (RuntimeException e){

        }
    }
    protected static ImageView getOverlayView() {
        return overlayView;

    }

    protected static void setOverlayView(ImageView overlay_view) {
        overlayView = overlay_view;



    }



}
