/*
 * Loads AppConfig.privacyLink in a WebView, keeps http and https pages inside it, hands any other
 * scheme to the system and shows a toast on load errors.
 */
package com.dalnetra.screenshotcapture.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dalnetra.screenshotcapture.R;
import com.dalnetra.screenshotcapture.network.AppConfig;

/**
 * Shows the privacy policy page from AppConfig.privacyLink in a WebView with JavaScript on.
 */
public class WebActivity extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = (WebView) findViewById(R.id.wvPrivacyPolicy);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Lets page scripts call window.open without a user gesture.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // The client is set before loadUrl, so redirects of even the first page pass through
        // shouldOverrideUrlLoading.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;
                // Returning false lets the WebView load the URL itself; the prefix check is
                // case-sensitive, so a URL such as "mailto:x" or "HTTP:..." goes to the else
                // branch.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    result = false;
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app takes this scheme, so the link does nothing.
                    }
                    // True for every other scheme, even when no app opened it, so the WebView
                    // never tries to load such a URL.
                    result = true;
                }
                return result;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Shows the WebView's own error text briefly and leaves the page as it is.
                Toast.makeText(WebActivity.this, description, Toast.LENGTH_SHORT).show();
            }
        });
        webView.loadUrl(AppConfig.privacyLink);
    }
}
