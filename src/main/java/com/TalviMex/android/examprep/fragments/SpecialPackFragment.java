/*
 * Loads the special-pack options for one pack category and group, shows them in a grid, and turns
 * a tapped option into an order the purchase screen can use. onCreateView reads the arguments and
 * calls getSpecialPack, which posts the request through CallAddr with this fragment as the
 * callback. getWebResponse then parses "pack_detail" into models and builds a new grid adapter.
 * onItemClick merges the tapped pack into mModels, the selected-order list shared through the
 * "selectedPacks" preference, and opens BuyPacksWalletWork. onResume reloads that list and
 * registers the receiver, and onPause unregisters it; several views belong to PacksActivity as
 * static fields.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.adapters.PlansSpecialGridAdapter;
import com.TalviMex.android.examprep.classes.BuyPacksWalletWork;
import com.TalviMex.android.examprep.classes.PacksActivity;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.OrderHandler;
import com.TalviMex.android.examprep.model.SpecialPackDetailHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialPackFragment extends Fragment implements OnWebServiceResult, AdapterView.OnItemClickListener, View.OnClickListener {

    View noNetwork;
    ImageView image;
    TextView title, message, try_again, all_packs;
    /**
     * Set in onAttach and overwritten by getSpecialPack; used for the preferences, the network
     * check and receiver registration.
     */
    Context context;
    /**
     * Text put into the description view once a successful response has been parsed; it comes from
     * the "desc" argument.
     */
    String description_text = "";
    View view;
    GridView gridView;
    LinearLayout parent;
    PlansSpecialGridAdapter specialGridAdapter;
    TextView description;
    ImageView no_network;
    /**
     * Selected orders, one per group_id, stored as JSON under "selectedPacks"; onResume replaces
     * it with the stored list when one parses.
     */
    List<OrderHandler> mModels;
    /**
     * Kept so that the try-again button can repeat the same request.
     */
    String pack_id = "", group_id = "";
    String desc = "";
    /**
     * Packs from the latest response, cleared at the start of every response; its size decides
     * whether the offline layer appears and how many grid cells show.
     */
    List<SpecialPackDetailHandler> models;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.special_pack_view, container, false);

        gridView = view.findViewById(R.id.plans_grid);
        all_packs = view.findViewById(R.id.all_packs);
        description = view.findViewById(R.id.description);
        mModels = new ArrayList<>();
        parent = view.findViewById(R.id.root);
        no_network = view.findViewById(R.id.no_network);


        // The no-network layer is an included view, so its image, texts and button are looked up
        // inside it rather than in the root view.
        noNetwork = view.findViewById(R.id.network_layer);
        image = noNetwork.findViewById(R.id.image);
        try_again = noNetwork.findViewById(R.id.try_again);
        title = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);

        all_packs.setOnClickListener(this);
        models = new ArrayList<>();
        // get all details of package
        try {
            // getArguments() is null when no arguments were set, so the NullPointerException lands
            // in the catch below and no request is sent.
            pack_id = getArguments().getString("pack_cat");
            group_id = getArguments().getString("group_id");
            desc = getArguments().getString("desc");
            description_text = desc;

            // Runs before onResume, so the receiver is not registered yet during this first
            // request.
            getSpecialPack(context, pack_id, group_id, desc);
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "exception", "" + e
                    .getMessage());
            e.printStackTrace();
        }

        try_again.setOnClickListener(this);
        CommonUtilities.setTypeface(context, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities
                .TYPE_FACE.CALLIBRI, 1);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so broadcasts are only handled while the
        // fragment is resumed; the action matches the one checked in onReceive.
        context.registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
        TCY.getmInstance().trackScreenView("Special Pack Fragment");
        try {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic List<OrderHandler> type for Gson.
            Type type = new TypeToken<List<OrderHandler>>() {
            }.getType();
            // Only a non-null parse result replaces mModels, so a missing or empty preference
            // keeps the list already held.
            if (gson.fromJson(SharedPrefManager.getPrefVal(context, "selectedPacks"),
                    type) != null)
                mModels = gson.fromJson(SharedPrefManager.getPrefVal(context, "selectedPacks"), type);
        } catch (Exception e) {
        }
    }

    /**
     * Stores its arguments in fields for retries, then does one of three things: requests when
     * online and the special-packs view is shown, shows the offline layer when offline with no
     * packs loaded, or does nothing.
     */
    public void getSpecialPack(Context context, String pack_id, String group_id, String desc) {

        this.context = context;
        this.pack_id = pack_id;
        this.group_id = group_id;
        this.desc = desc;

        // Skipped once the fragment is detached or its activity is finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                // Even when online, nothing is sent unless PacksActivity's special-packs view is
                // on screen.
                if (PacksActivity.specialPacksView.isShown()) {
                    description_text = desc;
                    FormBody.Builder param = new FormBody.Builder();
                    param.add("pack_cat", pack_id);
                    param.add("group_id", group_id);
                    // The int preference is sent as its decimal string, for example 2 becomes "2".
                    param.add("currency_type",""+SharedPrefManager.getIntPrefVal(getActivity(), "currency_type"));

                    CallAddr addr = new CallAddr(context, CommonUtilities.getDomainOneUrl(getActivity()) +
                            "/app/exam_prep_app_upgraded/exam_prep.php/get_special_pack",
                            param, CommonUtilities.SERVICE_TYPE.GET_SPECIAL_PACKS, this);

                    // The content stays hidden behind the loader until getWebResponse makes parent
                    // visible again.
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.GONE);
                    parent.setVisibility(View.GONE);
                    CommonUtilities.showLoading(getContext(), null, false);
                    addr.execute();

                }
            } else {
                // Offline with packs already loaded leaves the current grid as it is; only an
                // empty list switches to the no-network layer.
                if (models.size() <= 0) {
                    PacksActivity.bottom.setVisibility(View.GONE);
                    parent.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);

                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Please check your internet connection.");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                }
            }
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                // Decided by the selected orders, not the loaded packs: with any selection
                // CommonUtilities.noNetwork(parent) is used instead of the full-screen layer.
                if (mModels.size() > 0) {
                    CommonUtilities.noNetwork(parent);
                } else {
                    parent.setVisibility(View.GONE);
                    PacksActivity.bottom.setVisibility(View.GONE);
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
    public void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch keeps onPause from failing then.
            context.unregisterReceiver(receiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * CallAddr callback. The content is shown and the loader hidden whatever the outcome, and
     * models is cleared first, so a failed response leaves the list empty.
     */
    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE type) {
        models.clear();

        parent.setVisibility(View.VISIBLE);
        CommonUtilities.hideLoading();
        no_network.setVisibility(View.GONE);
        noNetwork.setVisibility(View.GONE);

        // An empty response shows a snackbar and leaves the bottom bar and grid untouched.
        if (response.isEmpty()) {
            CommonUtilities.showSnack(PacksActivity.parent, "An error occurred! Please try again.");

        } else {

            switch (type) {

                case GET_SPECIAL_PACKS:

                    // The bottom bar is shown for any non-empty response, even when success is not
                    // 1.
                    PacksActivity.bottom.setVisibility(View.VISIBLE);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("success") == 1) {

                            JSONArray jsonArray = jsonObject.getJSONArray("pack_detail");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                SpecialPackDetailHandler specialPackDetailHandler = new SpecialPackDetailHandler();
                                // month, price and product_id must be JSON integers; any other
                                // value throws, which stops the loop and skips the grid rebuild.
                                specialPackDetailHandler.setMonth("" + object.getInt("month"));
                                specialPackDetailHandler.setPrice("" + object.getInt("price"));
                                specialPackDetailHandler.setProduct_id("" + object.getInt("product_id"));
                                specialPackDetailHandler.setGroup_id(object.getString("group_id"));
                                specialPackDetailHandler.setName(object.getString("name"));
                                specialPackDetailHandler.setPack_date(object.getString("pack_date"));
                                String desc = object.getString("desc");
                                // Upper-cases the first letter only, so "monthly plan" becomes
                                // "Monthly plan"; an empty string is kept, since substring(0, 1)
                                // would throw on it.
                                specialPackDetailHandler.setDesc(desc.isEmpty() ? desc : desc.substring(0, 1).toUpperCase() + desc.substring(1));
                                models.add(specialPackDetailHandler);
                            }

                            // The all-packs control is hidden only for exactly two packs.
                            if (models.size() == 2)
                                all_packs.setVisibility(View.GONE);
                            description.setText(description_text);


                            specialGridAdapter = new PlansSpecialGridAdapter(context, models);
                            gridView.setAdapter(specialGridAdapter);
                            gridView.setOnItemClickListener(this);
                            // ITEM_COUNT is lowered to the pack count here, after the new adapter
                            // exists, only when fewer than two packs arrive. onClick sets the full size.
                            if (models.size() < 2) {
                                specialGridAdapter.ITEM_COUNT = models.size();
                            }

                        } else {
                            // Html.fromHtml(String, int) exists from API 24; older devices use the
                            // one-argument form. Concatenating with "" turns the result into plain
                            // text.
                            if (Build.VERSION.SDK_INT >= 24) {
                                CommonUtilities.showSnack(PacksActivity.parent, "" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                CommonUtilities.showSnack(PacksActivity.parent, "" + Html.fromHtml(jsonObject.getString("message")));
                            }

                        }
                    } catch (JSONException e) {
                    }

                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // One order per group: a matching group_id overwrites that entry with the tapped pack,
        // otherwise a new order is appended. Picking a group "5" pack when mModels already holds
        // group "5" keeps the list size and swaps the pack.
        boolean vaL = false;
        for (int i = 0; i < mModels.size(); i++) {
            if (mModels.get(i).getGroup_id().equalsIgnoreCase(models.get(position).getGroup_id())) {
                vaL = true;
                mModels.get(i).setName(models.get(position).getName());
                mModels.get(i).setDdate(models.get(position).getPack_date());
                // Price was stored as an integer string, so "499" becomes 499.0.
                mModels.get(i).setPrice(Double.parseDouble(models.get(position).getPrice()));
                mModels.get(i).setId(models.get(position).getProduct_id());
                mModels.get(i).setGroup_id(models.get(position).getGroup_id());
                mModels.get(i).setMonth(models.get(position).getMonth());
                break;
            }
        }

        if (!vaL) {
            OrderHandler orderHandler = new OrderHandler();
            orderHandler.setName(models.get(position).getName());
            orderHandler.setDdate(models.get(position).getPack_date());
            orderHandler.setPrice(Double.parseDouble(models.get(position).getPrice()));
            orderHandler.setId(models.get(position).getProduct_id());
            orderHandler.setGroup_id(models.get(position).getGroup_id());
            orderHandler.setMonth(models.get(position).getMonth());
            mModels.add(orderHandler);
        }
        Gson gson = new Gson();
        // Saved before the activity starts, so the purchase screen can read the choice from
        // "selectedPacks".
        SharedPrefManager.setPrefVal(context, "selectedPacks", gson.toJson(mModels));
        startActivity(new Intent(context, BuyPacksWalletWork.class));
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == all_packs.getId()) {
            // The adapter exists only after a successful response; before that, a tap just hides
            // the button.
            if (specialGridAdapter != null)
                specialGridAdapter.ITEM_COUNT = models.size();
            all_packs.setVisibility(View.GONE);
        }
        if (v.getId() == try_again.getId()) {
            // Repeats the request with the values saved by the last getSpecialPack call.
            getSpecialPack(context, pack_id, group_id, desc);
        }
    }
}
