/*
 * Hosts a payment page in a WebView: it loads the URL passed as the "url" intent extra with
 * JavaScript and DOM storage enabled, and exposes an object to page scripts under ANDROID_FUNCTION
 * whose BACKBUTTONPRESS closes the activity. The active WebViewClient keeps link navigation inside
 * the view and replaces failed pages with about:blank. It shows a blocking progress dialog on the
 * first resource load. On page finish it dismisses the dialog and, for URLs containing "cash" or
 * "payment_processor.php", runs script calling window.HTMLOUT.processHTML with the page HTML.
 * MyJavaScriptInterface.processHTML sets paymentsucess from markers in HTML it receives, and
 * onBackPressed reads that flag.
 */
package com.TalviMex.android.examprep.classes;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.util.CommonUtilities;

public class PaymentWebView extends AppCompatActivity {
    WebView web;
    ProgressDialog progressDialog;
    private ProgressBar progress;
    /**
     * Starts false and changes only in processHTML.
     */
    boolean paymentsucess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_webview);
        web = (WebView) findViewById(R.id.webview);
        progress = (ProgressBar) findViewById(R.id.progressBar);
        // The indeterminate bar stays until onPageFinished hides it.
        progress.setIndeterminate(true);

        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        web.getSettings().setSupportMultipleWindows(false);
        web.getSettings().setBuiltInZoomControls(true);
        web.getSettings().setSupportZoom(true);
        web.setVerticalScrollBarEnabled(false);
        web.setHorizontalScrollBarEnabled(false);
        web.setWebChromeClient(new WebChromeClient());
        web.getSettings().setDomStorageEnabled(true);
        // Methods marked @JavascriptInterface on this object can be called by page scripts through
        // the name ANDROID_FUNCTION.
        web.addJavascriptInterface(new AndroidJSInterface(PaymentWebView.this), "ANDROID_FUNCTION");

        // The activity must be started with extras; getExtras() returns null otherwise and this
        // line throws.
        CommonUtilities._Log(CommonUtilities.logs.e, "url=", getIntent().getExtras().getString("url"));
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                web.loadUrl("about:blank");
            }
        });

        CommonUtilities._Log(CommonUtilities.logs.e, "url ", getIntent().getExtras().getString("url"));
        web.loadUrl(getIntent().getExtras().getString("url"));
        web.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading in this view keeps links inside the WebView rather
                // than handing them to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                web.loadUrl("about:blank");
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // The null check creates the dialog once; it is not cancellable, so the user waits
                // until onPageFinished dismisses it.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(PaymentWebView.this);
                    progressDialog.setMessage("Loading...");
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The field is not cleared after dismissal, so the dialog appears only during the
                // first page load.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progress.setVisibility(View.GONE);
                // "cash" is tested first, so a URL containing both strings takes this branch; the
                // other branch wraps the HTML in head tags.
                if (url.contains("cash")) {
                    view.loadUrl("javascript:window.HTMLOUT.processHTML(document.getElementsByTagName('html')[0].innerHTML);");
                } else {
                    if (url.contains("payment_processor.php")) {
                        view.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                    }
                }
            }
        });
    }


    public class AndroidJSInterface {
        PaymentWebView paymentWebView;

        AndroidJSInterface(PaymentWebView mainActivity) {
            this.paymentWebView = mainActivity;
        }

        @JavascriptInterface
        public void BACKBUTTONPRESS() {
            CommonUtilities._Log(CommonUtilities.logs.e, "PWV", "BACKBUTTONPRESS");
            finish();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    class MyJavaScriptInterface {
        @JavascriptInterface
        public void processHTML(final String html) {
            // JavaScript interface calls arrive off the UI thread, so the toasts and the flag
            // update are posted to the UI thread.
            PaymentWebView.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Markers are tested in order: success, failure, cash. HTML holding both
                    // PAY_SUCCESS_1 and PAY_FAILURE_0 sets the flag to true, and HTML with none of
                    // the three leaves it unchanged.
                    if (html.contains("PAY_SUCCESS_1")) {
                        Toast.makeText(PaymentWebView.this, "getresponse ", Toast.LENGTH_LONG).show();
                        paymentsucess = true;
                    } else if (html.contains("PAY_FAILURE_0")) {
                        Toast.makeText(PaymentWebView.this, "getresponse ", Toast.LENGTH_LONG).show();
                        paymentsucess = false;
                    } else if (html.contains("PAY_CASH_1")) {
                        paymentsucess = true;
                    }
                }
            });
            html.contains("cart");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!paymentsucess) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window is destroyed so it is not left attached to a
        // finished activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
