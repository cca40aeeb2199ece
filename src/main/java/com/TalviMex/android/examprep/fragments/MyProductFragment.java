/*
 * Shows the user's purchased products, or a buy prompt when the server reports none. onCreateView
 * looks up the views, publishes parentLayout through the static parent and calls
 * getMyProdutsDetail. That call sends user_id only while MyProducts.analysisPager is on page 0.
 * getWebResponse turns success 0 into the prompt linking to PlansAndPricing, or parses products
 * into model and binds a MyProductsAdapter. A receiver registered in onResume and the try-again
 * button both reuse the size of model to choose the offline display.
 */
package com.TalviMex.android.examprep.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.adapters.MyProductsAdapter;
import com.TalviMex.android.examprep.classes.MyProducts;
import com.TalviMex.android.examprep.classes.PlansAndPricing;
import com.TalviMex.android.examprep.customviews.DividerItemDecoration;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.SubsriptionHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProductFragment extends Fragment implements OnWebServiceResult, View.OnClickListener {
    Context context;
    /**
     * Cleared at the start of each non-empty reply; its size picks between
     * CommonUtilities.noNetwork and the full no-network layer when offline.
     */
    ArrayList<SubsriptionHandler> model = new ArrayList<>();
    RecyclerView mRecycler;
    private FormBody.Builder params;
    View view;
    TextView no_item_text, no_item;
    Button subscribe_btn;
    /**
     * The buy prompt, shown instead of the list when the reply has success 0.
     */
    public RelativeLayout subscribed;
    TextView subscribe_txt_msg;
    /**
     * Static, so every onCreateView replaces the reference seen by other classes.
     */
    public static RelativeLayout parent;
    /**
     * This instance's own list container; the static parent points at whichever instance ran
     * onCreateView last.
     */
    private RelativeLayout parentLayout;
    CallAddr myProduct;
    ImageView no_network;
    View noNetwork;
    ImageView image;
    TextView try_again;
    TextView title;
    TextView message;

    public MyProductFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The request starts here, before the view is returned, so the first load happens during
        // view creation.
        view = inflater.inflate(R.layout.common_list, container, false);
        mRecycler = view.findViewById(R.id.common_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        mRecycler.setLayoutManager(layoutManager);
        no_item = view.findViewById(R.id.no_item_text);
        no_item_text = view.findViewById(R.id.no_item_text_new);
        subscribed = view.findViewById(R.id.subscribed);
        subscribe_txt_msg = view.findViewById(R.id.text_msg);
        subscribe_btn = view.findViewById(R.id.subscribe_btn);
        parentLayout = view.findViewById(R.id.common_list_class);
        // Published for other classes; onDestroyView clears it only if it still points at this
        // layout.
        parent = parentLayout;
        View view1 = view.findViewById(R.id.viewshadow);
        // The shadow strip from the shared layout is always hidden on this screen.
        view1.setVisibility(View.GONE);
        no_network = view.findViewById(R.id.no_network);
        noNetwork = view.findViewById(R.id.network_layer);
        image = noNetwork.findViewById(R.id.image);
        try_again = noNetwork.findViewById(R.id.try_again);
        title = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);
        CommonUtilities.setTypeface(context, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        try_again.setOnClickListener(this);
        getMyProdutsDetail();
        return view;
    }

    public void getMyProdutsDetail() {
        // Returns without touching any view unless the pager is on item 0; with item 1 selected no
        // request is sent and no loading is shown.
        if (MyProducts.analysisPager.getCurrentItem() != 0) {

            return;
        }

        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            params = new FormBody.Builder();
            params.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
            myProduct = new CallAddr(context,
                    CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/my_products", params, CommonUtilities.SERVICE_TYPE.MY_PRODUCTS, this);
            // parentLayout stays hidden until getWebResponse makes it visible again.
            myProduct.execute();
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            no_item_text.setVisibility(View.GONE);
            subscribed.setVisibility(View.GONE);
            parentLayout.setVisibility(View.GONE);
            CommonUtilities.showLoading(getContext(), null, false);
        } else {
            try {
                // Offline with products already listed only calls CommonUtilities.noNetwork; with
                // none, everything else is hidden and the no-network layer shown.
                if (model.size() > 0) {
                    CommonUtilities.noNetwork(parentLayout);
                } else {
                    subscribed.setVisibility(View.GONE);
                    parentLayout.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    no_item.setVisibility(View.GONE);
                    no_item_text.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Please check your internet connection.");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                }
            } catch (Exception e) {
                // Any exception while switching the offline views is reported to the user as a
                // snackbar.
                CommonUtilities.showSnack(getView(),"Some error occurred");
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The identity check keeps a newer instance's layout: if B set parent after A, destroying
        // A leaves parent pointing at B's layout.
        if (parent == parentLayout) {
            parent = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that is not registered throws on Android, so the exception
            // is caught and printed.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE serviceType) {
        // Loading is hidden and the list container shown before any branch; the empty branch and
        // the catch blocks hide it again.
        parentLayout.setVisibility(View.VISIBLE);
        CommonUtilities.hideLoading();

        // An empty reply is shown as the no-network layer with the Try Again label.
        if (response.isEmpty()) {
            parentLayout.setVisibility(View.GONE);
            subscribed.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title.setText("Please check your internet connection.");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
        } else {
            try {
                // Items are added one at a time, so if parsing fails partway, the ones before the
                // failure stay in model while the error layer is shown.
                model.clear();
                JSONObject reader = new JSONObject(response);
                if (reader.getInt("success") == 0) {
                    mRecycler.setVisibility(View.GONE);
                    subscribed.setVisibility(View.VISIBLE);
                    // API 24 and later use the flagged fromHtml overload; older versions use the
                    // single-argument form, both rendering the server message as HTML.
                    if(Build.VERSION.SDK_INT>=24) {
                        subscribe_txt_msg.setText(Html.fromHtml(reader.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                    }else{
                        subscribe_txt_msg.setText(Html.fromHtml(reader.getString("message")));
                    }
                    subscribe_btn.setText(R.string.Buy);
                    // The buy button opens PlansAndPricing from the host activity.
                    subscribe_btn.setOnClickListener(view -> {
                        Intent intent = new Intent(getActivity(), PlansAndPricing.class);
                        requireActivity().startActivity(intent);
                    });
                } else {
                    no_item.setVisibility(View.GONE);
                    mRecycler.setVisibility(View.VISIBLE);
                    // Every field below is read with a required getter, so one missing key throws
                    // JSONException for the whole reply.
                    JSONArray productArray = reader.getJSONArray("products");
                    for (int i = 0; i < productArray.length(); i++) {
                        JSONObject productObj = productArray.getJSONObject(i);
                        SubsriptionHandler handler = new SubsriptionHandler();

                        handler.setPackName(productObj.getString("name"));
                        handler.setPrice(productObj.getString("price"));
                        handler.setPackDetails(productObj.getString("details"));
                        handler.setPackOrderDate(productObj.getString("order_date"));
                        handler.setPackActivationDate(productObj.getString("activation_date"));
                        handler.setPackValidationDate(productObj.getString("expiry_date"));
                        handler.setCatDetails(productObj.getJSONArray("exam_categories"));
                        // Each product's visibility flag starts false.
                        handler.setVisibility(false);
                        model.add(handler);
                    }
                    MyProductsAdapter adapter = new MyProductsAdapter(context, model);
                    mRecycler.setAdapter(adapter);
                    mRecycler.setLayoutManager(new LinearLayoutManager(context));
                    // A divider decoration is added once per list.
                    if (mRecycler.getItemDecorationCount() == 0) {
                        mRecycler.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(context, R.drawable.line), false, false));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Parse failures are reported with the form body and raw reply, then shown as the
                // no-network layer.
                CommonUtilities.sendErrorReport(context, serviceType, params, response, e);
                parentLayout.setVisibility(View.GONE);
                subscribed.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Please check your internet connection.");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");

            } catch (Exception e) {
                // Other exceptions show the same layer but send no report.
                e.printStackTrace();
                parentLayout.setVisibility(View.GONE);
                subscribed.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Please check your internet connection.");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so broadcasts are handled only while resumed.
        context.registerReceiver(receiver,new IntentFilter("Please check your internet connection."));
        TCY.getmInstance().trackScreenView("My Product Fragment");
    }

    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase("Please check your internet connection.")){
                // Unlike the empty case, a populated list stays on screen and only
                // CommonUtilities.noNetwork is signalled.
                if (model.size() > 0) {
                    CommonUtilities.noNetwork(parentLayout);
                } else {
                    parentLayout.setVisibility(View.GONE);
                    subscribed.setVisibility(View.GONE);
                    CommonUtilities.hideLoading();
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Please check your internet connection.");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                }
            }

        }
    };

    @Override
    public void onClick(View view) {
        if (view.getId() == try_again.getId()) {
            // Retry goes through the same page-0 check, so it does nothing while another pager
            // page is selected.
            getMyProdutsDetail();


        }
    }
}
