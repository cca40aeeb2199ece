/*
 * Shows a paged list of centres near a point, optionally filtered by chosen courses and fetched
 * from a web service. Connecting the Google API client starts a permission check and a location
 * request. The first usable fix, or a place picked in the autocomplete field, sets latitude and
 * longitude and calls executeQuery, and getWebResponse passes the reply to setResult, which
 * appends rows to the adapter's static list. Scrolling to the last row requests the next page, and
 * a course dialog loads filter groups whose checked ids become courseId for a fresh query.
 * current_page, isFirstTime and loadingBool are shared by all these paths and decide when a
 * request may start.
 */
package com.TalviMex.android.examprep.classes;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.adapters.CountryAdapter;
import com.TalviMex.android.examprep.adapters.CourseListAdapter;
import com.TalviMex.android.examprep.adapters.NearestCentreAdapter;
import com.TalviMex.android.examprep.adapters.PlaceArrayAdapter;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.location.GPSTracker;
import com.TalviMex.android.examprep.model.CentreListingHandler;
import com.TalviMex.android.examprep.model.CourseListHandler;
import com.TalviMex.android.examprep.model.CourseListHeaderHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for the Google API client, clicks, web-service replies, both adapters'
 * item clicks and fused location updates, so almost every callback lands back in this activity and
 * works on the same fields.
 */
public class NearestCentreList extends AppCompatActivity implements  GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, View.OnClickListener, OnWebServiceResult, CountryAdapter.ClickListener, NearestCentreAdapter.ClickListener, LocationListener {

    /**
     * Client id passed to enableAutoManage, which lets the client be managed with this activity's
     * lifecycle.
     */
    private static final int GOOGLE_API_CLIENT_ID = 0;
    /**
     * Keys under which onSaveInstanceState stores the bar translation, the scroll offsets and the
     * list's layout-manager state, read back in onCreate.
     */
    private static final String STATE_TOOLBAR_TRANSLATION_Y = "state-toolbar-translation-y";
    private static final String STATE_SCROLLING_OFFSET = "state-scrolling-direction";
    private static final String STATE_VERTICAL_OFFSET = "state-vertical-offset";
    private static final String STATE_TOOLBAR_ELEVATION = "state-toolbar-elevation";
    private static final String STATE_RECYCLER_VIEW = "state-recycler-view";
    /**
     * Request code given to startResolutionForResult in getMyLocation; onActivityResult only
     * reacts to this code.
     */
    private static final int REQUEST_CHECK_SETTINGS_GPS = 1;
    private static final int REQUEST_PERMISSION_SETTING = 2;
    private static final int PERMISSION_CALLBACK_CONSTANT = 1;
    private static final float TOOLBAR_ELEVATION = 14f;
    /**
     * Bounds handed to PlaceArrayAdapter when the autocomplete adapter is built in onCreate.
     */
    private static final LatLngBounds BOUNDS_MOUNTAIN_VIEW = new LatLngBounds(
            new LatLng(37.398160, -122.180831), new LatLng(37.430610, -121.972090));
    Toolbar toolbarNearestCentre;
    View noNetwork, noNetworkCourse;
    TextView title, titleCourse;
    TextView message, messageCourse;
    TextView try_again, try_againCourse;
    private GoogleApiClient mGoogleApiClient;
    /**
     * The search point sent with every centre query. It is set from a location fix, from
     * GPSTracker or from a place picked in the city field.
     */
    private double latitude, longitude;
    /**
     * Coordinates of the centre whose map button was tapped, forwarded to the map screen.
     */
    private double latNew, lngNew;
    private PlaceArrayAdapter mPlaceArrayAdapter;
    private TextView no_item_text;
    ImageView image, imageCourse, clear_all, clear_all_course;
    /**
     * Pagination gate: the scroll listener may start a page request only while this is true. It is
     * cleared when a request is triggered and set again after a parsed page or a failed later
     * page.
     */
    boolean loadingBool = false;
    boolean isAppinBg = true;
    private RelativeLayout parent;
    AutoCompleteTextView city;
    /**
     * Page counter. executeQuery pre-increments it before sending, so 0 means nothing loaded yet,
     * and callers reset it to 0 to start a new search from page 1.
     */
    int current_page = 0;
    /**
     * Page count reported by the server; the scroll listener stops asking once current_page equals
     * it.
     */
    int total_pages = 1;
    List<CentreListingHandler> models = new ArrayList<>();
    private FormBody.Builder param;
    /* for pagination */
    int visibleItemCount = 0;
    int totalItemCount = 0;
    int pastVisiblesItems = 0;
    boolean loadMore = true;
    /* new layout variables */
    RecyclerView centerList,recyclerListCourse;
    LinearLayoutManager mLayoutManager;
    NearestCentreAdapter adapter;
    AlertDialog dialogPermissions, dialogCourse;
    GPSTracker gps;
    RelativeLayout main_layCourse;
    LinearLayout parentCourse;
    View listCourse;
    ImageView no_networkCourse;
    /**
     * Flat row list for the course dialog. Header rows and selectable course rows are interleaved
     * in the order parsed by setResultCourse.
     */
    List<CourseListHandler> mListhandlerCourse = new ArrayList<>();
    /**
     * When true, loadData rebuilds the course list from courseResultString instead of calling the
     * filter service again.
     */
    private boolean isCourseAvailable;
    String[] permissionsRequired = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    CourseListAdapter adapterCourse;
    TextView no_item_textCourse,courseEdit,submitCourse;
    int servite_hit = 0;
    int position;
    /**
     * Kept so that loadData can see whether a filter request is still running and skip starting
     * another.
     */
    CallAddr serviceUpdateCourse;
    /**
     * Raw JSON of the last successful filter reply. Because it is static, it outlives this
     * activity instance.
     */
    private static String courseResultString = "";
    /**
     * Course ids sent as the courseId parameter. It starts from the stored "main_cat_id"
     * preference and becomes a comma-joined list after the course dialog is submitted.
     */
    String courseId = "";
    /**
     * Permission request code. proceedAfterPermission also only acts when handed this value.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 2;
    /**
     * While true, the next usable location fix starts a query and checkPermissions may run. It is
     * cleared after that query or when the user declines location.
     */
    boolean isFirstTime = true;
    private Location mylocation;
    /**
     * Lets the location-settings resolution dialog appear at most once until clear_all sets it
     * back to true.
     */
    boolean isShowGPSDialog = true;
    /**
     * Address text from reverse geocoding the fix; it is shown in the city field when it is
     * non-empty.
     */
    private String cityname = "";
    /* end */

