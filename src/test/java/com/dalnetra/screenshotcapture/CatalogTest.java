package com.dalnetra.screenshotcapture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnetra.screenshotcapture.Activity.EditActivity;
import com.dalnetra.screenshotcapture.Activity.ExitActivity;
import com.dalnetra.screenshotcapture.Activity.WebActivity;
import com.dalnetra.screenshotcapture.Drawer.DrawerActivity;
import com.dalnetra.screenshotcapture.gallery.GalleryFragment;
import com.dalnetra.screenshotcapture.network.ApiClient;
import com.dalnetra.screenshotcapture.network.AppConfig;
import com.sun.net.httpserver.HttpServer;

import catalog.CatalogServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Application app;
    HttpServer server;

    @Before
    public void startStandIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        serve(new File("stubs/catalog/data"));
        AppConfig.appId = "screenshotcapture";
        AppConfig.acLink = null;
        EditActivity.imageDeleted = false;
        EditActivity.imageSaved = false;
        GalleryFragment.reopenGallery = false;
        AppConfig.iconUrls.clear();
        AppConfig.appNames.clear();
        AppConfig.appLinks.clear();
        ShadowSettings.setCanDrawOverlays(true);
    }

    void serve(File data) throws Exception {
        if (server != null) {
            server.stop(0);
        }
        server = CatalogServer.start(data, 0);
        AppConfig.baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /**
     * Opens the screen and turns it while the busy stand-in holds the catalog's replies, so each
     * copy fetches; returns once the grid is loaded and both replies are in.
     */
    <T extends android.app.Activity> T turnedBeforeReply(Class<T> type, int gridId) throws Exception {
        CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
        server.createContext("/hold", exchange -> {
            held.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        });
        new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort()).getOutputStream()
                .write("GET /hold HTTP/1.1\r\nHost: localhost\r\n\r\n".getBytes());
        held.await();
        T activity = Robolectric.buildActivity(type).setup().recreate().get();
        release.countDown();
        final GridView grid = (GridView) activity.findViewById(gridId);
        MyServiceTest.waitFor(() -> grid.getAdapter() != null && grid.getOnItemClickListener() != null);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @After
    public void stopStandIn() {
        server.stop(0);
    }

    @Test
    public void triggerScreenShowsCatalogAppsAndOpensTheirLinks() throws Exception {
        // Turned before the reply comes, the screen fetches again; each app still shows once.
        DrawerActivity drawer = turnedBeforeReply(DrawerActivity.class, R.id.grid_More_Apps);
        GridView grid = (GridView) drawer.findViewById(R.id.grid_More_Apps);
        assertEquals(2, grid.getAdapter().getCount());
        TextView name = (TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.app_name);
        assertEquals("Torch", name.getText().toString());
        assertEquals("https://apps.example/account", AppConfig.acLink);

        grid.performItemClick(null, 1, 1);
        Intent view = shadowOf(drawer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.example.torch", view.getDataString());
        shadowOf(app).checkActivities(true);
        grid.performItemClick(null, 0, 0);
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());

        ((ListView) drawer.findViewById(R.id.drawer_list)).performItemClick(null, 3, 3);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(drawer).getNextStartedActivity()).setup().get();
        assertEquals("https://apps.example/privacy.html", shadowOf((WebView) web.findViewById(R.id.wvPrivacyPolicy)).getLastLoadedUrl());
    }

    @Test
    public void answerMissingAKeyOrNotFoundLeavesTheGridEmpty() throws Exception {
        File splash = new File(tmp.getRoot(), "unique_collection_spalsh-1");
        splash.mkdirs();
        Files.write(new File(splash, "broken.json").toPath(),
                "{\"ac_link\":\"a\",\"privacy_link\":\"p\",\"data\":[{\"application_name\":\"x\",\"icon\":\"x.png\"}]}".getBytes());
        serve(tmp.getRoot());
        for (String appId : new String[] {"broken", "absent"}) {
            AppConfig.appId = appId;
            DrawerActivity drawer = Robolectric.setupActivity(DrawerActivity.class);
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(((GridView) drawer.findViewById(R.id.grid_More_Apps)).getAdapter());
        }
        assertEquals("a", AppConfig.acLink);
        assertTrue(AppConfig.appNames.isEmpty());
    }

    @Test
    public void apiClientReportsAnswersAndFailures() {
        final List<String> calls = new ArrayList<>();
        ApiClient.ResponseCallback record = new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(int code, String response) {
                calls.add(code + " " + response.contains("Compass"));
            }

            @Override
            public void onFailure(int code, String response) {
                calls.add("failed " + code);
            }
        };
        ApiClient.sendRequest("{}", "unique_collection_exit-1/screenshotcapture", true, record);
        ApiClient.sendRequest("", "absent", false, record);
        server.stop(0);
        ApiClient.sendRequest("", "unique_collection_exit-1/screenshotcapture", false, record);
        assertEquals(Arrays.asList("200 true", "failed 404", "failed 0"), calls);
    }

    @Test
    public void exitScreenShowsExitCollection() throws Exception {
        ExitActivity exit = turnedBeforeReply(ExitActivity.class, R.id.gvAppList);
        GridView grid = (GridView) exit.findViewById(R.id.gvAppList);
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 2, 2);
        assertEquals("market://details?id=com.example.timer", shadowOf(exit).getNextStartedActivity().getDataString());
    }

    @Test
    public void privacyPageKeepsWebLinksAndHandsOnOthers() {
        WebActivity web = Robolectric.setupActivity(WebActivity.class);
        WebView view = (WebView) web.findViewById(R.id.wvPrivacyPolicy);
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(view, "https://apps.example/terms"));
        assertNull(shadowOf(web).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:help@apps.example"));
        Intent mail = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:help@apps.example", mail.getDataString());
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "https://apps.example/");
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:help@apps.example"));
    }
}
