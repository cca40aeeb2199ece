/*
 * Lists candidate opponents for a challenge on one test and sends a challenge for the ones the
 * user picks. The static current_tab picks the request: tab 0 members, 1 avatars, 2 friends, 3
 * toppers. Each request posts form fields to choose_opponents.php through CallAddr, and the reply
 * returns in getWebResponse, which routes it by service type to a reader that fills
 * OnlineMemberAdapter. Scrolling to the bottom fetches the next page while loadMore is true and
 * current_page is below total_pages, and the readers overwrite both counters from the reply. The
 * Invite button joins the selected ids, Base64-encodes them and posts them, while service_hit
 * tells the no-network broadcast whether a list fetch (1) or an invitation (2) was last sent.
 */
package com.TalviMex.android.examprep.challengezone.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Base64;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.adapters.OnlineMemberAdapter;
import com.TalviMex.android.examprep.challengezone.Choose_Opponents;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.OnlineMemberDataList;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.CommonUtilities.logs;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpponentListFrag extends Fragment implements AbsListView.OnScrollListener, View.OnClickListener,
        OnWebServiceResult {
    /**
     * Last page requested or last page number the server reported, with 0 meaning nothing is
     * loaded yet. It is static, so every instance of this fragment shares it, as it does
     * total_pages, current_tab and the visible-item counters.
     */
    public static int current_page;
    ListView list_view;
    OnlineMemberAdapter adapter;
    TextView no_list_item;
    /**
     * Form body of the most recent request built here. The JSON error path in the readers passes
     * it to sendErrorReport.
     */
    private FormBody.Builder parameters;
    CallAddr memList;
    /**
     * Gate for paging: true means another page may be fetched. Each list request sets it to false
     * before sending, and readMultiplayerResponse sets it back to true after a good reply.
     */
    public boolean loadMore = false;
    /**
     * Page count taken from the last list reply. onScroll stops fetching once current_page reaches
     * it.
     */
    public static int total_pages = 1;
    /**
     * Member list type sent with tab 0 requests: "all" by default, "previous_opponents" after that
     * menu item, and "friend_list" or "" once the friends, avatar or topper loaders have run.
     */
    String testId, userId, listType = "";
    RelativeLayout parent;
    /**
     * current_tab selects the loader and the adapter layout (0 to 3). current_visible_item and
     * last_visible_item are written only by onScroll.
     */
    public static int current_visible_item, current_tab, last_visible_item;
    View noNetwork;
    ImageView image;
    TextView title, message, try_again;
    ImageView no_network;
    ProgressBar loading_screen;
    Button submit;
    CallAddr sendInvite;
    /**
     * userIds holds the comma-joined selected ids, and submitSelection then replaces them with
     * their Base64 form. which_cat is read from preferences and sent as "pid" in every challenge
     * request.
     */
    String which_cat, userIds = "", test_type, keyword = "";
    /**
     * Kind of the last request sent: 0 for none yet, 1 for a list fetch, 2 for a challenge
     * request. The broadcast receiver reads it to decide which view to restore.
     */
    int service_hit = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout supplies the list, the empty-state text, the Invite button and an included
        // no-network layer, which holds image, title, message and try_again.
        View view = inflater.inflate(R.layout.common_list_old, container, false);
        list_view = (ListView) view.findViewById(R.id.dataList);
        no_list_item = (TextView) view.findViewById(R.id.no_list_item);
        parent = (RelativeLayout) view.findViewById(R.id.dataView);
        CommonUtilities.setTypeface(getActivity(), no_list_item, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        submit = (Button) view.findViewById(R.id.sendRequest);
        // This text is replaced a few lines below by the invite string resource, which is the
        // label the user sees.
        submit.setText("Invite");
        CommonUtilities.setTypeface(getActivity(), submit, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        LayoutInflater.from(getActivity());
        no_network = (ImageView) view.findViewById(R.id.no_network);
        noNetwork = view.findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);
        CommonUtilities.setTypeface(getActivity(), try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        loading_screen = (ProgressBar)view.findViewById(R.id.loading_progress);
        // The inline progress bar stays hidden, because every request shows progress through
        // CommonUtilities.showLoading instead.
        loading_screen.setVisibility(View.GONE);
        submit.setVisibility(View.VISIBLE);
        submit.setText(getActivity().getString(R.string.invite));
        submit.setOnClickListener(this);
        // The empty-state text is clickable because error messages end with "Tap to refresh", and
        // onClick reloads the current tab from page 1.
        no_list_item.setOnClickListener(this);
        // Needed so onOptionsItemSelected receives the action_all and action_previous_toppers
        // items.
        setHasOptionsMenu(true);
        which_cat = SharedPrefManager.getPrefVal(getActivity(),"main_cat_id");
        userId = SharedPrefManager.getPrefVal(getActivity(), "user_id");
        // The adapter is built with current_tab as it stands when the view is created, so the tab
        // must be set before this point to get the matching row layout.
        adapter = new OnlineMemberAdapter(getActivity(), current_tab);
        list_view.setAdapter(adapter);
        // This fragment is the scroll listener, and onScroll drives paging.
        list_view.setOnScrollListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Page 0 makes the first request ask for page 1, because each loader pre-increments
        // current_page.
        current_page = 0;
        listType = "all";
        // Dispatches the first load to the loader for the tab. Tab values other than 0 to 3 load
        // nothing.
        if (current_tab == 0)
            getOnlineMembers(testId, current_tab);
        else if (current_tab == 1) {
            getTCYAVtaars(testId, current_tab);
        } else if (current_tab == 2) {
            getTCYFriends(testId, current_tab);
        } else if (current_tab == 3) {
            getTCYToppers(testId, current_tab);
        }
    }

    /**
     * Fetches the next page of the member list for tab 0, using the current listType and search
     * keyword.
     */
    public void getOnlineMembers(String testId, int current_tab) {
        this.testId = testId;
        this.current_tab = current_tab;
        // Tab 0 only sends while loadMore is true, so a second page request cannot start while one
        // is pending. loadMore is set back to true once a page response is read, when the device
        // is offline, or by a reload the user asks for (Try Again, tap to refresh).
        if (!loadMore)
            return;
        // Requests are sent only while the fragment is attached and shown, and otherwise the call
        // does nothing and loadMore keeps its value.
        if (isAdded() && isVisible()) {
            // Cleared before sending so scroll events that arrive while the page is pending cannot
            // start another request.
            loadMore = false;
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                parameters = new FormBody.Builder();
                parameters.add(getString(R.string.member_list_type), listType);
                parameters.add(getString(R.string.action), "multiplayer");
                // Pre-increment sends the next page number. For example, from current_page 2 the
                // form carries "3", and current_page becomes 3 before the reply arrives.
                parameters.add(getString(R.string.pageNo), "" + (++current_page));
                parameters.add(getString(R.string.uId), userId);
                parameters.add(getString(R.string.testId), testId);
                parameters.add(getString(R.string.searchtext), keyword);

                // GET_ONLINE_MEMBERS routes the reply to readMultiplayerResponse, but only while
                // current_tab is still 0.
                memList = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/challenge-zone/mobAppCZ/choose_opponents.php", parameters, CommonUtilities.SERVICE_TYPE.GET_ONLINE_MEMBERS, this);

                parent.setVisibility(View.VISIBLE);
                // Page 1 is a fresh load, so the old rows are dropped, while later pages append to
                // what is shown.
                if (current_page == 1) {
                    adapter.clearDataList();
                    CommonUtilities.showLoading(getContext(), null, false);
                } else {
                    CommonUtilities.showLoading(getContext(), null, false);
                }

                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);
                no_list_item.setVisibility(View.GONE);
                memList.execute();
                // Set after execute so the no-network broadcast treats a failure as a list fetch.
                service_hit = 1;
            } else {
                // Offline: current_page was not incremented and loadMore is reopened, so a later
                // scroll or Try Again retries the same page.
                loadMore = true;
                // With rows already shown, only a notice is shown over parent through
                // CommonUtilities.noNetwork. With an empty list, the list is swapped for the full
                // no-network layer whose Try Again button calls onClick.
                if (adapter.dataList.size() > 0) {
                    CommonUtilities.noNetwork(parent);
                } else {
                    parent.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    no_list_item.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Please check your internet connection.");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                }
            }
        }
    }

    /**
     * Loads the avatar list for tab 1. It always asks for page 1, has no loadMore gate and clears
     * the list each time.
     */
    public void getTCYAVtaars(String testId, int current_tab) {
        this.testId = testId;
        this.current_tab = current_tab;
        if (isAdded() && isVisible()) {
            // listType is reset because the avatar request sends an empty member list type and the
            // "computer" action.
            listType = "";
            loadMore = false;
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                parameters = new FormBody.Builder();
                parameters.add(getString(R.string.member_list_type), "");
                parameters.add(getString(R.string.action), "computer");
                // Fixed at "1" and current_page is left alone, so readTCYAvatarResponse sets the
                // counters from the server reply.
                parameters.add(getString(R.string.pageNo), "1");
                parameters.add(getString(R.string.uId), userId);
                parameters.add(getString(R.string.testId), testId);
                parameters.add(getString(R.string.searchtext), keyword);
                memList = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/challenge-zone/mobAppCZ/choose_opponents.php", parameters, CommonUtilities.SERVICE_TYPE.TCY_AVTARS, this);

                parent.setVisibility(View.VISIBLE);
                // Old rows are cleared on every call, since each call is a full reload.
                adapter.clearDataList();
                CommonUtilities.showLoading(getContext(), null, false);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);
                no_list_item.setVisibility(View.GONE);
                memList.execute();
                service_hit = 1;
            } else {
                // Reopens loadMore so a Try Again or a later call can repeat the load.
                loadMore = true;
                if (adapter.dataList.size() > 0) {
                    CommonUtilities.noNetwork(parent);
                } else {
                    parent.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Please check your internet connection.");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                    no_list_item.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Requests the next page of the friend list. A call starting from page 0 binds a new adapter
     * for the current tab before sending.
     */
    public void getTCYFriends(String testId, int current_tab) {
        // The friends loader pages like tab 0 but sets listType to "friend_list" and uses
        // TCY_FRIENDS, so its replies are read only while current_tab is 2.
        this.testId = testId;
        this.current_tab = current_tab;
        if (isAdded() && isVisible()) {
            listType = "friend_list";
            loadMore = false;
            // current_page 0 marks a fresh start from onActivityCreated, onClick or
            // clearSelectedData, so the list gets a new adapter built for the current tab.
            if (current_page == 0) {
                adapter = new OnlineMemberAdapter(getActivity(), current_tab);
                list_view.setAdapter(adapter);
            }
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                parameters = new FormBody.Builder();
                parameters.add(getString(R.string.member_list_type), "friend_list");
                parameters.add(getString(R.string.action), "multiplayer");
                // Pre-increment, as in getOnlineMembers: from current_page 0 it sends "1", and
                // from 1 it sends "2".
                parameters.add(getString(R.string.pageNo), "" + (++current_page));
                parameters.add(getString(R.string.uId), userId);
                parameters.add(getString(R.string.testId), testId);
                parameters.add(getString(R.string.searchtext), keyword);
                memList = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/challenge-zone/mobAppCZ/choose_opponents.php", parameters, CommonUtilities.SERVICE_TYPE.TCY_FRIENDS, this);

                parent.setVisibility(View.VISIBLE);
                // On the first page the rows are cleared and any earlier error text is hidden
                // before the loading indicator appears.
                if (current_page == 1) {
                    adapter.clearDataList();
                    if (no_list_item.getVisibility() == View.VISIBLE) {
                        no_list_item.setVisibility(View.GONE);
                    }
                    CommonUtilities.showLoading(getContext(), null, false);
                } else {
                    CommonUtilities.showLoading(getContext(), null, false);
                }

                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);
                no_list_item.setVisibility(View.GONE);
                memList.execute();
                service_hit = 1;
            } else {
                // Offline: loadMore reopens and current_page is unchanged, so the same page is
                // retried next time.
                loadMore = true;
                if (adapter.dataList.size() > 0) {
                    CommonUtilities.noNetwork(parent);
                } else {
                    parent.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Please check your internet connection.");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                    no_list_item.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fetches toppers for tab 3 with the "toppers" action, paging through current_page like the
     * member and friend loaders.
     */
    public void getTCYToppers(String testId, int current_tab) {
        this.testId = testId;
        this.current_tab = current_tab;
        if (isAdded() && isVisible()) {
            listType = "";
            loadMore = false;
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                parameters = new FormBody.Builder();
                parameters.add(getString(R.string.member_list_type), "");
                parameters.add(getString(R.string.action), "toppers");
                // From current_page 0 this sends "1". Paging after that follows the pageNo and
                // total_pages the server returns.
                parameters.add(getString(R.string.pageNo), "" + (++current_page));
                parameters.add(getString(R.string.uId), userId);
                parameters.add(getString(R.string.testId), testId);
                parameters.add(getString(R.string.searchtext), keyword);
                memList = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/challenge-zone/mobAppCZ/choose_opponents.php", parameters, CommonUtilities.SERVICE_TYPE.TCY_TOPPERS, this);

                parent.setVisibility(View.VISIBLE);

                // A first page replaces the adapter with a new one for tab 3, so rows from another
                // tab's layout are not reused.
                if (current_page == 1) {
                    if (no_list_item.getVisibility() == View.VISIBLE) {
                        no_list_item.setVisibility(View.GONE);
                    }
                    adapter = new OnlineMemberAdapter(getActivity(), current_tab);
                    list_view.setAdapter(adapter);
                    adapter.clearDataList();
                    CommonUtilities.showLoading(getContext(), null, true);
                } else {
                    CommonUtilities.showLoading(getContext(), null, true);
                }
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);
                no_list_item.setVisibility(View.GONE);
                memList.execute();
                service_hit = 1;
            } else {
                // Offline handling matches the other loaders: loadMore reopens and either a notice
                // or the full no-network layer is shown.
                loadMore = true;
                if (adapter.dataList.size() > 0) {
                    CommonUtilities.noNetwork(parent);
                } else {
                    parent.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Please check your internet connection.");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                    no_list_item.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a screen view each time the fragment resumes.
        TCY.getmInstance().trackScreenView("Opponent List");
        // Registered on every resume and removed in onPause, so the receiver only acts while the
        // fragment is in the foreground.
        getActivity().registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Context.unregisterReceiver throws IllegalArgumentException when the receiver is not
        // registered, so the exception is caught and logged instead of crashing the pause.
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the view after a request fails for lack of network, choosing the view by
     * service_hit.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent action is the same text as the no-network message. Registration in
            // onResume uses the identical string, so both must change together.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                // After a list fetch, loadMore reopens so paging can retry, and the full
                // no-network layer replaces the list only if no rows are shown.
                if (service_hit == 1) {
                    loadMore = true;
                    if (adapter.dataList.size() <= 0) {
                        parent.setVisibility(View.GONE);
                        no_network.setVisibility(View.GONE);
                        noNetwork.setVisibility(View.VISIBLE);
                        image.setImageResource(R.drawable.nonetwork_img);
                        title.setText("Please check your internet connection.");
                        message.setText("Please check your internet connection.");
                        try_again.setText("Try Again");
                        no_list_item.setVisibility(View.GONE);
                    }
                } else if (service_hit == 2) {
                    submit.setText(getString(R.string.invite));
                    submit.setEnabled(true);
                }
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Switches tab 0 to all members. It rebinds a fresh adapter, empties the
            // Choose_Opponents uId and uName selections and fetches page 1 directly.
            case R.id.action_all: {
                listType = "all";
                adapter = new OnlineMemberAdapter(getActivity(), current_tab);
                list_view.setAdapter(adapter);
                // New lists are assigned instead of clearing the old ones, so the previous
                // selections no longer count when Invite builds the id list.
                Choose_Opponents.uId = new ArrayList<String>();
                Choose_Opponents.uName = new ArrayList<String>();
                // Reset to 0 so the pre-increment below sends page "1", and the listType set above
                // stays in force for later scroll pages loaded by getOnlineMembers.
                current_page = 0;
                if (isAdded() && isVisible()) {
                    loadMore = false;
                    if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                        parameters = new FormBody.Builder();
                        parameters.add(getString(R.string.member_list_type), "all");
                        parameters.add(getString(R.string.action), "multiplayer");
                        parameters.add(getString(R.string.pageNo), "" + (++current_page));
                        parameters.add(getString(R.string.uId), userId);
                        parameters.add(getString(R.string.testId), testId);
                        parameters.add(getString(R.string.searchtext), keyword);
                        // GET_ALL_ONLINE_MEMBERS is read in getWebResponse without a tab check.
                        memList = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/challenge-zone/mobAppCZ/choose_opponents.php", parameters, CommonUtilities.SERVICE_TYPE.GET_ALL_ONLINE_MEMBERS, this);

                        parent.setVisibility(View.VISIBLE);
                        if (current_page == 1) {
                            adapter.clearDataList();
                            CommonUtilities.showLoading(getContext(), null, true);
                        } else {
                            CommonUtilities.showLoading(getContext(), null, true);
                        }
                        no_network.setVisibility(View.GONE);
                        noNetwork.setVisibility(View.GONE);
                        no_list_item.setVisibility(View.GONE);
                        memList.execute();
                        service_hit = 1;
                    } else {
                        loadMore = true;
                        if (adapter.dataList.size() > 0) {
                            CommonUtilities.noNetwork(parent);
                        } else {
                            parent.setVisibility(View.GONE);
                            no_network.setVisibility(View.GONE);
                            noNetwork.setVisibility(View.VISIBLE);
                            image.setImageResource(R.drawable.nonetwork_img);
                            title.setText("Please check your internet connection.");
                            message.setText("Please check your internet connection.");
                            try_again.setText("Try Again");
                            no_list_item.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            // Same flow as action_all, but for the previous-opponents list with
            // GET_PREVIOUS_OPPONENTS. Later scroll pages go through getOnlineMembers, which keeps
            // listType "previous_opponents".
            case R.id.action_previous_toppers: {
                listType = "previous_opponents";
                adapter = new OnlineMemberAdapter(getActivity(), current_tab);
                list_view.setAdapter(adapter);
                Choose_Opponents.uId = new ArrayList<String>();
                Choose_Opponents.uName = new ArrayList<String>();
                current_page = 0;
                if (isAdded() && isVisible()) {
                    loadMore = false;
                    if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                        parameters = new FormBody.Builder();
                        parameters.add(getString(R.string.member_list_type), "previous_opponents");
                        parameters.add(getString(R.string.action), "multiplayer");
                        parameters.add(getString(R.string.pageNo), "" + (++current_page));
                        parameters.add(getString(R.string.uId), userId);
                        parameters.add(getString(R.string.testId), testId);
                        parameters.add(getString(R.string.searchtext), keyword);
                        CallAddr addr = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/challenge-zone/mobAppCZ/choose_opponents.php", parameters, CommonUtilities.SERVICE_TYPE.GET_PREVIOUS_OPPONENTS, this);

                        parent.setVisibility(View.VISIBLE);
                        if (current_page == 1) {
                            adapter.clearDataList();
                            CommonUtilities.showLoading(getContext(), null, true);
                        } else {
                            CommonUtilities.showLoading(getContext(), null, true);
                        }

                        no_network.setVisibility(View.GONE);
                        noNetwork.setVisibility(View.GONE);
                        no_list_item.setVisibility(View.GONE);
                        addr.execute();
                        service_hit = 1;
                    } else {
                        loadMore = true;
                        if (adapter.dataList.size() > 0) {
                            CommonUtilities.noNetwork(parent);
                        } else {
                            parent.setVisibility(View.GONE);
                            no_network.setVisibility(View.GONE);
                            noNetwork.setVisibility(View.VISIBLE);
                            image.setImageResource(R.drawable.nonetwork_img);
                            title.setText("Please check your internet connection.");
                            message.setText("Please check your internet connection.");
                            try_again.setText("Try Again");
                            no_list_item.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        // Reports every item as handled, including ids that match neither case.
        return true;
    }

    /**
     * Casts the host activity, so the host must be an AppCompatActivity or a ClassCastException
     * follows.
     */
    public ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Try Again and the "Tap to refresh" text both restart the current tab from page 1.
            // Setting loadMore to true first lets getOnlineMembers pass its gate.
            case R.id.try_again:
                current_page = 0;
                loadMore = true;
                if (current_tab == 0)
                    getOnlineMembers(testId, current_tab);
                else if (current_tab == 1) {
                    getTCYAVtaars(testId, current_tab);
                } else if (current_tab == 2) {
                    getTCYFriends(testId, current_tab);
                } else if (current_tab == 3) {
                    getTCYToppers(testId, current_tab);
                }
                break;
            case R.id.no_list_item:
                current_page = 0;
                loadMore = true;
                if (current_tab == 0)
                    getOnlineMembers(testId, current_tab);
                else if (current_tab == 1) {
                    getTCYAVtaars(testId, current_tab);
                } else if (current_tab == 2) {
                    getTCYFriends(testId, current_tab);
                } else if (current_tab == 3) {
                    getTCYToppers(testId, current_tab);
                }
                break;
            // The Invite button gathers the selection and sends the challenge through
            // submitSelection.
            case R.id.sendRequest: {
                submitSelection();
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int first, int visibleItem, int total) {
        // The last row is on screen when first plus visible count equals the total. For example,
        // first 12 and 8 visible with 20 rows gives 20, which triggers.
        last_visible_item = first + visibleItem;
        if (last_visible_item == total) {
            current_visible_item = first;
            // Fetches only when no request is pending (loadMore), the list is not empty and more
            // pages exist. For example, at page 2 of 3 it loads page 3, and at 3 of 3 it stops.
            if (loadMore && list_view.getCount() > 0 && current_page < total_pages) {
                CommonUtilities._Log(logs.e, "onScroll ", "current_page " + current_page + " total_pages " + total_pages);
                if (current_tab == 0)
                    getOnlineMembers(testId, current_tab);
                else if (current_tab == 1) {
                    getTCYAVtaars(testId, current_tab);
                } else if (current_tab == 2) {
                    getTCYFriends(testId, current_tab);
                } else if (current_tab == 3) {
                    getTCYToppers(testId, current_tab);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void getWebResponse(String jsonResponse, CommonUtilities.SERVICE_TYPE serviceType) {
        // The loading indicator is hidden for every reply before it is routed.
        CommonUtilities.hideLoading();
        switch (serviceType) {
            case GET_ONLINE_MEMBERS: {
                try {
                    // A member reply is read only while tab 0 is still current, so a late reply
                    // after a tab change is dropped and loadMore stays false until a reload.
                    if (current_tab == 0)
                        readMultiplayerResponse(jsonResponse, serviceType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // Replies from the two menu actions are read whatever the current tab is.
            case GET_ALL_ONLINE_MEMBERS: {
                try {
                    readMultiplayerResponse(jsonResponse, serviceType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case GET_PREVIOUS_OPPONENTS: {
                try {
                    readMultiplayerResponse(jsonResponse, serviceType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // The avatar reply uses its own reader, because its rows carry image, success rate and
            // level instead of a status.
            case TCY_AVTARS: {
                try {
                    if (current_tab == 1)
                        readTCYAvatarResponse(jsonResponse, serviceType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case TCY_FRIENDS: {
                try {
                    if (current_tab == 2)
                        readMultiplayerResponse(jsonResponse, serviceType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case TCY_TOPPERS: {
                try {
                    if (current_tab == 3) {
                        readMultiplayerResponse(jsonResponse, serviceType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case SEND_CHALLENGE_INVITATION: {
                // Nothing is touched if the host activity is closing.
                if (getActivity().isFinishing())
                    return;
                parent.setVisibility(View.VISIBLE);

                CommonUtilities._Log(logs.e, "Here ", " come = " + jsonResponse);
                // A reply counts as a failure only when it parses as JSON and has success 0. Then
                // the server message is shown and the Invite button is restored.
                if (isJSONValid(jsonResponse)) {
                    try {
                        JSONObject json = new JSONObject(jsonResponse);
                        if (json.has("success")) {
                            if (json.getInt("success") == 0) {
                                CommonUtilities.showSnack(parent, json.getString("message"));
                                submit.setText(getString(R.string.invite));
                                submit.setEnabled(true);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        CommonUtilities._Log(logs.e, "Here ", " come Exception = " + e);
                    }
                }

                CommonUtilities._Log(logs.e, "SEND_CHALLENGE_INVITATION result ", "current_tab " + current_tab);
                // The challenge type follows the tab: 0 and 2 are NORMAL, 1 is COMPUTER and 3 is
                // TOPPER. Any other tab value starts nothing.
                switch (current_tab) {
                    case 0: {
                        CommonUtilities._Log(logs.e, "SEND_CHALLENGE_INVITATION case 0 ", "current_tab " + current_tab);
                        CommonUtilities.startChallengeAfterInvitationSent(getActivity(), jsonResponse, userId, testId, userIds, CommonUtilities.CHALLENGE_TYPE.NORMAL);
                        break;
                    }
                    case 1: {
                        CommonUtilities._Log(logs.e, "SEND_CHALLENGE_INVITATION case 1 ", "current_tab " + current_tab);
                        CommonUtilities.startChallengeAfterInvitationSent(getActivity(), jsonResponse, userId, testId, userIds, CommonUtilities.CHALLENGE_TYPE.COMPUTER);
                        break;
                    }
                    case 2: {
                        CommonUtilities._Log(logs.e, "SEND_CHALLENGE_INVITATION case 2 ", "current_tab " + current_tab);
                        CommonUtilities.startChallengeAfterInvitationSent(getActivity(), jsonResponse, userId, testId, userIds, CommonUtilities.CHALLENGE_TYPE.NORMAL);
                        break;
                    }
                    case 3: {
                        CommonUtilities._Log(logs.e, "SEND_CHALLENGE_INVITATION case 3 ", "current_tab " + current_tab);
                        CommonUtilities.startChallengeAfterInvitationSent(getActivity(), jsonResponse, userId, testId, userIds, CommonUtilities.CHALLENGE_TYPE.TOPPER);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reads one page of the member, friend, previous-opponent or topper list into the adapter and
     * updates the paging counters.
     */
    private void readMultiplayerResponse(String jsonResponse, CommonUtilities.SERVICE_TYPE serviceType) {
        try {
            if (getActivity().isFinishing())
                return;
            // A blank body changes nothing, so loadMore stays false until Try Again or the refresh
            // text reopens it.
            if (jsonResponse.trim().length() > 0 && jsonResponse != null) {
                JSONObject json = new JSONObject(jsonResponse);
                String status = json.getString(getString(R.string.status));
                CommonUtilities._Log(logs.e, "Status= ", "" + status);
                // A status of "error" hides the list and shows the server message with "Tap to
                // refresh", which reloads through onClick.
                if (status.equalsIgnoreCase("error")) {
                    CommonUtilities._Log(logs.e, "Status= ", "error " + status);
                    list_view.setVisibility(View.GONE);
                    no_list_item.setVisibility(View.VISIBLE);
                    no_list_item.setText(json.getString("message"));
                    no_list_item.append("\n Tap to refresh");
                    return;
                }

                // The server's totals overwrite the local counters, so paging follows the reply
                // even if it differs from the page that was requested.
                total_pages = json.getInt(getString(R.string.total_pages));
                current_page = json.getInt(getString(R.string.pageNo));

                // Page 1 clears the list again, so a reply for the first page never lands on top
                // of stale rows.
                if (current_page == 1) {
                    adapter.clearDataList();
                }

                JSONArray data_list = json.getJSONArray(getString(R.string.dataList));
                CommonUtilities._Log(logs.e, "data_list= ", "" + data_list.length());
                for (int i = 0; i < data_list.length(); i++) {
                    OnlineMemberDataList dataList = new OnlineMemberDataList();
                    JSONObject eachRow = data_list.getJSONObject(i);
                    // The signed-in user is left out by comparing the trimmed row id with userId.
                    // For example, with userId "42", a row with id "42 " is skipped.
                    if (!eachRow.getString(getString(R.string.userid)).trim().equals(userId)) {
                        dataList.setUserId(eachRow.getString(getString(R.string.userid)));
                        dataList.setUserName(eachRow.getString(getString(R.string.name)));
                        dataList.setUserStatus(eachRow.getInt(getString(R.string.status)));
                        dataList.setImagePath(eachRow.getString("picture"));
                        dataList.setCheckStatus(false);
                        adapter.addItem(dataList);
                    }
                }

                list_view.setVisibility(View.VISIBLE);
                // Reopens paging only after a page has been read successfully.
                loadMore = true;
                no_list_item.setVisibility(View.GONE);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtilities._Log(logs.e, "Status= ", "" + e);
            CommonUtilities.sendErrorReport(getActivity(), serviceType, parameters, jsonResponse, e);
            list_view.setVisibility(View.GONE);
            no_list_item.setVisibility(View.VISIBLE);
            no_list_item.setText("Error occurred. Please try again.");
            no_list_item.append("\nTap to refresh");
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtilities._Log(logs.e, "Status= ", "" + e);
            list_view.setVisibility(View.GONE);
            no_list_item.setVisibility(View.VISIBLE);
            no_list_item.setText("Error occurred. Please try again.");
            no_list_item.append("\nTap to refresh");
        }
    }

    /**
     * Fills the tab 1 list with avatars and makes each row start a computer challenge when tapped.
     */
    public void readTCYAvatarResponse(String jsonResponse, CommonUtilities.SERVICE_TYPE serviceType) {
        try {
            if (getActivity().isFinishing())
                return;
            JSONObject json = new JSONObject(jsonResponse);
            if (json.getString(getString(R.string.status)).equalsIgnoreCase("error")) {
                list_view.setVisibility(View.GONE);
                no_list_item.setVisibility(View.VISIBLE);
                no_list_item.setText(json.getString("message"));
                no_list_item.append("\nTap to refresh");
                return;
            }

            total_pages = json.getInt(getString(R.string.total_pages));
            current_page = json.getInt(getString(R.string.pageNo));
            JSONArray data_list = json.getJSONArray(getString(R.string.dataList));
            // A new adapter is bound for each reply, so a reload replaces the rows instead of
            // appending to them.
            adapter = new OnlineMemberAdapter(getActivity(), current_tab);
            list_view.setAdapter(adapter);
            for (int i = 0; i < data_list.length(); i++) {
                OnlineMemberDataList dataList = new OnlineMemberDataList();
                JSONObject eachRow = data_list.getJSONObject(i);
                dataList.setUserId(eachRow.getString(getString(R.string.userid)));
                dataList.setUserName(eachRow.getString(getString(R.string.name)));
                dataList.setImagePath(eachRow.getString("image"));
                // success and level arrive as strings and are parsed here. A non-numeric value
                // throws NumberFormatException and goes to the generic catch.
                dataList.setSuccessRate(Double.parseDouble(eachRow.getString("success")));
                dataList.setCheckStatus(false);
                dataList.setAvatarLevel(Integer.parseInt(eachRow.getString("level")));
                adapter.addItem(dataList);
            }

            // Rows are not checkable on this tab, and one tap sends the challenge right away.
            list_view.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
            list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // parent is hidden while the challenge request runs. The offline branch of
                    // startComputerChallenge shows it again.
                    parent.setVisibility(View.GONE);
                    CommonUtilities.showLoading(getContext(), null, true);
                    String url = CommonUtilities.getDomainOneUrl(getActivity()) + "/challenge-zone/sendChallengecom.php";
                    // Sends the tapped avatar's level, read from the adapter row at the tapped
                    // position.
                    startComputerChallenge(url, ((OnlineMemberDataList) adapter.getItem(position)).getUserId(), ((OnlineMemberDataList) adapter.getItem(position)).getAvatarLevel() + "");
                }

            });

            list_view.setVisibility(View.VISIBLE);
            no_list_item.setVisibility(View.GONE);
            // Invite is hidden because tapping a row already sends the challenge.
            submit.setVisibility(View.GONE);
            // Kept false so onScroll never asks for further avatar pages.
            loadMore = false;
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtilities.sendErrorReport(getActivity(), serviceType, parameters, jsonResponse, e);
            list_view.setVisibility(View.GONE);
            no_list_item.setVisibility(View.VISIBLE);
            no_list_item.setText("Error occurred. Please try again.");
            no_list_item.append("\nTap to refresh");
        } catch (Exception e) {
            e.printStackTrace();
            list_view.setVisibility(View.GONE);
            no_list_item.setVisibility(View.VISIBLE);
            no_list_item.setText("Error occurred. Please try again.");
            no_list_item.append("\nTap to refresh");
        }
    }

    /**
     * Checks and encodes the selection for the current tab, then posts the challenge for tab 0, 2
     * or 3.
     */
    private void submitSelection() {
        try {
            // The button is disabled while the request is prepared, and every early exit below
            // restores its label and enables it again.
            submit.setText(getString(R.string.please_wait));
            submit.setEnabled(false);
            userIds = "";
            CommonUtilities._Log(logs.e, "tab", "= " + current_tab);

            // Tabs 0, 2 and 3 read the ids from the static Choose_Opponents lists (uId, fId,
            // tuId), which list rows fill outside this fragment.
            switch (current_tab) {
                case 0:
                case 2:
                case 3: {
                    ArrayList<String> apRegData = null;
                    switch (current_tab) {
                        case 0: {
                            CommonUtilities._Log(logs.e, "submitSelection Case 0", "here");
                            apRegData = Choose_Opponents.uId;
                            break;
                        }
                        case 2: {
                            CommonUtilities._Log(logs.e, "submitSelection Case 2", "here");
                            apRegData = Choose_Opponents.fId;
                            break;
                        }
                        case 3: {
                            CommonUtilities._Log(logs.e, "submitSelection Case 3", "here");
                            apRegData = Choose_Opponents.tuId;
                            break;
                        }
                    }

                    if (apRegData.size() <= 0) {
                        CommonUtilities.showDialog(getActivity(), "Information", "\n" + "Please select at least one opponent.", 0, 0);
                        submit.setText(getString(R.string.invite));
                        submit.setEnabled(true);
                        return;
                    }

                    // Tab 3 allows one opponent. With two toppers selected, the dialog appears and
                    // nothing is sent.
                    if (apRegData.size() > 1 && current_tab == 3) {
                        CommonUtilities.showDialog(getActivity(), "Information", "You can select maximum 1 opponents.", 0, 0);
                        submit.setText(getString(R.string.invite));
                        submit.setEnabled(true);
                        return;
                    }

                    // The other tabs allow up to 5 ids, and a sixth selection blocks the send.
                    if (apRegData.size() > 5) {
                        CommonUtilities.showDialog(getActivity(), "Information", "You can select maximum 5 opponents.", 0, 0);
                        submit.setText(getString(R.string.invite));
                        submit.setEnabled(true);
                        return;
                    }

                    // Joins the ids with commas and no trailing comma, so ["7","9","12"] becomes
                    // "7,9,12".
                    for (int i = 0; i < apRegData.size(); i++) {
                        if (i == 0) {
                            userIds += apRegData.get(i);
                        } else {
                            userIds += ("," + apRegData.get(i));
                        }
                    }
                    break;
                }
                case 1: {
                    // Tab 1 reads the list view's checked positions instead of a shared list.
                    SparseBooleanArray sa = list_view.getCheckedItemPositions();
                    CommonUtilities._Log(logs.e, "submitSelection ", "checked " + sa);
                    if (sa.size() <= 0) {
                        CommonUtilities.showDialog(getActivity(), "", "Please select at least one opponent", 1, 0);
                        submit.setText(getString(R.string.invite));
                        submit.setEnabled(true);
                        return;
                    }

                    ArrayList<String> apRegData = new ArrayList<String>();
                    for (int i = 0; i < sa.size(); i++) {
                        int itemPos = sa.keyAt(i);
                        // A position can appear in the sparse array with a false value, so only
                        // entries that are still checked are kept.
                        if (sa.valueAt(i)) {
                            apRegData.add(((OnlineMemberDataList) adapter.getItem(itemPos)).getUserId());
                        }
                    }
                    for (int i = 0; i < apRegData.size(); i++) {
                        if (i == 0) {
                            userIds += apRegData.get(i);
                        } else {
                            userIds += ("," + apRegData.get(i));
                        }
                    }
                }
            }
            // The id list is sent as Base64 of its UTF-8 bytes. Base64.DEFAULT wraps lines and
            // ends with a newline, so "7,9" becomes "Nyw5" plus a newline.
            byte[] data = userIds.getBytes(StandardCharsets.UTF_8);
            userIds = Base64.encodeToString(data, Base64.DEFAULT);

            // A null testId throws here, and the outer catch restores the button.
            if (testId.equals("")) {
                CommonUtilities.showDialog(getActivity(), "", "Invalid Test Id", 0, 0);
                submit.setText(getString(R.string.invite));
                submit.setEnabled(true);
                return;
            }

            String url;
            CommonUtilities._Log(logs.e, "SEND_CHALLENGE_INVITATION ", "current_tab " + current_tab);
            // Tabs 0 and 2 post to sendChallenge.php, and tab 3 posts to top_scorer.php. Tab 1
            // sends nothing from here.
            switch (current_tab) {
                case 0: {
                    CommonUtilities._Log(logs.e, "SEND_CHALLENGE_INVITATION Case 0", "here");
                    url = CommonUtilities.getDomainOneUrl(getActivity()) + "/challenge-zone/sendChallenge.php";
                    sendMultiplayerInvitation(url, userIds);
                    break;
                }
                case 2: {
                    CommonUtilities._Log(logs.e, "SEND_CHALLENGE_INVITATION Case 2", "here");
                    url = CommonUtilities.getDomainOneUrl(getActivity()) + "/challenge-zone/sendChallenge.php";
                    sendMultiplayerInvitation(url, userIds);
                    break;
                }
                case 3: {
                    url = CommonUtilities.getDomainOneUrl(getActivity()) + "/challenge-zone/top_scorer.php";
                    CommonUtilities._Log(logs.e, "SEND_CHALLENGE_INVITATION ", "userIds " + userIds);
                    startChallengeWithTopper(url, userIds);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            submit.setText(getString(R.string.invite));
            submit.setEnabled(true);
        }
    }

    /**
     * Sends a direct multiplayer challenge. invitedUsers carries the encoded id list as "ideez".
     */
    private void sendMultiplayerInvitation(String url, String invitedUsers) {
        // The form goes out only while the fragment is attached and shown.
        if (isAdded() && isVisible()) {
            parameters = new FormBody.Builder();
            parameters.add("direct_challenge", "1");
            parameters.add("ideez", invitedUsers);
            parameters.add("btn_pressed", "0");
            parameters.add("tid", testId);
            parameters.add("pid", which_cat);
            parameters.add("directlink", "1");
            parameters.add("pf", "mobile");
            parameters.add("userid", userId);

            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                sendInvite = new CallAddr(getActivity(), url, parameters, CommonUtilities.SERVICE_TYPE.SEND_CHALLENGE_INVITATION, this);
                sendInvite.execute();
                // Marks the request as a challenge so the no-network broadcast restores the Invite
                // button.
                service_hit = 2;
            } else {
                // Offline: the button is restored at once and a notice is shown over parent.
                submit.setText(getString(R.string.invite));
                submit.setEnabled(true);
                CommonUtilities.noNetwork(parent);
            }
        }
    }

    /**
     * Posts a computer challenge for the tapped avatar. The level string picks the difficulty sent
     * as "level".
     */
    private void startComputerChallenge(String url, String avatarUserId, String level) {
        if (isAdded() && isVisible()) {
            parameters = new FormBody.Builder();
            parameters.add("tidChallCom", this.testId);
            parameters.add("level", level);
            parameters.add("pid", which_cat);
            parameters.add("pf", "mobile");
            parameters.add("userid", userId);

            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                sendInvite = new CallAddr(getActivity(), url, parameters, CommonUtilities.SERVICE_TYPE.SEND_CHALLENGE_INVITATION, this);
                sendInvite.execute();
                service_hit = 2;
            } else {
                // Undoes what the item click did before sending: it hides the loading indicator
                // and shows parent again.
                CommonUtilities.hideLoading();
                parent.setVisibility(View.VISIBLE);
                submit.setText(getString(R.string.invite));
                submit.setEnabled(true);
                CommonUtilities.noNetwork(parent);
            }
        }
    }

    /**
     * Posts a topper challenge. topper_id is the Base64-encoded id from submitSelection and is
     * sent as "challangeuid".
     */
    private void startChallengeWithTopper(String url, String topper_id) {
        if (isAdded() && isVisible()) {
            parameters = new FormBody.Builder();
            parameters.add("tid", testId);
            parameters.add("pid", which_cat);
            parameters.add("challangeuid", topper_id);
            parameters.add("pf", "mobile");
            parameters.add("userid", userId);

            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                sendInvite = new CallAddr(getActivity(), url, parameters, CommonUtilities.SERVICE_TYPE.SEND_CHALLENGE_INVITATION, this);
                sendInvite.execute();
                service_hit = 2;
            } else {
                submit.setText(getString(R.string.invite));
                submit.setEnabled(true);
                CommonUtilities.noNetwork(parent);
            }
        }
    }

    /**
     * Empties the list and resets paging to page 0 for the given tab without fetching. Before the
     * view is created the adapter is null, so the call does nothing.
     */
    public void clearSelectedData(int current_tab) {
        if (adapter != null) {
            current_page = 0;
            this.current_tab = current_tab;
            adapter.clearDataList();

        }
    }

    /**
     * Returns true when the text parses as a JSON object or a JSON array, and false otherwise.
     * getWebResponse uses it to read the success flag only from JSON replies.
     */
    public boolean isJSONValid(String jsonInString) {
        try {
            Object json = new JSONObject(jsonInString);
        } catch (JSONException ex) {
            try {
                Object json = new JSONArray(jsonInString);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }
}