    /* Check No Internet layout */
    CustomTextviews no_itemCourse;
    /* End */

    LinearLayout  advanceLinear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_nearestcentre);

        // One client serves both place autocomplete (GEO_DATA_API) and fused location
        // (LocationServices). enableAutoManage routes connection failures to onConnectionFailed,
        // and a successful connect leads to onConnected, which starts the permission and location
        // flow.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .enableAutoManage(this, GOOGLE_API_CLIENT_ID, this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();

        toolbarNearestCentre = (Toolbar) findViewById(R.id.toolbarNearestCentre);
        setSupportActionBar(toolbarNearestCentre);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarNearestCentre.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setTitle("Nearest Best Rated Centres");
        parent = (RelativeLayout) findViewById(R.id.parent);
        city = (AutoCompleteTextView) findViewById(R.id.city);
        clear_all = (ImageView) findViewById(R.id.clear_all);
        clear_all_course = (ImageView) findViewById(R.id.clear_all_course);
        // Suggestions are requested from the first typed character.
        city.setThreshold(1);

        courseEdit = (TextView) findViewById(R.id.courseEdit);
        // A previously stored course is preselected. Its name fills the course field and shows the
        // clear button only when the stored name is non-empty.
        courseId = SharedPrefManager.getPrefVal(this, "main_cat_id");
        if (!SharedPrefManager.getPrefVal(this, "main_cat_name").isEmpty() && SharedPrefManager.getPrefVal(this, "main_cat_name") != "") {
            clear_all_course.setVisibility(View.VISIBLE);
            courseEdit.setText(SharedPrefManager.getPrefVal(this, "main_cat_name"));
        }

        advanceLinear = (LinearLayout) findViewById(R.id.advanceLinear);
        no_item_text = (TextView) findViewById(R.id.no_item_text);

        /*No Network Layout */
        noNetwork = findViewById(R.id.network_layer2);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        /* end */

        /* New Layout Objects*/
        centerList = (RecyclerView) findViewById(R.id.centerList);
        adapter = new NearestCentreAdapter(this, models);
        mLayoutManager = new LinearLayoutManager(this);
        /* End */

        // Restore saved state
        if (savedInstanceState != null) {
            // Puts back the bar's slide position, the offsets used by the idle snap logic and the
            // list's scroll state. Any exception is swallowed, so a failed restore just leaves the
            // defaults.
            try {
                advanceLinear.setTranslationY(savedInstanceState.getFloat(STATE_TOOLBAR_TRANSLATION_Y));
                verticalOffset = savedInstanceState.getInt(STATE_VERTICAL_OFFSET);
                scrollingOffset = savedInstanceState.getInt(STATE_SCROLLING_OFFSET);
                Parcelable viewState = savedInstanceState.getParcelable(STATE_RECYCLER_VIEW);
                centerList.getLayoutManager().onRestoreInstanceState(viewState);
            } catch (Exception e) {

            }

        }
        city.setOnItemClickListener(mAutocompleteClickListener);
        try_again.setOnClickListener(this);
        clear_all.setOnClickListener(this);
        clear_all_course.setOnClickListener(this);
        // Hides the "enter location" message as soon as the field is touched. Returning false lets
        // the field still handle the touch normally for focus and the cursor.
        city.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (no_item_text.getVisibility() == View.VISIBLE) {
                    no_item_text.setVisibility(View.GONE);
                }
                return false;
            }
        });

        // The autocomplete adapter is created only when online at creation time. Otherwise
        // mPlaceArrayAdapter stays null, which is why onConnected and onConnectionSuspended check
        // it before use.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            mPlaceArrayAdapter = new PlaceArrayAdapter(this, android.R.layout.simple_list_item_1,
                    BOUNDS_MOUNTAIN_VIEW, null);
            city.setAdapter(mPlaceArrayAdapter);
        }
        courseEdit.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sends one page request for the given point and course ids. Example: after a fresh search
     * current_page is 0, so "current_page" is sent as 1 and the list is hidden behind a loading
     * indicator. When offline with rows already shown, the increment is undone and loadingBool is
     * set so that a later scroll can retry.
     */
    public void executeQuery(double latitude, double longitude, String id) {
        // The keyboard is hidden because this is reached right after typing in the city field or
        // picking a place.
        loadMore = false;
        CommonUtilities.hideKeyboard(this);

        // A new builder for each request. setResult and the error report read this same field
        // later as the parameters of the request that produced the reply.
        param = new FormBody.Builder();
        param.add("lat", "" + latitude);
        param.add("lng", "" + longitude);
        param.add("courseId", "" + id);
        // The pre-increment happens before the network check, which is why both offline branches
        // below roll current_page back.
        param.add("current_page", "" + ++current_page);

        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            CallAddr serviceUpdate = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/api/api_init.php?api=centerListing&action=center_listing", param, CommonUtilities.SERVICE_TYPE.CENTRE_LISTING, NearestCentreList.this);
            parent.setVisibility(View.VISIBLE);
            noNetwork.setVisibility(View.GONE);
            // Page 1 replaces the whole list, so the list is hidden while loading; later pages
            // keep the existing rows visible.
            if (current_page == 1) {
                centerList.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                CommonUtilities.showLoading(NearestCentreList.this, null, false);
            } else {
                no_item_text.setVisibility(View.GONE);
                CommonUtilities.showLoading(NearestCentreList.this, null, false);
            }
            serviceUpdate.execute();
        } else {
            // With rows already on screen, only a no-network notice on parent is shown and the
            // list stays. With nothing loaded, the full-screen no-network layout replaces the
            // list.
            if (models.size() > 0) {
                CommonUtilities._Log(CommonUtilities.logs.e, "pos", "if");
                CommonUtilities.noNetwork(parent);
                current_page--;
                loadingBool = true;
            } else {
                CommonUtilities._Log(CommonUtilities.logs.e, "pos", "else");
                // Setting the counter to 0 instead of decrementing it makes the next attempt
                // request page 1 whatever its value was.
                current_page = 0;
                parent.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Please check your internet connection.");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
            }
        }
    }

    /**
     * Fills the course dialog. It needs showDialog to have bound parentCourse, main_layCourse and
     * the other course views first, because every branch touches them. It either replays the
     * cached filter JSON or starts one filter request, and it returns early if a previous request
     * is still running.
     */
    private void loadData() {
        CommonUtilities._Log(CommonUtilities.logs.e, "loadData=", "loadData");


        // Cleared before the early return, so a dialog reopened during a running request shows no
        // rows until that reply arrives.
        mListhandlerCourse.clear();
        if (serviceUpdateCourse != null) {
            if (serviceUpdateCourse.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            }
        }

        // The filter request carries no parameters. The field is still replaced so that an error
        // report from setResultCourse sends this empty form.
        param = new FormBody.Builder();

        if (NetworkStatus.getInstance(NearestCentreList.this).isConnectedToInternet()) {
            // The cache is used only while online; offline always shows the no-network layout
            // inside the dialog.
            if (isCourseAvailable) {
                CommonUtilities._Log(CommonUtilities.logs.e, "loadData=", "loadData");
                setResultCourse(courseResultString, CommonUtilities.SERVICE_TYPE.COURSE_FILTER);
            } else {
                CommonUtilities._Log(CommonUtilities.logs.e, "isConnectedToInternet=", "true");

                serviceUpdateCourse = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/api/api_init.php?api=filter&action=filters", param, CommonUtilities.SERVICE_TYPE.COURSE_FILTER, this);

                // All dialog content is hidden until the reply arrives; getWebResponse makes
                // parentCourse and main_layCourse visible again.
                parentCourse.setVisibility(View.GONE);
                main_layCourse.setVisibility(View.GONE);
                no_networkCourse.setVisibility(View.GONE);
                noNetworkCourse.setVisibility(View.GONE);
                CommonUtilities.showLoading(this, null, false);
                serviceUpdateCourse.execute();
            }
        } else {
            CommonUtilities._Log(CommonUtilities.logs.e, "isConnectedToInternet=", "false");

            parentCourse.setVisibility(View.GONE);
            main_layCourse.setVisibility(View.GONE);
            no_networkCourse.setVisibility(View.GONE);
            noNetworkCourse.setVisibility(View.VISIBLE);
            imageCourse.setImageResource(R.drawable.nonetwork_img);
            titleCourse.setText("Please check your internet connection.");
            messageCourse.setText("Please check your internet connection.");
            try_againCourse.setText("Try Again");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered with an action equal to the no-internet message, so a sender
        // has to broadcast exactly this string. It is paired with the unregister in onPause.
        IntentFilter intentFilter = new IntentFilter("Please check your internet connection.");
        registerReceiver(receiver, intentFilter);
        TCY.getmInstance().trackScreenView("Nearest Centre List");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering throws if the receiver is not registered; the exception is only logged.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The broadcast action is the same text as the user message, so the sender must use exactly
     * this string. While the course dialog is not showing, the no-network state is shown for the
     * centre list; otherwise it is shown in the course dialog's views.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        // The action check compares without case, on top of the matching IntentFilter.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                CommonUtilities._Log(CommonUtilities.logs.e,"here ","here ");

                if (dialogCourse == null || !dialogCourse.isShowing()) {
                    // Rows already shown stay, and only a notice is added. An empty list gets the
                    // full-screen layout with the page counter reset so the next query starts at
                    // page 1.
                    if(models.size()>0){
                        CommonUtilities.noNetwork(parent);
                    }else {
                        current_page = 0;
                        CommonUtilities.hideLoading();
                        parent.setVisibility(View.GONE);
                        no_item_text.setVisibility(View.GONE);
                        noNetwork.setVisibility(View.VISIBLE);
                        image.setImageResource(R.drawable.nonetwork_img);
                        title.setText("Please check your internet connection.");
                        message.setText("Please check your internet connection.");
                        try_again.setText("Try Again");
                    }
                } else {
                    // The same rule applies inside the course dialog: existing course rows stay
                    // and only a notice is added, and an empty list gets the no-network layout.
                    if (mListhandlerCourse.size() > 0) {
                        CommonUtilities.noNetwork(parentCourse);
                    } else {
                        CommonUtilities.hideLoading();
                        recyclerListCourse.setVisibility(View.GONE);
                        no_itemCourse.setVisibility(View.GONE);
                        no_networkCourse.setVisibility(View.GONE);
                        noNetworkCourse.setVisibility(View.VISIBLE);
                        imageCourse.setImageResource(R.drawable.nonetwork_img);
                        titleCourse.setText("Please check your internet connection.");
                        messageCourse.setText("Please check your internet connection.");
                        try_againCourse.setText("Try Again");
                        no_item_textCourse.setVisibility(View.GONE);
                    }


                }

            }
        }
    };


    /**
     * Only the settings-resolution result is handled; the request code 10 used by
     * showSettingsAlert falls through this switch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonUtilities._Log(CommonUtilities.logs.e, "onActivityResult ", "requestCode " + requestCode + " resultCode " + resultCode);
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS_GPS:
                switch (resultCode) {
                    // The user turned location on, so the fused request is set up again and a fix
                    // can now arrive.
                    case Activity.RESULT_OK:
                        getMyLocation();
                        break;
                    // Declining location clears any loaded centres and asks for a typed place.
                    // isFirstTime is cleared so that checkPermissions and later fixes no longer
                    // start a query on their own.
                    case Activity.RESULT_CANCELED:
                        no_item_text.setVisibility(View.VISIBLE);
                        no_item_text.setText("Please enter location to find nearest centres");
                        if (NearestCentreAdapter.list.size() > 0) {
                            current_page = 0;
                            NearestCentreAdapter.list.clear();
                        }
                        isFirstTime = false;
                        break;
                }
                break;
        }
    }


    /**
     * The request code and grant array are not read. The current fine-location permission is
     * checked directly, so any permission reply leads to the same two outcomes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CommonUtilities._Log(CommonUtilities.logs.e, "requestCode", " " + requestCode);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            getMyLocation();
        } else {
            CommonUtilities._Log(CommonUtilities.logs.e, "permission", " here");
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("Please enter location to find nearest centres");
            if (NearestCentreAdapter.list.size() > 0) {
                current_page = 0;
                NearestCentreAdapter.list.clear();
            }
            isFirstTime = false;
        }
    }


    /**
     * Fallback taken when the Google API client is not connected. It reads a fix from GPSTracker
     * and passes it through onLocationChanged, which applies the usual null, zero and isFirstTime
     * checks. Without an available provider it offers the system location settings.
     */
    private void proceedAfterPermission(int code) {
        CommonUtilities._Log(CommonUtilities.logs.e, "proceedAfterPermission ", " code " + code);


        if (code == REQUEST_ID_MULTIPLE_PERMISSIONS) {
            gps = new GPSTracker(this);
            // check if GPS enabled
            if (gps.canGetLocation()) {

                // These values are overwritten again in onLocationChanged when isFirstTime is set.
                latitude = gps.getLatitude();
                longitude = gps.getLongitude();

                CommonUtilities._Log(CommonUtilities.logs.e, "GPS ", "latitude " + latitude + " longitude " + longitude);
                onLocationChanged(gps.getLocation());
            } else {
                // can't get location
                // GPS or Network is not enabled
                // Ask user to enable GPS/network in settings
                showSettingsAlert();
            }
        }

    }

    /**
     * Asks the user to open the location settings. Cancelling clears any loaded centres and shows
     * the "enter location" message.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // Setting Dialog Title
        alertDialog.setTitle("GPS Settings");

        // Setting Dialog Message
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Request code 10 is not one that onActivityResult handles, so returning from
                // settings does not by itself retry the location.
                startActivityForResult(intent, 10);
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                no_item_text.setVisibility(View.VISIBLE);
                no_item_text.setText("Please enter location to find nearest centres");
                if(NearestCentreAdapter.list.size()>0) {
                    current_page = 0;
                    NearestCentreAdapter.list.clear();
                }
                    dialog.cancel();

            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * clear_all goes back to the device location: isFirstTime and isShowGPSDialog are set again,
     * so checkPermissions can request a fix and show the resolution dialog once more.
     * clear_all_course keeps the current point and queries again without a course filter.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_all:
                city.setText("");
                cityname="";
                CommonUtilities.hideKeyboard(this);
                clear_all.setVisibility(View.GONE);
                current_page = 0;
                centerList.setVisibility(View.GONE);
                NearestCentreAdapter.list.clear();
                isFirstTime = true;
                isShowGPSDialog = true;
                checkPermissions();
                break;

            // The point is not changed, so the new query reuses latitude and longitude from the
            // last search.
            case R.id.clear_all_course:
                clear_all_course.setVisibility(View.GONE);
                courseId = "";
                courseEdit.setText("Select Course");
                current_page = 0;
                centerList.setVisibility(View.GONE);
                NearestCentreAdapter.list.clear();
                executeQuery(latitude, longitude, courseId);
                break;
            case R.id.courseEdit:
                showDialog();
                break;

            // The retry repeats the permission and location flow instead of the last request, so a
            // fresh fix decides the point.
            case R.id.try_again:
                isFirstTime = true;
                checkPermissions();
                break;
            // Clearing isCourseAvailable makes loadData call the filter service instead of
            // replaying the cached JSON.
            case R.id.try_againCourse:
                isCourseAvailable = false;
                sendRequest();

                break;
        }
    }

    /**
     * Handles replies for both request types. An empty string counts as a failed request.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {
        switch (type) {
            case CENTRE_LISTING:
                if (result.isEmpty()) {
                    // A failed first page replaces the list with an error screen. Example:
                    // scrolling fails on page 3 (counter 2, sent as 3), so the counter rolls back
                    // to 2 and loadingBool lets the next scroll ask for page 3 again.
                    if (current_page == 1) {
                        CommonUtilities.hideLoading();
                        noNetwork.setVisibility(View.VISIBLE);
                        image.setImageResource(R.drawable.something_wrong);
                        try_again.setText("Retry");
                        message.setText("Please try again.");
                        title.setText("Something went wrong.");
                        parent.setVisibility(View.GONE);
                    } else {
                        CommonUtilities.hideLoading();
                        CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
                        current_page--;
                        loadingBool = true;
                    }
                } else {
                    parent.setVisibility(View.VISIBLE);
                    noNetwork.setVisibility(View.GONE);

                    if (current_page == 1) {
                        CommonUtilities.hideLoading();
                    } else {
                        CommonUtilities.hideLoading();
                    }
                    setResult(result);
                }
                break;

            // The dialog content is shown again before checking the reply, since loadData hid it
            // while loading.
            case COURSE_FILTER:
                CommonUtilities._Log(CommonUtilities.logs.e, "result=", "=" + result);

                parentCourse.setVisibility(View.VISIBLE);
                main_layCourse.setVisibility(View.VISIBLE);
                CommonUtilities.hideLoading();
                // Existing course rows are hidden, and a retry screen is shown inside the dialog.
                if (result.isEmpty()) {
                    if (mListhandlerCourse.size() > 0) {
                        recyclerListCourse.setVisibility(View.GONE);
                    }
                    parentCourse.setVisibility(View.VISIBLE);
                    main_layCourse.setVisibility(View.VISIBLE);
                    CommonUtilities.hideLoading();
                    noNetworkCourse.setVisibility(View.VISIBLE);
                    imageCourse.setImageResource(R.drawable.something_wrong);
                    try_againCourse.setText("Retry");
                    messageCourse.setText("Please try again.");
                    titleCourse.setText("Something went wrong.");
                } else {
                    setResultCourse(result, type);
                }
                break;
        }
    }

    /**
     * Parses one page of centres. success 0 shows the server's message instead of the list.
     * Otherwise the page numbers come from the server and each centre is appended to
     * NearestCentreAdapter.list, the static list the adapter, item clicks and map clicks all index
     * into.
     */
    private void setResult(String result) {

        CommonUtilities._Log(CommonUtilities.logs.e, "Exception at NotesFragment ", "setResult");

        try {
            CommonUtilities._Log(CommonUtilities.logs.e, "try ", "setResult");
            JSONObject obj = new JSONObject(result);

            // A success value of 0 leaves the page counter and the list as they were.
            if (obj.getInt("success") == 0) {  // Means response is an error
                centerList.setVisibility(View.GONE);
                no_item_text.setVisibility(View.VISIBLE);
                no_item_text.setText(obj.getString("message"));
            } else {
                // The server's currentPage replaces the local counter, so the scroll listener
                // compares server values.
                total_pages = obj.getInt("totalPages");
                current_page = obj.getInt("currentPage");

                JSONArray jarray = obj.getJSONArray("centres");

                // Every listed key is required. A missing key or a wrong type throws
                // JSONException, which ends parsing and goes to the error report below.
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject object = jarray.getJSONObject(i);
                    CentreListingHandler mDataobject = new CentreListingHandler();
                    mDataobject.setName(object.getString("name"));
                    mDataobject.setAddress(object.getString("address"));
                    mDataobject.setCity(object.getString("city"));
                    mDataobject.setCenterID(object.getString("centerID"));
                    mDataobject.setClient_id(object.getString("client_id"));
                    mDataobject.setDistance(object.getString("distance"));
                    mDataobject.setPoweredBy(object.getString("poweredBy"));
                    mDataobject.setRating(object.getString("rating"));
                    mDataobject.setCentreImage(object.getString("centreImage"));
                    mDataobject.setLongitude(object.getDouble("longitude"));
                    mDataobject.setLat(object.getDouble("lat"));
                    mDataobject.setShareLink(object.getString("shareLink"));
                    mDataobject.setShareText(object.getString("shareText"));
                    NearestCentreAdapter.list.add(mDataobject);
                }

                try {
                    // The adapter and layout manager are attached on page 1 only. Later pages just
                    // refresh the rows already bound.
                    if (current_page == 1) {
                        centerList.setLayoutManager(mLayoutManager);
                        centerList.setAdapter(adapter);
                        adapter.setClickListener(this);
                        // Removing before adding keeps exactly one scroll listener when a new
                        // search loads page 1 again.
                        centerList.removeOnScrollListener(mScrollListener);
                        centerList.addOnScrollListener(mScrollListener);
                        centerList.setVisibility(View.VISIBLE);
                    } else {
                        adapter.notifyDataSetChanged();

                    }
                    loadMore = true;
                    loadingBool = true; // Scroll listner will work now
                    no_item_text.setVisibility(View.GONE);
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "excep=", e.toString());
                    e.printStackTrace();
                }


            }
        } catch (JSONException e) {
            // The error report includes the request parameters and the raw reply.
            CommonUtilities.sendErrorReport(this, CommonUtilities.SERVICE_TYPE.CENTRE_LISTING, param, result, e);
            CommonUtilities._Log(CommonUtilities.logs.e, "setResult ", "exception " + e);
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, " Parseing ", "exception " + e);
        }
    }

    /**
     * Builds the course dialog rows from the filter JSON. The same path serves live replies from
     * getWebResponse and cached replies from loadData.
     */
    private void setResultCourse(String result, CommonUtilities.SERVICE_TYPE type) {
        if (result == "problem") {
            CommonUtilities._Log(CommonUtilities.logs.e, "return", " return");
            return;
        }
        try {
            JSONObject obj = new JSONObject(result);
            mListhandlerCourse.clear();
            // success 0 shows the server's message rendered from HTML and empties the rows. Level
            // 24 and up uses FROM_HTML_MODE_LEGACY, and older devices use the one-argument form.
            if (obj.getInt("success") == 0) {
                no_item_textCourse.setVisibility(View.VISIBLE);
                main_layCourse.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= 24)
                    no_item_textCourse.setText("" + Html.fromHtml(obj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                else
                    no_item_textCourse.setText("" + Html.fromHtml(obj.getString("message")));

                mListhandlerCourse.clear();
                if(adapterCourse!=null){
                    adapterCourse.notifyDataSetChanged();
                }

            } else {
                // The reply is cached only when success is non-zero, so loadData replays only
                // valid replies.
                courseResultString = result;
                parentCourse.setVisibility(View.VISIBLE);
                main_layCourse.setVisibility(View.VISIBLE);
                CommonUtilities.hideLoading();
                noNetworkCourse.setVisibility(View.GONE);

                mListhandlerCourse.clear();
                // Each group becomes a header row followed by its filters as course rows. Example:
                // groups with 3 and 2 filters give 7 rows: header, 3 courses, header, 2 courses.
                JSONArray jarray = obj.getJSONArray("Filters");
                CommonUtilities._Log(CommonUtilities.logs.e, "Filter ", "M=" + jarray);
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject objData = jarray.getJSONObject(i);

                    CommonUtilities._Log(CommonUtilities.logs.e, "Filter object ", "M=" + objData.toString());

                    // The header keeps the group's filterSelection as its id and filterHeading as
                    // its title, wrapped in a CourseListHandler so it sits in the same list.
                    CourseListHeaderHandler headerObject = new CourseListHeaderHandler();
                    headerObject.setId(objData.getString("filterSelection"));
                    headerObject.setTitle(objData.getString("filterHeading"));

                    CourseListHandler mDataobject = new CourseListHandler();
                    mDataobject.setHearderdataobject(headerObject);
                    mListhandlerCourse.add(mDataobject);

                    JSONArray jarrayFilter = objData.getJSONArray("filters");

                    CommonUtilities._Log(CommonUtilities.logs.e, "filter jarray ", "I=" + jarrayFilter);
                    for (int j = 0; j < jarrayFilter.length(); j++) {
                        JSONObject objFilters = jarrayFilter.getJSONObject(j);
                        CourseListHandler mDataobject2 = new CourseListHandler();
                        CommonUtilities._Log(CommonUtilities.logs.e, "filter jarray ", "fn=" + objFilters.getString("filterName") + " id=" + objFilters.getString("filterID") + "");
                        mDataobject2.setId(objFilters.getString("filterID"));
                        mDataobject2.setTitle(objFilters.getString("filterName"));
                        // Rows are rebuilt unselected each time, so reopening the dialog, even
                        // from the cache, starts with nothing ticked.
                        mDataobject2.setSelected(false);
                        mListhandlerCourse.add(mDataobject2);
                    }

                }

                // A new adapter is made for every parse, bound to the same mListhandlerCourse list
                // that the submit button reads selections from.
                adapterCourse = new CourseListAdapter(NearestCentreList.this, mListhandlerCourse);
                recyclerListCourse.setAdapter(adapterCourse);
                recyclerListCourse.setVisibility(View.VISIBLE);
                noNetworkCourse.setVisibility(View.GONE);
                no_item_textCourse.setVisibility(View.GONE);
                recyclerListCourse.setLayoutManager(new LinearLayoutManager(NearestCentreList.this));
                // Set last, so an exception during parsing leaves the cache flag as it was.
                isCourseAvailable = true;
            }
        } catch (JSONException e) {
            // A malformed reply and any other exception both hide the dialog content and offer a
            // retry.
            CommonUtilities.sendErrorReport(this, type, param, result, e);
            CommonUtilities._Log(CommonUtilities.logs.e, "setResult ", "exception " + e);
            parentCourse.setVisibility(View.GONE);
            main_layCourse.setVisibility(View.GONE);
            noNetworkCourse.setVisibility(View.VISIBLE);
            imageCourse.setImageResource(R.drawable.something_wrong);
            try_againCourse.setText("Retry");
            messageCourse.setText("Please try again.");
            titleCourse.setText("Something went wrong.");
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtilities._Log(CommonUtilities.logs.e, "Exception ", "Exception=" + e);
            parentCourse.setVisibility(View.GONE);
            main_layCourse.setVisibility(View.GONE);
            noNetworkCourse.setVisibility(View.VISIBLE);
            imageCourse.setImageResource(R.drawable.something_wrong);
            try_againCourse.setText("Retry");
            messageCourse.setText("Please try again.");
            titleCourse.setText("Something went wrong.");
        }
    }

    /**
     * The index refers to the static adapter list. The centre's id goes to the profile screen as
     * "centre_id".
     */
    @Override
    public void ItemClicked(View view, int index) {
        startActivity(new Intent(NearestCentreList.this, NearestCentreProfile.class)
                .putExtra("centre_id", NearestCentreAdapter.list.get(index).getCenterID()));

    }

    /**
     * Opens the map for one centre, passing its coordinates and the current course ids inside a
     * bundle under "data". Offline, it only shows a notice.
     */
    @Override
    public void ItemClickedMap(View view, int index) {
        if (NetworkStatus.getInstance(NearestCentreList.this).isConnectedToInternet()) {
            latNew = NearestCentreAdapter.list.get(index).getLat();
            lngNew = NearestCentreAdapter.list.get(index).getLongitude();
            Bundle B = new Bundle();
            B.putDouble("latNew", latNew);
            B.putDouble("lngNew", lngNew);
            B.putString("courseId", courseId);
            Intent i = new Intent(NearestCentreList.this, NearestCentreMapActivity.class);
            i.putExtra("data", B);
            startActivity(i);
        } else {
            CommonUtilities.showSnack(parent, "Please check your internet connection.");
        }
    }

    /**
     * Gives the connected client to the autocomplete adapter, if one was made, then starts the
     * permission and location flow.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (mPlaceArrayAdapter != null) {
            mPlaceArrayAdapter.setGoogleApiClient(mGoogleApiClient);
        }
        if (mGoogleApiClient.isConnected()) {
            checkPermissions();
        } else {
            CommonUtilities._Log(CommonUtilities.logs.e, "mGoogleApiClient", "Not connected");
        }
        CommonUtilities._Log(CommonUtilities.logs.e, " mPlaceArrayAdapter ", "Google Places API connected.");
    }

    /**
     * After a failure, checkPermissions still runs. getMyLocation then finds the client
     * unconnected and falls back to GPSTracker through proceedAfterPermission.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        CommonUtilities._Log(CommonUtilities.logs.e, " mPlaceArrayAdapter ", "Google Places API connection failed with error code: " + result.getErrorCode());
        Toast.makeText(this,
                "Google Places API connection failed with error code:" + result.getErrorCode(),
                Toast.LENGTH_LONG).show();
        checkPermissions();
    }

    /**
     * The autocomplete adapter is detached from the client while the connection is suspended.
     */
    @Override
    public void onConnectionSuspended(int i) {
        if (mPlaceArrayAdapter != null) {
            mPlaceArrayAdapter.setGoogleApiClient(null);
        }
        CommonUtilities._Log(CommonUtilities.logs.e, " mPlaceArrayAdapter ", "Google Places API connection suspended.");
    }

    /**
     * Looks up the picked suggestion's place id and asks for its details asynchronously. The
     * coordinates are handled in mUpdatePlaceDetailsCallback.
     */
    private final AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            final PlaceArrayAdapter.PlaceAutocomplete item = mPlaceArrayAdapter.getItem(position);
            final String placeId = String.valueOf(item.placeId);
            CommonUtilities._Log(CommonUtilities.logs.e, " mPlaceArrayAdapter ", "Selected: " + item.description);
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId);
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
            CommonUtilities._Log(CommonUtilities.logs.e, " mPlaceArrayAdapter ", "Fetching details for ID: " + item.placeId);
        }
    };
    /**
     * Turns the picked place into a new search. On failure it releases the buffer and keeps the
     * old results. On success it takes the first place's coordinates, releases the buffer and
     * starts again from page 1.
     */
    private final ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            if (!places.getStatus().isSuccess()) {
                CommonUtilities._Log(CommonUtilities.logs.e, " mPlaceArrayAdapter ", "Place query did not complete. Error: " + places.getStatus().toString());
                places.release();
                return;
            }
            clear_all.setVisibility(View.VISIBLE);
            // Selecting the first object buffer.
            final Place place = places.get(0);
            // The coordinates are copied before release, since the Place object belongs to the
            // buffer.
            latitude = place.getLatLng().latitude;
            longitude = place.getLatLng().longitude;
            places.release();
            // The counter and list are reset so that executeQuery sends page 1 and setResult
            // attaches a fresh list. isFirstTime is not touched, so a later location fix cannot
            // overwrite this choice.
            current_page = 0;
            NearestCentreAdapter.list.clear();
            CommonUtilities.hideKeyboard(NearestCentreList.this);
            executeQuery(latitude, longitude, courseId);

            CommonUtilities._Log(CommonUtilities.logs.e, " mPlaceArrayAdapter ", "latitude " + latitude + " longitude " + longitude);
        }
    };

    /**
     * Opens the course dialog. Any previous dialog is dismissed, and every course view field is
     * rebound to the newly inflated layout, because loadData, setResultCourse and the receiver all
     * use these fields. Submitting turns the ticked rows into courseId and starts a new search
     * from page 1.
     */
    public void showDialog() {
        try {
            // A failure while dismissing is only logged; finally always clears the reference
            // before a new dialog is built.
            if (dialogCourse != null) if (dialogCourse.isShowing())
                dialogCourse.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dialogCourse = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inf = LayoutInflater.from(this);
        View view = inf.inflate(R.layout.course_dialog_view, null);
        View listView = view.findViewById(R.id.dialog_view_title);

        main_layCourse = (RelativeLayout) view.findViewById(R.id.main_lay);

        CustomTextviews title = (CustomTextviews) listView.findViewById(R.id.dialog_title_text);
        CustomTextviews crossIcon = (CustomTextviews) listView.findViewById(R.id.cross_icon);
        crossIcon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        title.setCustomTypeface(CommonUtilities.TYPE_FACE.OSWALD, Typeface.BOLD);
        parentCourse = (LinearLayout) view.findViewById(R.id.parent);
        listCourse = view.findViewById(R.id.gk_list);
        no_networkCourse = (ImageView) view.findViewById(R.id.no_network);
        noNetworkCourse = view.findViewById(R.id.network_layer2);
        imageCourse = (ImageView) noNetworkCourse.findViewById(R.id.imageCourse);
        try_againCourse = (TextView) noNetworkCourse.findViewById(R.id.try_againCourse);
        CommonUtilities.setTypeface(this, try_againCourse, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        titleCourse = (TextView) noNetworkCourse.findViewById(R.id.titleCourse);
        messageCourse = (TextView) noNetworkCourse.findViewById(R.id.messageCourse);
        try_againCourse.setOnClickListener(this);
        no_item_textCourse = (TextView) view.findViewById(R.id.no_item_text_new);
        submitCourse = (TextView) view.findViewById(R.id.submit);
        recyclerListCourse = (RecyclerView) listCourse.findViewById(R.id.common_list);

        // The filter request starts before the dialog is created, which works because loadData
        // only touches the views bound above.
        sendRequest();

        submitCourse.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogCourse.dismiss();
                String concatCourseNames = "";
                String concatCourseIds = "";
                // Ticked rows are joined with trailing commas. Example: courses "A" (id 4) and "B"
                // (id 9) give "A,B," and "4,9,", and removeLastIndex turns them into "A,B" and
                // "4,9".
                for (int i = 0; i < mListhandlerCourse.size(); i++) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "check_box ", " ms=" + mListhandlerCourse.size() + " ss=" + mListhandlerCourse.get(i).getSelected());
                    // Header rows are never given a selection, so getSelected can be null; it is
                    // checked before comparing.
                    if (mListhandlerCourse.get(i).getSelected() != null) {
                        if (mListhandlerCourse.get(i).getSelected() == true) {
                            concatCourseNames = concatCourseNames + mListhandlerCourse.get(i).getTitle() + ",";
                            concatCourseIds = concatCourseIds + mListhandlerCourse.get(i).getId() + ",";
                            CommonUtilities._Log(CommonUtilities.logs.e, "check_box ", " pos=" + i + " title=" + mListhandlerCourse.get(i).getTitle() + "");
                        }
                    }
                }

                // An empty name list means nothing was ticked, so the field shows "Select Course"
                // and courseId becomes empty, which means an unfiltered search.
                String str = removeLastIndex(concatCourseNames);

                courseId = removeLastIndex(concatCourseIds);
                if (str.isEmpty()) {
                    courseEdit.setText("Select Course");
                    clear_all_course.setVisibility(View.GONE);
                } else {
                    courseEdit.setText(str);
                    clear_all_course.setVisibility(View.VISIBLE);
                }
                // The new filter applies from page 1, around the last searched point.
                current_page = 0;
                NearestCentreAdapter.list.clear();
                executeQuery(latitude, longitude, courseId);

            }
        });

        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogCourse.dismiss();
            }
        });


        builder.setView(view);

        // The dialog can also be closed by a tap outside or by back, without applying any
        // selection.
        dialogCourse = builder.create();
        dialogCourse.setCanceledOnTouchOutside(true);
        dialogCourse.setCancelable(true);
        dialogCourse.show();
    }

    /**
     * The list is emptied first, so the size check is always true and loadData always runs.
     */
    public void sendRequest() {
        mListhandlerCourse.clear();
        if (mListhandlerCourse.size() == 0) {
            loadData();
        }

    }

    /**
     * Strips one trailing comma. Example: "4,9," becomes "4,9". A string without one, including
     * "", is returned unchanged, and null is returned as null.
     */
    public String removeLastIndex(String s) {

        String str = "";
        if (s != null && s.length() > 0 && s.charAt(s.length() - 1) == ',') {
            str = s.substring(0, s.length() - 1);
        } else {
            str = s;
        }
        return str;
    }

    /**
     * Saves the bar position, scroll offsets and list state. If any step throws, the keys after it
     * are skipped, and super still runs.
     */
    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        try {
            outstate.putFloat(STATE_TOOLBAR_TRANSLATION_Y, advanceLinear.getTranslationY());
            outstate.putInt(STATE_VERTICAL_OFFSET, verticalOffset);
            outstate.putInt(STATE_SCROLLING_OFFSET, scrollingOffset);
            outstate.putParcelable(STATE_RECYCLER_VIEW, centerList.getLayoutManager().onSaveInstanceState());
        } catch (Exception e) {

        }
        super.onSaveInstanceState(outstate);
    }

    /**
     * Current scroll offset of the centre list, updated on every scroll and used to decide whether
     * the bar may hide.
     */
    private int verticalOffset;
    /**
     * dy of the last scroll event. Its sign tells the idle handler which way the user last
     * scrolled.
     */
    private int scrollingOffset;

    /**
     * Slides advanceLinear in step with the list and loads further pages. When scrolling stops,
     * the bar snaps fully shown or fully hidden.
     */
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            verticalOffset = centerList.computeVerticalScrollOffset();
            scrollingOffset = dy;

            // The translation is 0 or negative, so this adds how far the bar is already hidden to
            // dy. Example: height 100, translation -30 and dy 20 give 50, so the bar moves to -50.
            int newTranslationY = (int) (dy - advanceLinear.getTranslationY());

            // Any running snap animation is cancelled first, so it cannot fight the manual
            // translation set below.
            advanceLinear.animate().cancel();

            // Going down, the bar hides by the scrolled amount, capped at its height.
            if (scrollingOffset > 0) { // scrolling down
                if (newTranslationY < advanceLinear.getHeight()) {
                    advanceLinear.setTranslationY(-newTranslationY);
                } else {
                    advanceLinear.setTranslationY(-advanceLinear.getHeight());
                }
            } else if (scrollingOffset < 0) { // scrolling up
                // Going up the bar comes back. Example: translation -50 and dy -20 give 30, so it
                // moves to -30; dy -60 gives -10, which is clamped to 0.
                if (newTranslationY < 0) {
                    advanceLinear.setTranslationY(0);
                } else {
                    advanceLinear.setTranslationY(-newTranslationY);
                }
            }


            // Pagination runs only on downward scrolls. A page is requested once the last row is
            // on screen. For example, 5 visible rows starting at position 15 with 20 items gives 5
            // + 15 >= 20, so the next page loads. loadingBool is cleared before the request and
            // set again in setResult, or in getWebResponse when a later page fails, so further
            // scroll events cannot start a second request while one is pending.
            if (dy > 0) {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                if (loadingBool) {
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        // Fetch more data
                        loadingBool = false;
                        CommonUtilities._Log(CommonUtilities.logs.e, "scroll", "current=" + current_page + " total=" + total_pages);
                        // On the last page loadingBool stays false, so later scrolls do no further
                        // checks.
                        if (current_page != total_pages)
                            executeQuery(latitude, longitude, courseId);
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Snapping happens only once the list is idle. After a downward scroll the bar hides
            // if the list is past its height. After an upward scroll it hides only if more than
            // 60% of it is already out of view and the list is past its height. Example: height
            // 100, translation -70 and offset 500 hide it; translation -40 shows it.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (scrollingOffset > 0) {
                    if (verticalOffset > advanceLinear.getHeight()) {
                        toolbarAnimateHide();
                    } else {
                        toolbarAnimateShow(verticalOffset);
                    }
                } else if (scrollingOffset < 0) {
                    if (advanceLinear.getTranslationY() < advanceLinear.getHeight() * -0.6 && verticalOffset > advanceLinear.getHeight()) {
                        toolbarAnimateHide();
                    } else {
                        toolbarAnimateShow(verticalOffset);
                    }
                }
            }
        }
    };

    /**
     * Slides the bar fully into view over 180 ms at constant speed.
     */
    private void toolbarAnimateShow(final int verticalOffset) {
        advanceLinear.animate()
                .translationY(0)
                .setInterpolator(new LinearInterpolator())
                .setDuration(180)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                });
    }

    /**
     * Slides the bar fully out of view, by its own height, over 180 ms.
     */
    private void toolbarAnimateHide() {
        advanceLinear.animate()
                .translationY(-advanceLinear.getHeight())
                .setInterpolator(new LinearInterpolator())
                .setDuration(180)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                });
    }

    /**
     * Receives every location update, plus the GPSTracker fix passed in by proceedAfterPermission.
     * Only the first usable fix while isFirstTime is set starts a query.
     */
    @Override
    public void onLocationChanged(Location location) {
        this.mylocation = location;
        if (location != null) {
            Log.e("onLocationChanged", " here ");
            // Fused updates keep arriving every 3 s. Clearing isFirstTime below keeps them from
            // restarting the search and resetting what the user has loaded.
            if (isFirstTime) {
                longitude = mylocation.getLongitude();
                latitude = mylocation.getLatitude();
                // A fix with either coordinate exactly 0.0 is treated as no fix and only logged.
                if (latitude != 0.0 && longitude != 0.0) {
                    // The reverse-geocoded name may be null; it is checked before filling the city
                    // field.
                    cityname = CommonUtilities.getAddress(latitude, longitude, NearestCentreList.this);

                    if (latitude != 0.0 && longitude != 0.0) {
                        CommonUtilities.hideKeyboard(NearestCentreList.this);
                        CommonUtilities.hideLoading();
                        // The loading indicator shown by the settings SUCCESS branch is hidden
                        // first, and executeQuery then shows its own.
                        executeQuery(latitude, longitude, courseId);
                        isFirstTime = false;

                        if(cityname!=null)
                        if(!cityname.isEmpty()){
                            city.setText(cityname);
                            city.clearFocus();
                            city.setSelection(city.length());
                            clear_all.setVisibility(View.VISIBLE);
                        }
                    } else {
                        CommonUtilities._Log(CommonUtilities.logs.e, "GPS Location", " Not Available");
                        no_item_text.setVisibility(View.VISIBLE);
                        no_item_text.setText("Please enter location to find nearest centres");
                    }
                } else {
                    CommonUtilities._Log(CommonUtilities.logs.e, "Lat", "long");
                }
            }
        } else {
            Log.e("onLocationChanged", " here else");
        }
    }

    /**
     * Without a connected client (no Play services), the device's own fix is taken through
     * proceedAfterPermission; with one, this does nothing unless fine location is granted. Any
     * exception is only logged. Updates are requested every 3000 ms at high accuracy, and this
     * activity is the listener. The settings check then runs with setAlwaysShow(true), so a resolution dialog
     * can be offered.
     */
    private void getMyLocation() {

        // Any exception while setting up the request or the settings check is only logged.
        try {
            if (mGoogleApiClient != null) {
                if (mGoogleApiClient.isConnected()) {
                    int permissionLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                    if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
                        // The last known fix is only stored; the search starts from
                        // onLocationChanged, not from this value.
                        mylocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                        LocationRequest locationRequest = new LocationRequest();
                        locationRequest.setInterval(3000);
                        locationRequest.setFastestInterval(3000);
                        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);


                        builder.setAlwaysShow(true);

                        // Updates go to this activity's onLocationChanged.
                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
                        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

                        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

                            @Override
                            public void onResult(LocationSettingsResult result) {
                                final Status status = result.getStatus();
                                Log.e("getMyLocation", " " + status.getStatusCode());
                                // SUCCESS shows a loading indicator while a first fix is still
                                // awaited. RESOLUTION_REQUIRED offers the system dialog, whose
                                // result comes back to onActivityResult.
                                // SETTINGS_CHANGE_UNAVAILABLE is only logged.
                                switch (status.getStatusCode()) {
                                    case LocationSettingsStatusCodes.SUCCESS:
                                        if (ContextCompat.checkSelfPermission(NearestCentreList.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                                == PackageManager.PERMISSION_GRANTED) {
                                            mylocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                                            Log.e("getMyLocation", " SUCCESS ");
                                            if(isFirstTime) {
                                                CommonUtilities.showLoading(NearestCentreList.this, null, false);
                                            }
                                        }
                                        break;
                                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                        CommonUtilities._Log(CommonUtilities.logs.e, "LocationSettingsStatusCodes", " RESOLUTION_REQUIRED");
                                        try {
                                            // Show the dialog by calling startResolutionForResult(), and check the result
                                            // in onActivityResult().
                                            if (isShowGPSDialog) {
                                                // The flag is cleared only after the dialog starts.
                                                // A SendIntentException is swallowed and leaves the
                                                // flag set, so a later check may try again.
                                                status.startResolutionForResult(NearestCentreList.this, REQUEST_CHECK_SETTINGS_GPS);
                                                isShowGPSDialog = false;
                                            }
                                        } catch (IntentSender.SendIntentException e) {
                                        }
                                        break;
                                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                        Log.e("getMyLocation", " SETTINGS_CHANGE_UNAVAILABLE ");
                                        break;
                                }
                            }
                        });
                    }
                } else proceedAfterPermission(REQUEST_ID_MULTIPLE_PERMISSIONS);
            }
        } catch (Exception e) {
            // Failures are logged and leave the screen as it was.
            Log.e("getMyLocation", "Exception e=" + e);
        }
    }

    /**
     * Starts the location flow only while isFirstTime is set. Without fine location it asks for
     * that permission alone, and the reply goes to onRequestPermissionsResult. With it,
     * getMyLocation runs directly.
     */
    private void checkPermissions() {
        if (isFirstTime) {
            int permissionLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

            List<String> listPermissionsNeeded = new ArrayList<>();

            if (permissionLocation != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
                if (!listPermissionsNeeded.isEmpty()) {
                    // The list always holds exactly one entry here, so the request is always sent.
                    // The code matches the one proceedAfterPermission accepts.
                    ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
                }
            } else {
                getMyLocation();
            }
        }
    }
}
