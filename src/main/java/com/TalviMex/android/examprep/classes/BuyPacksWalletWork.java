/*
 * Shows an order summary for packs saved as JSON in shared preferences, lets the user apply a
 * promo code and spend wallet balance, then hands off to a payment web view. The pack list is read
 * under modelKey in onCreate and onResume. It is written back in onPause, when the last item is
 * removed and after payment starts. Two form POST requests go through CallAddr and return to
 * getWebResponse, told apart by SERVICE_TYPE: the wallet check fills balance and maxBalance, and
 * the promo check fills promoBal and isPromBal. The wallet checkbox listener, ItemClicked and both
 * response branches all work out the payable figure in tv_price_final from these shared fields.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
 * Implements three callbacks: web results come back through getWebResponse, adapter item taps
 * through ItemClicked, and button and link taps through onClick.
 */
public class BuyPacksWalletWork extends AppCompatActivity implements OnWebServiceResult, OrderAdapter.ClickListener, View.OnClickListener {

    ListView mListView;
    OrderAdapter orderAdapter;
    /**
     * Starts as an empty list so size checks work even when nothing is stored or parsing fails.
     */
    List<OrderHandler> mModels;
    EditText entertext_dilog;
    TextView no_item_text, title,
            message, promocode, promo_txt, price_total, tv_total;
    View noNetwork;
    TextView try_again;
    private TextView tv_wallet_inst;
    LinearLayout promocode_applied;
    LinearLayout parent;
    Button confirm_order;
    /**
     * Shared-preferences key the pack list is read from and written to; chosen once in onCreate
     * and used by every later load and save.
     */
    String modelKey;
    ImageView no_network;
    ImageView image;
    TextView tv_price_final;
    AlertDialog dialog_promocode;
    /**
     * Code typed by the user; sent with the promo check and in the payment URL, and reset to empty
     * when the server rejects it or an item is removed.
     */
    String promocode_val = "";
    /**
     * Sum of getPrice over mModels; sent as total_amount to the promo check and as amount in the
     * payment URL.
     */
    Double final_amount = 0.0;
    CheckBox cb_wallet;
    String currencyType;
    TextView tv_walletAmount;
    /**
     * Wallet total, summed from every value in the wallet response.
     */
    double balance = 0.0;
    /**
     * Portion of balance that may be deducted, capped in the wallet handler; zero disables the
     * wallet checkbox in every branch that sets it.
     */
    double maxBalance = 0.0;
    /**
     * Payable after the wallet deduction, clamped so it never shows below zero.
     */
    double netBal = 0.0;
    /**
     * Discounted price from the promo response; only read while isPromBal is true.
     */
    double promoBal = 0;
    /**
     * "1" or "0", copied from the checkbox just before payment and sent as use_wallet.
     */
    String walletChecked = "0";
    boolean isPromBal = false;
    LinearLayout lin_netBalance;
    TextView tv_netPayment;
    private View vPromoCode;
    private EditText etPromoCode;
    private Button btnApplyPromo;

