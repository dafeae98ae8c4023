package com.dalnetra.screenshotcapture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Application app;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        ScreenshotState.serviceState = 0;
        ShadowSettings.setCanDrawOverlays(false);
    }

    static Object storedConsent() {
        return ReflectionHelpers.getStaticField(ScreenshotState.class, "permissionIntent");
    }

    @Test
    public void startAsksForPermissionsAndConsentAndStoresTheAnswer() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertEquals("com.android.systemui.mediaprojection.permission.MediaProjectionPermissionActivity", consent.getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, new Intent("granted"));
        assertEquals("granted", ((Intent) storedConsent()).getAction());
        assertNotNull(ReflectionHelpers.getStaticField(ScreenshotState.class, "projectionManager"));
        shadowOf(activity).receiveResult(consent, Activity.RESULT_CANCELED, null);
        assertNull(storedConsent());
    }

    @Test
    public void xiaomiAlertShowsOnlyOnXiaomi() {
        ShadowBuild.setManufacturer("xiaomi");
        Robolectric.setupActivity(MainActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        ShadowBuild.setManufacturer("Xiaomi");
        Robolectric.setupActivity(MainActivity.class);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
    }

    @Test
    public void startStopTogglesServiceButtonAndNotification() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Button button = (Button) activity.findViewById(R.id.startstopbutton);
        shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivityForResult();

        button.performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(0xfff44336, ((ColorDrawable) button.getBackground()).getColor());
        assertEquals("Stop service", button.getText().toString());
        NotificationManager notifications = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertEquals("HIDE OVERLAY", shadowOf(notifications).getNotification(9909).actions[0].title);

        button.performClick();
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("Start service", button.getText().toString());
        assertNull(shadowOf(notifications).getNotification(9909));
        assertEquals(0, ScreenshotState.serviceState);
    }

    @Test
    public void shareOpensChooserWithStoreLink() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).getNextStartedActivity();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.dalnetra.screenshotcapture"));
    }

    @Test
    public void galleryShowsSavedFilesInReverseListingInTwoColumns() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((ViewGroup) activity.findViewById(R.id.startstopbutton).getParent()).getChildAt(2).performClick();
        Intent open = shadowOf(activity).peekNextStartedActivity();
        assertEquals(OpenGallery.class.getName(), open.getComponent().getClassName());

        RecyclerView empty = (RecyclerView) Robolectric.setupActivity(OpenGallery.class).findViewById(R.id.list);
        assertEquals(0, empty.getAdapter().getItemCount());

        File dir = new File(Environment.getExternalStorageDirectory(), "HandyShot");
        dir.mkdirs();
        new File(dir, "1.png").createNewFile();
        new File(dir, "2.png").createNewFile();
        OpenGallery gallery = Robolectric.buildActivity(OpenGallery.class, open).setup().get();
        RecyclerView list = (RecyclerView) gallery.findViewById(R.id.list);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        String[] listed = dir.list();
        assertEquals(dir.getPath() + "/" + listed[1], gallery.items.get(0).path);
        assertEquals(dir.getPath() + "/" + listed[0], gallery.items.get(1).path);
    }
}
