package com.dalnetra.screenshotcapture;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalnetra.screenshotcapture.receiver.ScreenReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MyService extends Service {
    File savedFile;
    public static boolean running=false;
    int  screenWidth,screenHeight;
    int screenDensity;
    DisplayMetrics metrics;
    MediaProjection mediaProjection;
    public ImageReader imageReader;
    int imageCount;
    Image currentImage;
    Handler workerHandler;
    VirtualDisplay virtualDisplay;
    int savedCount = 0;
    private ImageView bubble;
    private WindowManager windowManager;
    private Point lastPosition = new Point();

    private boolean attached = true;
    private ScreenReceiver mScreenReceiver;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any start command marks the service as running before the extra is read, even a stop
        // request.
        ScreenshotState.serviceState=1;
        running=true;

        // Notification buttons send "stopself". True stops the service and switches the button to
        // "SHOW OVERLAY" (action 0). False keeps it running with "HIDE OVERLAY" (action 1). A
        // start without the extra, as from the main screen, skips this.
        if (intent!=null && intent.hasExtra("stopself")){
            Boolean stop=intent.getBooleanExtra("stopself",false);
            Log.e("Boolean",stop.toString());
            if(stop) {
                Log.d("peda:","sent 0"+intent.toString());
                new Handler().post(new OverlayNotifier(myapplication.getAppContext(),0));
                stopSelf();
            }else {
                Log.d("peda:","sent 1"+intent.toString());
                new Handler().post(new OverlayNotifier(myapplication.getAppContext(),1));
            }

        }
        return super.onStartCommand(intent,flags,startId);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        ScreenshotState.serviceState=1;
        bubble = new ImageView(this);
        bubble.setImageResource(R.drawable.ic_svg);
        // These params are replaced by the ones passed to addView below.
        bubble.setLayoutParams(new WindowManager.LayoutParams(45, 45));
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        metrics = new DisplayMetrics();
        final Display display = windowManager.getDefaultDisplay();
        // Real metrics include the system bars, so the capture size equals the full physical
        // screen.
        display.getRealMetrics(metrics);
        screenDensity = metrics.densityDpi;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,PixelFormat.TRANSLUCENT);

        // Top-start gravity makes x and y offsets from the top-left corner. The bubble starts 100
        // px down.
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = 0;
        params.y = 100;
        try{
        windowManager.addView(bubble, params);}
        catch (SecurityException e){
            attached = false;
            Toast.makeText(getApplicationContext(),"Please permit drawing over other apps permission in your Settings",Toast.LENGTH_LONG).show();
        }

        // Looper thread whose handler receives the image callbacks, keeping bitmap work off the
        // main thread. workerHandler is assigned only once this thread runs.
        new Thread() {
            public void run() {
                Looper.prepare();
                workerHandler = new Handler();
                Looper.loop();
            }
        }.start();

        try {


            bubble.setOnTouchListener( new View.OnTouchListener() {
                private int startX, startY;
                private float downX, downY;
                private long downTime = 0;

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch(event.getAction()) {
                        // The bubble hides on touch-down so that it is not in the screenshot if
                        // this turns out to be a tap.
                        case MotionEvent.ACTION_DOWN:
                            downTime = System.currentTimeMillis();

                            startX = params.x;
                            startY = params.y;
                            downX = event.getRawX();
                            downY = event.getRawY();
                            bubble.setVisibility(View.INVISIBLE);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Moving more than 12 px on either axis makes it a drag and shows the
                            // bubble again.
                            if (Math.abs(downX - event.getRawX()) > 12 || Math.abs(downY - event.getRawY()) > 12){
                                bubble.setVisibility(View.VISIBLE);}
                            // The window follows the finger's raw offset from the down point. Down
                            // at x 200 and now at 260 puts the bubble 60 px right of startX.
                            params.x = startX + (int)(event.getRawX() - downX);
                            params.y = startY + (int)(event.getRawY() - downY);
                            windowManager.updateViewLayout(view, params);
                            break;
                        case MotionEvent.ACTION_OUTSIDE:
                            break;
                        case MotionEvent.ACTION_UP:
                            // a tap that left the bubble hidden takes a screenshot
                            if (downX == event.getRawX() || (Math.abs(downX - event.getRawX())<12 || Math.abs(downY - event.getRawY())<12)) {
                                // Stored before capture because LaunchCropper makes this view
                                // visible again.
                                ScreenshotState.setOverlayView(bubble);
                                // Still invisible means no move passed 12 px, so this was a tap.
                                if (bubble.getVisibility() == View.INVISIBLE) {
                                    Log.d("1", String.valueOf(13));
                                    startMirroring();
                                }
                            }
                            break;
                    }
                    // Returning false leaves the event unconsumed.
                    return false;
                }
            });
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mScreenReceiver = new ScreenReceiver();
        registerReceiver(mScreenReceiver,screenFilter);
    }


    /**
     * Uses the cached projection, or builds one from the stored consent. If there is still none,
     * relaunch asks for consent again. A background thread blocks on ScreenshotState.lock until
     * relaunch notifies after a successful result.
     */
    public void startMirroring() {

        if (mediaProjection == null) {
            ScreenshotState.createProjection();
            mediaProjection = ScreenshotState.getProjection();
        }
        if (mediaProjection != null) {
            // The reader holds at most one image, sized to the real screen.
            imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 1);
            imageCount = 0;
            setImageListener();
            // The virtual display mirrors the screen into the reader's surface, and frames start
            // arriving right after.
            virtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror",
                    screenWidth, screenHeight, screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
            Log.d("4",String.valueOf(13));

        }else{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Intent result = new Intent(myapplication.getAppContext(),relaunch.class);
                    result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    myapplication.getAppContext().startActivity(result);
                    synchronized(ScreenshotState.lock){
                        try {
                            // This wait must stay off the main thread, or relaunch could never run
                            // and notify.
                            ScreenshotState.lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    ScreenshotState.createProjection();
                    mediaProjection = ScreenshotState.getProjection();
                    imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 1);
                    imageCount = 0;
                    setImageListener();
                    virtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror",
                            screenWidth, screenHeight, screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
                    Log.d("5",String.valueOf(13));
                }
            }).start();

        }


    }
    // saves the first frame from the image reader and opens LaunchCropper on it
    void setImageListener() {
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                FileOutputStream stream = null;
                currentImage = null;

                // Only the first frame is saved. A later callback releases the virtual display so
                // mirroring stops.
                if (imageCount < 1) {
                    currentImage = reader.acquireLatestImage();
                    imageCount++;
                } else {
                    virtualDisplay.release();
                }

                if (currentImage == null) {
                    Toast.makeText(getApplicationContext(), "Sorry something went wrong", Toast.LENGTH_SHORT).show();
                } else {
                    // screenshot captured correctly
                    // converts to bitmap to compress and save as file in png


                    Image.Plane[] planes = currentImage.getPlanes();
                    ByteBuffer buffer = null;
                    if (planes[0].getBuffer() != null) {
                        buffer = planes[0].getBuffer();
                    } else {
                        Toast.makeText(getApplicationContext(), "Sorry something went wrong", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    int pixelStride = planes[0].getPixelStride();
                    int rowStride = planes[0].getRowStride();
                    // Rows may be padded past the visible width. Width 1080, pixel stride 4 and
                    // row stride 4352 give 32 bytes of padding and a bitmap width of 1088, later
                    // cropped back to 1080.
                    int rowPadding = rowStride - pixelStride * screenWidth;
                    int width = currentImage.getWidth();
                    int height = currentImage.getHeight();
                    // create bitmap
                    // copy pixels from buffer to bitmap then crop to display size
                    int bitmapWidth = screenWidth + rowPadding / pixelStride;
                    Log.d("8",String.valueOf(currentImage.getWidth()));
                    // The bitmap is widened so that each of its rows is as long as a buffer row,
                    // letting the pixels copy straight across.
                    Bitmap bitmap = Bitmap.createBitmap(bitmapWidth,
                            screenHeight, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buffer);
                    Bitmap cropbitmap = Bitmap.createBitmap(bitmap, 0, 0, screenWidth, screenHeight);
                    Log.d("9",String.valueOf(13));


                    // The file name is the current time in milliseconds.
                    String fileName=System.currentTimeMillis()+".png";
                    // for counting the number of current screenshots taken
                    savedCount++;
                    // getting phones directory to save file so that it becomes available to all apps
                    File dir = new File(Environment.getExternalStorageDirectory(), "HandyShot");
                    if (dir.exists()){
                        savedFile = new File(dir,fileName);
                    } else {
                        // mkdir creates only the last path level.
                        dir.mkdir();
                        savedFile= new File(dir,fileName);
                    }

                Log.i("xxxxxxxxxxxxxxxxxxxxx", "image saved in" + dir + "/" + fileName);


                    try {
                        stream = new FileOutputStream(savedFile);

                    // PNG is lossless, so the quality value of 100 has no effect.
                    cropbitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        ScreenshotState.serviceState=0;
                        stopService(new Intent(getApplicationContext(),MyService.class));
                        Intent intent=new Intent(getApplicationContext(),MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        Log.i("YAyyyyy", "image saved in" + dir  + fileName);
                        currentImage.close();
                        reader.close();
                        virtualDisplay.release();
                        Intent cropperIntent = new Intent(getApplicationContext(), LaunchCropper.class);
                        cropperIntent.putExtra("filepath", dir.toString() + "/");
                        cropperIntent.putExtra("filename", fileName);
                        cropperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(cropperIntent);
                        Log.d("10",String.valueOf(13));
                        return;

                    }
                        Log.i("YAyyyyy", "image saved in" + dir  + fileName);
                        // Closing the image and reader and releasing the display ends this
                        // capture. The next tap builds new ones.
                        currentImage.close();
                        reader.close();
                        virtualDisplay.release();
                        Intent cropperIntent = new Intent(getApplicationContext(), LaunchCropper.class);
                        // The folder is passed with a trailing slash and the name separately.
                        // LaunchCropper joins them.
                        cropperIntent.putExtra("filepath", dir.toString() + "/");
                        cropperIntent.putExtra("filename", fileName);
                        cropperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(cropperIntent);
                        Log.d("10",String.valueOf(13));


                }
            }
        }, workerHandler);
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onDestroy() {

        // Only running is cleared here. serviceState is reset by the caller.
        running=false;
        unregisterReceiver(mScreenReceiver);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (attached) {
            windowManager.removeView(bubble);
        }
        stopSelf();
        super.onDestroy();

    }

    /**
     * Called by LaunchCropper after it closes. It only logs.
     */
    public static void displayImageView(){
        Log.i("mmmmm", "displayImageview: ");



    }
}