    /**
     * Wires the views, picks the storage key from the launch extras, loads the pack list, starts
     * the wallet request and shows the summed price.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_pack_wallet);
        Toolbar toolbar = findViewById(R.id.exam_alert_header);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setTitle("Order Summary");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        no_network = findViewById(R.id.no_network);
        noNetwork = findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        tv_netPayment = (TextView) findViewById(R.id.tv_netPayment);
        lin_netBalance = (LinearLayout) findViewById(R.id.lin_netBalance);
        cb_wallet = (CheckBox) findViewById(R.id.cb_wallet);
        tv_wallet_inst = (TextView) findViewById(R.id.tv_wallet_inst);
        int currency_type = SharedPrefManager.getIntPrefVal(this, "currency_type");
        // A currency_type of 1 selects the rupee sign; any other stored value selects the dollar
        // sign.
        currencyType = (currency_type == 1) ? "₹ " : "$ ";

        cb_wallet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Recomputes the shown payable whenever the wallet box changes. When checked, it
            // subtracts maxBalance from promoBal if a promo is applied, otherwise from
            // final_amount, and clamps at zero: 250 - 100 shows 150.00, and 80 - 100 shows 0.00.
            // When unchecked, it shows the undeducted figure.
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    if (isPromBal) {
                        netBal = promoBal - maxBalance;
                    } else {
                        netBal = final_amount - maxBalance;
                    }
                    CommonUtilities._Log(CommonUtilities.logs.e, "BPWW", "netBal=" + netBal + " promoBal=" + promoBal + " balance=" + balance + " maxBalance=" + maxBalance + " final_amount=" + final_amount);
                    netBal = (netBal < 0) ? 0 : netBal;
                    tv_price_final.setText(currencyType + String.format("%.2f", netBal));
                } else {
                    if (isPromBal) {
                        tv_price_final.setText(currencyType + String.format("%.2f", promoBal));
                        CommonUtilities._Log(CommonUtilities.logs.e, "BPWW", "isPromBal promoBal=" + promoBal);
                    } else {
                        tv_price_final.setText(currencyType + String.format("%.2f", final_amount));
                        CommonUtilities._Log(CommonUtilities.logs.e, "BPWW", "!isPromBal final_amount=" + final_amount);
                    }
                }
            }
        });

        try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries the promo check, which rebuilds its request from the current mModels and
                // promocode_val.
                check_promocode();
            }
        });

        confirm_order = (Button) findViewById(R.id.confirm_order);
        confirm_order.setOnClickListener(this);
        parent = (LinearLayout) findViewById(R.id.parent);
        mListView = (ListView) findViewById(R.id.mListView);
        price_total = (TextView) findViewById(R.id.tv_price_total);
        promocode = (TextView) findViewById(R.id.tv_promo_code);

        vPromoCode = findViewById(R.id.v_promo_code);
        etPromoCode = vPromoCode.findViewById(R.id.et_promo_code);
        btnApplyPromo = vPromoCode.findViewById(R.id.btn_apply_promo);
        btnApplyPromo.setOnClickListener(this);

        tv_walletAmount = findViewById(R.id.tv_walletAmount);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            promocode.setText(Html.fromHtml("<u>Apply Promocode</u>?", Html.FROM_HTML_MODE_LEGACY));
        } else {
            promocode.setText(Html.fromHtml("<u>Apply Promocode</u>?"));
        }
        promo_txt = (TextView) findViewById(R.id.promo_txt);
        promocode_applied = (LinearLayout) findViewById(R.id.promocode_applied);
        tv_price_final = (TextView) findViewById(R.id.tv_price_final);
        tv_total = (TextView) findViewById(R.id.tv_total);
        promocode.setOnClickListener(this);
        no_item_text = (TextView) findViewById(R.id.no_item_text);
        mModels = new ArrayList<>();

        // A PRODUCTARRAY string extra marks a pending order, which is stored under its own key;
        // any other launch, including one with no extras, uses the selected-packs key.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getString("PRODUCTARRAY") != null) {
                modelKey = "PendingOrderPack";
            } else {
                modelKey = "selectedPacks";
            }
        } else {
            modelKey = "selectedPacks";
        }

        try {
            Gson gson = new Gson();
            Type type = new TypeToken<List<OrderHandler>>() {
            }.getType();
            String json = SharedPrefManager.getPrefVal(this, modelKey);

            // Gson yields null for a missing or empty string, so in that case the empty list
            // created above is kept; a parse exception is caught and keeps it as well.
            Object obj = gson.fromJson(json, type);

            if (obj != null) {
                mModels = (List<OrderHandler>) gson.fromJson(json, type);
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Error", "while converting gson ");
        }

        CommonUtilities.hideLoading();

        // For getting wallet balance here
        getWalletBalance();

        // With no packs nothing is bound, and final_amount stays 0.0.
        if (mModels.size() > 0) {
            orderAdapter = new OrderAdapter(this, mModels);
            orderAdapter.notifyDataSetChanged();
            mListView.setAdapter(orderAdapter);
            CommonUtilities.setListViewHeightBasedOnChildren(mListView);
            orderAdapter.setClickListener(this);
            Double amount = 0.0;
            // For example, prices 199.0 and 299.0 give a final_amount of 498.0.
            for (int i = 0; i < mModels.size(); i++) {
                amount += mModels.get(i).getPrice();
            }
            final_amount = amount;
            tv_price_final.setText(currencyType + CommonUtilities.formatPrice("" + (final_amount)));
        }
    }

    /**
     * Reloads the list from preferences each time the screen returns, as last saved by onPause,
     * and rebinds it. Unlike onCreate, it writes the sum to price_total and leaves tv_price_final
     * alone.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Matches broadcasts whose action string equals this message text; onPause unregisters it.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<List<OrderHandler>>() {
            }.getType();
            String json = SharedPrefManager.getPrefVal(this, modelKey);
            Object obj = gson.fromJson(json, type);
            if (obj != null) {
                mModels = gson.fromJson(json, type);
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Error", "while converting gson ");
        }
        if (mModels.size() > 0) {
            orderAdapter = new OrderAdapter(this, mModels);
            orderAdapter.notifyDataSetChanged();
            mListView.setAdapter(orderAdapter);
            CommonUtilities.setListViewHeightBasedOnChildren(mListView);
            orderAdapter.setClickListener(this);
            Double amount = 0.0;
            for (int i = 0; i < mModels.size(); i++) {
                amount += mModels.get(i).getPrice();
            }
            final_amount = amount;
            price_total.setText(currencyType + CommonUtilities.formatPrice("" + final_amount));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.order_menu, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The cart action repeats the confirm-order flow in onClick, home clears back to
        // Dashboard, and up acts as back. Every branch still returns the superclass result.
        switch (item.getItemId()) {
            case R.id.action_cart:
                String user_id = SharedPrefManager.getPrefVal(this, "user_id");
                String price = final_amount + "";
                String group_id = "";
                String product_id = "";
                String month = "";
                // Joins each field into a comma list in list order, so the three lists line up by
                // index; ids 5 and 7 give "5,7".
                for (int i = 0; i < mModels.size(); i++) {
                    group_id += mModels.get(i).getGroup_id();
                    product_id += mModels.get(i).getId();
                    month += mModels.get(i).getMonth();
                    if (i != mModels.size() - 1) {
                        group_id += ",";
                        product_id += ",";
                        month += ",";
                    }
                }

                if (cb_wallet.isChecked()) {
                    walletChecked = "1";
                } else {
                    walletChecked = "0";
                }

                // An empty list leaves all three strings empty, and no payment starts.
                if (group_id.length() > 0 && product_id.length() > 0 && month.length() > 0) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "html generated", "user_id=" + user_id + "&group_id=" + group_id + "&product_id=" + product_id + "&month=" + month + "&amount=" + price);

                    MakePayment(BuyPacksWalletWork.this, user_id, group_id, product_id, month, price, promocode_val, walletChecked);
                }
                break;
            case R.id.action_home:
                Intent activityIntent = new Intent(this, Dashboard.class);
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(activityIntent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles both request results, selected by caller; each branch hides the loading indicator
     * before reading the response.
     */
    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE caller) {
        switch (caller) {
            case CHECK_PROMOCODE:
                CommonUtilities.hideLoading();
                // The promo dialog, if one was built, is closed once a result arrives, whether the
                // code was accepted or not.
                if (dialog_promocode != null) {
                    dialog_promocode.dismiss();
                    CommonUtilities.hideLoading();
                }
                if (!response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A success of 0 means the code was rejected. The code is cleared so it is
                        // not sent with the payment, and the server's message is shown.
                        if (jsonObject.getInt("success") == 0) {
                            promocode_val = "";
                            CommonUtilities.showDialog(this, "Information", jsonObject.getString("message"), 1, 0);
                        } else {
                            promocode_applied.setVisibility(View.VISIBLE);
                            promo_txt.setVisibility(View.VISIBLE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                promo_txt.setText("" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                promo_txt.setText("" + Html.fromHtml(jsonObject.getString("message")));
                            }
                            tv_total.setText("Total");
                            price_total.setText(currencyType + CommonUtilities.formatPrice(jsonObject.getString("total_amount")));
                            // The response's final_amount is the discounted price; total_amount is
                            // shown above it as the undiscounted total.
                            promoBal = Double.parseDouble(jsonObject.getString("final_amount"));
                            // Set before the checkbox is touched below, so a listener call fired
                            // by setChecked reads promoBal rather than final_amount.
                            isPromBal = true;

                            // A fully discounted order leaves nothing for the wallet to cover, so
                            // the wallet controls are disabled and 0.00 is shown.
                            if (promoBal == 0.0) {
                                tv_wallet_inst.setEnabled(false);
                                cb_wallet.setEnabled(false);
                                tv_walletAmount.setTextColor(ContextCompat.getColor(this, R.color.grey));
                                tv_price_final.setText(currencyType + String.format("%.2f", promoBal));
                            } else {

                                tv_walletAmount.setTextColor(ContextCompat.getColor(this, R.color.black));

                                if (maxBalance != 0.0) {
                                    tv_walletAmount.setTextColor(ContextCompat.getColor(this, R.color.black));
                                    tv_wallet_inst.setEnabled(true);
                                    cb_wallet.setEnabled(true);
                                    // setChecked fires the listener only when the state changes.
                                    // The branch below writes the same deducted figure either way,
                                    // so the result does not depend on the earlier state.
                                    cb_wallet.setChecked(true);

                                    if (cb_wallet.isChecked()) {
                                        netBal = promoBal - maxBalance;
                                        netBal = (netBal < 0) ? 0 : netBal;
                                        tv_price_final.setText(currencyType + String.format("%.2f", netBal));

                                    } else {

                                        tv_price_final.setText(currencyType + String.format("%.2f", promoBal));

                                    }
                                } else {
                                    cb_wallet.setChecked(false);
                                    tv_wallet_inst.setEnabled(false);
                                    cb_wallet.setEnabled(false);
                                    tv_walletAmount.setTextColor(ContextCompat.getColor(this, R.color.grey));
                                    tv_price_final.setText(currencyType + String.format("%.2f", promoBal));
                                }
                            }
                        }

                    } catch (JSONException e) {
                        // Any parse failure hides the whole summary and shows the error in its
                        // place. The body passed to the error report is whichever request was
                        // built last.
                        no_item_text.setVisibility(View.VISIBLE);
                        parent.setVisibility(View.GONE);
                        no_item_text.setText("An error occurred! Please try again.");
                        CommonUtilities.sendErrorReport(this, caller, body, response, e);
                    } catch (Exception e) {
                        no_item_text.setVisibility(View.VISIBLE);
                        parent.setVisibility(View.GONE);
                        no_item_text.setText("An error occurred! Please try again.");
                    }
                } else {
                    CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
                }
                break;

            case WALLET_BALANCE:
                CommonUtilities.hideLoading();
                if (!response.isEmpty()) {
                    try {
                        JSONObject object = new JSONObject(response);
                        Log.e("RESPONSE", "WALLET: " + response);

                        if (object.getInt("success") == 1) {
                            int currency_type;
                            // A missing currency_type falls back to 1. The value is saved so that
                            // later onCreate calls start with the matching sign.
                            if (object.has("currency_type")) {
                                currency_type = object.getInt("currency_type");
                            } else {
                                currency_type = 1;
                            }
                            SharedPrefManager.setIntPrefVal(this, "currency_type", currency_type);
                            currencyType = (currency_type == 1) ? "₹ " : "$ ";

                            JSONArray jsonArray = object.getJSONArray("myWalletArr");

                            // Every key of every object in myWalletArr is added as a number;
                            // entries of 40 and 90 give a balance of 130 and a maxBalance of 100.
                            // A non-numeric value throws, and the generic handler below catches
                            // it, which skips the text updates that follow.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object1 = jsonArray.getJSONObject(i);
                                Iterator<String> iterator = object1.keys();

                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    balance += Double.parseDouble(object1.optString(key));
                                    // At most 100 of the wallet balance can be used
                                    maxBalance = (balance > 100) ? 100 : balance;
                                    CommonUtilities._Log(CommonUtilities.logs.e, "RESPONSE", "LLL11: " + balance + " maxBalance=" + maxBalance);
                                }
                            }

                        } else if (object.getInt("success") == 0) {
                            Log.d("Error", "getWebResponse" + object.getString("message"));
                        } else {
                            Log.d("Error", "getWebResponse: " + "Something went wrong");
                        }
                        // Runs for any success value; when success is not 1, balance and
                        // maxBalance keep their earlier values.
                        tv_walletAmount.setText(currencyType + String.format("%.2f", balance));
                        tv_price_final.setText(currencyType + String.format("%.2f", (final_amount)));

                        // A usable balance checks the box. Through the listener, this replaces the
                        // price just written with the deducted amount. With no usable balance, the
                        // wallet controls are disabled and greyed.
                        if (maxBalance != 0.0) {
                            tv_walletAmount.setTextColor(ContextCompat.getColor(this, R.color.black));
                            cb_wallet.setChecked(true);
                        } else {
                            cb_wallet.setChecked(false);
                            tv_wallet_inst.setEnabled(false);
                            cb_wallet.setEnabled(false);
                            tv_walletAmount.setTextColor(ContextCompat.getColor(this, R.color.grey));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(this, caller, body, response, e);
                    } catch (Exception e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "RESPONSE", "LLL: " + e);
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Saves the current list under modelKey so that onResume and later launches see any removals.
     */
    @Override
    protected void onPause() {
        try {
            // Wrapped because unregistering a receiver that is not registered throws.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Gson gson = new Gson();
        String json = gson.toJson(mModels);
        SharedPrefManager.setPrefVal(this, modelKey, json);
        super.onPause();
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                CommonUtilities.showToast(BuyPacksWalletWork.this, "Please check your internet connection.");
            }
        }
    };

    /**
     * Removes the tapped pack and drops any applied promo, because the discounted price no longer
     * matches the list. It then recomputes the totals. Removing the last pack saves the empty list
     * and closes the screen.
     */
    @Override
    public void ItemClicked(View view, int position) {
        mModels.remove(position);
        orderAdapter.removeAt(position);
        promocode_val = "";
        promoBal = 0.0;
        isPromBal = false;

        // Checking the box here may fire the listener with the old final_amount; the price text is
        // overwritten below from the new sum.
        if (maxBalance != 0.0) {
            tv_walletAmount.setTextColor(ContextCompat.getColor(this, R.color.black));
            cb_wallet.setEnabled(true);
            tv_wallet_inst.setEnabled(true);
            cb_wallet.setChecked(true);
        } else {
            cb_wallet.setChecked(false);
            tv_wallet_inst.setEnabled(false);
            cb_wallet.setEnabled(false);
            tv_walletAmount.setTextColor(ContextCompat.getColor(this, R.color.grey));
        }

        if (mModels.size() == 0) {
            Gson gson = new Gson();
            String json = gson.toJson(mModels);
            SharedPrefManager.setPrefVal(this, modelKey, json);
            finish();

        } else {
            Double amount = 0.0;
            for (int i = 0; i < mModels.size(); i++) {
                amount += mModels.get(i).getPrice();
            }
            final_amount = amount;
            promo_txt.setVisibility(View.GONE);
            promocode.setVisibility(View.VISIBLE);

            price_total.setText(currencyType + CommonUtilities.formatPrice("" + amount));
            tv_price_final.setText(currencyType + CommonUtilities.formatPrice("" + amount));
            tv_total.setText("Total");

            // For a remaining total of 150 and a maxBalance of 100, this shows 50.00; the result
            // is clamped at zero like the listener's.
            if (cb_wallet.isChecked()) {
                netBal = amount - maxBalance;
                netBal = (netBal < 0) ? 0 : netBal;
                tv_price_final.setText(currencyType + String.format("%.2f", netBal));
            } else {
                tv_price_final.setText(currencyType + String.format("%.2f", amount));

            }
            orderAdapter.notifyDataSetChanged();
            CommonUtilities.setListViewHeightBasedOnChildren(mListView);
        }
    }

    /**
     * Dispatches by view id between the inline apply button, the promo link that toggles the
     * inline field, and the confirm-order button.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == btnApplyPromo.getId()) {
            promocode_val = etPromoCode.getText().toString().trim();
            if (promocode_val.length() > 0) {
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    // Hides the keyboard and shows loading before the request; check_promocode
                    // reads the promocode_val set just above.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    CommonUtilities.showLoading(this, null, false);
                    check_promocode();
                } else {
                    CommonUtilities.showToast(this, "Please check your internet connection.");
                }
            } else {
                CommonUtilities.showToast(this, getString(R.string.valid_promocode));
            }
        } else if (view.getId() == promocode.getId()) {
            if (vPromoCode.getVisibility() == View.VISIBLE) {
                vPromoCode.setVisibility(View.GONE);
            } else {
                vPromoCode.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == confirm_order.getId()) {

            String user_id = SharedPrefManager.getPrefVal(this, "user_id");
            // The pre-promo sum is sent as the amount; the promo code and the wallet flag travel
            // alongside it in the same URL.
            String price = final_amount + "";
            String group_id = "";
            String product_id = "";
            String month = "";
            for (int i = 0; i < mModels.size(); i++) {
                group_id += mModels.get(i).getGroup_id();
                product_id += mModels.get(i).getId();
                month += mModels.get(i).getMonth();
                if (i != mModels.size() - 1) {
                    group_id += ",";
                    product_id += ",";
                    month += ",";
                }
            }

            if (cb_wallet.isChecked()) {
                walletChecked = "1";
            } else {
                walletChecked = "0";
            }

            if (group_id.length() > 0 && product_id.length() > 0 && month.length() > 0) {
                CommonUtilities._Log(CommonUtilities.logs.e, "html generated", "user_id=" + user_id + "&group_id=" + group_id + "&product_id=" + product_id + "&month=" + month + "&amount=" + price);

                MakePayment(BuyPacksWalletWork.this, user_id, group_id, product_id, month, price, promocode_val, walletChecked);
            }
        }
    }

    /**
     * Builds a dialog alternative to the inline promo field. Any earlier dialog is dismissed, and
     * the field is nulled in finally, so only one instance is tracked. getWebResponse closes that
     * instance after a check.
     */
    private void showPromocode() {
        try {
            if (dialog_promocode != null && dialog_promocode.isShowing()) {
                dialog_promocode.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dialog_promocode = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = LayoutInflater.from(BuyPacksWalletWork.this);
        View view = layoutInflater.inflate(R.layout.dialog_promocode, null);

        View dialog_view = view.findViewById(R.id.dialog_view_title);

        CommonUtilities.hideLoading();

        CustomTextviews title_text = (CustomTextviews) dialog_view.findViewById(R.id.dialog_title_text);
        CustomTextviews cross_icon = (CustomTextviews) dialog_view.findViewById(R.id.cross_icon);
        title_text.setText("Apply Promocode");
        entertext_dilog = (EditText) view.findViewById(R.id.entertext);
        Button btn_dialog = (Button) view.findViewById(R.id.dialog_pos_btn);
        title_text.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK, 0);
        cross_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);

        builder.setView(view);
        dialog_promocode = builder.create();
        // Touches outside do not close it; the cross icon and a promo response dismiss it.
        dialog_promocode.setCanceledOnTouchOutside(false);
        btn_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the inline apply button, but it reads the code from the dialog's
                // own input.
                promocode_val = entertext_dilog.getText().toString().trim();
                if (promocode_val.length() > 0) {
                    if (NetworkStatus.getInstance(BuyPacksWalletWork.this).isConnectedToInternet()) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        CommonUtilities.showLoading(BuyPacksWalletWork.this, null, false);
                        check_promocode();
                    } else {
                        CommonUtilities.showToast(BuyPacksWalletWork.this, "Please check your internet connection.");
                    }
                } else {
                    CommonUtilities.showToast(BuyPacksWalletWork.this, getString(R.string.valid_promocode));
                }
            }
        });
        cross_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog_promocode.dismiss();
            }
        });

        dialog_promocode.show();
    }

    /**
     * Holds the last form body built by check_promocode or getWalletBalance. The response handler
     * passes it to error reports, so it reflects whichever request was started most recently.
     */
    private FormBody.Builder body;

    /**
     * Posts the comma-joined ids, groups and months, along with the current final_amount and
     * promocode_val; the reply arrives in getWebResponse as CHECK_PROMOCODE. Separators go before
     * every item after the first, which gives the same strings as the payment path's
     * trailing-separator loop.
     */
    void check_promocode() {
        String product_id = "";
        String group_id = "";
        String month = "";
        for (int i = 0; i < mModels.size(); i++) {
            if (i != 0) {
                product_id += ",";
                group_id += ",";
                month += ",";
            }
            product_id += mModels.get(i).getId();
            group_id += mModels.get(i).getGroup_id();
            month += mModels.get(i).getMonth();
        }
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            body = new FormBody.Builder();
            body.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            body.add("product_id", product_id);
            body.add("total_amount", "" + final_amount);
            body.add("group_id", group_id);
            body.add("month_id", month);
            body.add("promocode", promocode_val);
            CallAddr callAddr = new CallAddr(BuyPacksWalletWork.this, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/check_promocode", body, CommonUtilities.SERVICE_TYPE.CHECK_PROMOCODE, BuyPacksWalletWork.this);
            callAddr.execute();
        } else {
            CommonUtilities.showToast(this, "Please check your internet connection.");
        }
    }

    /**
     * Builds a GET URL with every value passed through Uri.encode, so the commas in the id lists
     * become %2C and an empty promo code becomes an empty parameter. It opens PaymentWebView with
     * that URL as the url extra, then closes this screen.
     */
    public void MakePayment(Context activity, String user_id, String group_id, String product_id, String month, String amount, String promocode_val, String walletChecked) {
        if (!NetworkStatus.getInstance(this).isConnectedToInternet()) {
            CommonUtilities.noNetwork(parent);
        } else {
            final String html_generated = CommonUtilities.getDomainTwoUrl(this) + "/app/exam_prep_app_upgraded/connection/pay.php?action=payment&user_id=" + Uri.encode(user_id) + "&group_id=" + Uri.encode(group_id) + "&product_id=" + Uri.encode(product_id) + "&month=" + Uri.encode(month) + "&amount=" + Uri.encode(amount) + "&promocode=" + Uri.encode(promocode_val) + "&show_header=1&use_wallet=" + Uri.encode(walletChecked);
            Intent i = new Intent(activity, PaymentWebView.class);
            i.putExtra("url", html_generated);
            activity.startActivity(i);
            finish();
            // Clear the stored order list once payment has started
            mModels.clear();
            Gson gson = new Gson();
            String json = gson.toJson(mModels);
            // Writing the empty list under modelKey means the next load of this key finds no
            // packs.
            SharedPrefManager.setPrefVal(this, modelKey, json);
        }
    }

    /**
     * Posts the user id for the wallet lookup; the reply arrives in getWebResponse as
     * WALLET_BALANCE, where balance and maxBalance are filled. When offline, a toast is shown and
     * both stay at 0.0.
     */
    public void getWalletBalance() {
        String user_id = SharedPrefManager.getPrefVal(this, "user_id");
        try {
            body = new FormBody.Builder();
            body.add("user_id", user_id);

            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                CallAddr callAddr = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/check_wallet", body, CommonUtilities.SERVICE_TYPE.WALLET_BALANCE, this);
                CommonUtilities._Log(CommonUtilities.logs.e, "finished", "hit.....");
                CommonUtilities.showLoading(this, null, false);
                callAddr.execute();
            } else {
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For a pending-order launch, finish is also called after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getString("PRODUCTARRAY") != null) {
                finish();
            }
        }
    }

    /**
     * onPause has already saved the list by this point, so clearing it here changes only the
     * in-memory copy, not what is stored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (SharedPrefManager.getPrefVal(this, "PendingOrderPack") != null) {
            // Drop the in-memory list when a pending order is stored
            mModels.clear();
        }
    }
}
