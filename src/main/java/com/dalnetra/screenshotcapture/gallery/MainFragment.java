/*
 * Runs the main screen: a start/stop control for the capture service, an ad block or fallback
 * banner chosen by connectivity, a collapsible panel, an on/off label toggle and a grid of other
 * apps loaded from a remote list. Each time the view is inflated it asks for storage and overlay
 * permissions on API 23 and up, opens the system screen-capture consent screen and may show a
 * manufacturer-specific alert. The consent result comes back through onActivityResult, which
 * stores the Intent and the projection manager in ScreenshotState for the service. Whether the
 * service runs is kept in the static ScreenshotState.serviceState, which onResume reads to restore
 * the button label. The app list lives in the static AppConfig lists, so it outlives this
 * fragment, and a network fetch starts only while iconUrls is empty.
 */
package com.dalnetra.screenshotcapture.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.dalnetra.screenshotcapture.MyService;
import com.dalnetra.screenshotcapture.OverlayNotifier;
import com.dalnetra.screenshotcapture.R;
import com.dalnetra.screenshotcapture.ScreenshotState;
import com.dalnetra.screenshotcapture.adapter.AppGridAdapter;
import com.dalnetra.screenshotcapture.network.ApiClient;
import com.dalnetra.screenshotcapture.network.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment {
    private ImageView bottomExpandedImage;
    private LinearLayout overlayLayout, overlayCloseLayout;
    private ToggleButton toggleButton;
    private TextView toggleText;
    private GridView moreAppsGrid;
    private LinearLayout appGridLayout, bottomBannerLayout, bannerLayout;
    Context context;

    /**
     * Static so SettingsFragment can recolor it when a theme is picked; it holds the button of the
     * most recently inflated view.
     */
    public static Button startStopButton;
    int storagePermissionRequestCode = 200;
    /**
     * Public and static so the capture consent result can be matched by this same value in
     * onActivityResult.
     */
    public static int projectionRequestCode = 1;
    Intent captureIntent;
    MediaProjectionManager projectionManager;

    int[] grantResults;

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.main_fregment, container,
                false);
        moreAppsGrid = (GridView) v.findViewById(R.id.grid_More_Apps);
        appGridLayout = (LinearLayout) v.findViewById(R.id.loutAppGrid);
        bottomBannerLayout = (LinearLayout) v.findViewById(R.id.banner_layout_bottom);
        bannerLayout = (LinearLayout) v.findViewById(R.id.banner_layout);

        // Online, the native ad container is shown and the fallback banner is hidden with
        // INVISIBLE, which keeps its space in the layout; offline, only the banner is shown.
        if (isNetworkAvailable()) {
            LinearLayout llAdView = (LinearLayout) v.findViewById(R.id.llAdView);
            if (isNetworkAvailable()) {
                llAdView.setVisibility(View.VISIBLE);
                Log.v("hghjjh", "fdfdgdf");
                NativeExpressAdView adView = (NativeExpressAdView) v.findViewById(R.id.adView1);
                AdRequest adRequest = new AdRequest.Builder().build();

                adView.loadAd(adRequest);
            }
            else{
                llAdView.setVisibility(View.GONE);
            }
            bannerLayout.setVisibility(View.INVISIBLE);
        } else {
            bannerLayout.setVisibility(View.VISIBLE);
        }
        // Because the AppConfig lists are static, a second inflation reuses what an earlier reply
        // stored; an empty list (first run, a failed request, or a reply with no entries) starts a
        // new fetch.
        if (AppConfig.iconUrls.size() > 0) {
            loadAppsIntoGrid();
        } else {
            fetchAppData();
        }
        // Must be set before startScreenCapture below, which reads this field to get the
        // projection service.
        context = getActivity();
        String[] STORAGE_PERMISSIONS = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // Initialization
        startStopButton = (Button) v.findViewById(R.id.startstopbutton);
        // Three cases on a click: if the service is running it is stopped; otherwise, on API 23
        // and up without overlay permission, only the settings screen opens; otherwise the service
        // starts.
        startStopButton.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                Intent serviceIntent = new Intent(getActivity(), MyService.class);
                // Any nonzero state counts as running; the stop path resets it to 0, restores the
                // start color and label, and removes the overlay notification.
                if (ScreenshotState.serviceState != 0) {
                    getActivity().stopService(serviceIntent);
                    ScreenshotState.serviceState = 0;
                    view.setBackgroundColor(Color.parseColor("#1f72b8"));
                    startStopButton.setText(R.string.Startservice);
                    OverlayNotifier.cancelNotification(getActivity());
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getActivity())) {

                    // The service is not started on this path, so after granting the permission
                    // the user has to tap the button again.
                    requestOverlayPermission();
                }
                else
                {
                    getActivity().startService(serviceIntent);
                    view.setBackgroundColor(Color.parseColor("#F3ED6104"));
                    startStopButton.setText(R.string.Stopservice);
                    ScreenshotState.serviceState = 1;
                    // new Handler() binds to the looper of the calling thread, here the UI thread,
                    // so the notifier runs after this click handler returns.
                    new Handler().post(new OverlayNotifier(getActivity(), 1));
                }
            }
        });
        // Asked on every inflation; the overlay screen only opens when the permission is missing,
        // and its result returns under request code 121.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(STORAGE_PERMISSIONS,
                    storagePermissionRequestCode);
            requestOverlayPermission();
        }
        // The consent screen opens on every inflation whether or not the service is already
        // running, and each approval replaces the stored permission Intent.
        startScreenCapture();
        showXiaomiAlert();
        bottomExpandedImage = (ImageView) v.findViewById(R.id.bottom_expanded);
        overlayLayout = (LinearLayout) v.findViewById(R.id.overlay_layout);
        overlayCloseLayout = (LinearLayout) v.findViewById(R.id.overlay_close);
        overlayCloseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Net effect: a visible panel is hidden and the arrow image switches to the bottom
                // one; a hidden panel is shown with the top image.
                if (overlayLayout.getVisibility() == View.VISIBLE) {
                    overlayLayout.setVisibility(View.VISIBLE);

                    bottomExpandedImage.setBackgroundResource(R.drawable.botton_expanded);

                    overlayLayout.setVisibility(View.GONE);
                }else{
                    bottomExpandedImage.setBackgroundResource(R.drawable.top_expanded);
                    overlayLayout.setVisibility(View.VISIBLE);

                }
            }
        });

        toggleText = (TextView) v.findViewById(R.id.txt_toggle);

        toggleButton = (ToggleButton) v.findViewById(R.id.toggleonoff);

        // Changes only the label text; the toggle state is not saved anywhere in this fragment.
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            if (toggleButton.isChecked()) {
                toggleText.setText("on");
            } else {
                toggleText.setText("off");
            }

            }
        });
        return v;
    }

    /**
     * True when there is an active network that is connected or still connecting; with no active
     * network the result is false. It needs getActivity(), so it is only called while the fragment
     * is attached.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Trigger");
    }


    /**
     * Does nothing below API 23 or when the permission is already granted; otherwise opens this
     * app's overlay settings page with request code 121.
     */
    public void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getActivity())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, 121);
            }

        }
    }

    /**
     * The manufacturer string is compared exactly and case-sensitively. The dialog cannot be
     * dismissed with back or an outside tap; its only button closes it and does nothing else.
     */
    void showXiaomiAlert() {
        final String manufacturer = Build.MANUFACTURER;

        Log.d("Manufacturer:", manufacturer);

        if (manufacturer.equals("Xiaomi")) {
            AlertDialog.Builder lBuilder = new AlertDialog.Builder(getActivity());
            lBuilder.setTitle("Alert:").setMessage("We have detected that you are using a Xiaomi device." +
                    "Please permit drawing over other apps permission by going to Settings." + "If already done ignore this message.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            AlertDialog lDialog = lBuilder.create();
            lDialog.show();

        }
    }

    // Stores the screen capture permission result for the capture service
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Three request codes are handled: screen capture consent, storage, and the overlay
        // settings screen (121).
        if (requestCode == projectionRequestCode) {

            if (resultCode == Activity.RESULT_OK) {
                // The result Intent is cloned so ScreenshotState holds its own copy, stored
                // together with the manager that created the consent Intent in startScreenCapture.
                ScreenshotState.setPermissionIntent((Intent) data.clone());
                ScreenshotState.setProjectionManager(projectionManager);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Clearing the stored Intent on cancel means the capture service sees no consent
                // until the screen is approved on a later inflation.
                ScreenshotState.setPermissionIntent(null);
            }
        } else if (requestCode == storagePermissionRequestCode) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            }
        } else if (requestCode == 121) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(getActivity())) {
                }
            }
        }
    }

    public void startScreenCapture() {
        // Reads the context field, so it must run after that field is set in onCreateView; the
        // result arrives with projectionRequestCode.
        projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        captureIntent = projectionManager.createScreenCaptureIntent();
        startActivityForResult(captureIntent, projectionRequestCode);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the value 1 written by the start path is checked; the label and a red background
        // are restored when returning to this screen.
        if (ScreenshotState.serviceState == 1) {

            startStopButton.setBackgroundColor(Color.RED);
            startStopButton.setText(R.string.Stopservice);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Runs on the UI thread. A reply that comes after the fragment left its activity loads
     * nothing.
     */
    private void loadAppsIntoGrid() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The adapter gets the three parallel lists; index i in each describes the same app, as
        // fetchAppData adds them in step.
        final AppGridAdapter adapter = new AppGridAdapter(activity, AppConfig.appLinks, AppConfig.iconUrls, AppConfig.appNames);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                moreAppsGrid.setAdapter(adapter);
            }
        });

        moreAppsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The grid position indexes appLinks directly, which matches the adapter because
                // all three lists are filled together.
                Uri uri = Uri.parse(AppConfig.appLinks.get(position));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Shown when no installed activity can open the link.
                    Toast.makeText(getActivity(), "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Clears the lists at once, then makes the request on a new thread; the reply is handed to the
     * main looper before any list is touched. A failed request leaves the lists empty, so the next
     * inflation fetches again.
     */
    private void fetchAppData() {
        AppConfig.iconUrls.clear();
        AppConfig.appNames.clear();
        AppConfig.appLinks.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {

                ApiClient.sendRequest("", "unique_collection_spalsh-1/" + AppConfig.appId, false, new ApiClient.ResponseCallback() {
                    @Override
                    public void onSuccess(final int code, final String response) {
                        // The lists are filled on the UI thread, which also draws them, so a
                        // reply never changes them while a grid reads them.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {

                                System.out.println("Response-" + response);
                                System.out.println("Code-" + code);
                                try {
                                    JSONObject js = new JSONObject(response);
                                    // get() throws JSONException on a missing key, which ends the
                                    // parse before the lists are cleared or the grid is loaded.
                                    AppConfig.acLink = (String) js.get("ac_link");
                                    AppConfig.privacyLink = (String) js.get("privacy_link");
                                    JSONArray jsonArray = js.getJSONArray("data");
                                    // A fetch started again before this reply (the view was
                                    // inflated anew) also fills the lists: the last reply wins.
                                    AppConfig.iconUrls.clear();
                                    AppConfig.appNames.clear();
                                    AppConfig.appLinks.clear();
                                    // Each entry needs all three keys; getString throws on a
                                    // missing one, which stops the loop. Example: three entries
                                    // where the second lacks "icon" leave one app in the lists and
                                    // the grid is not loaded.
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject innerJson = jsonArray.getJSONObject(i);
                                        String appName = innerJson.getString("application_name");
                                        String appLink = innerJson.getString("application_link");
                                        // The icon field is a file name appended to a fixed base
                                        // path to form the image address.
                                        String photoUrl = "http://cdn.example/diversity2/images/" + innerJson.getString("icon");

                                        System.out.println("photo_url1 -" + appName);
                                        System.out.println("photo_url1 -" + appLink);
                                        System.out.println("photo_url1 -" + photoUrl);
                                        AppConfig.iconUrls.add(photoUrl);
                                        AppConfig.appNames.add(appName);
                                        AppConfig.appLinks.add(appLink);
                                    }
                                    // Already on the main thread here, so the grid gets the lists
                                    // right after they are filled.
                                    loadAppsIntoGrid();
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, String response) {

                    }

                });
            }
        }).start();
    }
}
