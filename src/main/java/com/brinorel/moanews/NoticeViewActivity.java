package com.brinorel.moanews;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

import java.net.URISyntaxException;

import org.parceler.apache.commons.lang.StringUtils;

public class NoticeViewActivity extends AppCompatActivity {
    private final String TAG = getClass().getSimpleName();
    Context context;
    WebView webView;
    String url;
    int noticeSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_view);

        context = this;
        noticeSeq = getIntent().getIntExtra("NOTICE_SEQ", 0);
        String title = getIntent().getStringExtra("WEB_VIEW_TITLE");
        url = getIntent().getStringExtra("WEB_VIEW_URL");

        // finish() does not stop onCreate, so the setup and page load below still run for a blank
        // URL before the screen closes.
        if (StringUtils.isBlank(url)) {
            finish();
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.toolbarShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareLib.getInstance().shareNotice(context, noticeSeq);
            }
        });

        findViewById(R.id.toolbarBrowser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the page currently shown, which may differ from the starting url after
                // in-page navigation.
                GoLib.getInstance().goWeb(context, webView.getUrl());
            }
        });

        ((TextView) findViewById(R.id.toolbarTitle)).setText(title);

        ProgressBar progressBar = findViewById(R.id.progressBar);

        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        WebViewClientImpl webViewClient = new WebViewClientImpl(progressBar);
        webView.setWebViewClient(webViewClient);

        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through pages visited in the view, and only closes the activity when there is
        // no history left. The key is consumed either way.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the progress bar from construction until the first page finishes. Nothing here makes
     * it visible again for later pages.
     */
    public class WebViewClientImpl extends WebViewClient {
        private ProgressBar progressBar;

        public WebViewClientImpl(ProgressBar progressBar) {
            this.progressBar = progressBar;
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && url.startsWith("intent://")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // A page may only open what a browser could: no named component or selector.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);

                    // If the named package has a launch intent, the parsed intent is started;
                    // otherwise the store page for that package opens.
                    Intent existPackage = getPackageManager().getLaunchIntentForPackage(intent.getPackage());
                    if (existPackage != null) {
                        startActivity(intent);
                    } else {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                        startActivity(marketIntent);
                    }
                } catch (Exception e) {
                    // Any failure, such as an unparseable URI or no app to handle it, is printed,
                    // and the link still counts as handled.
                    e.printStackTrace();
                }
                return true;
            } else if (url != null && url.startsWith("market://")) {
                try {
                    // Market links are parsed the same way and started directly; parse or launch
                    // failures are only printed.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        startActivity(intent);
                    }
                } catch (URISyntaxException | ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }

            // Any other URL loads in this same WebView rather than an outside browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Pages with invalid certificates are not loaded
            handler.cancel();
        }
    }

}
