/*
 * Reads the title, url and zoom flag from the intent extras that ComponentWeb writes, sets up one
 * WebView and loads the url. The head bar's back icon and the system back both go through
 * onBackPressed, so both step back through page history before the screen closes. onDestroy frees
 * the WebView.
 */
package cn.solbetix.web;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;

/**
 * Shows one web page under the app's head bar; back goes back in the page's history first.
 */
public class WebActivity extends BaseActivity {

    /**
     * These values match the parameter keys CC callers pass to ComponentWeb, which copies them
     * under these names.
     */
    static final String EXTRA_TITLE = "web_key_title";
    static final String EXTRA_URL = "web_key_url";
    static final String EXTRA_ZOOM = "web_key_zoom";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        findViewById(R.id.head_iv_back).setOnClickListener(this);
        mWebView = findViewById(R.id.web_view);
        // A plain WebViewClient keeps link taps loading inside this WebView rather than handing
        // them to another app.
        mWebView.setWebViewClient(new WebViewClient());
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // One flag drives all the zoom and viewport settings together. Without it the page keeps
        // its size and cannot be pinched.
        boolean zoom = getIntent().getBooleanExtra(EXTRA_ZOOM, false);
        settings.setSupportZoom(zoom);
        settings.setBuiltInZoomControls(zoom);
        // When zoom is on, pinching works but no on-screen zoom buttons appear.
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(zoom);
        settings.setLoadWithOverviewMode(zoom);
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy so it is freed while the activity is
        // still being torn down.
        mWebView.destroy();
        super.onDestroy();
    }
}
