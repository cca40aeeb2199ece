/*
 * Shows a paged list of discussions for the category stored under main_cat_id and lets the user
 * post a new discussion through a dialog. Pages are requested as the list scrolls to its end:
 * onScroll calls executeQuery, which sends a discussion_listing form through CallAddr.
 * getWebResponse then turns the reply into DiscussionPanelHandler rows on the adapter and updates
 * the page counters. LoadMore, current_page and total_page together allow only one listing request
 * to run at a time. servite_hit records which request is in flight, so the connectivity broadcast,
 * registered between onResume and onPause, can show the matching offline message.
 */
package com.TalviMex.android.examprep.classes;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.DiscussionPanelAdapterNew;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.DiscussionPanelHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, scroll and web-result listener. Every request CallAddr completes comes
 * back to getWebResponse, tagged with a SERVICE_TYPE that selects how the reply is parsed.
 */
public class DiscussionPanelNew extends AppCompatActivity implements View.OnClickListener, AbsListView.OnScrollListener, OnWebServiceResult {


    View noNetwork;
    ImageView image;
    TextView try_again, title, message;
    /**
     * First visible position when the end of the list was reached. It is restored with
     * setSelection after a page is appended, so the list does not jump.
     */
    int currentselected;
    private final int LOAD = 0;
    ListView listView;
    /**
     * Records which request is in flight for the connectivity receiver: 0 for none, 1 for a
     * listing page, 2 for a new discussion. It is set when a request starts and cleared only by
     * the offline paths, so after a reply it keeps the last request's value.
     */
    int servite_hit=0;
    /**
     * Gate for scroll-triggered loading. It is cleared when a page request starts and set again
     * only when a listing reply is parsed, so repeated onScroll calls at the list end do not send
     * duplicate requests.
     */
    boolean LoadMore = true;
    String URL;
    /**
     * Shared by the listing and posting requests and read by sendErrorReport in getWebResponse, so
     * an error report carries whichever form was built last.
     */
    FormBody.Builder formBody;
    CallAddr Task;
    /**
     * Holds the last page requested or, after a reply, the page the server reports; 0 means
     * nothing has loaded yet. With total_page starting at 1, the first check in onScroll (1 > 0)
     * lets the first request through.
     */
    int current_page = 0;
    int total_page = 1;
    CoordinatorLayout mRoot;
    DiscussionPanelAdapterNew adapter;
    RelativeLayout parent;
    FloatingActionButton fab;
    ImageView no_network;
    TextView error;
    String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_discussion_panel_new);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle("Discussions");

        listView = findViewById(R.id.listview);
        error = findViewById(R.id.error);

        fab = (FloatingActionButton) findViewById(R.id.fab);


        mRoot = findViewById(R.id.root);

        parent = findViewById(R.id.parent);
        no_network = findViewById(R.id.no_network);

        noNetwork = findViewById(R.id.network_layer);
        image = noNetwork.findViewById(R.id.image);
        try_again = noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        title = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);

        try_again.setOnClickListener(this);
        fab.setOnClickListener(this);

        // Read once here. It is sent with every listing request but with a new post only when
        // non-empty.
        user_id = SharedPrefManager.getPrefVal(DiscussionPanelNew.this,"user_id");

        adapter = new DiscussionPanelAdapterNew(this);
        listView.setAdapter(adapter);
        // No request is made in onCreate; loading starts from onScroll. An AbsListView reports a
        // scroll to a newly set listener, and with an empty list 0 + 0 == 0 passes the end-of-list
        // test, which requests page 1.
        listView.setOnScrollListener(this);
    }

    /**
     * When online, asks for the next listing page. current_page is incremented in place while the
     * form is built, so 0 sends 1, and the value stays there until the reply overwrites it. When
     * offline, it only notes the outage if rows are already shown, or replaces the panel with the
     * retry layer if nothing is loaded.
     */
    private void executeQuery() {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            servite_hit = 1;
            formBody = new FormBody.Builder();
            formBody.add("action", "discussion_listing");
            formBody.add("cat_id", SharedPrefManager.getPrefVal(DiscussionPanelNew.this,"main_cat_id"));
            formBody.add("current_page", ++current_page + "");
            formBody.add("user_id", user_id);

            URL = CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/discussions.php";
            // Blocks further page loads from onScroll until getWebResponse re-enables them.
            LoadMore = false;
            Task = new CallAddr(DiscussionPanelNew.this, URL, formBody, CommonUtilities.SERVICE_TYPE.DISCUSSION_LISTING, DiscussionPanelNew.this);

            parent.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            // Both branches show the same blocking loader; for page 1 getWebResponse hides it as
            // soon as a non-empty reply arrives.
            if (current_page == 1) {
                CommonUtilities.showLoading(DiscussionPanelNew.this, null, false);
            } else {
                CommonUtilities.showLoading(DiscussionPanelNew.this, null, false);

            }
            Task.execute();

        } else {
            servite_hit = 0;
            // objects is read statically from the adapter class. When it holds rows, they stay
            // visible and only a notice on mRoot reports the outage.
            if (DiscussionPanelAdapterNew.objects.size() > 0) {
                CommonUtilities.noNetwork(mRoot);

            } else {

                parent.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Please check your internet connection.");
                message.setText("Please check your internet connection.");

                try_again.setText("Try Again");

            }


        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The broadcast action is the offline message text itself, which the receiver matches with
        // equalsIgnoreCase. Registering here and unregistering in onPause limits the notices to
        // while this screen is in the foreground.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // the catch keeps onPause from failing in that case.
        try {

            unregisterReceiver(receiver);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // finish is called after super, and the slide animation is applied to this screen closing.
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.fab:
                    // The create-discussion dialog is built anew on each tap. The cross icon and
                    // the cancel button only dismiss it; cancel also hides the keyboard.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View create_discussion = inflater.inflate(R.layout.create_discussion, null);
                    View title = create_discussion.findViewById(R.id.discussion_title);
                    CustomTextviews cross_icon = title.findViewById(R.id.cross_icon);
                    cross_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
                    TextView dialog_title_text = title.findViewById(R.id.dialog_title_text);
                    dialog_title_text.setText("Create Discussion");

                    final EditText add_title = create_discussion.findViewById(R.id.add_title);
                    final EditText add_desc = create_discussion.findViewById(R.id.add_desc);
                    final Button create_discussion_btn = create_discussion.findViewById(R.id.create_discussion);
                    final Button cancel_discussion = create_discussion.findViewById(R.id.cancel_discussion);


                    dialog.setView(create_discussion);

                    final AlertDialog alertDialog = dialog.create();
                    if (!alertDialog.isShowing()) {
                        alertDialog.show();
                    }

                    create_discussion_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Both fields are checked after trimming, so whitespace-only input is
                            // rejected with a toast and the dialog stays open.
                            if (add_title.getText().toString().trim().length() == 0) {
                                CommonUtilities.showToast(DiscussionPanelNew.this, getString(R.string.add_title));
                                return;

                            } else if (add_desc.getText().toString().trim().length() == 0) {
                                CommonUtilities.showToast(DiscussionPanelNew.this, getString(R.string.add_desc));
                                return;

                            } else {

                                String title_text = add_title.getText().toString().trim();
                                String description_text = add_desc.getText().toString().trim();
                                formBody = new FormBody.Builder();
                                // user_id is sent only when non-empty, unlike the listing request,
                                // which always sends it.
                                if (!"".equals(user_id))
                                {
                                    formBody.add("user_id", user_id);
                                }
                                formBody.add("action", "insert_discussion");
                                formBody.add("description", description_text);
                                formBody.add("title", title_text);
                                formBody.add("category", SharedPrefManager.getPrefVal(DiscussionPanelNew.this,"main_cat_id"));
                                formBody.build();
                                CommonUtilities.hideKeyboard(DiscussionPanelNew.this);
                                // The dialog is dismissed only once the request has started. When
                                // offline, it stays open with the typed text and an error dialog
                                // is shown on top.
                                if(NetworkStatus.getInstance(DiscussionPanelNew.this).isConnectedToInternet()){
                                    // Lets the receiver answer a dropped connection during this
                                    // post with a connectivity dialog.
                                    servite_hit = 2;
                                    new CallAddr(DiscussionPanelNew.this, CommonUtilities.getDomainOneUrl(DiscussionPanelNew.this)+"/app/exam_prep_app_upgraded/discussions.php", formBody, CommonUtilities.SERVICE_TYPE.POST_DISCUSSION, DiscussionPanelNew.this).execute();
                                    CommonUtilities.showLoading(DiscussionPanelNew.this,null, false);
                                    alertDialog.dismiss();
                                }else {
                                    servite_hit = 0;
                                    CommonUtilities.showDialog(DiscussionPanelNew.this,"Connectivity Error", "Please check your internet connection.");
                                }
                            }
                        }
                    });
                    cross_icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });

                    cancel_discussion.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtilities.hideKeyboard(DiscussionPanelNew.this);
                            alertDialog.dismiss();
                        }
                    });
                    break;


            case R.id.try_again:

                // Resetting to 0 makes executeQuery send page 1 again.
                current_page = 0;
                executeQuery();
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    /**
     * The three ints are the first visible position, the visible count and the total count. For
     * example, first 10, 5 visible and 15 total gives 10 + 5 == 15, so the last row is on screen.
     */
    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        CommonUtilities._Log(CommonUtilities.logs.e, "in onScroll", current_page + " " + total_page);
        // Last item visible: load the next page if there is one
        if (i1 + i == i2) {
            currentselected = i;
            if (LoadMore) {
                // After page 2 of 3, the check 3 > 2 loads page 3. Once current_page equals
                // total_page, no request is sent and any loader is hidden instead.
                if (total_page > current_page) {
                    executeQuery();
                } else {
                    CommonUtilities.hideLoading();

                }
            }
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                break;

            case R.id.action_home:
                View view2 = getCurrentFocus();
                if (view2 != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view2.getWindowToken(), 0);
                }
                intent = new Intent(DiscussionPanelNew.this, Dashboard.class);
                // CLEAR_TOP with NEW_TASK brings back an existing Dashboard in the task and closes
                // the activities above it, this one included.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;


        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        DiscussionPanelHandler handler;
        // An empty reply from either service shows the generic error in place of the list, even
        // when rows from earlier pages are already loaded.
        if (result.isEmpty()) {
            error.setText("An error occurred! Please try again.");
            error.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            CommonUtilities.hideLoading();
        } else {
            switch (serviceType) {
                case DISCUSSION_LISTING:
                    // Both branches below also hide the loader, so this call matters only when
                    // building the JSONObject throws on page 1.
                    if (current_page == 1) {
                        CommonUtilities.hideLoading();
                    }
                    try {
                        JSONObject object = new JSONObject(result);
                        // A success of 0 shows the server's message instead of the list.
                        if (object.getInt("success") == 0) {
                            error.setText(object.getString("message"));
                            error.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            CommonUtilities.hideLoading();
                        } else {
                            CommonUtilities.hideLoading();
                            // The server's page numbers replace the local counters, so paging
                            // follows what the server reports rather than the value incremented in
                            // executeQuery.
                            current_page = object.getInt("current_page");
                            total_page = object.getInt("total_page");
                            if (object.getJSONArray("discussion") != null) {
                                JSONArray array = object.getJSONArray("discussion");
                                // A missing required key throws JSONException and ends the loop.
                                // Rows added before it stay in the adapter, and the error is
                                // reported with the reply and the current form.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object1 = array.getJSONObject(i);
                                    handler = new DiscussionPanelHandler();
                                    handler.setID(object1.getString("id"));
                                    handler.setTitle(object1.getString("title"));
                                    // share is optional: if reading it fails, the row gets an
                                    // empty string instead of dropping the rest of the page.
                                    try{
                                        handler.setShare(object1.getString("share"));
                                    }
                                    catch (Exception e){
                                        handler.setShare("");
                                    }
                                    handler.setDescription(object1.getString("description"));
                                    handler.setTotalPost(object1.getString("total_posts"));
                                    handler.setDiscussionDate(object1.getString("date"));
                                    handler.setUrl(object1.getString("url"));

                                    // The responder's name, id, image, date and reply come from
                                    // the nested user_info object.
                                    JSONObject object2 = object1.getJSONObject("user_info");
                                    handler.setResponderName(object2.getString("name"));
                                    handler.setResponderId(object2.getString("user_id"));
                                    handler.setImage(object2.getString("image"));
                                    handler.setPostingDate(object2.getString("date"));
                                    handler.setReply(object2.getString("reply"));


                                    adapter.add(handler);
                                }
                            }
                            // While current_page <= total_page, paging stays enabled and the list
                            // returns to the position saved in onScroll. A page number above
                            // total_page detaches the scroll listener, which ends paging for this
                            // screen.
                            if (current_page <= total_page) {
                                listView.setSelection(currentselected);
                                LoadMore = true;
                            } else {
                                LoadMore = false;
                                listView.setOnScrollListener(null);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(DiscussionPanelNew.this,serviceType,formBody,result,e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case POST_DISCUSSION:
                    CommonUtilities.hideLoading();
                    try {
                        JSONObject json = new JSONObject(result);
                        // Both outcomes show the server's message in a dialog, and the listing is
                        // left as it is after a post.
                        if (json.getInt("success") == 0) {
                            CommonUtilities.showDialog(DiscussionPanelNew.this, "",json.getString("message"));
                        } else {
                            CommonUtilities.showDialog(DiscussionPanelNew.this, "",json.getString("message"));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(DiscussionPanelNew.this,serviceType,formBody,result,e);

                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
    /**
     * Reacts to the connectivity broadcast according to servite_hit. A lost listing request is
     * handled like the offline branch of executeQuery, except that it also hides the loader and
     * hides the list rather than parent. A lost post gets an error dialog. Both paths reset
     * servite_hit to 0, so each request is acted on at most once.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                if (servite_hit == 1) {
                    if (DiscussionPanelAdapterNew.objects.size() > 0) {
                        CommonUtilities.noNetwork(mRoot);
                    } else {
                        CommonUtilities.hideLoading();
                        listView.setVisibility(View.GONE);
                        no_network.setVisibility(View.GONE);
                        noNetwork.setVisibility(View.VISIBLE);
                        image.setImageResource(R.drawable.nonetwork_img);
                        title.setText("Please check your internet connection.");
                        message.setText("Please check your internet connection.");
                        try_again.setText("Try Again");
                    }
                    servite_hit=0;

                } else if (servite_hit == 2) {
                    servite_hit = 0;
                    CommonUtilities.showDialog(DiscussionPanelNew.this, "Connectivity Error", "Please check your internet connection.");
                }
            }
        }
    };
}
