/*
 * Fetches the stored user's pending orders from the server, lists them, and sends a tapped order
 * on to payment. getPendingOrder posts the user id and currency type through CallAddr, but only
 * while the pager is on page index 1. It hides the content and shows a loading indicator until
 * getWebResponse runs. getWebResponse then shows one of three things: a buy prompt when success is
 * 0, the order list, or an offline panel when the reply is empty or cannot be parsed. ItemClicked
 * turns an order's stored products JSON into OrderHandler objects for BuyPacksWalletWork, or opens
 * a web payment page when that list is empty. A broadcast receiver, registered in onResume and
 * unregistered in onPause, reacts to offline notices, and the Try Again button reruns the fetch.
 */
package com.TalviMex.android.examprep.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.adapters.PendingOrderAdapter;
import com.TalviMex.android.examprep.classes.BuyPacksWalletWork;
import com.TalviMex.android.examprep.classes.MyProducts;
import com.TalviMex.android.examprep.classes.PaymentWebView;
import com.TalviMex.android.examprep.classes.PlansAndPricing;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.OrderHandler;
import com.TalviMex.android.examprep.model.PendingOrderHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingOrderFragment extends Fragment implements OnWebServiceResult, PendingOrderAdapter.ClickListener, View.OnClickListener {
    /**
     * Set in onAttach; getPendingOrder does nothing while it is still null.
     */
    Context context;
    View view;
    RecyclerView product_list;
    CallAddr myProduct;
    /**
     * Parsed pending orders. The list's size decides how offline is handled: with orders shown,
     * only CommonUtilities.noNetwork is called on parent; with none, the whole screen switches to
     * the offline panel.
     */
    List<PendingOrderHandler> model = new ArrayList<>();
    /**
     * Kept as a field so getWebResponse can attach the request parameters to the error report when
     * the reply is not valid JSON.
     */
    private FormBody.Builder params;
    TextView no_item, no_item_text, subscribe_txt_msg, title, message, try_again;
    RelativeLayout subscribed, parent;
    Button subscribe_btn;
    /**
     * Created in onCreateView and reused by ItemClicked, which clears it on every tap that has
     * products.
     */
    List<OrderHandler> mModels;
    ImageView no_network, image;
    View noNetwork;

    /**
     * The action string is matched case-insensitively against the same text used as the
     * IntentFilter action in onResume.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                if (model.size() > 0) {
                    CommonUtilities.noNetwork(parent);
                } else {
                    parent.setVisibility(View.GONE);
                    CommonUtilities.hideLoading();
                    subscribed.setVisibility(View.GONE);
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
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.common_list, container, false);
        product_list = view.findViewById(R.id.common_list);
        no_item = view.findViewById(R.id.no_item_text);
        no_item_text = view.findViewById(R.id.no_item_text_new);
        subscribed = view.findViewById(R.id.subscribed);
        subscribe_txt_msg = view.findViewById(R.id.text_msg);
        subscribe_btn = view.findViewById(R.id.subscribe_btn);
        parent = view.findViewById(R.id.common_list_class);
        no_network = view.findViewById(R.id.no_network);
        view.findViewById(R.id.viewshadow).setVisibility(View.GONE);
        noNetwork = view.findViewById(R.id.network_layer);

        // These four views are looked up inside network_layer, so they belong to the offline panel
        // and are reused by every failure branch.
        image = noNetwork.findViewById(R.id.image);
        try_again = noNetwork.findViewById(R.id.try_again);
        title = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);
        CommonUtilities.setTypeface(context, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        try_again.setOnClickListener(this);

        // The fetch starts here. mModels is assigned just after and is used only by ItemClicked.
        getPendingOrder();
        mModels = new ArrayList<>();
        return view;
    }

    public void getPendingOrder() {
        if (context == null) {
            return;
        }
        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            // Only load while the pending-order page is the one shown
            if (MyProducts.analysisPager.getCurrentItem() != 1) {
                return;
            }
            // Both values go out as form fields; the integer currency type becomes text through
            // string concatenation, so 2 is sent as "2".
            params = new FormBody.Builder();
            params.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
            params.add("currency_type", "" + SharedPrefManager.getIntPrefVal(context, "currency_type"));
            myProduct = new CallAddr(context, CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/my_pending_order", params, CommonUtilities.SERVICE_TYPE.MY_PRODUCTS, this);
            myProduct.execute();

            // All content views are hidden while the request runs; getWebResponse makes parent
            // visible again once a reply arrives.
            parent.setVisibility(View.GONE);
            subscribed.setVisibility(View.GONE);
            no_item_text.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);

            CommonUtilities.showLoading(getContext(), null, false);
        } else {
            // Same split as the receiver: keep the existing list and notify, or show the full
            // offline panel when nothing is loaded.
            if (model.size() > 0) {
                CommonUtilities.noNetwork(parent);
            } else {
                no_network.setVisibility(View.GONE);
                parent.setVisibility(View.GONE);
                subscribed.setVisibility(View.GONE);
                no_item.setVisibility(View.GONE);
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
    public void onPause() {
        super.onPause();

        try {
            // unregisterReceiver throws if the receiver is not registered; the exception is caught
            // and logged so onPause still completes.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE serviceType) {

        // parent is shown and loading stopped first; every failure branch below hides parent
        // again.
        parent.setVisibility(View.VISIBLE);
        CommonUtilities.hideLoading();
        // An empty reply is treated like a lost connection and shows the offline panel with Try
        // Again.
        if (response.isEmpty()) {
            parent.setVisibility(View.GONE);
            subscribed.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title.setText("Please check your internet connection.");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
        } else {
            try {
                JSONObject j = new JSONObject(response);
                // success 0 swaps the list for a message rendered from HTML and a Buy button that
                // opens PlansAndPricing. API 24 and later use the flagged fromHtml overload; older
                // versions use the one-argument form.
                if (j.getInt("success") == 0) {
                    parent.setVisibility(View.GONE);
                    subscribed.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        subscribe_txt_msg.setText(Html.fromHtml(j.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        subscribe_txt_msg.setText(Html.fromHtml(j.getString("message")));
                    }
                    subscribe_btn.setText(R.string.Buy);
                    subscribe_btn.setOnClickListener(view -> {
                        Intent intent = new Intent(getActivity(), PlansAndPricing.class);
                        requireActivity().startActivity(intent);
                    });
                } else {
                    // Old orders are cleared first so a reload or Try Again does not duplicate
                    // entries.
                    model.clear();
                    no_item.setVisibility(View.GONE);
                    product_list.setVisibility(View.VISIBLE);
                    // Every entry must have orderid, name, amount, payment_mode, order_date and a
                    // products array; any missing key throws and the whole screen falls back to
                    // the offline panel.
                    JSONArray jsonArray = j.getJSONArray("orderdetail");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // This local variable shadows the field, which is why the add below goes
                        // through this.model.
                        PendingOrderHandler model = new PendingOrderHandler();
                        model.setOrderid(object.getString("orderid"));
                        model.setName(object.getString("name"));
                        model.setAmount(object.getString("amount"));
                        model.setPayment_mode(object.getString("payment_mode"));
                        model.setOrder_date(object.getString("order_date"));
                        // The products array is stored as JSON text, for example "[]" when empty,
                        // and ItemClicked parses it back later.
                        model.setProducts(object.getJSONArray("products").toString());
                        this.model.add(model);
                    }
                    // Outside the loop, model again means the field, so the adapter gets the full
                    // order list.
                    PendingOrderAdapter adapter = new PendingOrderAdapter(context, model);
                    adapter.setClickListener(this);
                    product_list.setAdapter(adapter);
                    product_list.setLayoutManager(new LinearLayoutManager(context));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CommonUtilities.sendErrorReport(context, serviceType, params, response, e);
                parent.setVisibility(View.GONE);
                subscribed.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Please check your internet connection.");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
            } catch (Exception e) {
                e.printStackTrace();
                parent.setVisibility(View.GONE);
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
    public void ItemClicked(View v, int position) {
        // Offline taps only show a snackbar and open nothing.
        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            String order = model.get(position).getProducts();
            // Any failure while parsing, for example a non-numeric product_amount raising
            // NumberFormatException, is only logged, so the tap opens nothing.
            try {
                JSONArray detail = new JSONArray(order);
                if (detail.length() > 0) {
                    mModels.clear();
                    for (int i = 0; i < detail.length(); i++) {
                        JSONObject p = detail.getJSONObject(i);
                        OrderHandler mModel = new OrderHandler();
                        mModel.setName(p.getString("product_name"));
                        mModel.setDdate(p.getString("pack_date"));
                        // The amount arrives as a string and is parsed to a double, so "499.00"
                        // becomes 499.0.
                        mModel.setPrice(Double.parseDouble(p.getString("product_amount")));
                        mModel.setId(p.getString("product_id"));
                        mModel.setGroup_id(p.getString("product_group_id"));
                        mModel.setMonth(p.getString("product_month"));
                        // pro_desc is optional and defaults to an empty string; every other
                        // product key is required.
                        String pro_desc = (p.has("pro_desc")) ? p.getString("pro_desc") : "";
                        mModel.setPro_desc(pro_desc);
                        mModels.add(mModel);
                    }
                    // The converted list is saved as JSON under PendingOrderPack, and the raw
                    // products text is also passed as the PRODUCTARRAY extra.
                    Gson gson = new Gson();
                    String jsonText = gson.toJson(mModels);
                    SharedPrefManager.setPrefVal(context, "PendingOrderPack", jsonText);
                    Intent i = new Intent(context, BuyPacksWalletWork.class);
                    i.putExtra("PRODUCTARRAY", order);
                    startActivity(i);
                } else {
                    // Order without product details is paid through the web payment page
                    String url = CommonUtilities.getDomainTwoUrl(context) + "/app/exam_prep_app_upgraded/connection/pay.php?action=activate_order&user_id=" + SharedPrefManager.getPrefVal(context, "user_id") + "&orderid=" + model.get(position).getOrderid() + "&show_header=1&amount=" + model.get(position).getAmount();
                    Intent intent = new Intent(context, PaymentWebView.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CommonUtilities.showSnack(view, "Please check your internet connection.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume to pair with the unregister in onPause; the screen view is
        // also tracked here.
        context.registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
        TCY.getmInstance().trackScreenView("Pending Order Fragment");
    }

    @Override
    public void onClick(View view) {
        // Only the Try Again view has this listener set, and a tap repeats the fetch.
        if (view.getId() == try_again.getId()) {
            getPendingOrder();
        }
    }
}
