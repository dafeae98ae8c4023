package com.dalnetra.screenshotcapture;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalnetra.screenshotcapture.receiver.ScreenReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyServiceTest {
    Application app;
    MediaProjectionManager manager = mock(MediaProjectionManager.class);
    MediaProjection projection = mock(MediaProjection.class);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(ScreenshotState.class, "projection", null);
        ScreenshotState.setPermissionIntent(null);
        when(manager.getMediaProjection(anyInt(), any(Intent.class))).thenReturn(projection);
        when(projection.createVirtualDisplay(anyString(), anyInt(), anyInt(), anyInt(), anyInt(), any(Surface.class), any(), any()))
                .thenReturn(mock(VirtualDisplay.class));
    }

    List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Draws one frame into the service's reader, as the mirrored screen would. */
    static void drawFrame(MyService service) {
        Surface surface = service.imageReader.getSurface();
        Canvas canvas = surface.lockHardwareCanvas();
        canvas.drawColor(Color.BLUE);
        surface.unlockCanvasAndPost(canvas);
    }

    /** Starts the service and taps its bubble. */
    MyService tapBubble() throws Exception {
        MyService service = Robolectric.buildService(MyService.class).create().get();
        ImageView bubble = (ImageView) windows().get(0);
        Thread.sleep(100);
        touch(bubble, MotionEvent.ACTION_DOWN, 10, 10);
        touch(bubble, MotionEvent.ACTION_UP, 10, 10);
        return service;
    }

    @Test
    public void bubbleIsAddedDraggedAndRemoved() {
        ServiceController<MyService> controller = Robolectric.buildService(MyService.class).create();
        ImageView bubble = (ImageView) windows().get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) bubble.getLayoutParams();
        assertEquals(0, params.x);
        assertEquals(100, params.y);
        assertEquals(R.drawable.ic_svg, shadowOf(bubble.getDrawable()).getCreatedFromResId());

        touch(bubble, MotionEvent.ACTION_DOWN, 200, 300);
        assertEquals(View.INVISIBLE, bubble.getVisibility());
        touch(bubble, MotionEvent.ACTION_MOVE, 260, 320);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals(60, params.x);
        assertEquals(120, params.y);
        touch(bubble, MotionEvent.ACTION_UP, 260, 320);
        verifyNoInteractions(manager);

        controller.destroy();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void screenBroadcastsReachScreenReceiver() {
        Robolectric.buildService(MyService.class).create();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).get(0) instanceof ScreenReceiver);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        String log = ShadowLog.getLogsForTag("ScreenReceiver").toString();
        assertTrue(log, log.contains("screen off") && log.contains("screen on"));
    }

    @Test
    public void tapWithConsentSavesTheFirstFrameAndOpensLaunchCropper() throws Exception {
        ScreenshotState.setPermissionIntent(new Intent());
        ScreenshotState.setProjectionManager(manager);
        MyService service = tapBubble();
        ImageView bubble = (ImageView) windows().get(0);
        drawFrame(service);

        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent cropper = shadowOf(app).getNextStartedActivity();
        assertEquals(LaunchCropper.class.getName(), cropper.getComponent().getClassName());
        File saved = new File(cropper.getStringExtra("filepath") + cropper.getStringExtra("filename"));
        assertTrue(saved.getParent().endsWith("/HandyShot"));
        assertTrue(saved.getName().matches("\\d+\\.png"));
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(service.screenWidth, png.getWidth());
        assertEquals(service.screenHeight, png.getHeight());
        assertEquals(Color.BLUE, png.getPixel(1, 1));

        // LaunchCropper shows the file, shows the bubble again and gives only the feedback that is on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        assertEquals(View.INVISIBLE, bubble.getVisibility());
        LaunchCropper quiet = Robolectric.buildActivity(LaunchCropper.class, cropper).setup().get();
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals(service.screenWidth, ((ImageView) quiet.findViewById(R.id.img)).getDrawable().getIntrinsicWidth());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertNull(ShadowToast.getLatestToast());
        assertNull(ReflectionHelpers.getField(quiet, "mediaPlayer"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(quiet.isFinishing());

        app.getSharedPreferences("setting", 0).edit().putBoolean("vibrate", true)
                .putBoolean("sound", true).putBoolean("message", true).commit();
        LaunchCropper loud = Robolectric.buildActivity(LaunchCropper.class, cropper).setup().get();
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        assertEquals("Capturing...Please wait", ShadowToast.getTextOfLatestToast());
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(loud, "mediaPlayer")).isPlaying());
    }

    @Test
    public void captureThatCannotBeWrittenStopsTheServiceAndOpensMainScreenOnce() throws Exception {
        assertTrue(new File(Environment.getExternalStorageDirectory(), "HandyShot").createNewFile());
        ScreenshotState.setPermissionIntent(new Intent());
        ScreenshotState.setProjectionManager(manager);
        MyService service = tapBubble();
        drawFrame(service);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        CountDownLatch handled = new CountDownLatch(1);
        service.workerHandler.post(handled::countDown);
        assertTrue(handled.await(5, TimeUnit.SECONDS));
        assertEquals(0, ScreenshotState.serviceState);
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(LaunchCropper.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Runs where drawing over other apps is refused. */
    public static class RefusedOverlay extends MyService {
        @Override
        public Object getSystemService(String name) {
            Object service = super.getSystemService(name);
            if (WINDOW_SERVICE.equals(name)) {
                service = spy(service);
                doThrow(new SecurityException()).when((WindowManager) service).addView(any(), any());
            }
            return service;
        }
    }

    @Test
    public void refusedOverlayWarnsAndTheServiceStillStops() {
        ServiceController<RefusedOverlay> controller = Robolectric.buildService(RefusedOverlay.class).create();
        assertEquals("Please permit drawing over other apps permission in your Settings", ShadowToast.getTextOfLatestToast());
        controller.destroy();
        assertFalse(MyService.running);
    }

    @Test
    public void tapWithoutProjectionAsksAgainAndOnlyConsentWakesTheCapture() throws Exception {
        MyService service = tapBubble();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(relaunch.class.getName(), ask.getComponent().getClassName());

        relaunch refused = Robolectric.buildActivity(relaunch.class, ask).setup().get();
        Intent consent = shadowOf(refused).getNextStartedActivityForResult().intent;
        refused.projectionManager = manager;
        shadowOf(refused).receiveResult(consent, Activity.RESULT_CANCELED, null);
        Thread.sleep(300);
        assertNull(ReflectionHelpers.getStaticField(ScreenshotState.class, "permissionIntent"));
        verifyNoInteractions(manager);

        relaunch granted = Robolectric.buildActivity(relaunch.class, ask).setup().get();
        granted.projectionManager = manager;
        shadowOf(granted).receiveResult(consent, Activity.RESULT_OK, new Intent("granted"));
        assertTrue(granted.isFinishing());
        verify(projection, timeout(5000)).createVirtualDisplay(anyString(), anyInt(), anyInt(), anyInt(), anyInt(), any(Surface.class), any(), any());
        shadowOf(app).clearNextStartedActivities();
        drawFrame(service);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LaunchCropper.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationActionHidesAndShowsTheOverlay() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        new OverlayNotifier(app, 1).run();
        Notification.Action hide = shadowOf(notifications).getNotification(9909).actions[0];
        assertEquals("HIDE OVERLAY", hide.title);
        ServiceController<MyService> running = Robolectric.buildService(MyService.class,
                shadowOf(hide.actionIntent).getSavedIntent()).create().startCommand(0, 1);
        assertTrue(shadowOf(running.get()).isStoppedBySelf());
        running.destroy();
        shadowOf(Looper.getMainLooper()).idle();

        Notification.Action show = shadowOf(notifications).getNotification(9909).actions[0];
        assertEquals("SHOW OVERLAY", show.title);
        ServiceController<MyService> again = Robolectric.buildService(MyService.class,
                shadowOf(show.actionIntent).getSavedIntent()).create().startCommand(0, 2);
        assertFalse(shadowOf(again.get()).isStoppedBySelf());
        assertEquals(1, windows().size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("HIDE OVERLAY", shadowOf(notifications).getNotification(9909).actions[0].title);
    }
}
