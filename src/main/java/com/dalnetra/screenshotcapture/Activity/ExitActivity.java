/*
 * Exit confirmation screen. Yes finishes with RESULT_OK. No finishes with no result set and clears
 * the static flags EditActivity.imageDeleted, imageSaved and GalleryFragment.reopenGallery. While
 * a network is connected or connecting, it fetches an app list on a background thread through
 * ApiClient and parses it on the UI thread into three parallel static lists in AppConfig. A grid
 * shows that list, and each item opens its app's link; offline, the card holding the grid is
 * hidden.
 */
package com.dalnetra.screenshotcapture.Activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnetra.screenshotcapture.R;
import com.dalnetra.screenshotcapture.gallery.GalleryFragment;
import com.dalnetra.screenshotcapture.network.ApiClient;
import com.dalnetra.screenshotcapture.network.AppConfig;
import com.dalnetra.screenshotcapture.adapter.AppGridAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends Activity {

    LinearLayout confirmLayout;
    TextView yesButton, noButton;
    CardView adCard;
    GridView appGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        confirmLayout = (LinearLayout) findViewById(R.id.llConfirmExit);

        yesButton = (TextView) findViewById(R.id.btnYes);
        adCard = (CardView) findViewById(R.id.card);
        noButton = (TextView) findViewById(R.id.btnNo);
        appGrid = (GridView) findViewById(R.id.gvAppList);
        if (isNetworkAvailable()) {
            AppConfig.iconUrls.clear();
            AppConfig.appNames.clear();
            AppConfig.appLinks.clear();
            if (AppConfig.iconUrls.size() > 0) {
                showAppList();
            } else {
                loadAppsFromServer();
            }
        } else {
            // Offline, no request is made and the card with the app grid is hidden.
            adCard.setVisibility(View.GONE);
        }
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK lets a caller that started this screen for a result tell Yes from No,
                // which leaves the default RESULT_CANCELED.
                ExitActivity.this.setResult(Activity.RESULT_OK);
                finish();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Staying in the app clears these three static flags, so their old values are not
                // seen the next time they are checked.
                EditActivity.imageDeleted = false;
                EditActivity.imageSaved = false;
                GalleryFragment.reopenGallery = false;
                finish();
            }
        });
    }

    /**
     * Returns true for a network that is still connecting, so a request can still fail;
     * getActiveNetworkInfo gives null when there is no active network, which counts as offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    private void loadAppsFromServer() {
        AppConfig.iconUrls.clear();
        AppConfig.appNames.clear();
        AppConfig.appLinks.clear();
        // sendRequest runs on a new thread rather than the main thread, where Android does not
        // allow network I/O.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiClient.sendRequest("", "unique_collection_exit-1/" + AppConfig.exitCollection, false, new ApiClient.ResponseCallback() {
                    @Override
                    public void onSuccess(final int statusCode, final String response) {
                        // The lists are filled on the UI thread, which also draws them, so a
                        // reply never changes them while a grid reads them.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println("Response-" + response);
                                System.out.println("Code-" + statusCode);
                                try {
                                    // The reply must be an object whose "data" array holds objects
                                    // with string fields application_name, application_link and
                                    // icon; malformed text or a missing key throws JSONException,
                                    // caught below.
                                    JSONObject jsonObject = new JSONObject(response);
                                    JSONArray dataArray = jsonObject.getJSONArray("data");
                                    // A fetch started again before this reply (the screen was
                                    // created anew) also fills the lists: the last reply wins.
                                    AppConfig.iconUrls.clear();
                                    AppConfig.appNames.clear();
                                    AppConfig.appLinks.clear();
                                    // The three lists are appended in step, so index i of each
                                    // describes the same app; the third entry of "data" sits at
                                    // index 2 in all three, which the grid click relies on.
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject innerJson = dataArray.getJSONObject(i);
                                        String appName = innerJson.getString("application_name");
                                        String appLink = innerJson.getString("application_link");
                                        // The icon field holds only a file name, joined here to a
                                        // fixed image base address.
                                        String photoUrl = "http://appcatalog.example/diversity2/images/" + innerJson.getString("icon");

                                        System.out.println("photo_url -" + appName);
                                        System.out.println("photo_url -" + appLink);
                                        System.out.println("photo_url -" + photoUrl);

                                        AppConfig.iconUrls.add(photoUrl);
                                        AppConfig.appNames.add(appName);
                                        AppConfig.appLinks.add(appLink);
                                    }
                                    showAppList();
                                } catch (JSONException e) {
                                    // On a parse error the lists keep whatever entries were added
                                    // before it, and the grid is not given a new adapter.
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {

                    }
                });

            }
        }).start();
    }

    private void showAppList() {
        // Runs on the UI thread, after a reply has filled the lists.
        final AppGridAdapter adapter = new AppGridAdapter(this, AppConfig.appLinks, AppConfig.iconUrls, AppConfig.appNames);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appGrid.setAdapter(adapter);
            }
        });
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes appLinks, which matches the adapter's order; ACTION_VIEW lets
                // any app that handles the link's scheme open it.
                Uri marketUri = Uri.parse(AppConfig.appLinks.get(position));
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                try {
                    startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    // The toast appears whenever no installed app handles the link, whatever its
                    // scheme.
                    Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
