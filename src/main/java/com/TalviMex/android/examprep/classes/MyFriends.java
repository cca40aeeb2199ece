/*
 * Shows the signed-in user's friends as a paged list, with their pending friend requests behind a
 * header button that opens a dialog. onCreate wires the views and asks for the first page.
 * getFriendList posts the user id and the next page number through CallAddr, and getWebResponse
 * parses the JSON reply, adding friends to the list adapter and requests to friendReqModel. The
 * fields currentPage, totalPages and loading are shared by the request, the reply handler and the
 * scroll listener, so that reaching the end of the list asks for the next page only once per
 * reply. A broadcast receiver, registered only between onResume and onPause, switches to an
 * offline layer when it receives its action.
 */
package com.TalviMex.android.examprep.classes;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.FriendRequestAdapter;
import com.TalviMex.android.examprep.adapters.MyFriendAdapter;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.customviews.DividerItemDecoration;
import com.TalviMex.android.examprep.fcm.FcmMessageHandler;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.FriendsHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnWebServiceResult so CallAddr can hand replies to getWebResponse, and
 * OnClickListener for the Try Again, add-friend and pending-requests views.
 */
public class MyFriends extends AppCompatActivity implements OnWebServiceResult,View.OnClickListener
{
    Toolbar header;
    LinearLayoutManager mLayoutManager;
    View noNetwork;
    FloatingActionButton add_friends;
    /**
     * Scroll bookkeeping, refilled by mScrollListener on each downward scroll and read only there.
     */
    int visibleItemCount = 0, totalItemCount = 0,pastVisiblesItems = 0;
    /**
     * True means the end of the list may trigger a new page request; cleared when the end is
     * reached and set back once a page is handled or an offline attempt fails.
     */
    boolean loading = true;
    /**
     * currentPage 0 means nothing has loaded yet; getFriendList pre-increments it, so the first
     * request sends 1; after a reply it holds the server's current_page. totalPages comes from the
     * server and starts at 1.
     */
    int currentPage = 0,totalPages=1;
    public static TextView no_item;
    TextView no_item_text;
    ImageView no_network,image;
    TextView title,message,try_again;
    public static RecyclerView friend_list,mRecycler;
    CallAddr service;
    private FormBody.Builder params;
    /**
     * friendsModel backs the friends adapter; friendReqModel collects pending requests across
     * replies and feeds the requests dialog.
     */
    List<FriendsHandler> friendsModel,friendReqModel;
    MyFriendAdapter adapter;
    public static AlertDialog dialog;
    public static RelativeLayout pending_detail_header,myFriendPage;
    /**
     * Scratch value for joining one entry's categories, reset before each entry.
     */
    String catname="";
    public static View v;
    public static CustomTextviews view_btn,pending_icon;
    public static CustomTextviews pending_txt;
    public static LinearLayout container;
    /**
     * Defaults to true, so when the extra is absent the back key keeps its normal behaviour.
     */
    boolean isAppinBg=true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_level);

        friend_list = (RecyclerView)findViewById(R.id.exam_level);

        // getExtras() returns null when the activity is started without extras; the resulting
        // exception is swallowed, leaving isAppinBg true and notifications untouched.
        try
        {
            isAppinBg = getIntent().getExtras().getBoolean("app_in_bg");
            // Notifications are cleared only when came_from_notifications is exactly 1.
            if (getIntent().getExtras().getInt("came_from_notifications")==1) {
                FcmMessageHandler.clearNotifications();
            }

        }
        catch (Exception e)
        {

        }
        myFriendPage=(RelativeLayout)findViewById(R.id.examlevels);

        friendReqModel=new ArrayList<>();
        friendsModel=new ArrayList<>();
        pending_detail_header=(RelativeLayout)findViewById(R.id.pending_detail_header);
        no_item_text=(TextView)findViewById(R.id.no_item_text);
        /*Network error layout*/
        no_network=(ImageView)findViewById(R.id.no_network);
        noNetwork=findViewById(R.id.network_layer);
        image=(ImageView)noNetwork.findViewById(R.id.image);
        try_again=(TextView)noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(MyFriends.this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,1);
        title=(TextView)noNetwork.findViewById(R.id.title);
        message=(TextView)noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);
        add_friends=(FloatingActionButton)findViewById(R.id.add_friend);
        add_friends.show();
        no_item = (TextView) findViewById(R.id.noitemfound);
        view_btn = (CustomTextviews) findViewById(R.id.view_pending_test_btn);
        header=(Toolbar)findViewById(R.id.header);
        setSupportActionBar(header);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        header.setTitleTextColor(ContextCompat.getColor(MyFriends.this,R.color.title_color));

        getSupportActionBar().setTitle("My Friends");

        add_friends.setOnClickListener(this);
        pending_icon=(CustomTextviews)findViewById(R.id.pending_icon);
        pending_txt=(CustomTextviews)findViewById(R.id.pending_tests_txt);
        pending_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        pending_txt.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);

        // One layout manager is shared by the list and the scroll listener; it is attached to the
        // list only when page one arrives.
        mLayoutManager = new LinearLayoutManager(MyFriends.this);
        view_btn.setOnClickListener(this);

        // Created before the first request so getWebResponse always has an adapter whose data it
        // can append to.
        adapter = new MyFriendAdapter(MyFriends.this, friendsModel);
        // With currentPage still 0 this request sends page 1.
        getFriendList(currentPage);

    }

    /**
     * The parameter is not read; the field this.currentPage decides which page is sent.
     */
    private void getFriendList(int currentPage)
    {

        if (NetworkStatus.getInstance(MyFriends.this).isConnectedToInternet()) {
            params = new FormBody.Builder();
            params.add("user_id", SharedPrefManager.getPrefVal(MyFriends.this,"user_id"));
            // Pre-increment: a field value of 2 sends "3" and leaves the field at 3 before any
            // reply; getWebResponse later overwrites it with the server's value or steps it back
            // on an empty reply.
            params.add("current_page",""+(++this.currentPage));

            service = new CallAddr(MyFriends.this, CommonUtilities.getDomainOneUrl(MyFriends.this) + "/app/exam_prep_app_upgraded/exam_prep.php/friend_list", params, CommonUtilities.SERVICE_TYPE.FRIEND_LIST, this);

            friend_list.setVisibility(View.VISIBLE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            if(this.currentPage==1) {
                // The loading dialog stays up until getWebResponse handles the FRIEND_LIST reply.
                CommonUtilities.showLoading(MyFriends.this, null, false);
            }
            else{
                CommonUtilities.showLoading(MyFriends.this, null, false);
            }
            service.execute();

        }
        else
        {
            // Offline with friends already shown: the list is kept, a no-network notice goes on
            // the page root, and loading is reset so the next scroll to the end tries again;
            // currentPage was not incremented, so that retry asks for the same page.
            if(friendsModel.size()>0) {
                CommonUtilities.noNetwork(myFriendPage);
                loading = true;
            }else
                {
                    // Offline with nothing loaded: the list is replaced by the full network layer,
                    // whose Try Again button calls getFriendList.
                    friend_list.setVisibility(View.GONE);
                    add_friends.hide();
                    no_item.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Please check your internet connection.");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                    no_item_text.setVisibility(View.GONE);
                }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for a custom action string; paired with unregisterReceiver in onPause, so the
        // receiver reacts only while this screen is in the foreground.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared case-insensitively with the string used in the IntentFilter.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                if(friendsModel.size()>0) {
                    CommonUtilities.noNetwork(myFriendPage);
                }else
                {
                    // Resetting to 0 makes Try Again request page 1 again; hideLoading also clears
                    // any dialog left by a request still in flight.
                    currentPage=0;
                    CommonUtilities.hideLoading();
                    friend_list.setVisibility(View.GONE);
                    no_item.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Please check your internet connection.");
                    message.setText("Please check your internet connection.");
                    add_friends.hide();
                    try_again.setText("Try Again");
                    no_item_text.setVisibility(View.GONE);
                }
            }
        }
    };


    /*
 * Listeners added for loading more items as it comes to end of the recyclerlist
 * */
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only downward scrolls can reach the end, so upward ones are ignored.
            if (dy > 0) //check for scroll down
            {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                if (loading) {
                    // Example: 8 children visible starting at position 12 of 20 items gives 8 + 12
                    // = 20 ≥ 20, so the end is reached.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        // Cleared before requesting so later scroll events cannot send duplicate
                        // requests until a reply sets it true again.
                        loading = false;
                        CommonUtilities._Log(CommonUtilities.logs.e, "...", "Last Item Wow !");

                        // Example: totalPages 3 and currentPage 1 requests page 2; once
                        // currentPage equals totalPages no request is made and loading stays
                        // false, so paging stops.
                        if (currentPage != totalPages) {
                            getFriendList(currentPage);

                        }

                    }
                }
            }
        }
    };
    @Override
    protected void onPause()
    {
        super.onPause();
        try
        {
            // unregisterReceiver throws if the receiver is not registered; that exception is
            // logged and ignored.
            unregisterReceiver(receiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed()
    {
        // isAppinBg is false only when the extra says so; then back opens Dashboard with CLEAR_TOP
        // and NEW_TASK and finishes this screen instead of returning to what lies below it.
        if(!isAppinBg) {
            Intent intent = new Intent(this, Dashboard.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            finish();
        }else{
            super.onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    @Override
    public void getWebResponse(String s, CommonUtilities.SERVICE_TYPE service_type) {
        // Only FRIEND_LIST replies are handled; any other service type is ignored.
        switch (service_type)
        {
            case FRIEND_LIST:
                if(currentPage==1)
                {
                    // Both branches hide the dialog that getFriendList shows for every page.
                    CommonUtilities.hideLoading();
                }
                else{
                    CommonUtilities.hideLoading();
                }

                // An empty body shows the error layer with Retry. currentPage is stepped back
                // below, so Retry (getFriendList) asks for the same page again.
                if(s.isEmpty())
                {
                    friend_list.setVisibility(View.VISIBLE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.something_wrong);
                    try_again.setText("Retry");
                    message.setText("Please try again.");
                    title.setText("Something went wrong.");
                    currentPage--;
                    // The add-friend button stays hidden while the error layer shows and reappears
                    // on the next non-empty reply.
                    add_friends.hide();
                }
                else
                {
                    try {
                        add_friends.show();
                        noNetwork.setVisibility(View.GONE);
                        JSONObject object=new JSONObject(s);
                        // success 0 means no friends: the server's message is rendered as HTML in
                        // no_item_text and the list is hidden, but pending requests may still be
                        // present.
                        if(object.getInt("success")==0)
                        {
                            no_item_text.setVisibility(View.VISIBLE);
                            // The two-argument Html.fromHtml with a mode flag exists from API 24
                            // (N); older devices use the one-argument form.
                            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N)
                                no_item_text.setText(Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            else
                                no_item_text.setText(Html.fromHtml(object.getString("message")));

                            friend_list.setVisibility(View.GONE);
                            // Requests are optional in this branch; when the key is absent the
                            // header is hidden. Entries are appended, so the header counts
                            // everything collected so far.
                            if(object.has("friend_requests")) {
                                // The value is read as a string and parsed again into a JSONArray.
                                JSONArray currentPageExams = new JSONArray(object.getString("friend_requests"));

                                if (currentPageExams.length() > 0) {
                                    for (int i = 0; i < currentPageExams.length(); i++) {
                                        FriendsHandler mModel = new FriendsHandler();
                                        JSONObject mObj = currentPageExams.getJSONObject(i);
                                        mModel.setId(mObj.getString("id"));
                                        mModel.setCity(mObj.getString("city"));
                                        mModel.setImage(mObj.getString("image"));
                                        mModel.setName(mObj.getString("name"));
                                        catname="";
                                        // Joins categories with commas: ["Maths","Science"]
                                        // becomes "Maths,Science"; an empty array leaves "".
                                        for(int k=0;k<(mObj.getJSONArray("categories").length());k++){
                                            if(catname.equals("")){
                                                catname=mObj.getJSONArray("categories").get(k).toString();
                                            }else{
                                                catname=catname+","+mObj.getJSONArray("categories").get(k);
                                            }
                                        }
                                        mModel.setCategories(catname);
                                        friendReqModel.add(mModel);
                                    }
                                    pending_detail_header.setVisibility(View.VISIBLE);
                                    // Example: two collected requests show "2 Friends Request".
                                    pending_txt.setText(friendReqModel.size() + " Friends Request");
                                }
                            }
                            else
                            {
                                pending_detail_header.setVisibility(View.GONE);
                            }
                        }
                        else
                        {
                            // The server's page values replace the local counter, so the scroll
                            // listener compares what the server reported.
                            totalPages = object.getInt("total_pages");
                            currentPage = object.getInt("current_page");
                            // Requests are read only with page one, and the key is required here:
                            // a missing key throws JSONException, handled below. Later pages leave
                            // friendReqModel as it is and hide the header only when it is empty.
                            if(currentPage==1){
                                JSONArray currentPageExams = new JSONArray(object.getString("friend_requests"));

                                if (currentPageExams.length() > 0) {
                                    for (int i = 0; i < currentPageExams.length(); i++) {
                                        FriendsHandler mModel = new FriendsHandler();
                                        JSONObject mObj = currentPageExams.getJSONObject(i);
                                        mModel.setId(mObj.getString("id"));
                                        mModel.setCity(mObj.getString("city"));
                                        mModel.setImage(mObj.getString("image"));
                                        mModel.setName(mObj.getString("name"));
                                        catname="";
                                        for(int k=0;k<(mObj.getJSONArray("categories").length());k++){
                                            if(catname.equals("")){
                                                catname=mObj.getJSONArray("categories").get(k).toString();
                                            }else{
                                                catname=catname+","+mObj.getJSONArray("categories").get(k);
                                            }
                                        }
                                        mModel.setCategories(catname);
                                        friendReqModel.add(mModel);
                                    }
                                    pending_detail_header.setVisibility(View.VISIBLE);
                                    pending_txt.setText(friendReqModel.size() + " Friends Request");
                                }
                            }
                            else if(friendReqModel.size()==0){
                                pending_detail_header.setVisibility(View.GONE);
                            }

                            // Each friend also carries an integer status; entries are appended to
                            // the adapter's data in reply order.
                            JSONArray currentPageExams = object.getJSONArray("friend_list");
                            for (int i = 0; i < currentPageExams.length(); i++) {
                                FriendsHandler model = new FriendsHandler();
                                JSONObject jsonObject = currentPageExams.getJSONObject(i);
                                model.setId(jsonObject.getString("id"));
                                model.setCity(jsonObject.getString("city"));
                                model.setImage(jsonObject.getString("image"));
                                model.setName(jsonObject.getString("name"));
                                model.setStatus(jsonObject.getInt("status"));
                                catname="";
                                for(int k=0;k<(jsonObject.getJSONArray("categories").length());k++){
                                    if(catname.equals("")){
                                        catname=jsonObject.getJSONArray("categories").get(k).toString();
                                    }else{
                                        catname=catname+","+jsonObject.getJSONArray("categories").get(k);
                                    }
                                }
                                model.setCategories(catname);
                                adapter.data.add(model);
                            }

                            // Page one attaches a new adapter over friendsModel, together with the
                            // layout manager, the divider and the scroll listener; later pages
                            // only notify the existing adapter.
                            if(currentPage==1){
                                adapter=new MyFriendAdapter(MyFriends.this,friendsModel);
                                friend_list.setAdapter(adapter);
                                friend_list.setLayoutManager(mLayoutManager);
                                friend_list.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(MyFriends.this, R.drawable.line), false, false));
                                friend_list.addOnScrollListener(mScrollListener);
                                friend_list.setVisibility(View.VISIBLE);
                                // Re-enabled so the next scroll to the end can fetch the following
                                // page.
                                loading=true;
                                // This branch runs only with currentPage 1, so the position is
                                // (1*20)-20 = 0, the top of the list.
                                friend_list.scrollToPosition((currentPage*20)-20);
                            }else {
                                adapter.notifyDataSetChanged();
                                loading=true;
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        // Malformed JSON sends a report with the request params and the raw body,
                        // then error text replaces the list.
                        CommonUtilities.sendErrorReport(MyFriends.this, service_type, params, s, e);

                        friend_list.setVisibility(View.GONE);
                        no_item_text.setVisibility(View.VISIBLE);
                        no_item_text.setText("An error occurred! Please try again.");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        friend_list.setVisibility(View.GONE);
                        no_item_text.setVisibility(View.VISIBLE);
                        no_item_text.setText("An error occurred! Please try again.");
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.try_again:
                // Sends currentPage + 1; after an empty reply's step back or the receiver's reset
                // to 0, that is the page that failed.
                getFriendList(currentPage);
                break;
            case R.id.add_friend:
                startActivity(new Intent(MyFriends.this, TCYFriends.class));
                break;
            case R.id.view_pending_test_btn:
                showPendingRequests();
                break;
        }
    }

    /**
     * Builds a new dialog on each call from list_dialog, hides its ListView and shows a
     * RecyclerView over friendReqModel; dialog, v and mRecycler are static fields replaced on
     * every call.
     */
    private void showPendingRequests() {
        dialog = new AlertDialog.Builder(MyFriends.this).create();
        LayoutInflater layoutInflater = LayoutInflater.from(MyFriends.this);
        v = layoutInflater.inflate(R.layout.list_dialog, null);

        CustomTextviews close_icon = (CustomTextviews) v.findViewById(R.id.close_icon);
        close_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog held in the static field, which is the one shown by the
                // latest call.
                dialog.dismiss();
            }
        });
        TextView filterby= (TextView) v.findViewById(R.id.filter);
        filterby.setText("Friends Request");
        ListView list=(ListView)v.findViewById(R.id.list);
        list.setVisibility(View.GONE);
        mRecycler=(RecyclerView)v.findViewById(R.id.recycler_view);
        mRecycler.setVisibility(View.VISIBLE);

        FriendRequestAdapter adapter=new FriendRequestAdapter(MyFriends.this,friendReqModel);
        mRecycler.setAdapter(adapter);
        mRecycler.setLayoutManager(new LinearLayoutManager(MyFriends.this));
        dialog.setView(v);
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        //inflating our menu here
        MenuInflater inflater = getMenuInflater();
        // menuwithhome supplies the action_home item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menuwithhome, menu);


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle presses on the action bar menu items
        switch (item.getItemId())
        {
            // Returns to Dashboard with CLEAR_TOP and NEW_TASK; unlike the back path, finish() is
            // not called here.
            case R.id.action_home:
                Intent intent = new Intent(MyFriends.this, Dashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

            // The up arrow goes through onBackPressed, so the same isAppinBg rule decides where it
            // leads.
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }

        // The superclass result is returned for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }
}
