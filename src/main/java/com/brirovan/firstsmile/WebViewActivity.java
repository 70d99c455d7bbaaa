/*
 * Loads the URL passed by the caller into the layout's WebView. Once loading ends it hides the
 * progress overlay and puts the page title in the action bar.
 */
package com.brirovan.firstsmile;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the extra "WebURL" inside the app (guides, pushed links). Links on the page
 * open here too.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_read);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);

        final View rlProgressBar = findViewById(R.id.rlProgressBar);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps link navigation inside this WebView; each finished page
        // hides the overlay and updates the title.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                rlProgressBar.setVisibility(View.GONE);
                getActionBar().setTitle(view.getTitle());
            }
        });
        webView.loadUrl(getIntent().getStringExtra("WebURL"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up acts as Back, closing the screen rather than going back through page history.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
