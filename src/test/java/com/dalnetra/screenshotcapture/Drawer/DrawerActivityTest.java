package com.dalnetra.screenshotcapture.Drawer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnetra.screenshotcapture.Activity.EditActivity;
import com.dalnetra.screenshotcapture.Activity.EditFavAct;
import com.dalnetra.screenshotcapture.Activity.ExitActivity;
import com.dalnetra.screenshotcapture.Activity.WebActivity;
import com.dalnetra.screenshotcapture.MyService;
import com.dalnetra.screenshotcapture.OverlayNotifier;
import com.dalnetra.screenshotcapture.R;
import com.dalnetra.screenshotcapture.ScreenshotState;
import com.dalnetra.screenshotcapture.gallery.GalleryFragment;
import com.dalnetra.screenshotcapture.util.ImageStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerActivityTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        EditActivity.imageDeleted = false;
        EditActivity.imageSaved = false;
        GalleryFragment.reopenGallery = false;
        ScreenshotState.serviceState = 0;
        ShadowSettings.setCanDrawOverlays(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    static DrawerActivity open(Intent intent, int entry) {
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class, intent).setup().get();
        if (entry >= 0) {
            ((ListView) drawer.findViewById(R.id.drawer_list)).performItemClick(null, entry, entry);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return drawer;
    }

    static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    void goOffline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void notificationOpensTriggerScreen() {
        new OverlayNotifier(app, 1).run();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        DrawerActivity drawer = open(shadowOf(shadowOf(notifications).getNotification(9909).contentIntent).getSavedIntent(), -1);
        assertEquals("Trigger", drawer.getTitle());
        assertEquals(View.INVISIBLE, drawer.findViewById(R.id.banner_layout).getVisibility());
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.llAdView).getVisibility());

        Button button = (Button) drawer.findViewById(R.id.startstopbutton);
        button.performClick();
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(0xF3ED6104, color(button));
        assertEquals("Stop service", button.getText().toString());
        button.performClick();
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0xFF1F72B8, color(button));

        View help = drawer.findViewById(R.id.overlay_layout);
        View arrow = drawer.findViewById(R.id.bottom_expanded);
        drawer.findViewById(R.id.overlay_close).performClick();
        assertEquals(View.GONE, help.getVisibility());
        assertSame(drawer.getDrawable(R.drawable.botton_expanded).getConstantState(), arrow.getBackground().getConstantState());
        drawer.findViewById(R.id.overlay_close).performClick();
        assertEquals(View.VISIBLE, help.getVisibility());
        assertSame(drawer.getDrawable(R.drawable.top_expanded).getConstantState(), arrow.getBackground().getConstantState());

        TextView toggleText = (TextView) drawer.findViewById(R.id.txt_toggle);
        drawer.findViewById(R.id.toggleonoff).performClick();
        assertEquals("on", toggleText.getText().toString());
        drawer.findViewById(R.id.toggleonoff).performClick();
        assertEquals("off", toggleText.getText().toString());

        goOffline();
        assertEquals(View.VISIBLE, open(null, -1).findViewById(R.id.banner_layout).getVisibility());
    }

    @Test
    public void settingsStoreChecksThemeAndSaveFormat() {
        DrawerActivity drawer = open(null, 2);
        assertEquals("Setting", drawer.getTitle());
        int[] checks = {R.id.vibrate_check, R.id.sound_check, R.id.service_check, R.id.msg_check};
        for (int id : checks) {
            drawer.findViewById(id).performClick();
        }
        SharedPreferences prefs = app.getSharedPreferences("setting", 0);
        for (String key : new String[] {"vibrate", "sound", "service", "message"}) {
            assertTrue(key, prefs.getBoolean(key, false));
        }
        drawer = open(null, 2);
        for (int id : checks) {
            assertTrue(((CompoundButton) drawer.findViewById(id)).isChecked());
        }

        drawer.findViewById(R.id.llTheme).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.colorpurple).performClick();
        int purple = ContextCompat.getColor(drawer, R.color.purple);
        assertEquals(R.color.purple, prefs.getInt("Color", 0));
        View bar = drawer.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
        assertEquals(purple, ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor());
        assertEquals(purple, drawer.getWindow().getStatusBarColor());
        assertEquals(purple, color(com.dalnetra.screenshotcapture.gallery.MainFragment.startStopButton));
        for (int id : new int[] {R.id.txt_app, R.id.txt_cap, R.id.txt_save, R.id.txt_stop}) {
            assertEquals(purple, ((TextView) drawer.findViewById(id)).getCurrentTextColor());
        }

        TextView format = (TextView) drawer.findViewById(R.id.save_option);
        drawer.findViewById(R.id.llsave).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        assertTrue(((CompoundButton) save.findViewById(R.id.save_png)).isChecked());
        save.findViewById(R.id.save_jpg).performClick();
        assertEquals("jpg", format.getText().toString());
        assertFalse(save.isShowing());
        drawer.findViewById(R.id.llsave).performClick();
        assertTrue(((CompoundButton) ShadowDialog.getLatestDialog().findViewById(R.id.save_jpg)).isChecked());
    }

    @Test
    public void galleryOpensEditorThatDeletesAndSavesFavourites() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "HandyShot");
        dir.mkdirs();
        for (String name : new String[] {"1.png", "2.png"}) {
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        DrawerActivity drawer = open(null, 1);
        GridView grid = (GridView) drawer.findViewById(R.id.gallery_grid);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        Intent edit = shadowOf(drawer).getNextStartedActivity();
        assertEquals(1, edit.getIntExtra("id", -1));
        assertTrue(GalleryFragment.reopenGallery);

        String shown = ImageStore.paths.get(1);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        editor.findViewById(R.id.delete_img).performClick();
        assertFalse(new File(shown).exists());
        assertTrue(EditActivity.imageDeleted);
        GalleryFragment.reopenGallery = false;
        DrawerActivity back = open(shadowOf(editor).getNextStartedActivity(), -1);
        assertEquals(1, ((GridView) back.findViewById(R.id.gallery_grid)).getAdapter().getCount());
        assertFalse(ImageStore.paths.contains(shown));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditActivity favourite = Robolectric.buildActivity(EditActivity.class, edit.putExtra("id", 0)).setup().get();
        favourite.findViewById(R.id.add_fav).performClick();
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Favourite").listFiles();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertTrue(EditActivity.imageSaved);
        assertEquals(DrawerActivity.class.getName(), shadowOf(favourite).getNextStartedActivity().getComponent().getClassName());

        favourite.findViewById(R.id.back).performClick();
        assertTrue(favourite.isFinishing());
        EditFavAct favScreen = Robolectric.setupActivity(EditFavAct.class);
        favScreen.findViewById(R.id.back).performClick();
        assertTrue(favScreen.isFinishing());
    }

    @Test
    public void backAsksExitActivity() {
        DrawerActivity drawer = open(null, -1);
        EditActivity.imageSaved = true;
        GalleryFragment.reopenGallery = true;
        drawer.onBackPressed();
        Intent exit = shadowOf(drawer).getNextStartedActivityForResult().intent;
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        ExitActivity no = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
        no.findViewById(R.id.btnNo).performClick();
        assertTrue(no.isFinishing());
        assertFalse(EditActivity.imageSaved || EditActivity.imageDeleted || GalleryFragment.reopenGallery);
        assertFalse(drawer.isFinishing());

        ExitActivity yes = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
        yes.findViewById(R.id.btnYes).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(yes).getResultCode());
        shadowOf(drawer).receiveResult(exit, Activity.RESULT_OK, null);
        assertTrue(drawer.isFinishing());

        goOffline();
        assertEquals(View.GONE, Robolectric.setupActivity(ExitActivity.class).findViewById(R.id.card).getVisibility());
    }

    @Test
    public void privacyPolicyEntryOpensWebActivity() {
        DrawerActivity drawer = open(null, 3);
        assertEquals(WebActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
    }
}
