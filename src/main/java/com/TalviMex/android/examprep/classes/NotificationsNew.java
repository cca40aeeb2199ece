/*
 * Shows the user's notifications as a paged list loaded from a web service, opens a dialog for a
 * tapped item and, from the dialog's OK button, starts the screen its notification_type selects.
 * onResume sets current_page to 0 and calls executeQuery, which posts user_id and the next page
 * number through CallAddr. getWebResponse receives both the list reply and the detail reply, told
 * apart by SERVICE_TYPE, and fills the adapter or shows the dialog. onScroll asks for the next
 * page when the list bottom is reached, LoadMore is set and pages remain. An unread item is first
 * marked read on the server, and that reply opens its dialog; a read item opens from the JSON
 * stored with it.
 */
package com.TalviMex.android.examprep.classes;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.NotificationAdapter;
import com.TalviMex.android.examprep.analytics.GeneralAnalysis;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.fcm.FcmMessageHandler;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.NotificationHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.testplatform.TestInfo;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsNew extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnWebServiceResult, AbsListView.OnScrollListener
{
    TextView name, no_report;
    String userId;
    ListView notificationList;
    NotificationAdapter adapter;
    DBHelper dbHelper;
    private ImageView no_network;
    /**
     * Display states for setVisibility. RECORD_VIEW, NO_RECORD_VIEW and INTERNET_VIEW each show
     * one of the list, no_report and no_network; BLANK_VIEW hides all three.
     */
    public static final int BLANK_VIEW = 0;
    public static final int RECORD_VIEW = 1;
    public static final int NO_RECORD_VIEW = 2;
    public static final int INTERNET_VIEW = 3;
    /**
     * Set to true by the retry tap in onClick just before it reloads.
     */
    public boolean isNoNetworkClick;
    View footer;
    /**
     * Gates paging in onScroll. executeQuery clears it before sending a page request, so scroll
     * events during the request start no second one; getWebResponse sets it again while the server
     * reports pages left.
     */
    boolean LoadMore = true;
    /**
     * current_page counts the last page asked for, then takes the server's value when a page
     * arrives. total_page comes only from the server and stays 0 until the first reply, so
     * onScroll requests nothing before then.
     */
    int current_page = 0, total_page = 0;
    int user_type;
    /**
     * First visible position when the bottom was last reached. It is restored with setSelection
     * after the next page is appended.
     */
    int currentselected;
    Toolbar header;
    /**
     * Body of the last request built; both executeQuery and readNotification replace it. It is
     * kept in a field so the error reports in getWebResponse can send it.
     */
    private FormBody.Builder params;
    /**
     * Read from the launch intent. It is passed to each CallAddr, and when true,
     * performNotificationAction builds no screen-specific intent.
     */
    boolean module=false;
    /**
     * Filled by showNotification from the last dialog shown. performNotificationAction later reads
     * them for header_text and the common extras.
     */
    String title, message;
    public int paramInt;
    /**
     * One-shot flag: true from onCreate until the first successful list reply opens the
     * notification named by the launch intent's notification_id extra. Later pages and onResume
     * reloads therefore do not reopen it.
     */
    boolean openNotificationDialog= false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notification_new);
        // Armed before any load so that the first list reply can act on a notification_id passed
        // in by the caller.
        openNotificationDialog = true;
        module = getIntent().getBooleanExtra("module", false);
        CommonUtilities._Log(CommonUtilities.logs.e,"NotificationsNew","module="+module);
        // The flags are added to this activity's own launch intent object, not to any intent
        // started from here.
        getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        header = findViewById(R.id.common_header);
        footer = findViewById(R.id.footer_notification);
        setSupportActionBar(header);

        // Inflated with no parent; its name TextView carries the screen title, since the action
        // bar's own title is hidden below.
        ViewGroup v = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(v);

        name = v.findViewById(R.id.name);
        name.setText(R.string.Notifications);
        CommonUtilities.setTypeface(NotificationsNew.this, name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        // Preferences are read once here. The request methods still read user_id from preferences
        // each time they build a body.
        user_type = SharedPrefManager.getIntPrefVal(NotificationsNew.this, "user_type");
        this.dbHelper = CommonUtilities.getDBObject(this);
        this.userId = SharedPrefManager.getPrefVal(NotificationsNew.this, "user_id");

        no_report = findViewById(R.id.no_itm_txt);
        no_network = findViewById(R.id.no_network);
        no_network.setOnClickListener(this);

        notificationList = findViewById(R.id.common_list);
        // The adapter starts empty and gets items only in getWebResponse. The item click listener
        // is attached there after the first successful page, so taps before that do nothing.
        adapter = new NotificationAdapter(this);

        notificationList.setAdapter(adapter);
        // getWebResponse removes this listener once the server's page number passes total_page,
        // which ends paging for this activity instance.
        notificationList.setOnScrollListener(this);
    }

    /**
     * Asks for the page after current_page. onResume sets the counter to 0, so the first call
     * sends page 1; after a reply for page 2 it sends 3. The reply arrives in getWebResponse as
     * GET_ALL_NOTIFICATION.
     */
    public void executeQuery()
    {
        boolean isConnected = NetworkStatus.getInstance(NotificationsNew.this).isConnectedToInternet();
        if (isConnected)
        {
            params = new FormBody.Builder();
            params.add("user_id", SharedPrefManager.getPrefVal(NotificationsNew.this, "user_id"));
            current_page++;
            params.add("current_page", "" + current_page);

            // Page 1 hides everything while loading, so a stale list or error text is not shown.
            // Later pages keep the list visible so new items appear under the current ones.
            if (current_page == 1)
                setVisibility(BLANK_VIEW);
            else
                setVisibility(RECORD_VIEW);
           CallAddr callAddr = new CallAddr(NotificationsNew.this, CommonUtilities.getDomainTwoUrl(NotificationsNew.this) + "/app/common_services/module_notification_services.php" + "/get_all_notification", params, CommonUtilities.SERVICE_TYPE.GET_ALL_NOTIFICATION,NotificationsNew.this,module);
            // The loading indicator is hidden at the start of getWebResponse.
            CommonUtilities.showLoading(NotificationsNew.this,"",callAddr,false);
            // Cleared before execute, so onScroll cannot send a second request for the same page
            // while this one is pending.
            LoadMore = false;
            callAddr.execute();
        }
        else {
            // The page that could not be fetched is counted as for a sent request, so the retry's
            // step back asks for it again.
            current_page++;
            setVisibility(INTERNET_VIEW);
        }
    }

    /**
     * Posts read_status 1 for nid to the detail service. Its GET_NOTIFICATION_DETAIL reply carries
     * the notification, which getWebResponse shows in the dialog and marks read in the adapter.
     * When offline only a toast appears, so an unread item cannot be opened without a connection.
     */
    public void readNotification(String nid)
    {

        boolean isConnected = NetworkStatus.getInstance(NotificationsNew.this).isConnectedToInternet();
        if (isConnected)
        {
            params = new FormBody.Builder();
            params.add("user_id", SharedPrefManager.getPrefVal(NotificationsNew.this, "user_id"));
            params.add("notification_id", nid);
            params.add("read_status","1");
            CallAddr readNotification = new CallAddr(NotificationsNew.this, CommonUtilities.getDomainTwoUrl(NotificationsNew.this) + "/app/common_services/module_notification_services.php" + "/get_notification_detail", params, CommonUtilities.SERVICE_TYPE.GET_NOTIFICATION_DETAIL,NotificationsNew.this,module);
            CommonUtilities.showLoading(NotificationsNew.this,"",readNotification,false);
            readNotification.execute();
        }
        else
            CommonUtilities.showToast(NotificationsNew.this,"Please check your internet connection.");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Each resume reloads from page 1, so read states are taken again from the server after
        // returning from a started screen. The page 1 reply clears the adapter before adding
        // items.
        current_page = 0;
        executeQuery();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow goes through onBackPressed, which also starts Dashboard.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows title and message in a custom dialog and stores them in the fields for
     * performNotificationAction. If either key is missing both fields become empty; a title
     * already written to its view stays, and untouched views keep their layout text.
     */
    private void showNotification(final JSONObject mJsonData)
    {
        /**
         * clearing notifications
         * **/
        CommonUtilities.clearNotification(NotificationsNew.this);

        // The dialog is built from eulaLayout through setView, so its buttons use the listeners
        // below rather than AlertDialog's own button handlers.
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        LayoutInflater adbInflater = LayoutInflater.from(this);
        View eulaLayout = adbInflater.inflate(R.layout.alert_notification_dialog, null);

        TextView dialog_title_text = eulaLayout.findViewById(R.id.dialog_title_text);
        dialog_title_text.setVisibility(View.VISIBLE);

        TextView dialog_message = eulaLayout.findViewById(R.id.dialog_message);
        final Button dialog_pos_btn = eulaLayout.findViewById(R.id.dialog_pos_btn);
        final Button dialog_neg_btn = eulaLayout.findViewById(R.id.dialog_neg_btn);

        try
        {
            title = mJsonData.getString("title");
            message = mJsonData.getString("message");
            dialog_title_text.setText(title);
            dialog_message.setText(message);
        }
        catch (JSONException e)
        {
            title = "";
            message = "";
        }

        dialog_pos_btn.setText(R.string.ok);

        adb.setView(eulaLayout);
        final AlertDialog alert = adb.create();

        android.view.View.OnClickListener dismissDialog = new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alert.dismiss();
            }
        };

        // OK dismisses first, so the dialog is not left over this activity, then acts on the same
        // JSON the dialog was built from.
        android.view.View.OnClickListener performAction = new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alert.dismiss();
                performNotificationAction(mJsonData);
            }
        };

        // The negative button only closes the dialog.
        dialog_neg_btn.setOnClickListener(dismissDialog);
        dialog_pos_btn.setOnClickListener(performAction);

        alert.show();
    }

    /**
     * Picks a target screen from notification_type and fills its extras from the more_info JSON,
     * then adds common extras and starts it. Any exception while parsing, building or starting is
     * caught by the outer catch and logged, and nothing is started. Example: type "1" with
     * more_info {"link":"…"} starts WebLink with that link and the dialog title as header_text.
     */
    private void performNotificationAction(JSONObject mJSonData)
    {
        try {
            // An empty type becomes 0. A non-numeric value throws NumberFormatException, which the
            // outer catch logs.
            int notification_type = Integer.parseInt(TextUtils.isEmpty(mJSonData.getString("notification_type")) ? "0" :
                    mJSonData.getString("notification_type"));

            /**
             * checking for notification type
             * set intents accordingly
             * **/
            String data = mJSonData.has("more_info") && !TextUtils.isEmpty(mJSonData.getString("more_info")) ? mJSonData.getString("more_info") : "";

            JSONObject mJsonDataMoreInfo;
            if (!TextUtils.isEmpty(data))
                mJsonDataMoreInfo = new JSONObject(data);
            else
                mJsonDataMoreInfo = new JSONObject();

            Intent intent = null;

            if(module)
            {
                intent = null;
            }
            else {
                // Starts as an empty object, so cases that never fill it send "{}" as extra_data.
                JSONObject mExtraJSON = new JSONObject();
                switch (notification_type) {
                    case 5: // exam alerts
                        intent = new Intent(this, ExamAlerts.class);
                        // ischallenge is parsed as an integer: "0" gives false, any other integer
                        // gives true, and non-numeric text throws.
                        intent.putExtra("ischallenge", Integer.parseInt(mJsonDataMoreInfo.getString("ischallenge")) != 0);
                        intent.putExtra("rid", mJsonDataMoreInfo.getString("rid"));
                        //extra
                        mExtraJSON = new JSONObject();
                        mExtraJSON.put("pref_id", mJsonDataMoreInfo.getString("pref_id"));
                        mExtraJSON.put("pref_name", mJsonDataMoreInfo.getString("pref_name"));
                        mExtraJSON.put("title", mJsonDataMoreInfo.getString("title_text"));

                        CommonUtilities._Log(CommonUtilities.logs.e, "ExamAlerts", "ischallenge= " + Integer.parseInt(mJsonDataMoreInfo.getString("ischallenge")) +
                                " pref_id= " + mJsonDataMoreInfo.getString("pref_id") + " pref_name= " + mJsonDataMoreInfo.getString("pref_name") + " title= " + mJsonDataMoreInfo.getString("title_text")
                                + " rid= " + mJsonDataMoreInfo.getString("rid"));
                        break;
                    case 4: // exam level subcategories
                        intent = new Intent(this, ExamLevelSubCategories.class);
                        intent.putExtra("ischallenge", Integer.parseInt(mJsonDataMoreInfo.getString("ischallenge")) != 0);
                        intent.putExtra("exam_level_name", mJsonDataMoreInfo.getString("exam_level_name"));
                        intent.putExtra("exam_level_id", mJsonDataMoreInfo.getString("exam_level_id"));

                        //extra
                        mExtraJSON = new JSONObject();
                        mExtraJSON.put("pref_id", mJsonDataMoreInfo.getString("pref_id"));
                        mExtraJSON.put("pref_name", mJsonDataMoreInfo.getString("pref_name"));

                        CommonUtilities._Log(CommonUtilities.logs.e, "ExamLevelSubCategories", "isChallenge= " + Integer.parseInt(mJsonDataMoreInfo.getString("ischallenge")) +
                                " exam_level_name= " + mJsonDataMoreInfo.getString("exam_level_name") + " pref_id= " + mJsonDataMoreInfo.getString("pref_id") + " pref_name= " + mJsonDataMoreInfo.getString("pref_name"));

                        break;
                    case 1: // weblink
                        intent = new Intent(this, WebLink.class);
                        intent.putExtra("link", mJsonDataMoreInfo.getString("link"));
                        intent.putExtra("header_text", title);
                        intent.putExtra("is_header", mJsonDataMoreInfo.has("is_header") ? mJsonDataMoreInfo.getInt("is_header") : 0);
                        //extra
                        mExtraJSON = new JSONObject();
                        mExtraJSON.put("link", mJsonDataMoreInfo.getString("link"));
                        mExtraJSON.put("header_text", title);
                        CommonUtilities._Log(CommonUtilities.logs.e, "weblink", "link= " + mJsonDataMoreInfo.getString("link") + " title= " + title);
                        break;
                    case 2: // link opened outside the app
                        // Opens the link with ACTION_VIEW in whatever app handles that URI; the
                        // common extras below are still added to it.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mJsonDataMoreInfo.getString("link")));
                        break;
                    case 3: // exam levels
                        intent = new Intent(this, ExamLevels.class);
                        //extra
                        mExtraJSON = new JSONObject();
                        intent.putExtra("ischallenge", Integer.parseInt(mJsonDataMoreInfo.getString("ischallenge")) != 0);
                        intent.putExtra("pref_id", mJsonDataMoreInfo.getString("pref_id"));
                        intent.putExtra("pref_name", mJsonDataMoreInfo.getString("pref_name"));
                        mExtraJSON.put("pref_id", mJsonDataMoreInfo.getString("pref_id"));
                        mExtraJSON.put("pref_name", mJsonDataMoreInfo.getString("pref_name"));
                        CommonUtilities._Log(CommonUtilities.logs.e, "examlevels", "ischallenge= " + Integer.parseInt(mJsonDataMoreInfo.getString("ischallenge")) +
                                " pref_id= " + mJsonDataMoreInfo.getString("pref_id") + " pref_name= " + mJsonDataMoreInfo.getString("pref_name"));
                        break;
                    case 6: // my friends
                        intent = new Intent(this, MyFriends.class);
                        break;
                    case 7: // user profile
                        intent = new Intent(this, UserProfile.class);
                        intent.putExtra("suggested_id", mJsonDataMoreInfo.getString("suggested_id"));
                        intent.putExtra("pro_pic", mJsonDataMoreInfo.getString("pro_pic"));
                        //extra
                        mExtraJSON = new JSONObject();
                        mExtraJSON.put("suggested_id", mJsonDataMoreInfo.getString("suggested_id"));
                        mExtraJSON.put("pro_pic", mJsonDataMoreInfo.getString("pro_pic"));
                        CommonUtilities._Log(CommonUtilities.logs.e, "UserPRofile", "suggested_id= " + mJsonDataMoreInfo.getString("suggested_id") + " pro_pic= " + mJsonDataMoreInfo.getString("pro_pic"));
                        break;
                    case 8: // TCY friends
                        intent = new Intent(this, TCYFriends.class);
                        //extra
                        mExtraJSON = new JSONObject();
                        mExtraJSON.put("cat1_id", mJsonDataMoreInfo.getString("cat1_id"));
                        mExtraJSON.put("cat2_id", mJsonDataMoreInfo.getString("cat2_id"));
                        mExtraJSON.put("cat1_name", mJsonDataMoreInfo.getString("cat1_name"));
                        mExtraJSON.put("cat2_name", mJsonDataMoreInfo.getString("cat2_name"));
                        CommonUtilities._Log(CommonUtilities.logs.e, "TCYFRiends", "cat1_id= " + mJsonDataMoreInfo.getString("cat1_id") + " cat2_id= " + mJsonDataMoreInfo.getString("cat2_id") +
                                " cat1_name= " + mJsonDataMoreInfo.getString("cat1_name") + " cat2_name " + mJsonDataMoreInfo.getString("cat2_name"));
                        break;
                    case 9: // feedback
                        intent = new Intent(this, Feedback.class);
                        break;

                    // more_info's testid key is sent as testId in the extra JSON.
                    case 10: // module notification
                        intent = new Intent(this, Dashboard.class);
                        mExtraJSON = new JSONObject();
                        mExtraJSON.put("testId", mJsonDataMoreInfo.getString("testid"));
                        mExtraJSON.put("challengeId", mJsonDataMoreInfo.getString("challengeId"));
                        mExtraJSON.put("pid", mJsonDataMoreInfo.getString("pid"));
                        break;

                    case 11: // mock test
                        intent = new Intent(this, Dashboard.class);
                        break;

                    case 14: // blog
                        intent = new Intent(this, GkUpdates.class);
                        //extra
                        intent.putExtra("ischallenge", Integer.parseInt(mJsonDataMoreInfo.getString("ischallenge")) != 0);
                        intent.putExtra("date", mJsonDataMoreInfo.getString("date"));
                        break;

                    case 13: // refer a friend
                        intent = new Intent(this, ReferToFriend.class);
                        //extra
                        mExtraJSON = new JSONObject();
                        intent.putExtra("first_time", true);
                        intent.putExtra("refer_image", mJsonDataMoreInfo.getString("refer_image"));
                        break;

                    case 16: // remedial class
                        intent = new Intent(this, RemedialTabList.class);
                        //extra
                        mExtraJSON = new JSONObject();
                        break;

                    case 17: // weblink with auto login
                        intent = new Intent(this, WebLink.class);
                        //extra
                        intent.putExtra("link", (String) mJsonDataMoreInfo.get("link"));
                        intent.putExtra("header_text", title);
                        intent.putExtra("module", false);
                        intent.putExtra("get_auto_login", 1);
                        break;
                    case 18: // package page
                        intent = new Intent(this, PacksActivityNew.class);
                        //extra
                        intent.putExtra("category_name", mJsonDataMoreInfo.getString("category_name"));
                        intent.putExtra("category_id", mJsonDataMoreInfo.getString("category_id"));
                        break;
                    // Types with no case, including 0 from an empty value, leave intent null.
                    default:
                        intent = null;
                        break;
                    case 15: // test analytics
                        // In case 15, lang and isMock are parsed before choosing a branch, so both
                        // test screens receive them as ints. With handle "1", a ttakenid of "0"
                        // leads to TestInfo; any other ttakenid, such as "57", leads to
                        // GeneralAnalysis with that id. A handle other than "1" opens
                        // analysis_link in WebLink. Failures here are only logged by the inner
                        // catch.
                        int is_Mock = 0,lang=0;
                        try {
                            if (mJsonDataMoreInfo.getString("handle").equalsIgnoreCase("1")) {
                                lang = Integer.parseInt(mJsonDataMoreInfo.getString("lang"));
                                is_Mock = Integer.parseInt(mJsonDataMoreInfo.getString("isMock"));
                                if (mJsonDataMoreInfo.getString("ttakenid").equalsIgnoreCase("0")) {
                                    //To TestInfo Screen
                                    intent = new Intent(this, TestInfo.class);
                                    intent.putExtra("test_id", mJsonDataMoreInfo.getString("testid"));
                                    intent.putExtra("lang", lang);
                                    intent.putExtra("isMock", is_Mock);
                                    intent.putExtra("module", false);
                                    intent.putExtra("main_cat_id", mJsonDataMoreInfo.getString("category_id"));
                                    intent.putExtra("no_entry_in_database", true);
                                    intent.putExtra("main_cat_name", mJsonDataMoreInfo.getString("cat_name"));
                                } else {
                                    //analysis
                                    intent = new Intent(this, GeneralAnalysis.class);
                                    intent.putExtra("ttakenId", mJsonDataMoreInfo.getString("ttakenid"));
                                    intent.putExtra("test_id", mJsonDataMoreInfo.getString("testid"));
                                    intent.putExtra("lang", lang);
                                    intent.putExtra("isMock", is_Mock);
                                    intent.putExtra("test_name", mJsonDataMoreInfo.getString("s_name"));
                                    intent.putExtra("main_cat_id", mJsonDataMoreInfo.getString("category_id"));
                                    intent.putExtra("no_entry_in_database", true);
                                    intent.putExtra("main_cat_name", mJsonDataMoreInfo.getString("cat_name"));
                                }
                            } else{
                                //To analysis link weblink
                                int is_header = Integer.parseInt(mJsonDataMoreInfo.getString("is_header"));
                                intent = new Intent(this, WebLink.class);
                                intent.putExtra("is_header", is_header);
                                intent.putExtra("link", mJsonDataMoreInfo.getString("analysis_link"));
                                intent.putExtra("header_text", mJsonDataMoreInfo.getString("test_name"));
                            }
                        } catch (Exception e) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "NotificationNew", "Exception e=" + e);
                        }
                        break;
                }

                // The extra JSON travels to the started screen as a string under extra_data.
                intent.putExtra("extra_data",mExtraJSON.toString());
            }
            // Every intent that reaches here gets these extras. title and message are those of the
            // last dialog shown.
            intent.putExtra("came_from_notifications", 1);
            intent.putExtra("app_in_bg", !FcmMessageHandler.isAppIsInBackground(NotificationsNew.this));
            intent.putExtra("title", title);
            intent.putExtra("message", message);
            intent.putExtra("type", notification_type);
            startActivity(intent);
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "NotificationNew", "performNotificationAction error= " + e);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the no_network image is registered with this listener. When still offline, the
        // counter is left unchanged and only a toast appears.
        if (v.getId()==R.id.no_network)
        {
            if (NetworkStatus.getInstance(this).isConnectedToInternet())
            {
                // executeQuery found no network and still counted the page it could not fetch, so
                // stepping back one here requests that page: with 2 pages loaded the counter is 3,
                // becomes 2, and page 3 is requested. With none loaded, page 1 is.
                if (current_page > 0)
                    current_page--;

                isNoNetworkClick = true;
                executeQuery();
            }
            else
                CommonUtilities.showToast(this,"Please check your internet connection.");
        }

    }

    /**
     * A read_status of "0" means unread. That item is marked read on the server first, and the
     * dialog opens only when the reply arrives. Any other status opens the dialog at once from the
     * JSON stored with the item.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int paramInt, long id)
    {
        CommonUtilities._Log(CommonUtilities.logs.e, "Notifications", "Item Clicked");

        /**
         * getting notification of position
         * and storing it to variable in member type
         * **/
        this.paramInt = paramInt;
        NotificationHandler notificationHandler = (NotificationHandler) adapter.getItem(paramInt);

        /**
         * checking if notification is read
         * **/
        boolean _readStatus = notificationHandler.getRead_status().equalsIgnoreCase("0");
        /**
         * if read_status = 0 that means unread
         * than set it through webservice
         * **/
        if (_readStatus)
            readNotification(notificationHandler.getNotification_id());
        else {
            /**
             * show notification detail intent
             * **/
            try {
                // getData holds the whole item object saved by setNotification, so the dialog and
                // action read the same keys as from a detail reply.
                showNotification(new JSONObject(notificationHandler.getData()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * super finishes this activity, then Dashboard is started. NEW_TASK with CLEAR_TOP brings an
     * existing Dashboard in the task to the top and clears the activities above it.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        Intent intent;
        if(module)
            intent=new Intent(NotificationsNew.this,Dashboard.class);
        else
            intent=new Intent(NotificationsNew.this,Dashboard.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE process_code) {
        CommonUtilities.hideLoading();
        if (response.isEmpty()) {
            no_report.setText("An error occurred! Please try again.");
            setVisibility(NO_RECORD_VIEW);
        }
        else {
            JSONObject rootObject = null;
            switch (process_code) {
                case GET_ALL_NOTIFICATION:

                    try {
                        rootObject = new JSONObject(response);

                        if (rootObject.getInt("success") == 1) {
                            setVisibility(RECORD_VIEW);
                            // The server's page number replaces the local counter, so the next
                            // executeQuery asks for that page plus one.
                            current_page = Integer.parseInt(rootObject.getString("current_page"));
                            total_page = rootObject.getInt("total_page");

                            // Page 1 clears first, so a reload from onResume replaces the list
                            // instead of appending to it.
                            if (current_page == 1)
                                adapter.clearData();
                            NotificationHandler handler;
                            JSONArray jsonArray = rootObject.getJSONArray("data");

                            for (int cnt = 0; cnt < jsonArray.length(); cnt++) {
                                handler = setNotification(jsonArray.getJSONObject(cnt));
                                adapter.addItems(handler);
                            }
                            notificationList.setOnItemClickListener(this);
                            // With total 3 and page 3 this branch still runs and sets LoadMore,
                            // but onScroll then sees no page left and sends nothing. Only a page
                            // number above total_page removes the scroll listener.
                            if (current_page <= total_page) {
                                notificationList.setSelection(currentselected);
                                LoadMore = true;
                            } else {
                                LoadMore = false;
                                notificationList.setOnScrollListener(null);
                            }
                            CommonUtilities._Log(CommonUtilities.logs.e, "Notifications", "Adapter Set");
                            /**
                             * checking if received notification id is present
                             * if DashBoard has send some
                             * **/
                            Intent intent = getIntent();
                            // Opens the notification passed by the caller once, through the same
                            // read request a tap on an unread item uses.
                            if (openNotificationDialog && intent.hasExtra("notification_id")) {
                                openNotificationDialog = false;
                                String mNotification_id = intent.getStringExtra("notification_id");
                                readNotification(mNotification_id);
                            }
                        } else {
                            // A non-success reply hides the list even if earlier pages were
                            // already shown.
                            no_report.setText(R.string.Sorry_notification);
                            setVisibility(NO_RECORD_VIEW);
                        }
                    } catch (JSONException e) {
                        // Parse failures are reported with the request body and the raw response.
                        CommonUtilities.sendErrorReport(NotificationsNew.this, process_code, params, response, e);
                        no_report.setText("An error occurred! Please try again.");
                        setVisibility(NO_RECORD_VIEW);
                    } catch (Exception e) {
                        no_report.setText("An error occurred! Please try again.");
                        setVisibility(NO_RECORD_VIEW);
                        e.printStackTrace();
                    }

                    break;
                case GET_NOTIFICATION_DETAIL:
                    try {
                        rootObject = new JSONObject(response);
                        if (rootObject.getInt("success") == 1) {
                            // data arrives as a JSON string inside the reply and is parsed a
                            // second time.
                            JSONObject mJSon = new JSONObject(rootObject.getString("data"));
                            showNotification(mJSon);
                            // Marks the item read in the adapter by id, so the next tap opens it
                            // directly. This happens only when the reply includes notification_id.
                            if(mJSon.has("notification_id"))
                            {
                                adapter.updateData(mJSon.getString("notification_id"));
                            }
                        } else {
                            // Any non-success detail reply shows the connection toast.
                            CommonUtilities.showToast(NotificationsNew.this, "Please check your internet connection.");
                        }
                    } catch (JSONException e) {
                        CommonUtilities.sendErrorReport(NotificationsNew.this, process_code, params, response, e);
                    } catch (Exception e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "NotificationNew", "GET_NOTIFICATION_DETAIL e=" + e);
                    }

                    break;
            }
        }
    }

    /**
     * Copies one list entry into a NotificationHandler. data is stored before any key is read, so
     * it survives a missing key. At the first missing key the later setters are skipped, but the
     * partly filled handler is still returned and added to the adapter.
     */
    private NotificationHandler setNotification(JSONObject mJson)
    {
        NotificationHandler handler = new NotificationHandler();
        try
        {
            handler.setData(mJson.toString());
            handler.setTitle(mJson.getString("title"));
            handler.setMessage(mJson.getString("message"));
            handler.setNotification_id(mJson.getString("notification_id"));
            handler.setRead_status(mJson.getString("read_status"));
            handler.setType(mJson.getString("notification_type"));
            handler.setDate(mJson.getString("curDate"));
            // The displayed date is curDate converted through CommonUtilities.getRequiredDate.
            String requiredDate = CommonUtilities.getRequiredDate(handler.getDate());
            handler.setDisplayDate(requiredDate);
        }
        catch (JSONException e)
        {
            CommonUtilities._Log(CommonUtilities.logs.e, "NotificationNew", "set JSONException e=" + e);
        }
        catch (Exception e)
        {
            CommonUtilities._Log(CommonUtilities.logs.e, "NotificationNew", "set Exception e=" + e);
        }
        return handler;
    }

    /**
     * Any value other than the four constants changes no view.
     */
    public void setVisibility(int checker) {
        switch (checker) {
            case BLANK_VIEW:
                notificationList.setVisibility(View.GONE);
                no_report.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                break;
            case RECORD_VIEW:
                notificationList.setVisibility(View.VISIBLE);
                no_report.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                break;
            case NO_RECORD_VIEW:
                notificationList.setVisibility(View.GONE);
                no_report.setVisibility(View.VISIBLE);
                no_network.setVisibility(View.GONE);
                break;
            case INTERNET_VIEW:
                notificationList.setVisibility(View.GONE);
                no_report.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * The bottom counts as reached when the first visible position plus the visible count equals
     * the total. Example: 20 items with 12 first and 8 visible gives 20. An empty list (0+0=0) or
     * one that fits on screen also counts. Since this runs on every scroll event, the LoadMore and
     * total_page checks keep it to one request per page.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        CommonUtilities._Log(CommonUtilities.logs.e, "in onScroll", current_page + " " + total_page);
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            currentselected = firstVisibleItem;

            if (LoadMore) {
                if (total_page > current_page) {
                    executeQuery();
                }
            }
        }
    }
}
