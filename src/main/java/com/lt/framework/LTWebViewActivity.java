/*
 * Page that loads the URL passed in the URL extra into a WebView under a title bar with back and
 * close controls. A non-empty TITLE extra takes priority over the page title the WebChromeClient
 * receives. Back walks the WebView history before leaving the activity, close finishes at once,
 * certificate errors cancel the load, and the WebView is destroyed in onDestroy.
 */
package com.lt.framework;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lt.mhzy.R;

public class LTWebViewActivity extends AppCompatActivity {
    private String title;
    private String url;
    private TextView mTitleNameTxt;
    private WebView mWebView;
    private RelativeLayout mBackward;
    private RelativeLayout mClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // getExtras() must be non-null here; LTUserAgreementActivity starts this page with both
        // keys set.
        title = this.getIntent().getExtras().getString("TITLE");
        url = this.getIntent().getExtras().getString("URL");

        mWebView = findViewById(R.id.web_view);      //activity_webview中设置的WebView
        mBackward = findViewById(R.id.backward);      //activity_webview中设置的返回
        mClose = findViewById(R.id.close);            //activity_webview中设置的关闭
        mTitleNameTxt = findViewById(R.id.title_name_txt);

        // Settings are applied before the clients are attached and before loadUrl, so the first
        // load already uses them.
        webViewSetting();

        mWebView.setWebChromeClient(mWebChromeClient);

        mWebView.setWebViewClient(webViewClient);
        webViewEvent();

        mWebView.loadUrl(url);

        mBackward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //竖屏（随传感器方向）
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    WebChromeClient mWebChromeClient = new WebChromeClient(){
        @Override
        public void onReceivedTitle(WebView view, String receivedTitle) {
            super.onReceivedTitle(view, receivedTitle);
            // Example: an empty TITLE extra shows the page's own title; a non-empty one replaces
            // each title the page reports.
            if(TextUtils.isEmpty(title)){
                mTitleNameTxt.setText(receivedTitle);
            }else{
                mTitleNameTxt.setText(title);
            }
        }
    };


    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Cleared on each new page start and set only for main-frame errors, so a failed image
            // or script does not mark the page as failed.
            loadFail = false;
        }

        public void onPageFinished(WebView view, String url) {
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        // The older four-argument form only defers to the base class.
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // isForMainFrame filters out errors from images, scripts and other subresources.
            if (request.isForMainFrame()) {
                loadFail = true;
            }
        }
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时中止加载
            handler.cancel();
        }
    };
    private boolean loadFail;

    private void webViewSetting(){
        if(mWebView ==null)return;
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        //支持android存储
        webSettings.setDomStorageEnabled(true);
        //允许访问文件
        webSettings.setAllowFileAccess(true);

        //启用数据库存储
        webSettings.setDatabaseEnabled(true);

        //混合内容使用兼容模式
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(true);

        String ua = webSettings.getUserAgentString();

        // Appends /PET/ to the stock user-agent string, keeping the device's own part intact.
        webSettings.setUserAgentString(ua + "/PET/");

    }

    private void webViewEvent() {
        if(mWebView == null)return;
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press whenever a hit-test result exists, which
                // keeps the default long-press action such as text selection from starting.
                WebView.HitTestResult hitTestResult = ((WebView) v).getHitTestResult();
                if (hitTestResult == null) {
                    return false;
                }
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        if(mWebView==null){
            super.onBackPressed();
            return;
        }
        // Example: after following two links, back returns through both earlier pages before the
        // activity closes.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
             super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mWebView==null){
            return;
        }
        // Nulled after destroy so the null checks in onBackPressed and here do not touch a
        // destroyed view.
        mWebView.destroy();
        mWebView = null;
    }
}
