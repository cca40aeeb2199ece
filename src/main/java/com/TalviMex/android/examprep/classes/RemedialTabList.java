/*
 * Fetches the user's remedial test categories from a web service and shows one RemedialFragment
 * page per category in a ViewPager, with a tab strip when there is more than one. onCreate calls
 * getSubcategories, which starts an asynchronous CallAddr request; the result comes back through
 * getWebResponse, then setResult parses it and setUpViewPager builds the pages. Selecting a page,
 * or returning to the activity while the static Constants.isReloadRemedial flag is set, makes that
 * page's fragment reload its list from page 0. The no-network image acts as a retry button that
 * repeats the request.
 */
package com.TalviMex.android.examprep.classes;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.RemedialTabListAdapter;
import com.TalviMex.android.examprep.fragments.RemedialFragment;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.RemedialCategoryHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.Constants;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemedialTabList extends AppCompatActivity implements OnWebServiceResult, ViewPager.OnPageChangeListener, View.OnClickListener {
    RemedialTabListAdapter mAdapter;
    ViewPager viewPager;
    TabLayout tabLayout;
    /**
     * Parsed categories; entry i belongs to page i of mAdapter, so onPageSelected and onRestart
     * can index both with the same position.
     */
    List<RemedialCategoryHandler> remedialCategoryList;
    RelativeLayout parent;
    TextView no_item_text;
    ImageView no_network;
    CallAddr subcat;
    /**
     * Kept as a field so a JSON failure in setResult can send the request parameters along with
     * the error report.
     */
    private FormBody.Builder params;
    /**
     * Index of the last selected page, starting at 0; onRestart reloads this page.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the shared reload flag at launch, so only a value set after this point makes
        // onRestart reload a page.
        Constants.isReloadRemedial = false;
        setContentView(R.layout.remedial_tab_list);
        parent = findViewById(R.id.subcategory_class);

        Toolbar toolbar = findViewById(R.id.common_header);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.back_arrow);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        toolbar.setTitle("Remedial Tests");

        no_item_text = findViewById(R.id.no_item_text);
        no_network = findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        remedialCategoryList = new ArrayList<>();
        tabLayout = (TabLayout) findViewById(R.id.test_tab_layout);
        // Stays hidden until setResult sees more than one category.
        tabLayout.setVisibility(View.GONE);
        viewPager = (ViewPager) findViewById(R.id.test_viewpager);

        viewPager.addOnPageChangeListener(this);
        // Keeps up to three pages on each side of the current one alive, so pages that are already
        // loaded are not recreated while swiping.
        viewPager.setOffscreenPageLimit(3); // default is 1
        setTitle("Remedial Tests");
        getSubcategories();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds the form parameters on each call, because onClick uses this method to retry. When
     * offline, categories that are already shown stay on screen and only the no-network notice is
     * raised on parent; with nothing loaded, the content is swapped for the no_network image.
     */
    public void getSubcategories() {
        params = new FormBody.Builder();
        params.add("action", "remedial_tab_list");
        params.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));

        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            parent.setVisibility(View.VISIBLE);
            no_network.setVisibility(View.GONE);
            subcat = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/common_services/remedial_test_services.php", params, CommonUtilities.SERVICE_TYPE.REMEDIAL_TAB_LIST, this);
            subcat.execute();
        } else {
            if (remedialCategoryList.size() > 0) {
                CommonUtilities.noNetwork(parent);
            } else {
                parent.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    // Add Fragments to Tabs
    private void setUpViewPager(ViewPager viewPager) {
        // A new adapter is built for each response, so a retry replaces the earlier pages and does
        // not add to them.
        mAdapter = new RemedialTabListAdapter(getSupportFragmentManager());

        for (int i = 0; i < remedialCategoryList.size(); i++) {
            mAdapter.addFragment(new RemedialFragment(), remedialCategoryList.get(i).getCategory_name());
        }

        // With exactly two tabs, fixed mode splits the strip's width evenly between them.
        if (mAdapter.getCount() == 2) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        viewPager.setAdapter(mAdapter);

        // ViewPager does not call onPageSelected for the first page when an adapter is set, so
        // page 0 is loaded here.
        if (mAdapter.getCount() > 0)
            ((RemedialFragment) mAdapter.getItem(0)).getProductList(this, remedialCategoryList.get(0).getCategory_name(), remedialCategoryList.get(0).getCategory_id());
    }


    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE requestType) {
        parent.setVisibility(View.VISIBLE);
        // An empty body counts as a failed request: the content is hidden and a generic error text
        // is shown.
        if (response.isEmpty()) {
            CommonUtilities.hideLoading();
            parent.setVisibility(View.GONE);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("An error occurred! Please try again.");
        } else if (requestType == CommonUtilities.SERVICE_TYPE.REMEDIAL_TAB_LIST) {
            setResult(response, requestType);
        }
    }

    private void setResult(String response, CommonUtilities.SERVICE_TYPE requestType) {
        // Emptied first so that repeated retries do not add duplicate categories.
        remedialCategoryList.clear();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // When "success" is 0, the server's "message" is shown and the list stays empty, so
            // setUpViewPager later builds an adapter with no pages.
            if (jsonObject.getInt("success") == 0) {
                parent.setVisibility(View.GONE);
                no_item_text.setVisibility(View.VISIBLE);
                no_item_text.setText(jsonObject.getString("message"));
                CommonUtilities.hideLoading();
            } else {
                JSONArray categoryArray = jsonObject.getJSONArray("data");
                // The tab strip is shown only for two or more categories; for example, a single
                // category gives one page with no tabs.
                tabLayout.setVisibility(categoryArray.length() > 1 ? View.VISIBLE : View.GONE);
                for (int k = 0; k < categoryArray.length(); k++) {
                    JSONObject object = categoryArray.getJSONObject(k);
                    RemedialCategoryHandler remedialCategoryHandler = new RemedialCategoryHandler();
                    remedialCategoryHandler.setCategory_name(object.getString("category_name"));
                    remedialCategoryHandler.setCategory_id(object.getString("category_id"));
                    remedialCategoryList.add(remedialCategoryHandler);
                }
            }
        } catch (JSONException e) {
            // A malformed response is logged and reported together with its request parameters and
            // raw body.
            CommonUtilities._Log(CommonUtilities.logs.e, "RemedialTabList", "JSONException e=" + e);
            e.printStackTrace();
            CommonUtilities.sendErrorReport(this, requestType, params, response, e);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("An error occurred! Please try again.");
            CommonUtilities.hideLoading();
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "RemedialTabList", "Exception e=" + e);
            e.printStackTrace();
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("An error occurred! Please try again.");
            CommonUtilities.hideLoading();
        }
        // Runs on every outcome. After an exception the list holds only the categories parsed
        // before the failure, and a page is built for each of them.
        setUpViewPager(viewPager);
        // Rebuilds the tabs from the adapter's page titles, which are the category names.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onRestart() {
        CommonUtilities._Log(CommonUtilities.logs.e, "RTL", "onRestart " + Constants.isReloadRemedial);
        // The flag is cleared before the guards run, so a single request triggers at most one
        // reload.
        if (Constants.isReloadRemedial) {
            Constants.isReloadRemedial = false;
            if (mAdapter == null || mAdapter.getCount() < 1) return;
            if (remedialCategoryList == null || remedialCategoryList.size() < 1) return;
            // Skips the reload when the stored page no longer exists, for example after a newer
            // response brought fewer categories.
            if (position >= remedialCategoryList.size()) return;

            ((RemedialFragment) mAdapter.getItem(position)).getCurrentPage(0);
            ((RemedialFragment) mAdapter.getItem(position)).getProductList(this, remedialCategoryList.get(position).getCategory_name(), remedialCategoryList.get(position).getCategory_id());
        }
        super.onRestart();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Remembered so that onRestart reloads the same page.
        this.position = position;
        // Each selection resets that page's fragment to page 0 and fetches its list again.
        if (remedialCategoryList.size() != 0) {
            ((RemedialFragment) mAdapter.getItem(position)).getCurrentPage(0);
            ((RemedialFragment) mAdapter.getItem(position)).getProductList(this, remedialCategoryList.get(position).getCategory_name(), remedialCategoryList.get(position).getCategory_id());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View view) {
        // The only click listener is the no-network image, so a click retries the request.
        getSubcategories();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides any loading indicator that is still showing, so it does not outlive the activity.
        CommonUtilities.hideLoading();
    }
}
