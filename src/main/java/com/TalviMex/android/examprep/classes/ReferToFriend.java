/*
 * Shows a refer-a-friend screen: it fetches a referral message, banner, day count, description and
 * progress value from a web service, and lets the user share that message through installed apps
 * or copy it. onCreate builds the grid of share targets, then calls shareApp, which posts the
 * stored user_id through CallAddr. The reply arrives in getWebResponse, which fills the views and
 * stores shareMessage; a later grid tap passes that message to shareVia. A broadcast receiver,
 * registered from onResume to onPause, switches the screen to the no-network layer.
 */
package com.TalviMex.android.examprep.classes;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.AppsGridAdapter;
import com.TalviMex.android.examprep.customviews.ExpandableHeightGridView;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.ReferFriendHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferToFriend extends AppCompatActivity implements OnWebServiceResult {

    /**
     * Candidate share targets, matched by index with list and imageid: index i gives the package,
     * its label list[i] and its icon imageid[i]. Their order here sets the order of the grid.
     */
    final String[] packageCheckList = {"com.whatsapp", "com.google.android.gm", "com.facebook.katana", "com.twitter.android"};

    /**
     * Raw list of the activities that answer ACTION_MAIN, filled in onCreate and used only to test
     * which candidate packages are present.
     */
    List packageList = null;
    /**
     * Package names in grid order, kept aligned with model so that a tap at position p shares
     * through newPackageList[p].
     */
    List newPackageList = null;
    List newNameList = null;
    List<Integer> newImageId = null;
    List<ReferFriendHandler> model = new ArrayList<>();

    /**
     * Has one more entry than packageCheckList: index 4 ("Copy Invite") and imageid[4] are used
     * only for the copy entry that onCreate appends.
     */
    String[] list = {"Whatsapp", "Mail", "Share", " Twitter", "Copy Invite"};
    int[] imageid =
            {
                    R.drawable.whatsapp,
                    R.drawable.gmail,
                    R.drawable.facebook,
                    R.drawable.twitter,
                    R.drawable.copy
            };

    /**
     * Read from the "first_time" intent extra; when true, back and Up return to Dashboard instead
     * of the previous screen.
     */
    boolean first_time = false;
    AnimationDrawable InviteDialogAnim = null;
    ImageView loaderimage;
    String msg;
    String url;
    TextView days;
    ProgressBar progressBar2;
    TextView pic_txt;
    RelativeLayout parent;
    TextView no_item_text;
    ScrollView scroll;
    ImageView banner;
    private FormBody.Builder body;
    /**
     * Stays null until a successful reply contains "msg", so a tap that comes before the reply
     * shares or copies null.
     */
    private String shareMessage;
    View noNetwork;
    ImageView image;
    TextView try_again;
    TextView title;
    TextView message;
    CoordinatorLayout refer_friend;
    RelativeLayout progressloader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refer_to_friend);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setTitle("Refer A Friend");

        progressloader = (RelativeLayout) findViewById(R.id.tcy_progressloader);
        progressloader.setVisibility(View.VISIBLE);

        loaderimage = (ImageView) findViewById(R.id.back_loading_icon);
        InviteDialogAnim = (AnimationDrawable) loaderimage.getBackground();
        Glide.with(this).load(R.raw.loading).asGif().error(R.drawable.load_2).into(loaderimage);
        progressBar2 = (ProgressBar) findViewById(R.id.progress_2);
        parent = (RelativeLayout) findViewById(R.id.parent);
        Drawable customDrawable = ContextCompat.getDrawable(this, R.drawable.custom_progressbar2);
        progressBar2.setProgressDrawable(customDrawable);

        days = (TextView) findViewById(R.id.days);
        pic_txt = (TextView) findViewById(R.id.pic_txt);
        no_item_text = (TextView) findViewById(R.id.no_item_text);
        refer_friend = (CoordinatorLayout) findViewById(R.id.refer_friend);
        scroll = (ScrollView) findViewById(R.id.scroll);

        Point size = new Point();
        WindowManager wm = this.getWindowManager();
        int screenHeight;
        int screenWidth;
        // From API 11 the size comes from Display.getSize; older devices use the per-dimension
        // getters. Only screenHeight is used below, compared in pixels.
        if (Build.VERSION.SDK_INT >= 11) {
            wm.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            Display d = wm.getDefaultDisplay();
            screenWidth = d.getWidth();
            screenHeight = d.getHeight();
        }

        // Tall screens fit the content, so the scrollbar is hidden
        if (screenHeight > 1280) {
            scroll.setScrollbarFadingEnabled(true);
            scroll.setVerticalScrollBarEnabled(false);
        }

        // Any failure while reading the extras is logged and leaves first_time false.
        try {
            if (getIntent().hasExtra("first_time")) {
                first_time = getIntent().getExtras().getBoolean("first_time");
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Exception", "Exception");
        }

        noNetwork = findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);

        // Retry repeats the whole request, including the network check, so it can bring back the
        // no-network layer.
        try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });

        newPackageList = new ArrayList<>();
        newImageId = new ArrayList<>();
        newNameList = new ArrayList<>();

        banner = (ImageView) findViewById(R.id.banner);
        banner.setVisibility(View.GONE);

        ExpandableHeightGridView apps_grid = (ExpandableHeightGridView) findViewById(R.id.apps_grid);
        apps_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes newPackageList, which holds the same entries in the same order
                // as the model the adapter shows.
                shareVia(newPackageList.get(position).toString(), shareMessage);
            }
        });

        // Starts the request before the grid is built; the reply comes later through
        // getWebResponse.
        shareApp();

        // Offer only the share targets whose apps are installed
        Intent myIntent = new Intent(Intent.ACTION_MAIN);
        packageList = getPackageManager().queryIntentActivities(myIntent, 0);

        // For each candidate, the inner loop scans the activities and breaks at the first match,
        // so each candidate is added at most once. A match is a substring test on the ResolveInfo
        // text, so any package whose name contains the candidate also counts. Example: with only
        // WhatsApp and Twitter present, the grid reads Whatsapp, Twitter, Copy Invite.
        for (int i = 0; i < packageCheckList.length; i++) {

            for (int x = 0; x < packageList.size(); x++) {

                if (packageList.get(x).toString().contains(packageCheckList[i])) {
                    ReferFriendHandler referFriendHandler = new ReferFriendHandler();

                    referFriendHandler.setImageId(imageid[i]);
                    referFriendHandler.setNamelist(list[i]);

                    referFriendHandler.setPackageList(packageCheckList[i]);

                    newPackageList.add(packageCheckList[i]);
                    newImageId.add(imageid[i]);
                    newNameList.add(list[i]);

                    model.add(referFriendHandler);
                    break;
                }
            }

        }

        // The copy entry is always appended last, so the grid is never empty. Its "copy.text"
        // marker tells shareVia to use the clipboard instead of an app.
        ReferFriendHandler referFriendHandler = new ReferFriendHandler();
        referFriendHandler.setPackageList("copy.text");
        referFriendHandler.setNamelist("Copy Invite");
        referFriendHandler.setImageId(imageid[4]);
        model.add(referFriendHandler);


        newImageId.add(imageid[4]);
        newNameList.add("Copy Invite");
        newPackageList.add("copy.text");

        // The adapter receives newPackageList and model, which must stay the same length and order
        // for the click handler to match.
        AppsGridAdapter adapter = new AppsGridAdapter(this, newPackageList, model);
        apps_grid.setAdapter(adapter);
        apps_grid.setExpanded(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // When opened with first_time set, back goes to Dashboard and finishes this screen. CLEAR_TOP
        // removes the activities above an existing Dashboard.
        if (first_time) {

            Intent i = new Intent(ReferToFriend.this, Dashboard.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            finish();

        } else {

            super.onBackPressed();

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                // Up reuses the back logic, so the first_time check applies here too.
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

            case R.id.action_home:

                // Unlike back with first_time set, this does not finish the current screen.
                Intent i = new Intent(ReferToFriend.this, Dashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }

        return super.onOptionsItemSelected(item);

    }


    private void shareApp() {
        // Kept in a field so that getWebResponse can attach the same request body to an error
        // report.
        body = new FormBody.Builder().add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));

        // When offline, no request is made; the no-network layer stays up until Try Again
        // succeeds.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {

            CallAddr callAddr = new CallAddr(ReferToFriend.this, CommonUtilities.getDomainOneUrl(this) +
                    "/app/exam_prep_app_upgraded/exam_prep.php/refer_link", body, CommonUtilities.SERVICE_TYPE.REFER_FRIEND, this);

            // Content stays hidden behind the loading indicator until getWebResponse shows it or
            // replaces it with an error view.
            parent.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            CommonUtilities.showLoading(ReferToFriend.this, null, false);
            callAddr.execute();
        } else {

            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title.setText("Please check your internet connection.");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
            parent.setVisibility(View.GONE);

        }
    }

    /**
     * The intent action is the message text itself, matching the filter registered in onResume.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Please check your internet connection.");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
                CommonUtilities.hideLoading();

                parent.setVisibility(View.GONE);

            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on every resume and removed on pause, so the receiver acts only while this
        // screen is in the foreground.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // that case is printed and ignored.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {
        // An empty reply counts as a failure and shows the "Something went wrong" layer with a
        // Retry button that calls shareApp again.
        parent.setVisibility(View.VISIBLE);
        CommonUtilities.hideLoading();
        if (result.isEmpty()) {
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.something_wrong);
            try_again.setText("Retry");
            message.setText("Please try again.");
            title.setText("Something went wrong.");
            parent.setVisibility(View.GONE);

        } else {
            try {
                noNetwork.setVisibility(View.GONE);
                final JSONObject jsonObject = new JSONObject(result);
                // Only a "success" of 1 fills the screen. A missing or non-integer "success"
                // throws JSONException, which is caught below and reported.
                if (jsonObject.getInt("success") == 1) {

                    if (jsonObject.has("url")) {
                        url = jsonObject.getString("url");
                    }
                    if (jsonObject.has("msg")) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // Appending "" converts the parsed HTML to a plain String, so the
                            // shared message keeps the text but loses its markup.
                            msg = Html.fromHtml(jsonObject.getString("msg"), Html.FROM_HTML_MODE_LEGACY) + "";
                        } else {
                            msg = Html.fromHtml(jsonObject.getString("msg")) + "";
                        }
                        shareMessage = msg;
                    }

                    if (jsonObject.has("image")) {

                        // A millisecond timestamp added as a query string gives each load a
                        // distinct URL, so Glide fetches the banner again instead of reusing a
                        // cached copy.
                        Glide.with(this).load(jsonObject.getString("image") + "?" + new Date().getTime()).listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                if (e != null)
                                    e.printStackTrace();
                                // Returning false lets Glide go on with its default handling, so
                                // on success it also delivers the drawable to banner itself.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                banner.setImageDrawable(resource);
                                loaderimage.setVisibility(View.GONE);
                                banner.setVisibility(View.VISIBLE);
                                CommonUtilities._Log(CommonUtilities.logs.e, "reached", "reached");
                                return false;
                            }
                        }).into(banner);
                    }

                    if (jsonObject.has("days")) {
                        // Example: a "days" value of "5" is shown as " 5 Days".
                        days.setText(" " + jsonObject.getString("days") + " Days");
                    }

                    if (jsonObject.has("description")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            pic_txt.setText(Html.fromHtml(jsonObject.getString("description"), Html.FROM_HTML_MODE_LEGACY));
                        else
                            pic_txt.setText(Html.fromHtml(jsonObject.getString("description")));

                    }

                if (jsonObject.has("progress")) {

                    // The progress value is applied in a posted Runnable on this thread's looper,
                    // after the current work ends. A non-integer value throws inside the Runnable,
                    // where it is only printed.
                    new Handler().post(new Runnable() {
                        @Override public void run() {
                            try {
                                progressBar2.setProgress(jsonObject.getInt("progress"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }

                } else {

                    // When "success" is not 1, the server's "message" replaces the content. A
                    // missing "message" throws JSONException and is reported as below.
                    parent.setVisibility(View.GONE);
                    no_item_text.setVisibility(View.VISIBLE);
                    no_item_text.setText(jsonObject.getString("message") + "");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Sends the service type, the request body and the raw reply, along with the
                // exception.
                CommonUtilities.sendErrorReport(ReferToFriend.this, service_type, body, result, e);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void shareVia(String shareAppList, String text) {
        PackageManager pm = getPackageManager();
        try {
            // The marker added in onCreate selects the clipboard path. Every other value is
            // treated as a package name.
            if (shareAppList == "copy.text") {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(null, shareMessage));
                Toast.makeText(getApplicationContext(), "Copied to Clipboard.", Toast.LENGTH_LONG).show();

            } else {
                Intent waIntent = new Intent(Intent.ACTION_SEND);
                waIntent.setType("text/plain");
                // If the package is absent, NameNotFoundException skips the share, and the empty
                // catch gives no feedback.
                pm.getPackageInfo(shareAppList, PackageManager.GET_META_DATA);
                /*
                 * Check if package exists or not. If not then code
				 * in catch block will be called
				 */
                waIntent.setPackage(shareAppList);

                waIntent.putExtra(Intent.EXTRA_TEXT, text);
                waIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.prepare));
                // Because setPackage limits the intent to one app, the chooser lists only that
                // app's share activities.
                startActivity(Intent.createChooser(waIntent, "Share via"));
            }

        } catch (PackageManager.NameNotFoundException e) {}
    }

}
