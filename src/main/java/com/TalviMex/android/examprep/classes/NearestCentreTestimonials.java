/*
 * Loads a centre's student testimonials page by page from a web service and shows them in a
 * RecyclerView, with full-screen offline and error states and a dialog for a single testimonial.
 * The centre id and type come from the launching intent and go out as form fields on each request.
 * onCreate starts the first request through executeQuery, CallAddr delivers the reply to
 * getWebResponse, and setResult parses it into the adapter. The scroll listener calls executeQuery
 * again near the list's end. current_page, total_pages and loadingBool are shared by these paths
 * and decide which page is asked for and whether another request may start.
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
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.adapters.NearestCentreTestimonialsAdapter;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.NearestCentreTestimonialsHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own web-result callback, click listener for the close and retry views, and
 * item-click listener for the testimonial adapter.
 */
public class NearestCentreTestimonials extends AppCompatActivity implements OnWebServiceResult,View.OnClickListener,NearestCentreTestimonialsAdapter.ClickListener{

    /**
     * Filled from the intent extras "centre_id" and "centre_type" in onCreate and sent unchanged
     * with every page request.
     */
    private String centre_id="",centre_type="";
    int position;
    ImageView image;
    private AlertDialog dialog;
    TextView enquiry,title,no_item_text,try_again, message;
    View network_layer,noNetwork;
    ImageView close_icon;
    /**
     * loadingBool gates the scroll listener. It is true after a page loads or a failed page is
     * rolled back, and false while a scroll-started request is pending.
     */
    boolean loadingBool=false,isAppinBg=true;
    RelativeLayout parent;
    Toolbar toolbarNearestCentre;
    RecyclerView testimonials_recyclerView;
    NearestCentreTestimonialsAdapter testimonialsAdapter;
    LinearLayoutManager mLayoutManager;
    List<NearestCentreTestimonialsHandler> list=new ArrayList<>();
    /**
     * current_page is the last page asked for or loaded, so starting at 0 makes the first request
     * ask for page 1. total_pages is replaced by the server's "total_page" value after each
     * successful reply.
     */
    int current_page=0,total_pages=1;
    /**
     * Kept as a field so setResult can attach the exact request fields to an error report when
     * parsing fails.
     */
    private FormBody.Builder params;
    boolean loadMore=true;
    /**
     * Recomputed from the layout manager on every downward scroll to decide when the next page is
     * needed.
     */
    int visibleItemCount = 0, totalItemCount = 0, pastVisiblesItems = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearest_centre_testimonials);
        enquiry=findViewById(R.id.enquiry);
        close_icon=findViewById(R.id.close_icon);
        CommonUtilities.setTypeface(NearestCentreTestimonials.this,enquiry,CommonUtilities.VIEW_TYPE.TEXTVIEW,CommonUtilities.TYPE_FACE.OSWALD,Typeface.BOLD);
        close_icon.setOnClickListener(this);
        no_item_text=findViewById(R.id.no_item_text);
        no_item_text=findViewById(R.id.no_item_text);
        parent=findViewById(R.id.parent);
        testimonials_recyclerView=findViewById(R.id.testimonials_recyclerView);
        centre_id=getIntent().getStringExtra("centre_id");
        centre_type=getIntent().getStringExtra("centre_type");
        noNetwork=findViewById(R.id.network_layer2);
        image=noNetwork.findViewById(R.id.image);
        try_again=noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(NearestCentreTestimonials.this,try_again,CommonUtilities.VIEW_TYPE.TEXTVIEW,CommonUtilities.TYPE_FACE.CALLIBRI,Typeface.BOLD);
        title = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);

        // The request starts before the adapter and layout manager below exist. setResult uses
        // both, so they must be set by the time the reply reaches getWebResponse.
        executeQuery();
        testimonialsAdapter = new NearestCentreTestimonialsAdapter(this,list);
        mLayoutManager = new LinearLayoutManager(NearestCentreTestimonials.this);
    }

    public void executeQuery(){
        loadMore = false;
        // The page number advances before the request is built. Each failure path below and in
        // getWebResponse moves it back, so a retry asks for the same page again.
        current_page++;
        params = new FormBody.Builder();
        params.add("centre_id",centre_id);
        params.add("type",centre_type);
        params.add("current_page", current_page + "");

        // Only sends when connected. Otherwise nothing is sent and the page counter is restored.
        if(NetworkStatus.getInstance(NearestCentreTestimonials.this).isConnectedToInternet()){
            CallAddr sendData = new CallAddr(NearestCentreTestimonials.this,
                    CommonUtilities.getDomainTwoUrl(NearestCentreTestimonials.this)+"/api/api_init.php?api=centreInformation&action=testimonials",
                    params, CommonUtilities.SERVICE_TYPE.CENTRE_TESTIMONIALS,NearestCentreTestimonials.this);
            parent.setVisibility(View.VISIBLE);
            noNetwork.setVisibility(View.GONE);
            // For the first page the list and empty-state text are hidden so only the loader
            // shows. Later pages leave the loaded items visible under the loader.
            if (current_page == 1) {
                testimonials_recyclerView.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                CommonUtilities.showLoading(this,null,false);

            } else {
                no_item_text.setVisibility(View.GONE);
                CommonUtilities.showLoading(NearestCentreTestimonials.this,null,false);
            }
            sendData.execute(new String[0]);
        }
        else {
            // With items already on screen, the page is rolled back and loadingBool re-armed so
            // the next scroll retries, and only a light offline notice is shown. With none, the
            // counter resets to 0 and the full-screen offline layer appears; its Try Again button
            // calls executeQuery, which then asks for page 1.
            if(list.size()>0){
                CommonUtilities._Log(CommonUtilities.logs.e,"pos","if");
                current_page--;
                loadingBool = true;
                CommonUtilities.noNetwork(parent);
            }else {
                CommonUtilities._Log(CommonUtilities.logs.e,"pos","else");
                current_page=0;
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

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and paired with the unregister in onPause. Only broadcasts
        // whose action equals this exact string reach the receiver.
        registerReceiver(receiver,new IntentFilter("Please check your internet connection."));

        TCY.getmInstance().trackScreenView("Nearest Centre Testimonials");
    }



    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch keeps onPause from failing in that case.
        try {
            unregisterReceiver(receiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service) {
        switch (service){
            case CENTRE_TESTIMONIALS:
                // An empty reply counts as a failed request. On page 1 the whole screen shows the
                // error. On later pages the page is rolled back, scrolling is re-armed and a
                // snackbar reports the error, so the items already loaded stay visible.
                if (result.isEmpty()){
                    if (current_page == 1) {
                        CommonUtilities.hideLoading();
                        CommonUtilities.showSomethingWrong(noNetwork, parent);
                    } else {
                        CommonUtilities.hideLoading();
                        current_page--;
                        loadingBool = true;
                        CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
                    }
                } else {
                    parent.setVisibility(View.VISIBLE);
                    noNetwork.setVisibility(View.GONE);
                    CommonUtilities.hideLoading();
                    setResult(result);
                }
                break;
        }
    }

    private void setResult(String result) {

        CommonUtilities._Log(CommonUtilities.logs.e,"Exception at NotesFragment ","setResult");
        try {
            CommonUtilities._Log(CommonUtilities.logs.e,"try ","setResult");
            JSONObject jsonObject = new JSONObject(result);
            // A success value of 0 means no testimonials. The server's message replaces the list
            // on screen.
            int sucess=jsonObject.getInt("success");
            if(sucess==0){
                String message=jsonObject.getString("message");
                parent.setVisibility(View.GONE);
                no_item_text.setVisibility(View.VISIBLE);
                no_item_text.setText(message);
            }else {
                CommonUtilities._Log(CommonUtilities.logs.e,"else ","setResult");
                total_pages = jsonObject.getInt("total_page");
                // The server's page number overwrites the local counter, and it then decides below
                // between first-time list setup and a plain refresh.
                current_page = jsonObject.getInt("current_page");
                JSONArray jsonArray = jsonObject.getJSONArray("testimonial");

                // Each entry must carry "name", "image" and "message". A missing key throws
                // JSONException and ends the loop, leaving earlier entries of the same page in the
                // adapter.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjectObject=jsonArray.getJSONObject(i);
                    NearestCentreTestimonialsHandler handler= new NearestCentreTestimonialsHandler();
                    handler.setName(jsonObjectObject.getString("name"));
                    handler.setImage(jsonObjectObject.getString("image"));
                    handler.setMessage(jsonObjectObject.getString("message"));
                    testimonialsAdapter.list.add(handler);

                }
                try {
                    // The layout manager, adapter, click listener and scroll listener are attached
                    // once, on page 1. Later pages only append to the adapter's list and notify
                    // it.
                    if (current_page == 1) {
                        CommonUtilities._Log(CommonUtilities.logs.e,"try ","setResult"+current_page);
                        testimonials_recyclerView.setLayoutManager(mLayoutManager);
                        testimonials_recyclerView.setAdapter(testimonialsAdapter);
                        testimonialsAdapter.setClickListener(this);
                        testimonials_recyclerView.addOnScrollListener(mScrollListener);
                        testimonials_recyclerView.setVisibility(View.VISIBLE);
                    }else {
                        CommonUtilities._Log(CommonUtilities.logs.e,"else ","setResult"+current_page);
                        testimonialsAdapter.notifyDataSetChanged();
                    }
                    // Re-arms the scroll listener so reaching the end again can request the next
                    // page.
                    loadMore = true;
                    loadingBool = true;
                    no_item_text.setVisibility(View.GONE);
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e,"excep=",e.toString());
                    e.printStackTrace();
                }

            }

        } catch (JSONException e) {
            // Sends the request fields and the raw reply with the parse error. Only a failed first
            // page resets the counter and shows the full-screen error.
            CommonUtilities.sendErrorReport(NearestCentreTestimonials.this, CommonUtilities.SERVICE_TYPE.CENTRE_TESTIMONIALS, params, result, e);
            CommonUtilities._Log(CommonUtilities.logs.e,"setResult ","exception "+e);
            if (current_page == 1) {
                current_page = 0;
                CommonUtilities.showSomethingWrong(noNetwork, parent);
            }

        } catch (Exception e){
            CommonUtilities._Log(CommonUtilities.logs.e," Parseing ","exception "+e);
        }

    }

    /**
     * Handles the connectivity broadcast while the activity is resumed. It shows the same two
     * offline states as executeQuery, chosen by whether the list already holds items.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase("Please check your internet connection.")){
                CommonUtilities._Log(CommonUtilities.logs.e,"here ","here ");
                if(list.size()>0){
                    CommonUtilities.noNetwork(parent);
                }else {
                    // Resetting to 0 and hiding the loader lets Try Again start cleanly from page
                    // 1 even if a first-page request was pending.
                    current_page=0;
                    CommonUtilities.hideLoading();
                    parent.setVisibility(View.GONE);
                    no_item_text.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    CommonUtilities._Log(CommonUtilities.logs.e,"visible", "= "+noNetwork.getVisibility() );
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Please check your internet connection.");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Dispatches by view id: the close icon leaves the activity, and the retry button repeats
        // the last failed page request.
        int id=v.getId();
        switch (id){
            case R.id.close_icon:
                onBackPressed();
                break;
            case R.id.try_again:
                executeQuery();
                break;
        }
    }

    @Override
    public void ItemClicked(View v, int position) {
        // The position indexes the adapter's own list, which setResult appends to, so it matches
        // the row that was tapped.
        showTestimonialsDialog(testimonialsAdapter.list.get(position).getImage(),testimonialsAdapter.list.get(position).getName()
                ,testimonialsAdapter.list.get(position).getMessage());

    }

    // Testimonials by Student dialogs
    private void showTestimonialsDialog(String image, String username, String reviewMessage)
    {
        final TextView userName, userMessage;
        final ImageView userImage, close_icon;

        try {
            // Any dialog still showing is closed before a new one is built. The finally block
            // clears the field even if dismissing throws, so a broken dialog is never reused.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            dialog = null;
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(NearestCentreTestimonials.this);
        LayoutInflater inflater = LayoutInflater.from(NearestCentreTestimonials.this);
        // Inflated with no parent because AlertDialog.Builder.setView attaches it later.
        final View dialogView = inflater.inflate(R.layout.testimonial_dialog_layout, null);

        close_icon = dialogView.findViewById(R.id.close_icon);
        userName = dialogView.findViewById(R.id.userName);
        userMessage = dialogView.findViewById(R.id.userMessage);
        userImage = dialogView.findViewById(R.id.userImage);

        CommonUtilities.setTypeface(NearestCentreTestimonials.this,userName, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, Typeface.BOLD);
        CommonUtilities.setTypeface(NearestCentreTestimonials.this,userMessage, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);

        userName.setText(username);
        userMessage.setText(reviewMessage);

        // Glide loads the image as a center-cropped bitmap, using the same drawable as placeholder
        // and error image and caching on disk. setResource wraps the bitmap in a circular
        // RoundedBitmapDrawable to show a round avatar.
        Glide.with(NearestCentreTestimonials.this).load(image).asBitmap().centerCrop()
                .placeholder(R.drawable.no_image_icon).error(R.drawable.no_image_icon).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new BitmapImageViewTarget(userImage)
                {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                        drawable.setCircular(true);
                        userImage.setImageDrawable(drawable);
                    }
                });

        // Dismisses whatever the dialog field holds when tapped, which is the dialog created
        // below.
        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialogBuilder.setView(dialogView);

        dialog = dialogBuilder.create();
        // Touches outside do not close the dialog, so the close icon is the on-screen way out.
        dialog.setCanceledOnTouchOutside(false);

        // Once the dialog is on screen, API 21 and above run the circular reveal, because
        // ViewAnimationUtils.createCircularReveal needs API 21.
        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                // Create and start the animation:
                if (Build.VERSION.SDK_INT >= 21)
                {
                    revealShow(dialogView, true, null);
                } else {
                    NearestCentreTestimonials.this.dialog.show();
                }
            }
        });
        dialog.show();
    }

    /**
     * Animates the view with id "reveal" in the dialog layout as a circle centred in that view. b
     * true grows it from nothing to full size; b false shrinks it and then dismisses the given
     * dialog, so that argument is only read, and must be non-null, when b is false.
     */
    public void revealShow(View dialogView, boolean b, final AlertDialog dialog) {
        final View view = dialogView.findViewById(R.id.reveal);

        int w = view.getWidth();
        int h = view.getHeight();

        // Half the view's diagonal, so the circle reaches the corners. For example, w=400 and
        // h=300 give 40000 + 22500 = 62500, so the radius is 250. The int products overflow only
        // for views larger than about 92,000 pixels per side.
        float maxRadius = (float) Math.sqrt(w * w / 4 + h * h / 4);

        if (b) {
            // Starts at radius 0 from the centre (w/2, h/2). The view is made visible right after
            // creation so the reveal plays on it.
            Animator revealAnimator = ViewAnimationUtils.createCircularReveal(view, w / 2, h / 2, 0, maxRadius);

            view.setVisibility(View.VISIBLE);
            revealAnimator.start();

        } else {
            // Reverses the reveal. The view is hidden only after the animation ends, which keeps
            // the shrinking circle visible while it runs.
            Animator anim = ViewAnimationUtils.createCircularReveal(view, w / 2, h / 2, maxRadius, 0);

            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    dialog.dismiss();
                    view.setVisibility(View.INVISIBLE);

                }
            });
            anim.start();
        }

    }

    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            // Only downward scrolls can trigger paging. Upward scrolls and layout passes with dy 0
            // are ignored.
            if (dy > 0)
            {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                if (loadingBool)
                {
                    // The end is reached when the first visible position plus the visible count
                    // covers every item. For example, 4 visible rows starting at position 6 with
                    // 10 items give 10 >= 10, so the next page is loaded.
                    if (((visibleItemCount + pastVisiblesItems) >= totalItemCount))
                    {
                        // Cleared before the request so further scroll events do not start a
                        // second request for the same page.
                        loadingBool = false;
                        CommonUtilities._Log(CommonUtilities.logs.e,"scroll","current="+current_page+" total="+total_pages);
                        // No request is made once the server's current page equals its total page
                        // count.
                        if(current_page!=total_pages){
                            executeQuery();
                        }
                    }
                }
            }
        }
    };
}
