/*
 * Shows a paged list of suggested friends loaded from a web service, with a filter screen and
 * offline handling. onCreate can copy category ids and names from a notification's JSON extra into
 * shared preferences, then builds the views and asks for the first page. getTCYSuggestedFriends
 * posts the user, category, page and filter fields through CallAddr, which hands the reply to
 * getWebResponse. That callback parses the JSON, takes currentPage and totalPages from the server
 * and fills the model list the adapter reads. A scroll listener asks for the next page once the
 * list end is visible and the loading flag allows it. A filter result clears the list and starts
 * again at page 1.
 */
package com.TalviMex.android.examprep.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.TCYFriendsAdapter;
import com.TalviMex.android.examprep.customviews.DividerItemDecoration;
import com.TalviMex.android.examprep.fcm.FcmMessageHandler;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.TCYFriendsHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnWebServiceResult so CallAddr can deliver replies to getWebResponse, and
 * OnClickListener for the try-again button on the no-network overlay.
 */
public class TCYFriends extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener
{
    ImageView image;
    RecyclerView friends;
    TextView title, message, try_again, no_item_text, no_friend;
    TCYFriendsAdapter adapter;
    LinearLayoutManager mLayoutManager;
    private FormBody.Builder parameters;
    CallAddr service;
    ImageView no_network;
    View noNetwork;
    /**
     * currentPage is the last page number the server reported, or 0 before any reply or after a
     * reset. totalPages starts at 1 and is replaced by each reply's total_pages, and scroll
     * requests stop once the two are equal.
     */
    int currentPage = 0, totalPages = 1;
    /**
     * Being static, one reference is shared by all instances; onResume re-reads it and onDestroy
     * clears it only when it still belongs to this activity, so a newer instance's view is not
     * dropped.
     */
    public static RelativeLayout tcyfriendpage;
    Toolbar header;
    /**
     * Shared with the adapter by reference, so it is changed in place: cleared when the filter
     * returns and when the server reports page 1, appended to for later pages.
     */
    ArrayList<TCYFriendsHandler> model = new ArrayList<>();

