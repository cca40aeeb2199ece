/*
 * Shows a web page in a WebView, either loading the "link" extra directly or, when
 * "get_auto_login" is 1, first posting that path to a login-link service and loading the link that
 * the JSON reply returns. onCreate reads the intent extras, sets up the toolbar and the no-network
 * layer, shows a loading indicator and starts one of these two paths; the service reply arrives in
 * getWebResponse, which then calls startWebView. The page reports back through a JavaScript
 * bridge, and its STOPLOADING call hides the loader and stops the connectivity receiver from
 * reacting. showView switches among the content, no-network, error and header states, and the
 * receiver is registered in onResume and removed in onPause.
 */
package com.TalviMex.android.examprep.classes;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.fcm.FcmMessageHandler;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.Constants;

import okhttp3.FormBody;

import org.json.JSONObject;

public class WebLink extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener {
    /**
     * These five codes are what callers pass to showView, which switches on the literal numbers 0
     * to 4, so each value here must keep matching its case label there.
     */
    int SHOW_NO_NETWORK = 0;
    int SHOW_CONTENT = 1;
    int SHOW_SOMETHING = 2;
    int SHOW_HEADER = 3;
    int HIDE_HEADER = 4;
    WebView web;
    View noNetwork;
    ImageView image;
    TextView try_again;
    /**
     * On the auto-login path, link starts as the path sent to the server and is replaced by the
     * reply's "link" field, while path keeps the original extra so a retry can repeat the login
     * request; header_txt becomes the activity title.
     */
    String header_txt, link = "", path = "";
    TextView title, message;
    /**
     * getAutoLogin equal to 1 selects the login-request path in onCreate and in the retry handler,
     * and any other value loads link directly; isHeader 0 shows the toolbar and any other value
     * hides it, and a login reply can override it.
     */
    private int getAutoLogin;
    private int isHeader;
    /**
     * When true, back and Up open Dashboard with clear-top and new-task flags instead of the
     * default back behaviour; onCreate replaces this initial true with the "app_in_bg" extra,
     * which defaults to false.
     */
    boolean isAppinBg = true;
    private FormBody.Builder params;
    private RelativeLayout parent;
    /**
     * True stops OPENCATEGORYPACK from opening the packs screen and is passed on to CallAddr; in
     * onBackPressed it only adds a toast, because both branches there open Dashboard.
     */
    private boolean module = false;
    Toolbar toolbar;
    private View viewshadow;
    /**
     * Set only by the STOPLOADING bridge call and never reset; once true, the connectivity
     * receiver ignores changes, so a dropped connection after the page reported ready no longer
     * closes the activity.
     */
    private boolean isPageLoaded = false;
    private TextView something_wrong_txt;
    /**
     * Last known RECORD_AUDIO grant state; onResume compares the current state with it so the page
     * reloads only when the permission goes from not granted to granted.
     */
    private boolean micGranted = false;

