/*
 * Shows one page in a WebView under a toolbar with back, title, share and browser buttons.
 * readIntent fills title and url and is overridden by subclasses that read other extras. A blank
 * url closes the screen before any view setup, leaving webView null. The back key walks the page
 * history before closing.
 */
package com.brinorel.moanews;

import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brinorel.moanews.lib.GoLib;
import com.brinorel.moanews.lib.ShareLib;

import org.parceler.apache.commons.lang.StringUtils;

/**
 * Shows one address in a WebView under a toolbar with back, title, share and browser. Opened by
 * GoLib.goWebViewActivity and goTvViewActivity.
 */
public class WebViewActivity extends AppCompatActivity {
    private final String TAG = getClass().getSimpleName();
    Context context;
    WebView webView;
    String title;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        context = this;
        // Runs before the blank check so that a subclass's own extras decide whether the screen
        // opens at all.
        readIntent();

        if (StringUtils.isBlank(url)) {
            finish();
            return;
        }

        setView();
    }

    protected void readIntent() {
        title = getIntent().getStringExtra(Constant.WEB_VIEW_TITLE);
        url = getIntent().getStringExtra(Constant.WEB_VIEW_URL);
    }

    private void setView() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.toolbarShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the title and starting url, not the page currently shown.
                ShareLib.getInstance().shareScrap(context, title, url);
            }
        });

        findViewById(R.id.toolbarBrowser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the page currently shown, which differs from url once the user has
                // followed a link.
                GoLib.getInstance().goWeb(context, webView.getUrl());
            }
        });

        ((TextView) findViewById(R.id.toolbarTitle)).setText(title);

        final ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled for the loaded pages.
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The bar is made visible only once, in setView, so after the first finished page
                // it stays hidden during later navigation.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Pages with invalid certificates are not loaded
                handler.cancel();
            }
        });

        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            // The null check covers the case where onCreate finished early. After following two
            // links, three back presses are needed to close.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }

        // Every other key, and a back key without ACTION_DOWN, gets the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