    int visibleItemCount = 0, totalItemCount = 0, pastVisiblesItems = 0;
    /**
     * Gate for the scroll listener: true lets a scroll to the end fire one request. The listener
     * sets it false before asking, and it is set true again after a parsed page or when offline
     * with items already listed.
     */
    boolean loading = true;
    /**
     * Only extras that carry extra_data can set this false, and then back and up open Dashboard
     * instead of returning to the previous screen.
     */
    boolean isAppinBg = true; //If app in background then true
    /**
     * Filter values stay empty until the filter screen returns them; an empty final_category makes
     * the request use the category ids saved in preferences.
     */
    String final_name = "", final_email = "", final_category = "", final_city = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Bad JSON or a missing key is caught and printed, so the screen still opens. Keys saved
        // before the failure stay saved, e.g. cat1_id is kept even if cat2_name is absent.
        try
        {
            Intent intent = getIntent();
            if(intent.getExtras() != null && null != intent.getExtras().getString("extra_data"))
            {
                isAppinBg = getIntent().getExtras().getBoolean("app_in_bg");

                // Clears shown notifications only when the launching intent marks the extra as 1.
                if(getIntent().getExtras().getInt("came_from_notifications") == 1) FcmMessageHandler.clearNotifications();

                JSONObject data = new JSONObject(intent.getExtras().getString("extra_data"));
                SharedPrefManager.setPrefVal(TCYFriends.this, "cat1_id", data.getString("cat1_id"));
                SharedPrefManager.setPrefVal(TCYFriends.this, "cat2_id", data.getString("cat2_id"));
                SharedPrefManager.setPrefVal(TCYFriends.this, "cat1_name", data.getString("cat1_name"));
                SharedPrefManager.setPrefVal(TCYFriends.this, "cat2_name", data.getString("cat2_name"));
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // The layout is set after the extras are handled, so the saved categories are ready before
        // the first request.
        setContentView(R.layout.common_list);

        header = findViewById(R.id.common_toolbar);
        setSupportActionBar(header);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        header.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setTitle("Suggested Friends");
        header.setVisibility(View.VISIBLE);
        findViewById(R.id.viewshadow).setVisibility(View.VISIBLE);
        no_item_text = findViewById(R.id.no_item_text_new);

        friends = findViewById(R.id.common_list);
        mLayoutManager = new LinearLayoutManager(this);
        friends.setLayoutManager(mLayoutManager);

        no_network=findViewById(R.id.no_network);
        noNetwork = findViewById(R.id.network_layer);
        // The overlay's image, title, message and button are looked up inside the network_layer
        // view, not the whole layout.
        image = (ImageView)noNetwork.findViewById(R.id.image);
        try_again = (TextView)noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(TCYFriends.this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        title = (TextView)noNetwork.findViewById(R.id.title);
        message = (TextView)noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);

        no_friend = (TextView)findViewById(R.id.no_item_text);
        tcyfriendpage = (RelativeLayout) findViewById(R.id.common_list_class);

        // The adapter is created here but attached to the list only when the first page arrives in
        // getWebResponse.
        adapter = new TCYFriendsAdapter(this, model);
        // currentPage is 0 here, so the first request asks for page 1.
        getTCYSuggestedFriends(currentPage);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        // This menu supplies the filter and home items handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_with_filter_and_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed()
    {
        // When opened with isAppinBg false, back starts Dashboard with CLEAR_TOP and NEW_TASK and
        // finishes this screen instead of popping the back stack.
        if (!isAppinBg)
        {
            Intent i = new Intent(this, Dashboard.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            finish();
        }
        else
        {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.action_filter:
            {
                Intent filterIntent = new Intent(this, MyFriendsFilter.class);
                // Request code 1 is the one onActivityResult checks for to reload with the chosen
                // filters.
                startActivityForResult(filterIntent, 1);
                overridePendingTransition(R.anim.slide_in_top, R.anim.stay);
                break;
            }
            case R.id.action_home:
            {
                Intent intent = new Intent(this, Dashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            }
            case android.R.id.home:
            {
                // The toolbar's up arrow uses the same rule as back, including the Dashboard
                // redirect.
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the filter screen's OK result reloads; a cancel keeps the list and the previous
        // filters.
        if (requestCode == 1 && resultCode == RESULT_OK)
        {
            // Clearing the list and setting currentPage to 0 before the call makes the request
            // send page 1 and shows an empty list while it loads.
            currentPage = 0;
            model.clear();
            adapter.notifyDataSetChanged();
            final_name = data.getStringExtra("name");
            final_email = data.getStringExtra("email");
            final_category = data.getStringExtra("category");
            final_city = data.getStringExtra("city");

            getTCYSuggestedFriends(0);
        }
    }

    /**
     * The page sent is always currentPage + 1; e.g. currentPage 0 sends "1".
     */
    private void getTCYSuggestedFriends(int pageNo)
    {
        // Connectivity is checked first so no request is built or sent while offline.
        if(NetworkStatus.getInstance(TCYFriends.this).isConnectedToInternet())
        {
            parameters = new FormBody.Builder();
            parameters.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            String ids;
            // With no filter category, prefs give the ids: cat1_id "3" and cat2_id "7" send "3,7",
            // while an empty cat2_id sends "3". A filter category is sent as it is.
            if(final_category.length() == 0)
                ids = (SharedPrefManager.getPrefVal(this, "cat2_id").equals("")) ? SharedPrefManager.getPrefVal(this, "cat1_id") : SharedPrefManager.getPrefVal(this, "cat1_id") + "," + SharedPrefManager.getPrefVal(this, "cat2_id");
            else ids = final_category;

            parameters.add("cat_id", ids);
            // currentPage itself changes only when getWebResponse stores the server's current_page.
            parameters.add("current_page", (currentPage + 1)+"");
            parameters.add("name", final_name );
            parameters.add("email", final_email);
            parameters.add("city_id", final_city);
            // CallAddr posts the form to the suggested_friends endpoint and later calls
            // getWebResponse with TCY_FRIENDS as the type.
            service = new CallAddr(TCYFriends.this, CommonUtilities.getDomainOneUrl(TCYFriends.this) + "/app/exam_prep_app_upgraded/exam_prep.php/suggested_friends", parameters, CommonUtilities.SERVICE_TYPE.TCY_FRIENDS, this);

            // Hiding every overlay before the request lets a retry from the full no-network panel
            // show the list container again.
            tcyfriendpage.setVisibility(View.VISIBLE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            no_item_text.setVisibility(View.GONE);

            // Both branches show the same blocking loader, which getWebResponse hides first thing.
            if(currentPage == 1)
            {
                CommonUtilities.showLoading(TCYFriends.this, null, false);
            }
            else
            {
                CommonUtilities.showLoading(TCYFriends.this, null, false);
            }

            // The reply arrives later through getWebResponse, not as a return value.
            service.execute();
        }
        else
        {
            // With items already listed they are kept, CommonUtilities.noNetwork is called and
            // loading is re-armed so a later scroll asks for the same page again. With an empty
            // list, the full no-network panel replaces it and currentPage goes back to 0 so a
            // retry asks for page 1.
            if(model.size() > 0)
            {
                CommonUtilities.noNetwork(tcyfriendpage);
                loading = true;
            }
            else
            {
                currentPage = 0;
                tcyfriendpage.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Please check your internet connection.");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
                no_friend.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Takes back the shared static reference, since another instance of this screen may have
        // replaced it.
        tcyfriendpage = (RelativeLayout) findViewById(R.id.common_list_class);
        // The action string matches the one onReceive tests. The receiver is live only between
        // onResume and onPause.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        try
        {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // it is caught here to keep onPause from failing.
            unregisterReceiver(receiver);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (tcyfriendpage != null && tcyfriendpage.getContext() == this) tcyfriendpage = null;
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type)
    {
        // The loader is hidden before any branch, so it never stays up after a reply.
        CommonUtilities.hideLoading();
        // An empty reply shows the full error panel with Retry, and its click sends
        // getTCYSuggestedFriends again, which asks for currentPage + 1.
        if ((result).isEmpty())
        {
            friends.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.something_wrong);
            try_again.setText("Retry");
            message.setText("Please try again.");
            title.setText("Something went wrong.");
        }
        else
        {
            noNetwork.setVisibility(View.GONE);
            switch (type)
            {
                case TCY_FRIENDS:
                    try
                    {
                        JSONObject object = new JSONObject(result);
                        // A success of 0 means no list, so the server's message replaces it and
                        // break leaves the switch without touching the model.
                        if(object.getInt("success") == 0)
                        {
                            friends.setVisibility(View.GONE);
                            no_item_text.setVisibility(View.VISIBLE);
                            // The flag form of Html.fromHtml exists from API 24, and older
                            // versions use the one-argument form. Adding "" turns the Spanned into
                            // a plain String, which drops its styling.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
                            {
                                no_item_text.setText(Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY) + "");
                            }
                            else
                                no_item_text.setText(Html.fromHtml(object.getString("message")) + "");
                            break;
                        }
                        no_friend.setVisibility(View.GONE);
                        friends.setVisibility(View.VISIBLE);
                        // Page numbers come from the server, e.g. after asking for "2" a reply
                        // with current_page 2 makes the next scroll ask for "3".
                        totalPages = object.getInt("total_pages");
                        currentPage = object.getInt("current_page");
                        // Page 1 clears old rows so a retry or restart does not list the first
                        // page twice.
                        if(currentPage == 1) model.clear();
                        JSONArray array = object.getJSONArray("suggested_friends");

                        for (int i = 0; i < array.length(); i++)
                        {
                            JSONObject child = array.getJSONObject(i);
                            TCYFriendsHandler handler = new TCYFriendsHandler();
                            handler.setId(child.getString("id"));
                            handler.setName(child.getString("name"));
                            handler.setCity(child.getString("city"));
                            handler.setImage(child.getString("image"));
                            // A status of 1 marks the friend as already invited; a missing status
                            // or any other value gives the INVITE label.
                            handler.setButton_Text((child.has("status") && child.getInt("status") == 1) ? "INVITED" : "INVITE");
                            handler.setCategories(child.getString("categories"));

                            model.add(handler);
                        }
                        // On page 1 the adapter is set and the divider is added only when none
                        // exists. The scroll listener is removed before being added, so refetching
                        // page 1 does not stack decorations or listeners.
                        if(currentPage == 1)
                        {
                            friends.setAdapter(adapter);
                            if (friends.getItemDecorationCount() == 0)
                                friends.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.line), false, false));
                            friends.removeOnScrollListener(mScrollListener);
                            friends.addOnScrollListener(mScrollListener);
                            loading = true;
                        }
                        else
                        {
                            // Later pages were appended in place, so a full refresh redraws them.
                            adapter.notifyDataSetChanged();
                            loading = true;
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(TCYFriends.this, type, parameters, result, e);
                        friends.setVisibility(View.GONE);
                        no_item_text.setVisibility(View.VISIBLE);
                        no_item_text.setText("An error occurred! Please try again.");
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        friends.setVisibility(View.GONE);
                        no_item_text.setVisibility(View.VISIBLE);
                        no_item_text.setText("An error occurred! Please try again.");
                    }
                    break;
            }
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Mirrors the offline branch of getTCYSuggestedFriends, but here the loader is also
            // hidden, since a request may be showing it.
            if(intent.getAction().equalsIgnoreCase("Please check your internet connection."))
            {
                if(model.size() > 0)
                {
                    CommonUtilities.noNetwork(tcyfriendpage);
                }
                else
                {
                    // Resetting to 0 makes a later retry ask for page 1.
                    currentPage = 0;
                    tcyfriendpage.setVisibility(View.GONE);
                    CommonUtilities.hideLoading();
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Please check your internet connection.");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                    no_friend.setVisibility(View.GONE);
                    no_item_text.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public void onClick(View v)
    {
        // Retry resends the current state: after an offline reset currentPage is 0, so page 1 is
        // asked for.
        if (v.getId() == try_again.getId())
        {
            getTCYSuggestedFriends(currentPage);
        }
    }

    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            // Only downward scrolls can trigger loading the next page.
            if (dy > 0)
            {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                if (loading)
                {
                    // The end is reached when the first visible index plus the visible count
                    // covers every item, e.g. first visible 14 with 6 shown out of 20 gives 20 >=
                    // 20.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount)
                    {
                        // Cleared before the request so more scroll events during the same fetch
                        // do not send it again.
                        loading = false;
                        CommonUtilities._Log(CommonUtilities.logs.e, "...", "Last Item Wow !");
                        // Stops at the last page, e.g. with totalPages 3 and currentPage 3 nothing
                        // is sent, and loading then stays false.
                        if(currentPage != totalPages)
                            getTCYSuggestedFriends(currentPage);
                    }
                }
            }
        }
    };
}
