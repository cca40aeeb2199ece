/*
 * Fetches and lists the products for one category, exam level and sub-category, and opens a test
 * screen for the tapped product. The host calls getProductList with the ids. It stores them,
 * builds the form body and, when online, posts it through CallAddr with this fragment as the
 * callback. getWebResponse hands TEST_LIST replies to setResult, which parses product_list into
 * model and binds a fresh SubcategoriesTopicsAdapter. ItemClicked reads model by position and
 * starts Tests or TestsNew depending on isChallenge. The try-again button and the receiver, which
 * is registered in onResume and unregistered in onPause, reuse the stored ids and the size of
 * model.
 */
package com.TalviMex.android.examprep.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.adapters.SubcategoriesTopicsAdapter;
import com.TalviMex.android.examprep.classes.ExamLevelSubCategories;
import com.TalviMex.android.examprep.classes.Tests;
import com.TalviMex.android.examprep.classes.TestsNew;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.ProductListHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamLevelsSubCatFragment extends Fragment implements OnWebServiceResult, SubcategoriesTopicsAdapter.ClickListener, View.OnClickListener {
    /**
     * Set only by getProductList and null before it runs; onClick resends these on retry and
     * ItemClicked copies them into the launched intent.
     */
    String category_id, exam_level_id;
    RecyclerView mRecycler;
    String subcat;
    Context context;
    SubcategoriesTopicsAdapter adapter;
    View root;
    /**
     * Kept after the request is built so sendErrorReport can include the exact form body that
     * produced an unparseable reply.
     */
    private FormBody.Builder params;
    /**
     * Backs the adapter; its size decides whether an offline state shows the full no-network layer
     * (empty) or only CommonUtilities.noNetwork (items already shown).
     */
    List<ProductListHandler> model = new ArrayList<>();
    TextView no_item;
    ImageView no_network;
    View noNetwork;
    ImageView image;
    TextView try_again;
    TextView title;
    TextView message;
    RelativeLayout parent;
    /**
     * Chooses Tests over TestsNew on tap and decides whether the objective_subjective field is
     * sent.
     */
    boolean isChallenge = false;

    public ExamLevelsSubCatFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Kept in a field because onViewCreated looks up every child through root rather than its
        // view parameter; both are this same inflated view.
        root = inflater.inflate(R.layout.subcat_inner_view, container, false);
        return root;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Later overwritten by the context passed to getProductList, so either may be the one in
        // use.
        this.context = context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getProductList and the receiver use these views, so the host must call getProductList
        // only after this has run.
        mRecycler = root.findViewById(R.id.exam_level);
        // A recreated view starts with an empty model, so an offline state then shows the full
        // no-network layer instead of keeping a stale list.
        model.clear();
        mRecycler.setVisibility(View.GONE);
        parent = root.findViewById(R.id.parent);
        no_item = root.findViewById(R.id.no_item);
        no_network = root.findViewById(R.id.no_network);
        noNetwork = root.findViewById(R.id.network_layer);
        image = noNetwork.findViewById(R.id.image);
        try_again = noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(context, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        title = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);
    }


    /**
     * Returns silently if the fragment is detached or context1 is null. For example, isChallenge
     * false sends ischallenge "false" plus objective_subjective "1", while true sends "true" and
     * omits objective_subjective.
     */
    public void getProductList(final Context context1, String id, final String category_id, String exam_level_id1, final boolean isChallenge) {
        try {
            if (isDetached())
                return;
            if (context1 == null)
                return;
            context = context1;
            this.category_id = category_id;
            subcat = id;
            exam_level_id = exam_level_id1;
            this.isChallenge = isChallenge;
            params = new FormBody.Builder();
            params.add("user_id", SharedPrefManager.getPrefVal(context1, "user_id"));
            params.add("category_id", category_id);
            params.add("exam_level_id", exam_level_id1);
            params.add("sub_cat_id", id);
            // Concatenation turns the boolean into the text "true" or "false".
            params.add("ischallenge", isChallenge + "");
            if (!isChallenge)
                params.add("objective_subjective", "1");

            // Online path: the list, both no-network views and no_item are hidden and loading is
            // shown before execute(); the reply arrives later in getWebResponse.
            if (NetworkStatus.getInstance(context1).isConnectedToInternet()) {
                CallAddr exam_levels = new CallAddr(context1,
                        CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/exam_level_products", params, CommonUtilities.SERVICE_TYPE.TEST_LIST, this);
                if (mRecycler != null) {
                    mRecycler.setVisibility(View.GONE);
                }

                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);
                no_item.setVisibility(View.GONE);
                CommonUtilities.showLoading(getContext(), null, false);
                exam_levels.execute();

            } else {
                CommonUtilities._Log(CommonUtilities.logs.e, "entry", "null");
                // Offline with items on screen keeps the list and only calls
                // CommonUtilities.noNetwork on parent; with none, the full layer is shown after a
                // one second delay that first hides the loading indicator.
                if (model.size() > 0) {
                    CommonUtilities.noNetwork(parent);


                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtilities.hideLoading();
                            mRecycler.setVisibility(View.GONE);
                            no_item.setVisibility(View.GONE);
                            no_network.setVisibility(View.GONE);
                            noNetwork.setVisibility(View.VISIBLE);
                            image.setImageResource(R.drawable.nonetwork_img);
                            title.setText("Please check your internet connection.");
                            message.setText("Please check your internet connection.");
                            try_again.setText("Try Again");
                        }
                    }, 1000);
                }
            }
        } catch (Exception e) {
            // Any exception here, such as from a view not yet looked up, is only printed and
            // nothing is shown.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver only reacts while the fragment is
        // resumed.
        context.registerReceiver(receiver,new IntentFilter("Please check your internet connection."));
        TCY.getmInstance().trackScreenView("Exam Level Subcats Fragment");
    }

    @Override
    public void ItemClicked(View v, int button) {
        if(!ExamLevelSubCategories.searchView.isIconified()) {
            ExamLevelSubCategories.searchView.setQuery("", false);
            ExamLevelSubCategories.searchView.clearFocus();
            ExamLevelSubCategories.searchView.setIconified(true);
        }
        if (isChallenge) {
            Intent intent = new Intent(context, Tests.class);
            intent.putExtra("test_name", model.get(button).getProductName());
            intent.putExtra("product_id", model.get(button).getProductId());
            // The ischallenge extra comes from the host activity's intent, not from the
            // isChallenge field that chose the target screen.
            intent.putExtra("ischallenge", getActivity().getIntent().getExtras().getBoolean("ischallenge"));
            intent.putExtra("category_id", category_id);
            intent.putExtra("exam_level_id", exam_level_id);
            intent.putExtra("sub_cat_id", subcat);
            CommonUtilities._Log(CommonUtilities.logs.e, "category_id", category_id);
            CommonUtilities._Log(CommonUtilities.logs.e, "exam_level_id", exam_level_id);
            CommonUtilities._Log(CommonUtilities.logs.e, "sub_cat_id", subcat);
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, TestsNew.class);
            intent.putExtra("test_name", model.get(button).getProductName());
            intent.putExtra("product_id", model.get(button).getProductId());
            intent.putExtra("ischallenge", getActivity().getIntent().getExtras().getBoolean("ischallenge"));
            intent.putExtra("category_id", category_id);
            intent.putExtra("exam_level_id", exam_level_id);
            intent.putExtra("sub_cat_id", subcat);
            // Only the TestsNew path also passes the whole model item as data.
            intent.putExtra("data", model.get(button));
            CommonUtilities._Log(CommonUtilities.logs.e, "category_id", model.get(button) + "");
            CommonUtilities._Log(CommonUtilities.logs.e, "exam_level_id", exam_level_id);
            CommonUtilities._Log(CommonUtilities.logs.e, "sub_cat_id", subcat);
            startActivity(intent);
        }
        // Applied after startActivity so the slide animation is used for the activity just
        // launched.
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Wrapped because unregistering a receiver that is not registered throws on Android;
            // the exception is only printed.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getWebResponse(String response, final CommonUtilities.SERVICE_TYPE serviceType) {
        // An empty reply shows the something-wrong layer with a Retry label, and that button still
        // runs getProductList through onClick.
        if (response.isEmpty()) {
            CommonUtilities.hideLoading();
            parent.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.something_wrong);
            try_again.setText("Retry");
            message.setText("Please try again.");
            title.setText("Something went wrong.");
        } else {
            // Only TEST_LIST is handled; any other service type is ignored.
            switch (serviceType) {
                case TEST_LIST:
                    setResult(response, serviceType);
                    break;
            }
        }
    }

    private void setResult(String response, CommonUtilities.SERVICE_TYPE serviceType) {
        // A literal "problem" reply returns at once and leaves loading and visibility exactly as
        // they were.
        if ("problem".equals(response)) {
            CommonUtilities._Log(CommonUtilities.logs.e, "return"," return");

            return;
        }
        try {
            JSONObject jobj = new JSONObject(response);

            // success 0 shows the server's message text in no_item and hides the list and both
            // no-network views.
            if(jobj.getInt("success") == 0){
                no_item.setText(jobj.getString("message"));
                no_item.setVisibility(View.VISIBLE);
                mRecycler.setVisibility(View.GONE);
                parent.setVisibility(View.VISIBLE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);
                CommonUtilities.hideLoading();

                return;
            }
            // From here the list is visible before parsing. If a required field is missing, the
            // JSONException leaves model as it was, because it is replaced only after parsing.
            List<ProductListHandler> parsed = new ArrayList<>();
            no_item.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            mRecycler.setVisibility(View.VISIBLE);
            CommonUtilities.hideLoading();
            // A missing product_list, or a missing name, id, total_attempted or total_tests below,
            // throws JSONException into the reporting branch.
            JSONArray product_list = jobj.getJSONArray("product_list");
            for (int i = 0; i < product_list.length(); i++) {
                JSONObject proobj = product_list.getJSONObject(i);
                ProductListHandler productListHandler = new ProductListHandler();
                productListHandler.setProductName(proobj.getString("name"));
                productListHandler.setProductId(proobj.getString("id"));
                productListHandler.setTotalAttempted(proobj.getInt("total_attempted"));
                productListHandler.setTotalTests(proobj.getInt("total_tests"));
                // Optional counts are set only when present, so an absent key leaves whatever
                // value ProductListHandler already holds.
                if(proobj.has("pdf_count")){
                    productListHandler.setPdf_count(proobj.getInt("pdf_count"));
                }
                if(proobj.has("video_count")){
                    productListHandler.setVideo_count(proobj.getInt("video_count"));
                }
                if(proobj.has("test_count")){
                    productListHandler.setTest_count(proobj.getInt("test_count"));
                }
                // The subjective count is always set to zero whatever the reply contains.
                productListHandler.setSubjective_count(0);
                if(proobj.has("objective_count")){
                    productListHandler.setObjective_count(proobj.getInt("objective_count"));
                }
                if(proobj.has("objective_test_type")){
                    productListHandler.setObjective_test_type(proobj.getInt("objective_test_type"));
                }
                if(proobj.has("subjective_test_type")){
                    productListHandler.setSubjective_test_type(proobj.getInt("subjective_test_type"));
                }
                parsed.add(productListHandler);
            }
            // model is updated in place, so the same list instance goes to the new adapter and to
            // ItemClicked.
            model.clear();
            model.addAll(parsed);
            // A new adapter and layout manager are created on every successful reply rather than
            // reusing the previous ones.
            adapter = new SubcategoriesTopicsAdapter(context, model);
            mRecycler.setVisibility(View.VISIBLE);
            adapter.SetClickListener(this);
            mRecycler.setAdapter(adapter);
            mRecycler.setLayoutManager(new LinearLayoutManager(context));
        } catch (JSONException e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Exception"," " + e);

            // Sends the service type, form body, raw reply and exception; other exceptions below
            // are only logged.
            CommonUtilities.sendErrorReport(context, serviceType, params, response, e);
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Exception"," " + e);

        }
    }

    /**
     * Reacts to the broadcast only when model is empty; with items already listed it changes
     * nothing.
     */
    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase("Please check your internet connection.")){
                if (model.size() <= 0) {
                    mRecycler.setVisibility(View.GONE);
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
        // Resends the values stored by the last getProductList, including isChallenge.
        if (view.getId() == try_again.getId()) {
            getProductList(context, subcat, category_id, exam_level_id, isChallenge);


        }
    }

}
