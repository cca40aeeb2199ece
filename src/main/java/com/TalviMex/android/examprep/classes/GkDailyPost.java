/*
 * Loads one GK update post by its postId and renders the server's HTML in a WebView. It also
 * offers sharing the post link and opening a date-wise list under the post's headId. onCreate
 * reads the date, title and postId extras, sets up the views and calls getGkDailyPost, which posts
 * action=singlePost through CallAddr. The reply arrives in getWebResponse and is parsed by
 * setResult, which stores share_link and headId for the buttons. The screen switches between the
 * post, an error text, and a no-network layer whose Try Again button reruns the fetch. A receiver
 * registered while resumed also switches to that no-network layer.
 */
package com.TalviMex.android.examprep.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;

import okhttp3.FormBody;

import org.json.JSONObject;

public class GkDailyPost extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener {
    WebView post;
    Button share_frnds,view_more;
    String received_date;
    /**
     * Holds the post and its buttons. It is hidden while loading and whenever an error or
     * no-network state is shown.
     */
    RelativeLayout parent;  //for main page element
    TextView no_item_text;  //for no item data
    ImageView no_network;   //for no_network

    /**
     * Holds the latest GK_UPDATES request. Each retry replaces it with a new CallAddr.
     */
    CallAddr service_gkupdate; // reference for gk updates service

    /**
     * Set only by a successful reply in setResult. Until then the share and view-more actions have
     * no values to use.
     */
    String share_link,headId;
    Bundle bundle;

