/*
 * Shows a web page in a WebView. The page is either the "postUrl" extra or the product-list
 * endpoint followed by the logged-in agent's code. The WebView never navigates by itself. Links on
 * the product-list domain open MainActivity, and all others open a new instance of this activity.
 * Load errors show a bundled error page. A touch listener drops multi-touch and pins horizontal
 * movement to the first touch.
 */
package com.dev.mywallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dev.mywallet.sessionmanagement.SessionManager;
import com.dev.mywallet.untils.UtilsBrowser;
import com.dev.mywallet.untils.EndPoints;

public class ViewWebActivity extends AppCompatActivity {
    /**
     * Agent code from the session. It is appended to the product-list URL both for the default
     * page and for the same-domain test in shouldOverrideUrlLoading.
     */
    private String KodeAgen;

    private WebView webView;
    private ProgressBar progressBar;
    private ImageView imgHeader;

    private float m_downX;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_web);
        SessionManager session = new SessionManager(getApplicationContext());
        this.KodeAgen = session.getUserLogin().getKode_agen();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The title extra is optional; without it the toolbar keeps its default title.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        }

        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        System.out.println("masukmasukWebAct="+ this.KodeAgen);

        // The clients and settings must be installed before the first load, or that load would run
        // without them.
        initWebView();
        renderPost();

    }


    private void renderPost() {

        // Without a "postUrl" extra, an agent code of e.g. "A01" yields the product-list endpoint
        // with "A01" appended.
        String url = getIntent().hasExtra("postUrl") ? getIntent().getStringExtra("postUrl") : EndPoints.url("https://203.0.113.10:82/appservicepayment/request/listproduk/")+ this.KodeAgen;
        System.out.println("masukmasukWebUrl="+ url);
        webView.loadUrl(url);
    }


    private void initWebView() {
        webView.setWebChromeClient(new MyWebChromeClient(this));
        webView.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error replaces the page with the error page from the app's assets.
                webView.loadUrl("file:///android_asset/myerrorpage.html");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (UtilsBrowser.isSameDomain(EndPoints.url("https://203.0.113.10:82/appservicepayment/request/listproduk/") + KodeAgen, url)) {
                    Intent intent = new Intent(ViewWebActivity.this, MainActivity.class);
                    intent.putExtra("postUrl", url);
                    startActivity(intent);
                } else {
                    openInAppBrowser(url);
                }
                // Returning true cancels the WebView's own navigation, so every link opens a new
                // screen instead.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The progress bar is hidden once a page completes and is not shown again.
                progressBar.setVisibility(View.GONE);
            }
        });



        // Clears cache and history before loading, so the page is fetched fresh and back
        // navigation has no earlier pages.
        webView.clearCache(true);
        webView.clearHistory();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Consuming events with more than one pointer keeps pinch gestures from reaching
                // the WebView.
                if (arg1.getPointerCount() > 1) {
                    //Multi touch detected
                    return true;
                }

                switch (arg1.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // save the x
                        m_downX = arg1.getX();
                        break;

                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Every later event keeps the x of the ACTION_DOWN: a down at x=120 then a
                        // move to (200, 400) is delivered as (120, 400). Only vertical scrolling
                        // remains, and returning false passes the adjusted event on.
                        arg1.setLocation(m_downX, arg1.getY());
                        break;
                }
                return false;
            }
        });
    }



    /**
     * Stores the context but overrides no callbacks, so it behaves as a plain WebChromeClient.
     */
    private class MyWebChromeClient extends WebChromeClient {
        Context context;

        public MyWebChromeClient(Context context) {
            this.context = context;
        }


    }

    /**
     * The new instance receives the URL as "postUrl", so its renderPost loads that URL instead of
     * the product list.
     */
    private void openInAppBrowser(String url) {
        Intent intent = new Intent(this, ViewWebActivity.class);
        intent.putExtra("postUrl", url);
        startActivity(intent);
    }

}
