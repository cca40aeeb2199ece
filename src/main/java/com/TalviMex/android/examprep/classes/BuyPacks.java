/*
 * Shows the user's selected exam packs as an order summary, lets them apply a promocode and then
 * sends them to a payment web page. The selection is stored in shared preferences under
 * "selectedPacks" as Gson JSON. onCreate and onResume read it into mModels, item removal and
 * onPause write it back, and MakePayment empties it. Every network request goes out through
 * CallAddr, and every answer comes back to getWebResponse, which picks a branch by SERVICE_TYPE.
 * The field final_amount is recomputed from pack prices whenever the list changes, and it is the
 * amount sent to both the promocode check and the payment page.
 */
package com.TalviMex.android.examprep.classes;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.OrderAdapter;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.OrderHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own web-service callback, as the adapter's item click listener, and as the click
 * listener for the promocode link and the confirm button.
 */
public class BuyPacks extends AppCompatActivity implements OnWebServiceResult, OrderAdapter.ClickListener, View.OnClickListener {

    /**
     * Selected packs in display order; the position passed to ItemClicked is an index into this
     * list.
     */
    List<OrderHandler> mModels;
    TextView title, message, no_item_text, price_total, tv_price_final, promo_txt, tv_total;
    TextView try_again;
    ImageView image;
    View noNetwork;
    /**
     * Form builder for the latest request. Each request replaces it, so the error reports in
     * getWebResponse send whichever body was built last.
     */
    private FormBody.Builder body;
    ListView mListView;
    LinearLayout parent;
    OrderAdapter orderAdapter;
    Button confirm_order;
    /**
     * Local sum of the prices in mModels, sent as the amount to the promocode check and to the
     * payment page; an accepted promocode does not change it.
     */
    Double final_amount = 0.0;
    TextView promocode;
    LinearLayout promocode_applied;
    EditText entertext_dilog;
    AlertDialog dialog_promocode;
    RelativeLayout dialog_parent;
    /**
     * Last promocode the user typed; empty means none. It is cleared when the server rejects the
     * code and when a pack is removed, so an accepted code is not carried over to a changed list.
     */
    String promocode_val = "";
    /**
     * Reacts to a broadcast whose action is the offline message text itself and shows that text as
     * a toast. It is registered in onResume and unregistered in onPause.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //check network connection
            String action = intent.getAction();
            if (action.equalsIgnoreCase("Please check your internet connection.")) {

                CommonUtilities.showToast(BuyPacks.this, "Please check your internet connection.");
            }
        }
    };
    ImageView no_network;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_packs);
        Toolbar toolbar = findViewById(R.id.exam_alert_header);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setTitle("Order Summary");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        no_network = findViewById(R.id.no_network);
        noNetwork = findViewById(R.id.network_layer);
        image = noNetwork.findViewById(R.id.image);
        try_again = noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);

        title = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);
        // Try again reruns the promocode check with the current promocode_val and list; no loading
        // indicator is shown on this path.
        try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check_promocode();
            }
        });
        confirm_order = findViewById(R.id.confirm_order);
        confirm_order.setOnClickListener(this);
        parent = findViewById(R.id.parent);
        mListView = findViewById(R.id.mListView);
        price_total = findViewById(R.id.tv_price_total);
        promocode = findViewById(R.id.tv_promo_code);
        // The Html.fromHtml overload with flags exists only from API 24 (N), so older devices use
        // the single-argument form; both render the link text underlined.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            promocode.setText(Html.fromHtml("<u>Apply Promocode</u>?", Html.FROM_HTML_MODE_LEGACY));
        } else {
            promocode.setText(Html.fromHtml("<u>Apply Promocode</u>?"));
        }
        promo_txt = findViewById(R.id.promo_txt);
        promocode_applied = findViewById(R.id.promocode_applied);
        tv_price_final = findViewById(R.id.tv_price_final);
        tv_total = findViewById(R.id.tv_total);
        promocode.setOnClickListener(this);

        no_item_text = findViewById(R.id.no_item_text);
        mModels = new ArrayList<>();
        try {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type List<OrderHandler>, which
            // Gson needs in order to build OrderHandler objects rather than maps.
            Type type = new TypeToken<List<OrderHandler>>() {
            }.getType();
            String json = SharedPrefManager.getPrefVal(BuyPacks.this, "selectedPacks");
            // When the stored JSON parses to null, mModels stays the empty list created above; a
            // parse exception is only logged and leaves it the same way.
            if (gson.fromJson(json, type) != null) {
                mModels = gson.fromJson(json, type);
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Error", "while converting gson ");
        }
        // With no packs, no adapter is set and the total label keeps its layout text.
        if (mModels.size() > 0) {
            orderAdapter = new OrderAdapter(this, mModels);
            mListView.setAdapter(orderAdapter);
            orderAdapter.setClickListener(this);
            // Example: prices 199 and 299 give a total of 498.0, so the label shows the currency
            // prefix followed by formatPrice("498.0").
            Double total = 0.0;
            for (int i = 0; i < mModels.size(); i++) {
                total = total + mModels.get(i).getPrice();
            }
            final_amount = total;
            // A currency_type of 1 selects the rupee sign and any other value the dollar sign; the
            // trailing space separates the sign from the amount.
            String Currency = (SharedPrefManager.getIntPrefVal(BuyPacks.this, "currency_type") == 1) ? "\u20b9 " : "$ ";
            price_total.setText(Currency + CommonUtilities.formatPrice(final_amount + ""));
        }
    }

    /**
     * Repeats the onCreate work each time the activity comes to the front, rebuilding the adapter
     * and total from preferences, and then asks for the wallet balance.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so the offline toast appears only while this
        // screen is in front.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<List<OrderHandler>>() {
            }.getType();
            String json = SharedPrefManager.getPrefVal(BuyPacks.this, "selectedPacks");
            if (gson.fromJson(json, type) != null) {
                mModels = gson.fromJson(json, type);
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Error", "while converting gson ");
        }
        if (mModels.size() > 0) {
            orderAdapter = new OrderAdapter(this, mModels);
            mListView.setAdapter(orderAdapter);
            orderAdapter.setClickListener(this);
            Double total = 0.0;
            for (int i = 0; i < mModels.size(); i++) {
                total = total + mModels.get(i).getPrice();
            }
            final_amount = total;
            String Currency = (SharedPrefManager.getIntPrefVal(BuyPacks.this, "currency_type") == 1) ? "\u20b9 " : "$ ";
            price_total.setText(Currency + CommonUtilities.formatPrice(final_amount + ""));
        }
        getWalletBalance();
    }

    /**
     * Posts category_id to the category packs endpoint with a loading indicator, and the
     * GET_ORDERS branch of getWebResponse appends the returned packs. When offline, the no-network
     * view is shown in parent instead.
     */
    private void getPacks(String category_id) {
        body = new FormBody.Builder();
        body.add("category_id", category_id);
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            CallAddr call = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/category_packs", body, CommonUtilities.SERVICE_TYPE.GET_ORDERS, BuyPacks.this);
            CommonUtilities.showLoading(this, null, false);
            call.execute(new String[0]);
        } else {
            CommonUtilities.noNetwork(parent);
        }

    }

    /**
     * Inflates order_menu, which supplies the home and cart actions handled in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.order_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.action_home:
                intent = new Intent(this, Dashboard.class);
                // CLEAR_TOP finishes any activities that sit above an existing Dashboard in the
                // task, so home returns to it rather than stacking a new copy above this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            // The cart action starts the same payment as the confirm button, using the same comma
            // lists and promocode.
            case R.id.action_cart:
                String user_id = SharedPrefManager.getPrefVal(BuyPacks.this, "user_id");
                String amount = "" + final_amount;
                String group_id = "";
                String product_id = "";
                String month_id = "";
                // Joins the fields in list order and skips the comma after the last item; for
                // example, ids 5 and 9 give "5,9".
                for (int i = 0; i < mModels.size(); i++) {
                    group_id += mModels.get(i).getGroup_id();
                    product_id += mModels.get(i).getId();
                    month_id += mModels.get(i).getMonth();
                    if (i != mModels.size() - 1) {
                        group_id += ",";
                        product_id += ",";
                        month_id += ",";
                    }
                }

                // All three strings are empty when mModels is empty, so no payment page opens for
                // an empty order.
                if (group_id.length() > 0 && product_id.length() > 0 && month_id.length() > 0) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "html generated", "user_id=" + user_id + "&group_id=" + group_id + "&product_id=" + product_id + "&month=" + month_id + "&amount=" + amount);
                    MakePayment(BuyPacks.this, user_id, group_id, product_id, month_id, amount, promocode_val);
                }
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the answer to every CallAddr request started here, and service_type names the
     * request. An empty jsonString is treated as a failed call and shown as a snackbar.
     */
    @Override
    public void getWebResponse(String jsonString, CommonUtilities.SERVICE_TYPE service_type) {
        // The rupee prefix is the default, and each branch swaps in the dollar sign when
        // currency_type is not 1.
        String symbol = "\u20b9 ";
        switch (service_type) {
            case GET_ORDERS:
                CommonUtilities.hideLoading();
                if (!jsonString.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);

                        if (jsonObject.getInt("success") == 1) {

                            JSONArray jsonArray = new JSONArray(jsonObject.getString("packs_data"));
                            OrderHandler model;
                            // Each returned pack is appended to mModels without clearing the list
                            // first, so packs already loaded from preferences stay ahead of the
                            // new ones.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                model = new OrderHandler();
                                jsonObject = jsonArray.getJSONObject(i);
                                model.setDdate(jsonObject.getString("pack_date"));
                                model.setId(jsonObject.getString("pack_id"));
                                model.setName(jsonObject.getString("pack_name"));
                                model.setPrice(jsonObject.getInt("pack_price"));
                                mModels.add(model);
                            }
                            if (mModels.size() > 0) {
                                orderAdapter = new OrderAdapter(this, mModels);
                                mListView.setAdapter(orderAdapter);
                                orderAdapter.setClickListener(this);
                                Double total = 0.0;
                                for (int i = 0; i < mModels.size(); i++) {
                                    total = total + mModels.get(i).getPrice();
                                }
                                final_amount = total;
                                String Currency = (SharedPrefManager.getIntPrefVal(BuyPacks.this, "currency_type") == 1) ? symbol + CommonUtilities.formatPrice(final_amount + "") : "$ " + CommonUtilities.formatPrice(final_amount + "");
                                price_total.setText(Currency);
                            }
                        } else {
                            // Any success value other than 1 hides the order area and shows the
                            // server message as HTML in its place.
                            no_item_text.setVisibility(View.VISIBLE);
                            parent.setVisibility(View.GONE);
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                no_item_text.setText(Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                no_item_text.setText(Html.fromHtml(jsonObject.getString("message")));
                            }
                        }
                    } catch (JSONException je) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "Exception", "Exception......");
                        CommonUtilities.sendErrorReport(this, service_type, body, jsonString, je);
                    } catch (Exception e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "Exception", "Exception......");
                    }

                } else {
                    CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
                }

                break;
            case CHECK_PROMOCODE:
                String Currency = symbol;
                // dialog_promocode is null only when the check came from try again before the
                // dialog was ever opened, and no loading indicator was shown in that case.
                // Otherwise this closes the dialog and restores the content hidden when the check
                // began.
                if (dialog_promocode != null) {
                    dialog_promocode.dismiss();
                    dialog_parent.setVisibility(View.VISIBLE);
                    CommonUtilities.hideLoading();
                }
                if (!jsonString.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        // A rejected code is cleared so the payment link will not carry it, and
                        // the server message is shown in a dialog.
                        if (jsonObject.getInt("success") == 0) {
                            promocode_val = "";
                            CommonUtilities.showDialog(BuyPacks.this, "Information", jsonObject.getString("message"), 1, 0);
                        } else {
                            // For an accepted code, the apply link is hidden and the applied row
                            // with the promo message is shown; ItemClicked reverses this.
                            promocode_applied.setVisibility(View.VISIBLE);
                            promo_txt.setVisibility(View.VISIBLE);
                            promocode.setVisibility(View.GONE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // Concatenating the Spanned with an empty string keeps only its
                                // text, so any styling from the HTML is dropped.
                                promo_txt.setText("" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                promo_txt.setText("" + Html.fromHtml(jsonObject.getString("message")));
                            }


                            // The top line becomes Sub Total and shows the server's total_amount,
                            // while tv_price_final shows the server's final_amount. The field
                            // final_amount keeps the local sum.
                            tv_total.setText("Sub Total");
                            Currency = (SharedPrefManager.getIntPrefVal(BuyPacks.this, "currency_type") == 1) ? symbol : "$ ";
                            price_total.setText(Currency + CommonUtilities.formatPrice(jsonObject.getString("total_amount")));
                            tv_price_final.setText(Currency + CommonUtilities.formatPrice(jsonObject.getString("final_amount")));
                        }
                    } catch (JSONException je) {
                        // A response that cannot be parsed hides the whole order and shows a
                        // generic error in its place.
                        no_item_text.setVisibility(View.VISIBLE);
                        parent.setVisibility(View.GONE);
                        no_item_text.setText("An error occurred! Please try again.");
                        CommonUtilities.sendErrorReport(this, service_type, body, jsonString, je);
                    } catch (Exception e) {
                        no_item_text.setVisibility(View.VISIBLE);
                        parent.setVisibility(View.GONE);
                        no_item_text.setText("An error occurred! Please try again.");
                    }

                } else {
                    CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
                }
                break;
            case CHECK_WALLET:
                // This local variable shadows the field, so the wallet sum stays inside this
                // branch and does not change the order total or the payment amount.
                double final_amount = 0;
                if (!jsonString.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        if (jsonObject.getInt("success") == 1) {
                            JSONArray jsonArray = jsonObject.getJSONArray("myWalletArr");
                            // Adds every value of every object in myWalletArr, whatever its key;
                            // for example, [{"a":"10"},{"b":"5.5"}] sums to 15.5. A value that is
                            // not a number throws NumberFormatException, which the catch below
                            // handles after the earlier values were already added.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                Iterator<?> keys = jsonObject.keys();
                                while (keys.hasNext()) {
                                    String key = (String) keys.next();
                                    CommonUtilities._Log(CommonUtilities.logs.e, "Wallet", "key=" + key);
                                    String value = jsonObject.getString(key);
                                    CommonUtilities._Log(CommonUtilities.logs.e, "Wallet", "value=" + value);
                                    final_amount += Double.parseDouble(value);
                                    CommonUtilities._Log(CommonUtilities.logs.e, "Wallet", "final_amount=" + final_amount);
                                }
                            }
                        } else {
                            CommonUtilities.showSnack(parent, CommonUtilities.checkErrorMessage(jsonObject.toString()));
                        }
                    } catch (JSONException je) {
                        CommonUtilities.sendErrorReport(this, service_type, body, jsonString, je);
                        je.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                } else {
                    CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
                }
                break;
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
     * which is why it is wrapped. The list is then saved so that removals survive and the next
     * onCreate or onResume reads the same list.
     */
    @Override
    protected void onPause() {
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPrefManager.setPrefVal(BuyPacks.this, "selectedPacks", new Gson().toJson(mModels));

        super.onPause();
    }


    /**
     * Removes the pack at the adapter position from both mModels and the adapter's own data, and
     * drops any promocode. An emptied list is saved and the screen closes. Otherwise the total is
     * recomputed; for example, removing 199 from 199 and 299 puts 299.0 on both price labels,
     * labelled Total.
     */
    @Override
    public void ItemClicked(View view, int position) {
        mModels.remove(position);
        orderAdapter.removeAt(position);
        promocode_val = "";
        if (mModels.size() == 0) {
            String json = new Gson().toJson(mModels);
            SharedPrefManager.setPrefVal(BuyPacks.this, "selectedPacks", json);
            finish();
        } else {
            Double total = 0.0;
            for (int i = 0; i < mModels.size(); i++) {
                total = total + mModels.get(i).getPrice();
            }
            final_amount = total;
            // Hides the promocode result and shows the apply link again, because the discount was
            // computed for the old list.
            promocode_applied.setVisibility(View.GONE);
            promo_txt.setVisibility(View.GONE);
            promocode.setVisibility(View.VISIBLE);
            String Currency = (SharedPrefManager.getIntPrefVal(BuyPacks.this, "currency_type") == 1) ? "\u20b9 " + CommonUtilities.formatPrice(total + "") : "$ " + CommonUtilities.formatPrice(total + "");
            price_total.setText(Currency);
            Currency = (SharedPrefManager.getIntPrefVal(BuyPacks.this, "currency_type") == 1) ? "\u20b9 " + CommonUtilities.formatPrice(total + "") : "$ " + CommonUtilities.formatPrice(total + "");
            tv_price_final.setText(Currency);

            tv_total.setText("Total");
        }
    }

    @Override
    public void onClick(View v) {

        // The promocode link opens the dialog. The confirm button builds the same comma lists as
        // the cart action and opens payment only for a non-empty order.
        if (v.getId() == promocode.getId()) {
            showPromocode();
        } else if (v.getId() == confirm_order.getId()) {
            String user_id = SharedPrefManager.getPrefVal(BuyPacks.this, "user_id");
            String amount = "" + final_amount;
            String group_id = "";
            String product_id = "";
            String month_id = "";
            for (int i = 0; i < mModels.size(); i++) {
                group_id += mModels.get(i).getGroup_id();
                product_id += mModels.get(i).getId();
                month_id += mModels.get(i).getMonth();
                if (i != mModels.size() - 1) {
                    group_id += ",";
                    product_id += ",";
                    month_id += ",";
                }
            }

            if (group_id.length() > 0 && product_id.length() > 0 && month_id.length() > 0) {
                CommonUtilities._Log(CommonUtilities.logs.e, "html generated", "user_id=" + user_id + "&group_id=" + group_id + "&product_id=" + product_id + "&month=" + month_id + "&amount=" + amount);
                MakePayment(BuyPacks.this, user_id, group_id, product_id, month_id, amount, promocode_val);
            }
        }

    }

    /**
     * Builds a fresh dialog on each call and replaces dialog_promocode, dialog_parent and
     * entertext_dilog, so getWebResponse always dismisses the most recent one.
     */
    private void showPromocode() {
        AlertDialog.Builder builder = new AlertDialog.Builder(BuyPacks.this);
        LayoutInflater inflater = LayoutInflater.from(BuyPacks.this);
        View dialog_view = inflater.inflate(R.layout.dialog_promocode, null);
        View customTitle = dialog_view.findViewById(R.id.dialog_view_title);
        dialog_parent = dialog_view.findViewById(R.id.dialog_parent);
        CustomTextviews title = customTitle.findViewById(R.id.dialog_title_text);
        CustomTextviews cross_icon = customTitle.findViewById(R.id.cross_icon);
        title.setText("Apply Promocode");
        entertext_dilog = dialog_view.findViewById(R.id.entertext);
        Button dialog_pos_btn = dialog_view.findViewById(R.id.dialog_pos_btn);
        title.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK, 0);
        cross_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        builder.setView(dialog_view);
        dialog_promocode = builder.create();
        // Taps outside the dialog do not close it; the cross icon dismisses it explicitly.
        dialog_promocode.setCanceledOnTouchOutside(false);
        dialog_pos_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is stored before the checks, so promocode_val keeps it even
                // when only the no-network toast follows.
                promocode_val = entertext_dilog.getText().toString().trim();
                if (promocode_val.length() > 0) {
                    if (NetworkStatus.getInstance(BuyPacks.this).isConnectedToInternet()) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        // Hides the dialog content while the request runs; the CHECK_PROMOCODE
                        // branch dismisses the dialog and makes this view visible again.
                        dialog_parent.setVisibility(View.GONE);
                        CommonUtilities.showLoading(BuyPacks.this, null, false);
                        check_promocode();
                    } else {
                        CommonUtilities.showToast(BuyPacks.this, "Please check your internet connection.");
                    }
                } else {
                    CommonUtilities.showToast(BuyPacks.this, getString(R.string.valid_promocode));

                }
            }
        });
        cross_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog_promocode.dismiss();
            }
        });
        dialog_promocode.show();

    }

    /**
     * Puts a comma before every item except the first, so ids 5, 9 and 12 give "5,9,12", matching
     * the lists built for payment. It posts final_amount as total_amount along with promocode_val,
     * and the answer arrives in the CHECK_PROMOCODE branch. It shows no loading indicator itself;
     * the dialog button does that before calling it.
     */
    void check_promocode() {
        String product_id = "";
        String group_id = "";
        String month_id = "";
        for (int i = 0; i < mModels.size(); i++) {
            if (i != 0) {
                product_id += ",";
                group_id += ",";
                month_id += ",";
            }

            product_id += mModels.get(i).getId();
            group_id += mModels.get(i).getGroup_id();
            month_id += mModels.get(i).getMonth();


        }
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            body = new FormBody.Builder();
            body.add("user_id", SharedPrefManager.getPrefVal(BuyPacks.this, "user_id"));
            body.add("product_id", product_id);
            body.add("total_amount", "" + final_amount);
            body.add("group_id", group_id);
            body.add("month_id", month_id);
            body.add("promocode", promocode_val);
            CallAddr call = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/check_promocode", body, CommonUtilities.SERVICE_TYPE.CHECK_PROMOCODE, this);
            call.execute(new String[0]);
        } else {
            CommonUtilities.showToast(BuyPacks.this, "Please check your internet connection.");
        }
    }

    /**
     * Opens PaymentWebView with a GET URL on the second domain that carries the user, the comma
     * lists, the amount (for example "498.0") and the promocode. The context parameter starts the
     * activity, while the domain comes from this activity.
     */
    public void MakePayment(Context context, String user_id, String group_id, String product_id, String month_id, String amount, String promcode) {

        if (NetworkStatus.getInstance(BuyPacks.this).isConnectedToInternet()) {
            // the promocode is typed by the user, so it is encoded before going into the query string
            String url = CommonUtilities.getDomainTwoUrl(this) + "/app/exam_prep_app_upgraded/connection/pay.php?action=payment&user_id=" + user_id + "&group_id=" + group_id + "&product_id=" + product_id + "&month=" + month_id + "&amount=" + amount + "&show_header=1&promocode=" + Uri.encode(promcode);
            {
                Intent next = new Intent(context, PaymentWebView.class);
                next.putExtra("url", url);
                context.startActivity(next);
                // After the payment page starts, this screen finishes and the selection is emptied
                // and saved, so the order is empty when the user comes back. onPause then saves
                // the same empty list again.
                finish();
                mModels.clear();
                SharedPrefManager.setPrefVal(BuyPacks.this, "selectedPacks", new Gson().toJson(mModels));
            }


        } else {
            // When offline, the no-network view is shown in parent and the selection is kept.
            CommonUtilities.noNetwork(parent);
        }


    }

    /**
     * Posts user_id to the wallet endpoint, and the answer is handled in the CHECK_WALLET branch.
     * When offline it does nothing and shows no message.
     */
    public void getWalletBalance() {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            body = new FormBody.Builder();
            body.add("user_id", SharedPrefManager.getPrefVal(BuyPacks.this, "user_id"));
            CallAddr call = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/check_wallet", body, CommonUtilities.SERVICE_TYPE.CHECK_WALLET, BuyPacks.this);
            call.execute(new String[0]);
        }
    }


}
