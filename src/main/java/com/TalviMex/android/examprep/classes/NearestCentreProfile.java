/*
 * Shows one centre's profile screen. It posts the centre_id from the launching intent to the
 * centre-information endpoint through CallAddr and receives the reply in getWebResponse. setResult
 * then fills the text views and the image or slider, and hides section links whose count is 0.
 * setResult also stores the name, address, pin index and coordinates, then asks the map fragment
 * for the map, so onMapReady can read those fields to place the marker. A broadcast receiver,
 * registered only while the screen is resumed, switches to the no-network panel, whose Try Again
 * button repeats the request. Tapping a section opens another screen and passes centre_id on.
 */
package com.TalviMex.android.examprep.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.headerSlider.Animations.DescriptionAnimation;
import com.TalviMex.android.examprep.headerSlider.SliderLayout;
import com.TalviMex.android.examprep.headerSlider.SliderTypes.DefaultSliderView;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearestCentreProfile extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult, OnMapReadyCallback {

    /**
     * Assigned only in onMapReady, which runs after setResult has requested the map.
     */
    private GoogleMap mMap;
    SliderLayout mSlider;
    LinearLayout content_layer, enquiry_layout, courses_layout, facilities_layout, reviews_layout, testimonials_layout;
    ImageView centre_img, image;
    TextView centre_name, rating, time, days, address, connect_btn, testimonials_text, review_text, courses_text, facilities_text, equiry_text,no_item_text;
    LinearLayout connect;
    View network_layer, noNetwork;
    TextView message, try_again, title;
    Toolbar toolbarNearestCentre;
    JSONObject object;
    /**
     * Start empty and are filled by setResult. Because centreMobileNo starts empty, tapping
     * connect before data arrives does nothing. centre_id comes from the intent extra and is null
     * if the launcher did not supply it.
     */
    private String mapPin = "", centreName = "", centreAddress = "", centreMobileNo = "", centre_type = "", centre_id = "";
    private Bitmap bmImg;
    private RelativeLayout parent;
    SupportMapFragment mapFragment;
    /**
     * Indexed by mapPin parsed as an int, so the response's mapPin must be "0", "1" or "2"; any
     * other value throws in onMapReady.
     */
    int map_marker[] = {R.drawable.icon_tpc_marker, R.drawable.icon_bt_marker, R.drawable.icon_k1_marker};
    /**
     * Coordinates from the response; they stay 0.0 until setResult reads them.
     */
    double lat, lng;
    /**
     * Set the first time the slider branch runs, so a later successful reply does not append a
     * second copy of the slides to mSlider.
     */
    private boolean slidesAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearest_centre_profile);

        // The same id is posted to the server and forwarded to every child screen opened from
        // onClick.
        centre_id = getIntent().getStringExtra("centre_id");

        toolbarNearestCentre = (Toolbar) findViewById(R.id.toolbarNearestCentre);
        setSupportActionBar(toolbarNearestCentre);
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbarNearestCentre.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setTitle("Centre Details");

        parent = (RelativeLayout) findViewById(R.id.parent);
        mSlider = (SliderLayout) findViewById(R.id.slider);
        content_layer = (LinearLayout) findViewById(R.id.content_layer);
        enquiry_layout = (LinearLayout) findViewById(R.id.enquiry_layout);
        courses_layout = (LinearLayout) findViewById(R.id.courses_layout);
        facilities_layout = (LinearLayout) findViewById(R.id.facilities_layout);
        reviews_layout = (LinearLayout) findViewById(R.id.reviews_layout);
        testimonials_layout = (LinearLayout) findViewById(R.id.testimonials_layout);

        // All five section rows share this activity as listener; onClick tells them apart by view
        // id.
        enquiry_layout.setOnClickListener(this);
        courses_layout.setOnClickListener(this);
        facilities_layout.setOnClickListener(this);
        reviews_layout.setOnClickListener(this);
        testimonials_layout.setOnClickListener(this);

        centre_img = (ImageView) findViewById(R.id.centre_img);
        centre_name = (TextView) findViewById(R.id.centre_name);
        rating = (TextView) findViewById(R.id.rating);
        time = (TextView) findViewById(R.id.time);
        days = (TextView) findViewById(R.id.days);
        address = (TextView) findViewById(R.id.address);
        connect = (LinearLayout) findViewById(R.id.connect);
        connect_btn = (TextView) findViewById(R.id.connect_btn);
        testimonials_text = (TextView) findViewById(R.id.testimonials_text);
        review_text = (TextView) findViewById(R.id.review_text);
        courses_text = (TextView) findViewById(R.id.courses_text);
        facilities_text = (TextView) findViewById(R.id.facilities_text);
        equiry_text = (TextView) findViewById(R.id.equiry_text);
        connect.setOnClickListener(this);

        CommonUtilities.setTypeface(this, centre_name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, 1);
        CommonUtilities.setTypeface(this, rating, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(this, time, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(this, days, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        CommonUtilities.setTypeface(this, address, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(this, connect_btn, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(this, equiry_text, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        CommonUtilities.setTypeface(this, courses_text, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        CommonUtilities.setTypeface(this, review_text, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        CommonUtilities.setTypeface(this, facilities_text, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        CommonUtilities.setTypeface(this, testimonials_text, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);

        no_item_text = (TextView) findViewById(R.id.no_item_text);
        // The no-network panel is an included layout, so its image, title, message and button are
        // looked up inside it rather than on the activity.
        noNetwork = findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);

        // Only stored here; getMapAsync is not called until setResult has the coordinates and pin.
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        // Runs once per activity instance; returning to the screen does not refetch, and only Try
        // Again repeats the request.
        getProfileData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The filter's action is the same text the receiver compares against, so only broadcasts
        // carrying exactly that action reach it. Registration lasts from onResume to onPause.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
        TCY.getmInstance().trackScreenView("Nearest Centre Profile");
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Wrapped because unregistering a receiver that is not registered throws
            // IllegalArgumentException; the exception is only printed.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a matching broadcast it hides the loading indicator, the content and the empty-result
     * text, and shows the no-network panel with a Try Again button wired to getProfileData.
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
     * When connected, it posts centre_id as a form field, hides both content and error panels, and
     * shows loading until getWebResponse reports back with CENTRE_PROFILE. When offline, no
     * request is made and the no-network panel is shown at once.
     */
    private void getProfileData() {
        if (NetworkStatus.getInstance(NearestCentreProfile.this).isConnectedToInternet()) {
            FormBody.Builder body = new FormBody.Builder();
            body.add("centre_id", centre_id);

            // The base URL comes from CommonUtilities; the path and query select the
            // centre-information action, and the service type tags the reply so getWebResponse can
            // route it.
            CallAddr ca = new CallAddr(NearestCentreProfile.this, CommonUtilities.getDomainTwoUrl(NearestCentreProfile.this) + "/api/api_init.php?api=centreInformation&action=centre_information", body, CommonUtilities.SERVICE_TYPE.CENTRE_PROFILE, this);
            parent.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            CommonUtilities.showLoading(NearestCentreProfile.this, null, false);
            ca.execute();

        } else {
            parent.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title.setText("Please check your internet connection.");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
        }
    }

    /**
     * Clearing first means a repeated load leaves a single marker. The 0.5, 0.5 anchor centres the
     * icon on the point. For example, mapPin "1" selects map_marker[1], the bt marker, and the
     * camera animates to the point at zoom 12.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.clear();
        mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).anchor(0.5f, 0.5f).title(centreName).snippet(centreAddress).icon(BitmapDescriptorFactory.fromResource(map_marker[Integer.parseInt(mapPin)])));
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 12));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.try_again:
                getProfileData();
                break;
            case R.id.enquiry_layout:
                // Every section row follows the same pattern: start the screen with centre_id,
                // then override the transition with the slide-up and bottom-out animations.
                Intent intent = new Intent(NearestCentreProfile.this, NearestCentreEnquiry.class);
                intent.putExtra("centre_id", centre_id);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.bottom_out);
                break;

            case R.id.courses_layout:
                Intent courses = new Intent(NearestCentreProfile.this, NearestCentreCourses.class);
                courses.putExtra("centre_id", centre_id);
                startActivity(courses);
                overridePendingTransition(R.anim.slide_up, R.anim.bottom_out);
                break;

            case R.id.facilities_layout:
                Intent facilities = new Intent(NearestCentreProfile.this, NearestCentreFacilities.class);
                facilities.putExtra("centre_id", centre_id);
                startActivity(facilities);
                overridePendingTransition(R.anim.slide_up, R.anim.bottom_out);
                break;

            case R.id.reviews_layout:
                Intent reviews = new Intent(NearestCentreProfile.this, NearestCentreReviews.class);
                reviews.putExtra("centre_id", centre_id);
                startActivity(reviews);
                overridePendingTransition(R.anim.slide_up, R.anim.bottom_out);
                break;

            case R.id.testimonials_layout:
                Intent testimonials = new Intent(NearestCentreProfile.this, NearestCentreTestimonials.class);
                testimonials.putExtra("centre_id", centre_id);
                // Testimonials also needs the type read in setResult; it is an empty string if
                // tapped before the reply arrives.
                testimonials.putExtra("centre_type", centre_type);
                startActivity(testimonials);
                overridePendingTransition(R.anim.slide_up, R.anim.bottom_out);
                break;

            case R.id.connect:
                try {
                    // ACTION_DIAL opens the dialer with "tel:" plus the number filled in and
                    // places no call itself. If no app handles it, startActivity throws and the
                    // catch shows the dialog instead.
                    if (!centreMobileNo.isEmpty()) {
                        Intent call = new Intent(Intent.ACTION_DIAL);
                        call.setData(Uri.parse("tel:" + centreMobileNo));
                        startActivity(call);
                    }
                } catch (Exception e) {
                    CommonUtilities.showDialog(NearestCentreProfile.this, "", "Device Doesn't Support Phone Calls");
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow behaves like the back key, which finishes this activity. The switch
            // then falls through to the superclass result.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_id) {
        switch (service_id) {
            case CENTRE_PROFILE:

                if (result.isEmpty()) {
                    CommonUtilities.hideLoading();
                    CommonUtilities.showSomethingWrong(noNetwork, parent);
                } else {
                    parent.setVisibility(View.VISIBLE);
                    noNetwork.setVisibility(View.GONE);
                    CommonUtilities.hideLoading();
                    setResult(result);
                }

                break;
        }
    }

    /**
     * A success value of 0 hides the content and shows the server's message text. Any missing key
     * or type mismatch throws into the catch, which shows the something-wrong panel; views and
     * fields already set before the failing key keep their new values.
     */
    private void setResult(String result) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Exception at NotesFragment ", "setResult");

        try {
            object = new JSONObject(result);
            if (object.getInt("success") == 0) {
                parent.setVisibility(View.GONE);
                no_item_text.setVisibility(View.VISIBLE);
                no_item_text.setText(object.getString("message"));
            } else {
                JSONObject centres = object.getJSONObject("centres");
                centre_name.setText(centres.getString("name"));
                centreName = centres.getString("name");
                centre_type = centres.getString("type");
                address.setText(centres.getString("address"));
                centreAddress = centres.getString("address");
                centreMobileNo = centres.getString("mobileno");
                rating.setText(centres.getString("rating"));
                days.setText(centres.getString("week_days"));
                // For example, opening "09:00" and closing "18:00" display as "09:00 to 18:00".
                time.setText(centres.getString("opening_time") + " to " + centres.getString("closing_time"));
                JSONArray imgArray = centres.getJSONArray("Images");
                // Exactly one image goes into the static ImageView through Glide, with a
                // placeholder. Zero or several images take the slider branch; with zero, the loop
                // adds nothing but the slider is still configured and slidesAdded is set.
                if (imgArray.length() == 1) {
                    centre_img.setVisibility(View.VISIBLE);
                    mSlider.setVisibility(View.GONE);
                    Glide.with(this).load(imgArray.getString(0)).placeholder(R.drawable.no_centre_image).into(centre_img);
                } else if (!slidesAdded) {
                    slidesAdded = true;
                    for (int i = 0; i < imgArray.length(); i++) {

                        DefaultSliderView sliderView = new DefaultSliderView(this);
                        // Each slide shows the same placeholder for an empty image and is resized
                        // to the slider dimension resources.
                        sliderView.image(imgArray.getString(i)).empty(R.drawable.no_centre_image).resizeDimen(R.dimen.slider_width, R.dimen.slider_height);

                        mSlider.addSlider(sliderView);
                    }
                    mSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
                    mSlider.setCustomAnimation(new DescriptionAnimation());
                    mSlider.setDuration(4000);
                    mSlider.setNavigators(true);
                    // Advances the slider's pager one page past its current position once the
                    // slides are in.
                    mSlider.mViewPager.setCurrentItem(mSlider.mViewPager.getCurrentItem() + 1);
                }


                // These must be read before getMapAsync below, because onMapReady builds the
                // marker from them.
                mapPin = centres.getString("mapPin");
                lat = centres.getDouble("lat");
                lng = centres.getDouble("lng");

                // Each section row is hidden only when its key is present and equals 0. An absent
                // key leaves the row visible, and nothing here shows a row again once it is
                // hidden.
                if (centres.has("courses")) {
                    if (centres.getInt("courses") == 0) {
                        courses_layout.setVisibility(View.GONE);
                    }
                }
                if (centres.has("facilities")) {
                    if (centres.getInt("facilities") == 0) {
                        facilities_layout.setVisibility(View.GONE);
                    }
                }
                if (centres.has("reviews")) {
                    if (centres.getInt("reviews") == 0) {
                        reviews_layout.setVisibility(View.GONE);
                    }
                }
                if (centres.has("testimonials")) {
                    if (centres.getInt("testimonials") == 0) {
                        testimonials_layout.setVisibility(View.GONE);
                    }
                }


                // Requests the map only after a successful parse; onMapReady then places the
                // marker using the fields set above.
                mapFragment.getMapAsync(this);
            }

        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Exception at NotesFragment ", "setResult " + e);
            CommonUtilities.showSomethingWrong(noNetwork, parent);
        }
    }

    @Override
    protected void onStop() {
        // Stops the slider's automatic cycling while the activity is not visible, before the
        // superclass handles the stop.
        mSlider.stopAutoCycle();
        super.onStop();
    }
}