    //layout for connection errors
    View noNetwork;
    ImageView image;
    TextView try_again,message,title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_daily_post);
        // The activity needs extras with date, title and postId. bundle is kept so getGkDailyPost
        // can read postId again on each retry.
        bundle=getIntent().getExtras();
        received_date=bundle.getString("date");
        received_date=CommonUtilities.simpleDateFormatterNewReverse(received_date);
        post = (WebView) findViewById(R.id.daily_post);
        share_frnds = (Button) findViewById(R.id.share_friends);
        view_more = (Button) findViewById(R.id.view_more);

        parent=(RelativeLayout) findViewById(R.id.parent);
        no_item_text=(TextView) findViewById(R.id.no_item_text);
        no_network=(ImageView) findViewById(R.id.no_network);

        //for no_network layout images
        noNetwork=findViewById(R.id.network_layer);
        image = (ImageView)noNetwork.findViewById(R.id.image);
        try_again=(TextView) noNetwork.findViewById(R.id.try_again);
        title=(TextView) noNetwork.findViewById(R.id.title);
        message=(TextView) noNetwork.findViewById(R.id.message);

        try_again.setOnClickListener(this);
        CommonUtilities.setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        CommonUtilities.setTypeface(this, share_frnds, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, view_more, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        Toolbar toolbar=(Toolbar) findViewById(R.id.gk_post_header);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(bundle.getString("title"));
        view_more.setOnClickListener(this);
        share_frnds.setOnClickListener(this);
        // The fetch starts as soon as the views are ready. The Try Again button calls the same
        // method later.
        getGkDailyPost();
    }

    // gets the daily post gk updates from server
    public void getGkDailyPost(){
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("action", "singlePost");
        formBody.add("postId",bundle.getString("postId"));
        // Online, every content and error view is hidden and a loading indicator covers the screen
        // until getWebResponse runs.
        if (NetworkStatus.getInstance(GkDailyPost.this).isConnectedToInternet()) {
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            CommonUtilities.showLoading(GkDailyPost.this, null, false);
            service_gkupdate = new CallAddr(GkDailyPost.this, CommonUtilities.getDomainTwoUrl(this) + "/app/utils/gk-updates.php", formBody, CommonUtilities.SERVICE_TYPE.GK_UPDATES, GkDailyPost.this);
            service_gkupdate.execute();
        }else{
            CommonUtilities._Log(CommonUtilities.logs.e, "entry", "null");
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title.setText("Please check your internet connection.");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
            no_item_text.setVisibility(View.GONE);
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action string is the same text used in the IntentFilter in onResume. Matching it
            // replaces the loading state with the same no-network layer as the offline branch of
            // getGkDailyPost.
            if (intent.getAction()
                    .equalsIgnoreCase("Please check your internet connection.")) {
                CommonUtilities.hideLoading();
                parent.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Please check your internet connection.");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
                no_item_text.setVisibility(View.GONE);
            }
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume and removed on each pause, so broadcasts only change the
        // screen while it is in the foreground.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }
    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws when the receiver is not registered, so that exception is
        // caught and only printed.
        try {
            unregisterReceiver(receiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {
        //show the hidden network body
        parent.setVisibility(View.VISIBLE);
        // The page is made visible first, and the empty-reply branch below hides it again. So an
        // empty reply always ends on the error text, whatever the service type.
        CommonUtilities.hideLoading();

        if(result.isEmpty()){
            parent.setVisibility(View.GONE);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("An error occurred! Please try again.");
        }else if (service_type == CommonUtilities.SERVICE_TYPE.GK_UPDATES) {
            setResult(result);
        }
    }

    /**
     * Handles three cases. A literal "problem" reply is only logged. A success of 1 fills the
     * WebView. Any other success value shows the server message in a dialog.
     */
    private void setResult(String result){
        if(result.equals("problem")) {
            CommonUtilities._Log(CommonUtilities.logs.e,"return"," return");
        }else{
            try{
                JSONObject jObj = new JSONObject(result);
                // On success the nested gk_updates object must hold share_link, headId and html. A
                // missing key throws and falls into the catch below.
                if(jObj.getInt("success") == 1) {
                    JSONObject json=jObj.getJSONObject("gk_updates");
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // fromHtml decodes entities in the link, so "&amp;" in the reply becomes
                        // "&" in the shared text. API 24 and above need the flagged overload.
                        share_link = Html.fromHtml(json.getString("share_link"), Html.FROM_HTML_MODE_LEGACY).toString();
                    } else {
                        share_link = Html.fromHtml(json.getString("share_link")).toString();
                    }
                    headId=json.getString("headId");
                    // A null base URL with explicit UTF-8 renders the HTML string as given,
                    // without loading it from a network address.
                    post.loadDataWithBaseURL(null, json.get("html").toString(), "text/html", "UTF-8", null);
                }else{
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // On this path the page stays visible with an empty WebView behind the
                        // dialog.
                        CommonUtilities.showDialog(GkDailyPost.this, "Information", "" + Html.fromHtml(jObj.getString("message"), Html.FROM_HTML_MODE_LEGACY).toString());
                    } else {
                        CommonUtilities.showDialog(GkDailyPost.this, "Information", "" + Html.fromHtml(jObj.getString("message")).toString());
                    }
                }
            }
            catch(Exception e){
                e.printStackTrace();
                parent.setVisibility(View.GONE);
                no_item_text.setVisibility(View.VISIBLE);
                no_item_text.setText("An error occurred! Please try again.");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_friends:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType(getString(R.string.text_plain));
                share.putExtra(Intent.EXTRA_SUBJECT, "Latest GK Update");
                // share_link is inserted into a fixed message. The chooser lets the user pick any
                // app that accepts plain text.
                share.putExtra(Intent.EXTRA_TEXT, "Hey! Get the latest GK questions for your exam.\nCheck out:" + share_link + "\nTalviMex");
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(share, "Share Via"));
                break;
            case R.id.action_home:
                Intent i = new Intent(GkDailyPost.this, Dashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                break;
            case R.id.view_more:
                // Sends headId under the key "headid" with function 2. This screen is finished
                // first, so Back from the list does not return here.
                i = new Intent(GkDailyPost.this, GkUpdatesDatewise.class);
                i.putExtra("headid", headId);
                i.putExtra("function", 2);
                finish();
                startActivity(i);
                break;
            // Retries the same request with the same postId from the stored bundle.
            case R.id.try_again:
                getGkDailyPost();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling already ends this activity. The added call is followed by a
        // slide-out animation.
        super.onBackPressed();
        finish();
        overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The toolbar's up arrow behaves exactly like the hardware Back button.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_home:
                // CLEAR_TOP with SINGLE_TOP reuses a running Dashboard and closes the activities
                // above it, including this one when it sits above.
                Intent i = new Intent(GkDailyPost.this, Dashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The inflated menu supplies the action_home item handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
