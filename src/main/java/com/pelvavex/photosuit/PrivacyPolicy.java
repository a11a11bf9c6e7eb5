/*
 * Activity that shows a privacy policy page in a WebView and keeps a progress indicator visible
 * while pages load. Links followed inside the page open in the same WebView; the indicator is
 * turned on for each navigation and off when a page finishes.
 */
package com.pelvavex.photosuit;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.proappstu.idwallet.R;

public class PrivacyPolicy extends LocalBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        setProgressVisible(true);
        WebView webview = findViewById(R.id.webView);
        // Initial scale 1, together with overview mode and a wide viewport, zooms the page out to
        // fit the screen width; built-in zoom lets the user enlarge it.
        webview.setInitialScale(1);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                setProgressVisible(true);
                view.loadUrl(url);
                // Returning true tells the WebView that this method handled the URL, since it has
                // already loaded it here.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                setProgressVisible(false);
            }
        });
        webview.loadUrl("http://policy-host.example/extras/privacy-policy.html");

    }
}
