/*
 * Shows the courses offered at one centre, whose id comes from the launching intent, and opens a
 * fee dialog for a tapped course. executeQuery posts the centre id when the device is online and
 * shows a loading indicator; otherwise it shows the no-network layer. The response comes back
 * through getWebResponse, and setResult parses it into the adapter's list and attaches the
 * RecyclerView. ItemClicked passes the tapped course's name, array and position to
 * showDialogCourseFee, which builds a dialog and opens it with a circular reveal on newer devices.
 * A broadcast receiver, registered only between onResume and onPause, swaps the screen to the
 * no-network layer when its action arrives.
 */
package com.TalviMex.android.examprep.classes;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.adapters.CourseListFeeAdapter;
import com.TalviMex.android.examprep.adapters.NearestCentreCourseAdapter;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.NearestCentreCourseHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the close and retry views, as the web-service result listener
 * for its request, and as the item click listener for the course adapter.
 */
public class NearestCentreCourses extends AppCompatActivity implements View.OnClickListener,
        OnWebServiceResult, NearestCentreCourseAdapter.ClickListener {

    private int width, height;
    private int densityDpiw;
    private int densityDpih;
    /**
     * Holds the fee dialog currently on screen. showDialogCourseFee replaces it on each tap, and
     * the close icon and the reveal-out animation dismiss whatever this field points to at that
     * moment.
     */
    private AlertDialog dialogCourse;
    /**
     * Kept as a field so that setResult can send the exact request parameters in the error report
     * when the response cannot be parsed.
     */
    private FormBody.Builder params;
    TextView enquiry, no_item_text;

    ImageView close_icon;
    LinearLayout parent;
    View network_layer;
    View noNetwork;
     TextView  message;
    TextView title,try_again;
    ImageView image;

    RecyclerView course_recyclerView;
    NearestCentreCourseAdapter courseAdapter;
    LinearLayoutManager  mLayoutManager;



    boolean loadingBool = false;
    boolean isAppinBg = true;
    private int densityDpiw1;
    private int densityDpih1;
    /**
     * Overwritten in onCreate with the intent's "centre_id" extra, which may be null if the extra
     * was not supplied.
     */
    private String centre_id = "";

    /**
     * Handed to the adapter's constructor. setResult fills the adapter's own list, not this field
     * directly.
     */
    List<NearestCentreCourseHandler> list = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearest_centre_course_layout);



        // Only the pixel height is used. It is converted to dp below and passed to the course
        // adapter.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        height = dm.heightPixels;

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Converts the screen height from pixels to dp. For example, 1920 px at density 3.0 gives
        // 640.
        densityDpih = (int) (height / displayMetrics.density);

        enquiry = (TextView) findViewById(R.id.enquiry);
        close_icon = (ImageView) findViewById(R.id.close_icon);
        CommonUtilities.setTypeface(NearestCentreCourses.this, enquiry, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, 1);
        close_icon.setOnClickListener(this);
        no_item_text = (TextView)findViewById(R.id.no_item_text);

        parent = (LinearLayout) findViewById(R.id.parent);
        course_recyclerView = (RecyclerView) findViewById(R.id.course_recyclerView);

        // Must be read before executeQuery, which posts this value as the request's only form
        // field.
        centre_id = getIntent().getStringExtra("centre_id");

        //no network layer

        noNetwork = findViewById(R.id.network_layer2);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(NearestCentreCourses.this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);

        //call webservice
        executeQuery();
        //set adapter
        courseAdapter = new NearestCentreCourseAdapter(NearestCentreCourses.this, list, densityDpih);
        // The layout manager and adapter are not attached here. setResult attaches them once a
        // successful response has filled the list.
        mLayoutManager = new LinearLayoutManager(NearestCentreCourses.this);

    }


    /**
     * When online, posts centre_id and hides both the content and the no-network layer behind a
     * loading indicator until getWebResponse runs. When offline, no request is made and the
     * no-network layer is shown, whose retry view calls this method again.
     */
    private void executeQuery() {
        if (NetworkStatus.getInstance(NearestCentreCourses.this).isConnectedToInternet()) {
            params = new FormBody.Builder();
            params.add("centre_id", centre_id);

            CallAddr callAddr = new CallAddr(NearestCentreCourses.this, CommonUtilities.getDomainTwoUrl(NearestCentreCourses.this) + "/app/common_services/module_centre_listing.php/centre_courses", params,
                    CommonUtilities.SERVICE_TYPE.CENTRE_COURSES, NearestCentreCourses.this);
            parent.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            CommonUtilities.showLoading(NearestCentreCourses.this, null, false);
            callAddr.execute();
        } else {
            parent.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title.setText("Please check your internet connection.");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and unregistered on every pause, so the no-network switch
        // only happens while the screen is in the foreground.
        registerReceiver(receiver, new IntentFilter(
                "Please check your internet connection."));

        TCY.getmInstance().trackScreenView("Nearest Centre Courses");
    }

    //  Broadcast Intent receiver for tracking internet info
    BroadcastReceiver receiver = new BroadcastReceiver() {
        // Hides any loading indicator and the empty-list text as well as the content, so the
        // no-network layer is the only thing left visible.
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {

            String str = paramIntent.getAction();
            if (str.equalsIgnoreCase("Please check your internet connection.")) {
                CommonUtilities._Log(CommonUtilities.logs.e, "here ", "here ");

                CommonUtilities.hideLoading();
                parent.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Please check your internet connection.");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");

            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Wrapped in try/catch so that an unregister failure while pausing is printed instead of
        // crashing the activity.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Retry reruns the whole request, and the close icon behaves
        // exactly like the back button.
        switch (v.getId()) {
            case R.id.try_again:
                executeQuery();
                break;
            case R.id.close_icon:
                onBackPressed();
                break;
            default:

        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        // Only CENTRE_COURSES responses are handled. Any other service type falls through to
        // default and is ignored.
        switch (serviceType) {
            case  CENTRE_COURSES:
                // An empty result is treated as a failed call. The loading indicator is hidden,
                // and the error layer offers "Retry", which reaches executeQuery through the
                // try_again click.
                if (result.isEmpty()) {
                    CommonUtilities.hideLoading();
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.something_wrong);
                    try_again.setText("Retry");
                    message.setText("Please try again.");
                    title.setText("Something went wrong.");
                    parent.setVisibility(View.GONE);
                    break;
                }
                parent.setVisibility(View.VISIBLE);
                noNetwork.setVisibility(View.GONE);
                CommonUtilities.hideLoading();
                setResult(result);
                break;
            default:
                break;
        }


    }


    /**
     * A "success" value of 1 fills the list and attaches the adapter. Any other value hides the
     * content and shows the server's "message" text instead. A missing key or malformed JSON
     * raises JSONException, which is both reported and logged, while any other exception is only
     * logged.
     */
    private void setResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int suc = jsonObject.getInt("success");
            if (suc==1) {
               JSONArray courses= jsonObject.getJSONArray("courses");
                // Clearing first means a retried request replaces the courses instead of appending
                // a second copy.
                courseAdapter.list.clear();

                for (int i=0;i<courses.length();i++) {
                    JSONObject jsonObject1 = courses.getJSONObject(i);
                    NearestCentreCourseHandler obj = new NearestCentreCourseHandler();
                    // Each course's fee array is stored under a key equal to its own name. For
                    // {"coursesName":"X","X":[...]}, the array is read with getJSONArray("X").
                    String coursesName = jsonObject1.getString("coursesName");
                    obj.setCourseName(jsonObject1.getString("coursesName"));
                    obj.setCourseArray(jsonObject1.getJSONArray(coursesName));
                    courseAdapter.list.add(obj);
                }
                // Attaching happens only here, on success, so an empty or failed response leaves
                // the RecyclerView without an adapter.
                course_recyclerView.setLayoutManager(mLayoutManager);
                course_recyclerView.setAdapter(courseAdapter);
                courseAdapter.setClickListener(this);
            }
            else {
                // On a non-success answer the list area is replaced by the server's message.
                // getWebResponse had already made the content visible, so it is hidden again here.
                parent.setVisibility(View.GONE);
                no_item_text.setVisibility(View.VISIBLE);
                no_item_text.setText(jsonObject.getString("message"));
            }


        } catch (JSONException e) {
            // Sends the service type, the posted params and the raw response text along with the
            // exception.
            CommonUtilities.sendErrorReport(NearestCentreCourses.this, CommonUtilities.SERVICE_TYPE.CENTRE_COURSES, params, result, e);
            CommonUtilities._Log(CommonUtilities.logs.e, "setResult ", "exception " + e);
        } catch (Exception r) {
            CommonUtilities._Log(CommonUtilities.logs.e, "setResult ", "exception " + r);
        }

    }

    /**
     * The position indexes the adapter's list, so the name and fee array always come from the same
     * course entry.
     */
    @Override
    public void ItemClicked(View view, int position) {

        showDialogCourseFee(courseAdapter.list.get(position).getCourseName(),courseAdapter.list.get(position).getCourseArray(),position);

    }

    private void showDialogCourseFee(String c_name,JSONArray courseArray ,int position) {

        try {
            // Dismisses any dialog still showing before a new one is built. The finally block
            // clears the field even when dismissing throws.
            if (dialogCourse != null && dialogCourse.isShowing()) {
                dialogCourse.dismiss();

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dialogCourse = null;
        }
        try{
            AlertDialog.Builder dialog = new AlertDialog.Builder(NearestCentreCourses.this);
            final View dialogView = LayoutInflater.from(NearestCentreCourses.this).inflate(R.layout.course_fess_dialog_layout, null);


            ImageView close_icon = (ImageView) dialogView.findViewById(R.id.close_icon);
            TextView userName = (TextView) dialogView.findViewById(R.id.userName);

            ListView courses_list = (ListView) dialogView.findViewById(R.id.course_listview);

            //set adapter
            CourseListFeeAdapter adapter = new CourseListFeeAdapter(NearestCentreCourses.this,courseArray,c_name);
            // The fee rows come from the course's own JSON array, with the course name also passed
            // to the adapter.
            courses_list.setAdapter(adapter);

            close_icon.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {
                    // Dismisses through the field rather than a local variable, so it closes
                    // whichever dialog was last assigned in this method.
                    dialogCourse.dismiss();
                }
            });
            userName.setText(c_name);
            CommonUtilities._Log(CommonUtilities.logs.e, "col ", "col "+position);
            // The header colour cycles through the first three entries of the adapter's colour
            // list. For example, positions 0, 3 and 6 share index 0, and position 4 uses index 1.
            int col= courseAdapter.color_list[position%3];
            userName.setBackgroundColor(ContextCompat.getColor(NearestCentreCourses.this,col));

            dialog.setView(dialogView);
            dialogCourse = dialog.create();
            // Touches outside the dialog do not close it, so it closes only through the close icon
            // or the back button.
            dialogCourse.setCanceledOnTouchOutside(false);
            dialogCourse.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Below API 21 (Lollipop) there is no circular reveal, so show is called again
                    // without animation. Otherwise the view with id reveal is grown from the
                    // centre by revealShow.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        //no circular reveal before lollipop
                        dialogCourse.show();
                    } else {
                        revealShow(dialogView, true, null);
                    }
                }
            });
            // Showing the dialog triggers the listener above. Any exception while building or
            // showing the dialog is only logged, so a failed tap shows nothing.
            dialogCourse.show();
        }catch (Exception e)
        {
            CommonUtilities._Log(CommonUtilities.logs.e, "showDialogCourseFee ", "Exception "+e);

        }
    }
    /**
     * Animates the view with id reveal from its centre. reveal true grows the circle from radius 0
     * and makes the view visible. false shrinks it to 0, then dismisses dialogCourse and hides the
     * view; the dialog parameter is not used.
     */
    public void revealShow(View rootView, boolean reveal, final AlertDialog dialog) {

        final View view = rootView.findViewById(R.id.reveal);

        int w = view.getWidth();
        int h = view.getHeight();

        // Half the diagonal, so the circle just covers the corners. For w=300 and h=400, 22500 +
        // 40000 = 62500, whose square root is 250. The divisions by 4 are integer divisions done
        // before the square root.
        float maxRadius = (float) Math.sqrt((w * w / 4 + h * h / 4));

        if (reveal) {

            Animator revealAnimator = ViewAnimationUtils.createCircularReveal(view, w / 2, h / 2, 0, maxRadius);

            view.setVisibility(View.VISIBLE);
            revealAnimator.start();

        } else {

            Animator anim = ViewAnimationUtils.createCircularReveal(view, w / 2, h / 2, maxRadius, 0);

            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Runs only after the shrink finishes, so the dialog stays on screen for the
                    // whole animation.
                    dialogCourse.dismiss();
                    view.setVisibility(View.INVISIBLE);

                }
            });

            anim.start();
        }

    }



}
