/*
 * Shows centres on a Google map around a starting position and course read from the "data" bundle.
 * executeQueryMap posts the position and course id. getWebResponse parses the returned centres
 * into the static list and asks the map fragment for the map, and onMapReady then draws one marker
 * per entry and centres the camera. Dragging the map shows a button that re-queries around the
 * centre of the visible region. Tapping a marker's info window opens navigation in Google Maps or
 * offers to install it.
 */
package com.TalviMex.android.examprep.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.CentreMapPinHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearestCentreMapActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener, OnWebServiceResult {
    private GoogleMap myMap;
    /**
     * Current search position: it starts from the intent bundle and is replaced by the visible map
     * centre when btn is pressed; onMapReady also compares against latNew to pick which marker
     * opens its info window.
     */
    double latNew, lngNew;
    SupportMapFragment mapFragment;
    RelativeLayout parent;
    Toolbar toolbarNearestCentre;
    /**
     * Static, so it belongs to the class rather than to one activity instance and keeps its
     * entries after this activity is destroyed; getWebResponse clears and refills it before each
     * redraw.
     */
    public static List<CentreMapPinHandler> list = new ArrayList<>();
    TextView no_item_text;
    View noNetwork;
    View network_layer;
    ImageView image;
    TextView try_again;
    TextView title;
    TextView message;
    private FormBody.Builder param;
    Button btn;
    /**
     * Marker icons indexed by the server's mapPin value: "0", "1" and "2" pick entries 0, 1 and 2.
     */
    int[] map_marker = {R.drawable.icon_tpc_marker, R.drawable.icon_bt_marker, R.drawable.icon_k1_marker};
    private String courseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearest_centre_map_activity);

        parent = (RelativeLayout) findViewById(R.id.parent);

        // The bundle under "data" supplies latNew, lngNew and courseId; a missing double key reads
        // as 0.0.
        Bundle bundle = getIntent().getBundleExtra("data");
        latNew = bundle.getDouble("latNew");
        lngNew = bundle.getDouble("lngNew");
        courseId = bundle.getString("courseId");

        toolbarNearestCentre = (Toolbar) findViewById(R.id.toolbarNearestCentre);
        setSupportActionBar(toolbarNearestCentre);
        // With the up arrow enabled, its android.R.id.home click reaches onOptionsItemSelected,
        // which goes back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarNearestCentre.setTitleTextColor(ContextCompat.getColor(NearestCentreMapActivity.this, R.color.title_color));
        getSupportActionBar().setTitle("Near By Centres");

        no_item_text = (TextView) findViewById(R.id.no_item_text);

        noNetwork = findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(NearestCentreMapActivity.this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        btn = (Button) findViewById(R.id.btn);
        btn.setOnClickListener(this);

        // The first query uses the intent's position; the map itself is requested only once a
        // response arrives.
        executeQueryMap(latNew, lngNew, courseId);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter("Please check your internet connection.");
        // The receiver is live only between onResume and onPause, and the action string must match
        // the check in onReceive.
        registerReceiver(receiver, intentFilter);

        TCY.getmInstance().trackScreenView("Nearest Centre Map");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws, so the failure is caught and
        // printed.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Hides the map area and the content views and shows the no-connection panel; a request
     * already running is not stopped, so its response can still arrive and show parent again.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                CommonUtilities._Log(CommonUtilities.logs.e, "here ", "here ");
                CommonUtilities.hideLoading();
                parent.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                CommonUtilities._Log(CommonUtilities.logs.e, "visible", "= " + noNetwork.getVisibility());
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Please check your internet connection.");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
            }
        }
    };


    /**
     * Runs after each getMapAsync call from getWebResponse. Each time it redraws markers from the
     * current list, animates the camera and installs both listeners again.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        myMap = googleMap;

        for (int i = 0; i < list.size(); i++) {
            BitmapDescriptor bitmapDescriptor = null;
            Marker marker;
            // mapPin values other than "0", "1" or "2" leave bitmapDescriptor null.
            if (list.get(i).getMapPin().equalsIgnoreCase("1")) {
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(map_marker[1]);
            } else if (list.get(i).getMapPin().equalsIgnoreCase("2")) {
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(map_marker[2]);
            } else if (list.get(i).getMapPin().equalsIgnoreCase("0")) {
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(map_marker[0]);
            }

            // Only the latitude is compared, exactly. A centre whose latitude equals latNew, such
            // as (19.0, 72.8) when latNew is 19.0, gets its info window opened. The map shows one
            // info window at a time, so with several matches the last one drawn stays open.
            if (latNew != list.get(i).getLat()) {
                marker = createMarker(list.get(i).getLat(), list.get(i).getLng(), list.get(i).getName(), list.get(i).getAddress(), bitmapDescriptor);
            } else {
                marker = createMarker(list.get(i).getLat(), list.get(i).getLng(), list.get(i).getName(), list.get(i).getAddress(), bitmapDescriptor);
                marker.showInfoWindow();
            }
        }

        // Zoom 9 is centred on the search position, not on the markers, so centres far from it can
        // be off screen.
        myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                latNew, lngNew), 9f));

        myMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {

            @Override
            public void onCameraMoveStarted(int reason) {
                // Only user gestures show btn; the camera animation started above reports a
                // different reason and leaves btn hidden.
                if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    btn.setVisibility(View.VISIBLE);

                }
            }
        });

        myMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                double lat = marker.getPosition().latitude;
                double lng = marker.getPosition().longitude;

                if (isGoogleMapsInstalled()) {
                    // The navigation URI carries the marker position: for example, lat 19.07 and
                    // lng 72.87 give "google.navigation:q=19.07,72.87". setPackage limits handling
                    // to Google Maps.
                    Uri uri = Uri.parse(("google.navigation:q=" + lat + "," + lng));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setPackage("com.google.android.apps.maps");
                    startActivity(intent);
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(NearestCentreMapActivity.this);
                    dialog.setMessage("Please install Google Maps");
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("Install", getGoogleMapsListener());
                    dialog.create().show();
                }
            }
        });
    }

    /**
     * Anchor (0.5, 0.5) centres the icon on the coordinate instead of the default bottom-centre.
     * The last argument is cast to BitmapDescriptor, so any other non-null type throws
     * ClassCastException; the caller in this class passes a descriptor or null.
     */
    protected Marker createMarker(double latitude, double longitude, String title, String snippet, Object in) {
        return myMap.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .anchor(0.5f, 0.5f)
                .title(title)
                .snippet(snippet)
                .icon((BitmapDescriptor) in));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // myMap stays null if the map never became ready, for example when no response arrived
        // before the screen closed.
        if (myMap != null) {
            myMap.clear();
        }
    }


    /**
     * Returns false both when the package is absent (NameNotFoundException) and when it is
     * installed but disabled.
     */
    public boolean isGoogleMapsInstalled() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The positive button opens the store page for Google Maps and then finishes this activity,
     * closing the map screen.
     */
    public DialogInterface.OnClickListener getGoogleMapsListener() {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
                startActivity(intent);
                finish();
            }
        };
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn:
                CommonUtilities._Log(CommonUtilities.logs.e, " myMap.getProjection() ", " myMap.getProjection()getCenter()latitude " + myMap.getProjection().getVisibleRegion().latLngBounds.getCenter().latitude);
                CommonUtilities._Log(CommonUtilities.logs.e, " myMap.getProjection() ", " myMap.getProjection()getCenter()longitude " + myMap.getProjection().getVisibleRegion().latLngBounds.getCenter().longitude);

                // The new search position is the midpoint of the visible bounds: for example,
                // southwest (10, 70) and northeast (12, 72) give (11, 71). The corner values below
                // are only logged.
                latNew = myMap.getProjection().getVisibleRegion().latLngBounds.getCenter().latitude;
                lngNew = myMap.getProjection().getVisibleRegion().latLngBounds.getCenter().longitude;

                CommonUtilities._Log(CommonUtilities.logs.e, " myMap.getProjection() ", " myMap.getProjection()latitude " + myMap.getProjection().getVisibleRegion().latLngBounds.northeast.latitude);
                CommonUtilities._Log(CommonUtilities.logs.e, " myMap.getProjection() ", " myMap.getProjection()longitude " + myMap.getProjection().getVisibleRegion().latLngBounds.northeast.longitude);

                CommonUtilities._Log(CommonUtilities.logs.e, " myMap.getProjection() ", " myMap.getProjection()longitude " + myMap.getProjection().getVisibleRegion().latLngBounds.southwest.latitude);
                CommonUtilities._Log(CommonUtilities.logs.e, " myMap.getProjection() ", " myMap.getProjection()longitude " + myMap.getProjection().getVisibleRegion().latLngBounds.southwest.longitude);

                executeQueryMap(latNew, lngNew, courseId);
                break;

            case R.id.try_again:
                executeQueryMap(latNew, lngNew, courseId);
                break;

        }

    }

    /**
     * The parameters shadow the fields of the same name, so the request uses exactly the values
     * passed in. Values are sent as text by string concatenation: 12.5 becomes "12.5", and a null
     * courseId becomes "null". When online, parent and btn stay hidden until a response arrives;
     * when offline, no request is made and the no-connection panel is shown.
     */
    public void executeQueryMap(double latNew, double lngNew, String courseId) {

        param = new FormBody.Builder();
        param.add("lat", "" + latNew);
        param.add("lng", "" + lngNew);
        param.add("course_id", "" + courseId);

        if (NetworkStatus.getInstance(NearestCentreMapActivity.this).isConnectedToInternet()) {
            CallAddr callAddr = new CallAddr(NearestCentreMapActivity.this, CommonUtilities.getDomainTwoUrl(NearestCentreMapActivity.this) + "/api/api_init.php?api=mapPin&action=map_pin", param, CommonUtilities.SERVICE_TYPE.CENTRE_MAP_PIN, this);
            parent.setVisibility(View.GONE);
            btn.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            CommonUtilities.showLoading(NearestCentreMapActivity.this, null, false);
            callAddr.execute();
        } else {
            parent.setVisibility(View.GONE);
            btn.setVisibility(View.GONE);
            no_item_text.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title.setText("Please check your internet connection.");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
        }
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type) {
        switch (service_type) {

            case CENTRE_MAP_PIN: {
                // An empty response counts as a failure: loading ends and the shared error view
                // replaces parent before any parsing.
                if (response.isEmpty()) {
                    CommonUtilities.hideLoading();
                    CommonUtilities.showSomethingWrong(noNetwork, parent);
                    return;
                }

                parent.setVisibility(View.VISIBLE);
                noNetwork.setVisibility(View.GONE);

                try {

                    JSONObject mainObject = new JSONObject(response);
                    // Old markers are removed and the list emptied before parsing, so a success of
                    // 0 still leads to a redraw with no markers, plus the toast and the camera
                    // move. If a later element fails to parse, the entries read so far stay in
                    // list but getMapAsync is not reached.
                    if (myMap != null) {
                        myMap.clear();
                    }
                    list.clear();
                    if (mainObject.getInt("success") == 0) {
                        CommonUtilities.showToast(NearestCentreMapActivity.this, mainObject.getString("message"));
                    } else {
                        JSONArray jsonArray = mainObject.getJSONArray("centres");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            CentreMapPinHandler handler = new CentreMapPinHandler();
                            handler.setName(jsonObject.getString("name"));
                            handler.setCenterID(jsonObject.getString("centerID"));
                            handler.setClient_id(jsonObject.getString("client_id"));
                            handler.setLat(jsonObject.getDouble("lat"));
                            handler.setLng(jsonObject.getDouble("lng"));
                            handler.setAddress(jsonObject.getString("address"));
                            handler.setMapPin(jsonObject.getString("mapPin"));
                            list.add(handler);
                        }
                    }

                    // Requesting the map after the list is filled is what makes onMapReady draw
                    // the new centres.
                    mapFragment.getMapAsync(this);
                    CommonUtilities.hideLoading();
                } catch (JSONException e) {
                    CommonUtilities.sendErrorReport(NearestCentreMapActivity.this, service_type, param, response, e);
                    CommonUtilities._Log(CommonUtilities.logs.e, "setResult ", "exception " + e);
                    CommonUtilities.hideLoading();
                    CommonUtilities.showSomethingWrong(noNetwork, parent);
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "setResultMap ", "Exception " + e);
                    CommonUtilities.hideLoading();
                }
            }
            break;
        }
    }
}
