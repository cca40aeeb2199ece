/*
 * Shows a paged list of the user's notifications fetched from a web service, and opens a screen
 * chosen by a notification's type when one is tapped. Each onResume resets paging and calls
 * executeQuery, which sends a request through CallAddr; the reply comes back to getWebResponse and
 * is routed by its service type. The scroll listener asks for the next page when the last row is
 * reached and the isLoading gate is open. Tapping an unread row goes through readNotification and
 * the GET_NOTIFICATION_DETAIL reply; tapping a read row goes straight to performNotificationAction
 * with the row's stored JSON.
 */
package com.TalviMex.android.examprep.classes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.MyNotificationAdapter;
import com.TalviMex.android.examprep.analytics.GeneralAnalysis;
import com.TalviMex.android.examprep.fcm.FcmMessageHandler;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.NotificationData;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.testplatform.TestInfo;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationLatest extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult, MyNotificationAdapter.ClickListener {
    Toolbar header;
    RecyclerView rec_notifList;
    TextView no_itm_txt;
    ImageView no_network;
    String title, message;
    /**
     * Holds the body of the most recent request; getWebResponse passes it to sendErrorReport when
     * a reply cannot be parsed, so it describes whichever request was built last.
     */
    FormBody.Builder params;

    /**
     * Codes passed to setVisibility to pick which of the three views is visible.
     */
    public static final int RECORD_VIEW = 1;
    public static final int NO_RECORD_VIEW = 2;
    public static final int INTERNET_VIEW = 3;

    LinearLayoutManager mLayoutManager;
    private ArrayList<NotificationData> list;
    MyNotificationAdapter adapter;
    /**
     * Read from the launching intent and forwarded to every CallAddr; when true,
     * performNotificationAction shows a toast instead of building a typed intent.
     */
    boolean module = false;
    boolean LoadMore = true;
    /**
     * current_page is the last page requested or reported by the server, and total_page is the
     * page count from the last successful reply; the scroll listener compares them before fetching
     * more.
     */
    int current_page = 0, total_page = 0;

    /**
     * Gate for the scroll listener: it is set false when a further page is requested and set back
     * to true only after a page is parsed successfully.
     */
    boolean isLoading = true;
    /**
     * Scratch values refreshed on each downward scroll.
     */
    int visibleItemCount = 0, totalItemCount = 0, pastVisiblesItems = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_latest);
        rec_notifList = (RecyclerView) findViewById(R.id.rec_notifList);
        header = (Toolbar) findViewById(R.id.common_header);
        no_itm_txt = (TextView) findViewById(R.id.no_itm_txt);
        no_network = (ImageView) findViewById(R.id.no_network);

        // Defaults to false when the extra is absent.
        module = getIntent().getBooleanExtra("module", false);
        CommonUtilities._Log(CommonUtilities.logs.e, "NotificationsNew", "module=" + module);
        getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        /* Start = for action bar with back button */
        setSupportActionBar(header);
        ActionBar action_bar = getSupportActionBar();
        assert action_bar != null;
        action_bar.setDisplayHomeAsUpEnabled(true);
        /* End = for action bar with back button */
        getSupportActionBar().setTitle("Notifications");
        // Accumulates rows across pages; onResume clears it and each reply appends to it.
        list = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rec_notifList.setLayoutManager(mLayoutManager);
        // Infinite scroll depends on this listener; without it only the first page would ever
        // load.
        rec_notifList.addOnScrollListener(mScrollListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // The toolbar's up arrow is treated as a back press.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Makes exactly one of the list, the empty-text and the no-network image visible; a value
     * other than the three codes leaves all three as they are.
     */
    public void setVisibility(int from) {
        switch (from) {
            case RECORD_VIEW:
                rec_notifList.setVisibility(View.VISIBLE);
                no_itm_txt.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                break;
            case NO_RECORD_VIEW:
                rec_notifList.setVisibility(View.GONE);
                no_itm_txt.setVisibility(View.VISIBLE);
                no_network.setVisibility(View.GONE);
                break;
            case INTERNET_VIEW:
                rec_notifList.setVisibility(View.GONE);
                no_itm_txt.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
                break;

        }

    }

    @Override
    public void onClick(View v) {

    }

    public void executeQuery() {
        // Without a connection no request is sent, the counter is not advanced and the no-network
        // image replaces the list.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            params = new FormBody.Builder();
            params.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            // Pre-increment, so the page number sent is one past the current value; after onResume
            // sets current_page to 0, the first request sends "1" and leaves current_page at 1.
            params.add("current_page", "" + ++current_page);
            // The SERVICE_TYPE tag travels with the request and selects the GET_ALL_NOTIFICATION
            // branch of getWebResponse when the reply arrives.
            CallAddr addr = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/common_services/module_notification_services.php" + "/get_all_notification", params, CommonUtilities.SERVICE_TYPE.GET_ALL_NOTIFICATION, this, module);
            // The loading indicator shown here is hidden by the branches of getWebResponse that
            // handle the reply.
            CommonUtilities.showLoading(this, "", addr, false);
            LoadMore = false;
            addr.execute();
        } else {
            setVisibility(INTERNET_VIEW);
        }
    }

    @Override
    public void getWebResponse(String resp, CommonUtilities.SERVICE_TYPE serviceType) {
        // An empty reply from either service is shown as an error in place of the list.
        if (resp.isEmpty()) {
            no_itm_txt.setText("An error occurred! Please try again.");
            setVisibility(NO_RECORD_VIEW);
        } else {
            switch (serviceType) {
                case GET_ALL_NOTIFICATION:
                    try {
                        JSONObject main_object = new JSONObject(resp);
                        // Any success value other than 1 is treated as having no notifications.
                        if (main_object.getInt("success") == 1) {
                            setVisibility(RECORD_VIEW);
                            // The server's page number replaces the local counter, so the next
                            // request continues from the page the server reports.
                            current_page = Integer.parseInt(((main_object.getString("current_page"))));
                            total_page = main_object.getInt("total_page");
                            JSONArray array = main_object.getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                NotificationData notificationData = new NotificationData();
                                // The whole raw object is stored so a read notification can later
                                // be acted on without a network call.
                                notificationData.setData(object.toString());
                                notificationData.setTitle(object.getString("title"));
                                notificationData.setMessage(object.getString("message"));
                                notificationData.setNotification_id(object.getString("notification_id"));
                                notificationData.setRead_status(object.getString("read_status"));
                                notificationData.setType(object.getString("notification_type"));
                                notificationData.setDate(object.getString("curDate"));
                                // The raw curDate is kept for the model and a formatted copy is
                                // stored for display.
                                String displayDate = CommonUtilities.getRequiredDate(notificationData.getDate());
                                notificationData.setDisplayDate(displayDate);
                                list.add(notificationData);
                            }
                            CommonUtilities.hideLoading();
                            // The scroll position is saved before the adapter is replaced and
                            // restored after, so appending page 2 does not throw the user back to
                            // the top; the new adapter is given the full accumulated list.
                            Parcelable scrollState = mLayoutManager.onSaveInstanceState();
                            adapter = new MyNotificationAdapter(NotificationLatest.this, list);
                            rec_notifList.setAdapter(adapter);
                            mLayoutManager.onRestoreInstanceState(scrollState);
                            adapter.setClickListener(NotificationLatest.this);
                            adapter.notifyDataSetChanged();
                            LoadMore = current_page <= total_page;
                            // Reopens the gate so the scroll listener may request the next page.
                            isLoading = true;
                            CommonUtilities._Log(CommonUtilities.logs.e, "Notifications", "Adapter Set");
                        } else {
                            CommonUtilities.hideLoading();
                            no_itm_txt.setText(R.string.Sorry_notification);
                            setVisibility(NO_RECORD_VIEW);
                        }
                    } catch (JSONException e) {
                        CommonUtilities.hideLoading();
                        CommonUtilities.sendErrorReport(this, serviceType, params, resp, e);
                        no_itm_txt.setText("An error occurred! Please try again.");
                        setVisibility(NO_RECORD_VIEW);
                    } catch (Exception e) {
                        CommonUtilities.hideLoading();
                        no_itm_txt.setText("An error occurred! Please try again.");
                        setVisibility(NO_RECORD_VIEW);
                        e.printStackTrace();
                    }
                    break;
                case GET_NOTIFICATION_DETAIL:
                    try {
                        CommonUtilities.hideLoading();
                        JSONObject mainObject = new JSONObject(resp);
                        if (mainObject.getInt("success") == 1) {
                            // The data field holds JSON as a string, so it is parsed a second time
                            // before being acted on.
                            JSONObject tempObj = new JSONObject(mainObject.getString("data"));
                            performNotificationAction(tempObj);
                            tempObj.has("notification_id");
                        } else {
                            CommonUtilities.showToast(this, "Please check your internet connection.");
                        }
                    } catch (JSONException e) {
                        CommonUtilities.sendErrorReport(this, serviceType, params, resp, e);
                    } catch (Exception e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "NotificationNew", "GET_NOTIFICATION_DETAIL e=" + e);
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Asks the server to mark one notification read (read_status 1); the reply carries the
     * notification's details and is handled by the GET_NOTIFICATION_DETAIL branch, which goes on
     * to performNotificationAction.
     */
    public void readNotification(String notificationId) {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            params = new FormBody.Builder();
            params.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            params.add("notification_id", notificationId);
            params.add("read_status", "1");
            CallAddr addr = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/common_services/module_notification_services.php" + "/get_notification_detail", params, CommonUtilities.SERVICE_TYPE.GET_NOTIFICATION_DETAIL, this, module);
            CommonUtilities.showLoading(this, "", addr, false);
            addr.execute();
        } else {
            CommonUtilities.showToast(this, "Please check your internet connection.");
        }
    }

    /**
     * Builds an intent from the notification's type and its more_info payload, adds the common
     * extras and starts it; every JSON lookup is inside one try, so a missing key or bad number is
     * logged and no screen opens.
     */
    private void performNotificationAction(JSONObject tempObj) {
        Intent intent = null;
        JSONObject extra_data = null;
        int actionType = 0;
        try {
            // An empty or missing-value type becomes 0, which no case handles and so falls to the
            // default branch.
            actionType = Integer.parseInt(TextUtils.isEmpty(tempObj.getString("notification_type")) ? "0" : tempObj.getString("notification_type"));
            title = tempObj.optString("title", null);
            message = tempObj.optString("message", null);
            String more_info = "";
            if (tempObj.has("more_info"))
                more_info = TextUtils.isEmpty(tempObj.getString("more_info")) ? "" : tempObj.getString("more_info");
            // more_info is itself a JSON string; when absent or empty, data stays an empty object,
            // and getString calls on it then throw and are caught by the outer handler.
            JSONObject data = new JSONObject();
            if (!TextUtils.isEmpty(more_info)) {
                data = new JSONObject(more_info);
            }
            // moreObj is the same object as data, only read under a second name by cases 15 and
            // 17.
            JSONObject moreObj = data;
            if (module) {// Older My Coach Code
                Toast.makeText(this, "Older my coach code", Toast.LENGTH_SHORT).show();
            } else {
                // extra_data is serialized into the intent after the switch; for cases that add
                // nothing it is an empty object.
                extra_data = new JSONObject();
                switch (actionType) {
                    case 1:
                        intent = new Intent(this, WebLink.class);
                        // Type 1 tolerates a missing link and is_header by falling back to an
                        // empty string and 0.
                        intent.putExtra("link", data.has("link") ? data.getString("link") : "");
                        intent.putExtra("header_text", title);
                        intent.putExtra("is_header", data.has("is_header") ? data.getInt("is_header") : 0);
                        extra_data.put("link", data.has("link") ? data.getString("link") : "");
                        extra_data.put("header_text", title);
                        break;
                    case 2:
                        // Type 2 hands the link to whatever app handles a view of that URI.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getString("link")));
                        break;
                    case 3:
                        intent = new Intent(this, ExamLevels.class);
                        extra_data = new JSONObject();
                        // The flag arrives as a numeric string; "1" gives true and "0" gives
                        // false, and a non-numeric value throws and is caught.
                        intent.putExtra("ischallenge", Integer.parseInt(data.getString("ischallenge")) != 0);
                        intent.putExtra("pref_id", data.getString("pref_id"));
                        intent.putExtra("pref_name", data.getString("pref_name"));
                        extra_data.put("pref_id", data.getString("pref_id"));
                        extra_data.put("pref_name", data.getString("pref_name"));
                        CommonUtilities._Log(CommonUtilities.logs.e, "examlevels", "ischallenge= " + Integer.parseInt(data.getString("ischallenge")) + " pref_id= " + data.getString("pref_id") + " pref_name= " + data.getString("pref_name"));
                        break;
                    case 4:
                        intent = new Intent(this, ExamLevelSubCategories.class);
                        intent.putExtra("ischallenge", Integer.parseInt(data.getString("ischallenge")) != 0);
                        intent.putExtra("exam_level_name", data.getString("exam_level_name"));
                        intent.putExtra("exam_level_id", data.getString("exam_level_id"));
                        extra_data = new JSONObject();
                        extra_data.put("pref_id", data.getString("pref_id"));
                        extra_data.put("pref_name", data.getString("pref_name"));
                        CommonUtilities._Log(CommonUtilities.logs.e, "ExamLevelSubCategories", "isChallenge= " + Integer.parseInt(data.getString("ischallenge")) + " exam_level_name= " + data.getString("exam_level_name") + " pref_id= " + data.getString("pref_id") + " pref_name= " + data.getString("pref_name"));
                        break;
                    case 5:
                        intent = new Intent(this, ExamAlerts.class);
                        intent.putExtra("ischallenge", Integer.parseInt(data.getString("ischallenge")) != 0);
                        intent.putExtra("rid", data.getString("rid"));
                        extra_data = new JSONObject();
                        extra_data.put("pref_id", data.getString("pref_id"));
                        extra_data.put("pref_name", data.getString("pref_name"));
                        extra_data.put("title", data.getString("title_text"));
                        CommonUtilities._Log(CommonUtilities.logs.e, "ExamAlerts", "ischallenge= " + Integer.parseInt(data.getString("ischallenge")) + " pref_id= " + data.getString("pref_id") + " pref_name= " + data.getString("pref_name") + " title= " + data.getString("title_text") + " rid= " + data.getString("rid"));
                        break;
                    case 6:
                        intent = new Intent(this, MyFriends.class);
                        break;
                    case 7:
                        intent = new Intent(this, UserProfile.class);
                        intent.putExtra("suggested_id", data.getString("suggested_id"));
                        intent.putExtra("pro_pic", data.getString("pro_pic"));
                        extra_data = new JSONObject();
                        extra_data.put("suggested_id", data.getString("suggested_id"));
                        extra_data.put("pro_pic", data.getString("pro_pic"));
                        CommonUtilities._Log(CommonUtilities.logs.e, "UserPRofile", "suggested_id= " + data.getString("suggested_id") + " pro_pic= " + data.getString("pro_pic"));
                        break;
                    case 8:
                        intent = new Intent(this, TCYFriends.class);
                        extra_data = new JSONObject();
                        extra_data.put("cat1_id", data.getString("cat1_id"));
                        extra_data.put("cat2_id", data.getString("cat2_id"));
                        extra_data.put("cat1_name", data.getString("cat1_name"));
                        extra_data.put("cat2_name", data.getString("cat2_name"));
                        CommonUtilities._Log(CommonUtilities.logs.e, "TCYFRiends", "cat1_id= " + data.getString("cat1_id") + " cat2_id= " + data.getString("cat2_id") + " cat1_name= " + data.getString("cat1_name") + " cat2_name " + data.getString("cat2_name"));
                        break;
                    case 9:
                        intent = new Intent(this, Feedback.class);
                        break;
                    case 10:
                        intent = new Intent(this, Dashboard.class);
                        extra_data = new JSONObject();
                        // The server's testid key is passed on under the name testId.
                        extra_data.put("testId", data.getString("testid"));
                        extra_data.put("challengeId", data.getString("challengeId"));
                        extra_data.put("pid", data.getString("pid"));
                        break;
                    case 11:
                        intent = new Intent(this, Dashboard.class);
                        break;
                    case 13:
                        intent = new Intent(this, ReferToFriend.class);
                        intent.putExtra("first_time", true);
                        intent.putExtra("refer_image", data.getString("refer_image"));
                        break;
                    case 14:
                        intent = new Intent(this, GkUpdates.class);
                        intent.putExtra("ischallenge", Integer.parseInt(data.getString("ischallenge")) != 0);
                        intent.putExtra("date", data.getString("date"));
                        break;
                    case 15:
                        // Test notification: open the analysis, the test info or a web link
                        try {
                            // handle "1" means an in-app test: a nonzero ttakenid opens the
                            // analysis of a taken attempt, while "0" opens the test info screen;
                            // any other handle opens analysis_link in WebLink.
                            if (moreObj.getString("handle").equalsIgnoreCase("1")) {
                                // lang and isMock arrive as strings and are parsed to int before
                                // being passed as extras.
                                int lang = Integer.parseInt(moreObj.getString("lang"));
                                int isMock = Integer.parseInt(moreObj.getString("isMock"));
                                if (!moreObj.getString("ttakenid").equalsIgnoreCase("0")) {
                                    intent = new Intent(this, GeneralAnalysis.class);
                                    intent.putExtra("ttakenId", moreObj.getString("ttakenid"));
                                    intent.putExtra("test_id", moreObj.getString("testid"));
                                    intent.putExtra("lang", lang);
                                    intent.putExtra("isMock", isMock);
                                    intent.putExtra("test_name", moreObj.getString("s_name"));
                                    intent.putExtra("main_cat_id", moreObj.getString("category_id"));
                                    intent.putExtra("no_entry_in_database", true);
                                    intent.putExtra("main_cat_name", moreObj.getString("cat_name"));
                                } else {
                                    intent = new Intent(this, TestInfo.class);
                                    intent.putExtra("test_id", moreObj.getString("testid"));
                                    intent.putExtra("lang", lang);
                                    intent.putExtra("isMock", isMock);
                                    intent.putExtra("module", false);
                                    intent.putExtra("main_cat_id", moreObj.getString("category_id"));
                                    intent.putExtra("no_entry_in_database", true);
                                    intent.putExtra("main_cat_name", moreObj.getString("cat_name"));
                                }
                            } else {
                                int isBrowser = Integer.parseInt(moreObj.getString("is_header"));
                                intent = new Intent(this, WebLink.class);
                                intent.putExtra("is_header", isBrowser);
                                intent.putExtra("link", moreObj.getString("analysis_link"));
                                intent.putExtra("header_text", moreObj.getString("test_name"));
                            }
                        } catch (Exception E) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "NotificationNew", "Exception e=" + E);
                        }
                        break;
                    case 16:
                        intent = new Intent(this, RemedialTabList.class);
                        break;
                    case 17:
                        intent = new Intent(this, WebLink.class);
                        // The link is cast from the raw value, so a non-string link throws and
                        // falls to the outer catch.
                        intent.putExtra("link", (String) moreObj.get("link"));
                        intent.putExtra("header_text", title);
                        intent.putExtra("module", false);
                        intent.putExtra("get_auto_login", 1);
                        break;
                    case 18:
                        intent = new Intent(this, PacksActivityNew.class);
                        intent.putExtra("category_name", data.getString("category_name"));
                        intent.putExtra("category_id", data.getString("category_id"));
                        break;
                    default:
                        break;
                }
                // Only the non-module path adds extra_data; the common extras below apply to both
                // paths.
                intent.putExtra("extra_data", extra_data.toString());
            }

            intent.putExtra("came_from_notifications", 1);
            // Set to true when FcmMessageHandler reports the app as not being in the background.
            intent.putExtra("app_in_bg", !FcmMessageHandler.isAppIsInBackground(NotificationLatest.this));
            intent.putExtra("title", title);
            intent.putExtra("message", message);
            // The numeric type is passed along so the target screen can tell which kind of
            // notification opened it.
            intent.putExtra("type", actionType);
            startActivity(intent);
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "NotificationNew", "performNotificationAction error= " + e);
        }
    }

    @Override
    public void ItemClicked(View v, int position) {
        // A read_status of "0" marks an unread row: it is sent to the server, whose reply both
        // marks it read and supplies the details to act on; any other status acts on the stored
        // JSON with no network call.
        if (list.get(position).getRead_status().equalsIgnoreCase("0")) {
            adapter.notifyDataSetChanged();
            readNotification(list.get(position).getNotification_id());
        } else {
            try {
                // The stored string came from the list reply, so the same keys that
                // readNotification's reply provides are expected here.
                performNotificationAction(new JSONObject(list.get(position).getData()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen restarts from page 1 with an empty list, which also picks up
        // read-status changes made while another screen was open.
        current_page = 0;
        list.clear();
        CommonUtilities._Log(CommonUtilities.logs.e, "NOT", "RESUME");
        executeQuery();
    }

    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only downward scrolls are checked, so scrolling up never triggers a fetch.
            if (dy > 0) {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                if (isLoading) {
                    // The bottom is reached when the visible rows reach the item count; for
                    // example 10 visible rows starting at index 40 with 50 items gives 50 >= 50.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "...", "Last Item Wow !");
                        // A further page is requested only while the server reports more pages,
                        // for example current_page 2 with total_page 3; closing the gate first
                        // keeps repeated scroll events from sending duplicate requests.
                        if (current_page < total_page) {
                            isLoading = false;
                            executeQuery();
                        }
                    }
                }
            }
        }
    };
}