    /**
     * Acts only while the page has not reported it is loaded; on a connectivity change that leaves
     * the device offline it hides the loader, shows the no-network layer and opens a dialog whose
     * button finishes the activity.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                CommonUtilities._Log(CommonUtilities.logs.e, "broadcast received", "Weblink received...." + "action" + "=" + intent.getAction());
                try {
                    if (!isPageLoaded) {
                        if (intent.getAction().equalsIgnoreCase("android.net.conn.CONNECTIVITY_CHANGE")) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "broadcast received", "inside internet broadcast");
                            if (!NetworkStatus.getInstance(WebLink.this).isConnectedToInternet()) {
                                CommonUtilities.hideLoading();
                                showView(SHOW_NO_NETWORK);
                                CommonUtilities.showDialog(WebLink.this, "", "Please check your internet connection.", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CommonUtilities.hideDialog();
                                        finish();
                                    }
                                }, 1, 1);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtilities.hideLoading();
                    CommonUtilities._Log(CommonUtilities.logs.e, "broadcast received", "Exception e" + e);
                    showView(SHOW_SOMETHING);
                    CommonUtilities.showDialog(WebLink.this, "", "Something went wrong.", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtilities.hideDialog();
                            finish();
                        }
                    }, 1, 1);
                }
            }
        }
    };

    /**
     * Removes every cookie so each load starts without an earlier session. From API 22 the removal
     * runs with no callback and flush writes it to storage; on older versions the sync manager is
     * created and started around the removal and sync pushes the change out.
     */
    public static void clearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview_class);
        parent = (RelativeLayout) findViewById(R.id.parent);
        web = (WebView) findViewById(R.id.webview);
        link = getIntent().getStringExtra("link");
        something_wrong_txt = findViewById(R.id.something_wrong_txt);
        CommonUtilities._Log(CommonUtilities.logs.e, "WebLink", "link" + "=" + link);
        header_txt = getIntent().getStringExtra("header_text");
        module = getIntent().getBooleanExtra("module", false);
        isAppinBg = getIntent().getBooleanExtra("app_in_bg", false);
        // Starting from the real grant state keeps the onResume right after onCreate from
        // reloading a page when the permission was already granted.
        micGranted = CommonUtilities.checkGrantResults(WebLink.this, new String[]{Manifest.permission.RECORD_AUDIO});
        // getExtras is used without a null check, so the activity is expected to be started with
        // extras; a missing "came_from_notifications" key reads as 0 and leaves notifications
        // alone.
        if (getIntent().getExtras().getInt("came_from_notifications") == 1) {
            FcmMessageHandler.clearNotifications();
        }
        toolbar = (Toolbar) findViewById(R.id.web_header);
        viewshadow = findViewById(R.id.viewshadow);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The Up arrow's clicks arrive in onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        toolbar.setTitleTextColor(ContextCompat.getColor(WebLink.this, R.color.title_color));
        setTitle(header_txt);
        getAutoLogin = getIntent().getIntExtra("get_auto_login", 0);
        isHeader = getIntent().getIntExtra("is_header", 0);
        // The header and hide-header codes touch only the toolbar and its shadow, so they can run
        // before the no-network views below are looked up.
        if (isHeader == 0) {
            showView(SHOW_HEADER);
        } else {
            showView(HIDE_HEADER);
        }
        noNetwork = findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(WebLink.this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        // Starts in the error state with empty text, so only a blank area shows under the loader
        // until the WebView is made visible; this needs something_wrong_txt and the no-network
        // views already bound, which is why it comes after the lookups.
        showView(SHOW_SOMETHING);
        something_wrong_txt.setText("");
        try_again.setOnClickListener(this);
        CommonUtilities.showLoading(this, "Loading...", false);
        // With auto-login, the extra is a path for the login request and the final URL comes back
        // through getWebResponse; otherwise the extra is loaded as is.
        if (getAutoLogin == 1) {
            path = link;
            getLink(path);
        } else {
            startWebView(link);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.try_again: {
                if (web != null) {
                    web.loadUrl("");
                }
                if (NetworkStatus.getInstance(WebLink.this).isConnectedToInternet()) {
                    CommonUtilities.showLoading(this, "Loading...", false);
                    // link is reset to path because after a successful login reply it holds the
                    // server-returned URL, and the login request must be repeated with the
                    // original path.
                    if (getAutoLogin == 1 && !TextUtils.isEmpty(path)) {
                        link = path;
                        getLink(path);
                    } else {
                        startWebView(link);
                    }
                } else {
                    // Offline retries change nothing on screen apart from the snackbar message.
                    CommonUtilities.showSnack(parent, "Please check your internet connection.");
                }

            }
            break;
        }

    }

    /**
     * Each call clears the cache, history and every cookie before loading, so every load starts
     * fresh; setting the bridge and both clients again replaces the earlier ones, so the repeated
     * calls from retry and from the login reply reuse the same configuration. Offline, only the
     * no-network layer is shown.
     */
    private void startWebView(String url) {

        if (NetworkStatus.getInstance(WebLink.this).isConnectedToInternet()) {

            web.getSettings().setJavaScriptEnabled(true);
            web.getSettings().setBuiltInZoomControls(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                web.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }
            // Page scripts reach the bridge as the global ANDROID_FUNCTION and can call only its
            // methods marked with @JavascriptInterface.
            web.addJavascriptInterface(new AndroidJSInterface(WebLink.this), "ANDROID_FUNCTION");
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                web.getSettings().setDisplayZoomControls(false);
            }
            web.clearCache(true);
            web.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            // Together with clearCache this makes every resource load come from the network
            // instead of the local cache.
            web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            CommonUtilities._Log(CommonUtilities.logs.e, "Sam", "onPageFinished " + url);
            web.clearHistory();
            clearCookies(WebLink.this);
            web.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onPermissionRequest(final PermissionRequest request) {
                    Uri origin = request.getOrigin();
                    String allowedHost = Uri.parse(link).getHost();
                    if (origin == null || allowedHost == null || !allowedHost.equalsIgnoreCase(origin.getHost())) {
                        request.deny();
                        return;
                    }

                    // An audio-capture resource triggers the Android RECORD_AUDIO request; that
                    // dialog is asynchronous, so the web request is granted below without waiting,
                    // and a later grant reloads the page through onRequestPermissionsResult.
                    for (int i = 0; i < request.getResources().length; i++) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "Weblink", "Permission requested: " + request.getResources()[i]);
                        if (request.getResources()[i].equalsIgnoreCase(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                            askPermission("microphone", new String[]{Manifest.permission.RECORD_AUDIO});
                        }
                    }

                    CommonUtilities._Log(CommonUtilities.logs.e, "Weblink", "Permission requested: " + request.getResources());
                    // The grant is posted to the UI thread and made only from API 21.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                request.grant(request.getResources());
                            }
                        }
                    });

                }
            });
            web.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "Weblink", "url: " + url);
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "WebLink", "onLoadResource " + url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "WebLink", "onPageFinished " + url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "WebLink", "onReceivedHttpError " + errorResponse.getStatusCode());
                    if (errorResponse.getStatusCode() != 200)
                        CommonUtilities.hideLoading();
                    super.onReceivedHttpError(view, request, errorResponse);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "WebLink", "onReceivedSslError " + error.getPrimaryError());
                    // The base implementation is kept, which cancels the load on a certificate
                    // error.
                    super.onReceivedSslError(view, handler, error);
                }

                @Override
                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                    return super.onRenderProcessGone(view, detail);
                }

            });

            CommonUtilities._Log(CommonUtilities.logs.e, "WebLink", "Final URL " + url);
            web.loadUrl(url);
            showView(SHOW_CONTENT);
        } else {
            showView(SHOW_NO_NETWORK);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CommonUtilities._Log(CommonUtilities.logs.e, "Dashboard", "inside onRequestPermissonsResult()");
        CommonUtilities._Log(CommonUtilities.logs.e, "Dashboard", "request code: " + requestCode);
        for (int i : grantResults) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Dashboard", "grant results: " + i);
        }
        if (grantResults.length == 0) return;
        switch (requestCode) {
            // camera
            case Constants.PERMISSION_REQUEST_CAMERA:
                break;

            // gallery
            case Constants.PERMISSION_REQUEST_STORAGE:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    {
                        Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // microphone
            case Constants.PERMISSION_REQUEST_MICROPHONE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    CommonUtilities._Log(CommonUtilities.logs.e, "Dashboard", "Permission Granted");
                    // Setting the flag here keeps onResume, which runs after the system dialog
                    // closes, from reloading the page a second time.
                    micGranted = true;
                    web.reload();
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "Dashboard", "Permission Denied");
                    Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();

                    CommonUtilities.showPermissionDialog(WebLink.this, "Microphone", true);
                }
                break;

        }
    }

    /**
     * Codes 0 to 2 choose what fills the content area, and 3 and 4 only show or hide the toolbar
     * and its shadow, so one header code and one content code can be applied together; any other
     * code does nothing.
     */
    private void showView(int layout) {
        switch (layout) {
            case 0:
                web.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);

                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Please check your internet connection.");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
                break;
            case 1:
                web.setVisibility(View.VISIBLE);
                noNetwork.setVisibility(View.GONE);
                something_wrong_txt.setVisibility(View.GONE);
                break;
            case 2:
                // This state hides both the page and the no-network layer and writes the generic
                // text, so callers that want other text, such as onCreate or a failed login reply,
                // set it after this call.
                web.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);
                something_wrong_txt.setVisibility(View.VISIBLE);
                something_wrong_txt.setText("Something went wrong.");
                break;
            case 3:
                toolbar.setVisibility(View.VISIBLE);
                viewshadow.setVisibility(View.VISIBLE);
                break;
            case 4:
                toolbar.setVisibility(View.GONE);
                viewshadow.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
            MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.menuwithhome,menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Log.e("Back Button clicked", "onOptionsItemSelected: " + id);
            onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        }
        else if (id == R.id.action_home) {
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            Intent intent;
            if (module) {
                intent = new Intent(WebLink.this, Dashboard.class);
            } else {
                intent = new Intent(WebLink.this, Dashboard.class);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }

        return super.onOptionsItemSelected(item);
    }

        @Override
    public void onDetachedFromWindow() {
        CommonUtilities._Log(CommonUtilities.logs.e, "WebLink", "onDetachedFromWindow");
        super.onDetachedFromWindow();
        try {
            if (web != null) {
                web.stopLoading();
                web.removeAllViews();
                web.destroy();
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "exc=", "=" + e);
        }
    }

    @Override
    public void onBackPressed() {
       if(isAppinBg){
            Intent intent;
            if (module) {
                Toast.makeText(this, "Older my coach code", Toast.LENGTH_SHORT).show();
                intent = new Intent(WebLink.this, Dashboard.class);
            } else {
                intent = new Intent(WebLink.this, Dashboard.class);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        } else {
                super.onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

        }

    /**
     * Builds an encrypted form body from the path and, if it is null, returns without sending a
     * request or changing the view. The body is kept in params so a failed reply can be included
     * in an error report, and CallAddr posts it to the domain-one URL with a fixed endpoint and
     * reports the reply to getWebResponse as USER_LOGIN_LINK.
     */
    public void getLink(String path) {
        CommonUtilities._Log(CommonUtilities.logs.e, "WL", "getLink" + "=" + path);
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            params = CommonUtilities.getEncryptedBody(WebLink.this, path);
            CommonUtilities._Log(CommonUtilities.logs.e, "WL", "here1");
            if (params == null)
                return;
            new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php" + "/" + "userLoginLink ", params, CommonUtilities.SERVICE_TYPE.USER_LOGIN_LINK, this, module).execute();
        } else {
            showView(SHOW_NO_NETWORK);
        }
    }
    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE type) {

        if (response.equalsIgnoreCase("problem")) {
            CommonUtilities.hideLoading();
            return;
        }

        if(type == CommonUtilities.SERVICE_TYPE.USER_LOGIN_LINK){
            try{
                JSONObject jsonObject = new JSONObject(response);
                if(CommonUtilities.checkSuccess(response)){
                    link = jsonObject.getString("link");


                    // A missing key counts as 0, so a reply with is_header 1 hides the toolbar,
                    // while a reply without it shows the toolbar.
                    isHeader = jsonObject.has("is_header") ? jsonObject.getInt("is_header") : 0;
                    if (isHeader == 0) {
                        showView(SHOW_HEADER);
                    } else {
                        showView(HIDE_HEADER);
                    }
                    startWebView(link);

                } else {
                    CommonUtilities.hideLoading();
                    CommonUtilities.showSnack(parent, jsonObject.getString("message"));
                    showView(SHOW_SOMETHING);
                    something_wrong_txt.setText(jsonObject.getString("message"));
                }
            }catch (Exception e){
                CommonUtilities.hideLoading();
                e.printStackTrace();
                CommonUtilities.sendErrorReport(this, type, params, response, e);
                CommonUtilities.showSnack(parent, "Something went wrong.");
                showView(SHOW_SOMETHING);
            }
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(receiver, filter);

        boolean granted = CommonUtilities.checkGrantResults(WebLink.this, new String[]{Manifest.permission.RECORD_AUDIO});
        if (granted && !micGranted) {
            web.reload();
        }
        micGranted = granted;
    }

    @Override
    public void onPause() {
        CommonUtilities._Log(CommonUtilities.logs.e, "Pause ", "called");
        super.onPause();
        // unregisterReceiver throws when the receiver is not registered, so the exception is
        // caught and only printed.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the permissions are already held, or the OS is below Marshmallow, each feature branch
     * is empty and nothing happens. Otherwise the feature name picks the request code, an unknown
     * name sends 0, and the result arrives in onRequestPermissionsResult.
     */
    public void askPermission(String feature, String[] permissions) {

        CommonUtilities._Log(CommonUtilities.logs.e, "B2BNewDashboard", "inside Ask permissions");
        if (CommonUtilities.checkGrantResults(WebLink.this, permissions)
                || CommonUtilities.isOSLowerThanMarshmallow()) {
            if (feature.equalsIgnoreCase("camera")) {

            } else if (feature.equalsIgnoreCase("gallery")) {

            } else if (feature.equalsIgnoreCase("microphone")) {

            }
        } else {
            int requestCode = 0;
            if (feature.equalsIgnoreCase("camera")) {
                requestCode = Constants.PERMISSION_REQUEST_CAMERA;
            } else if (feature.equalsIgnoreCase("gallery")) {
                requestCode = Constants.PERMISSION_REQUEST_STORAGE;
            } else if (feature.equalsIgnoreCase("microphone")) {
                requestCode = Constants.PERMISSION_REQUEST_MICROPHONE;
            }
            ActivityCompat.requestPermissions(WebLink.this,
                    permissions,
                    requestCode);
        }
    }

    /**
     * WebView calls these methods from its own background thread, not the UI thread, whenever the
     * page script invokes them on ANDROID_FUNCTION.
     */
    public class AndroidJSInterface {
        WebLink webLink;

        AndroidJSInterface(WebLink webLink) {
            this.webLink = webLink;
        }

        @JavascriptInterface
        public void STOPLOADING() {
            CommonUtilities._Log(CommonUtilities.logs.e, "Weblink", "STOPLOADING");
            isPageLoaded = true;
            CommonUtilities.hideLoading();
        }

        @JavascriptInterface
        public void BACKBUTTONPRESS() {
            CommonUtilities._Log(CommonUtilities.logs.e, "Weblink", "BACKBUTTONPRESS");
            finish();
        }

        @JavascriptInterface
        public void OPENCATEGORYPACK(String category_name, String category_id) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Weblink", "OPENPLANPRICING" + " " + category_name + " " + category_id);
            if (!module) {
                Intent intent = new Intent(WebLink.this, PacksActivityNew.class);
                intent.putExtra("category_id", category_id);
                intent.putExtra("category_name", category_name);
                startActivity(intent);
            }
        }
    }

}
