/*
 * Reads a country list (name, dial code, short code) from the bundled countries.json asset when
 * the object is constructed. It then shows that list in a searchable dialog, where tapping a row
 * passes that row's dial code to the callback and closes the dialog. openDialog must run before
 * any search or click, because it inflates the views and, through setSearchTestResult, snapshots
 * originalList and binds the adapter. Each query change rebuilds handlerList from originalList and
 * filters it by name. ItemClicked indexes handlerList, so handlerList has to match the rows the
 * adapter currently shows.
 */
package com.TalviMex.android.examprep.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.CountryAdapter;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.model.CountryHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonCountryDialog implements SearchView.OnQueryTextListener, CountryAdapter.ClickListener {
    private final Context context;
    private final CountryCodeCallBack callbackListener;
    private View dialogView;
    private AlertDialog alertDialog;
    private RecyclerView country_listview;
    private CountryAdapter countryAdapter;
    RelativeLayout relative_countryCode;
    /**
     * Unfiltered snapshot taken when the dialog opens; every search starts again from it, so one
     * filter never narrows the next.
     */
    private ArrayList<CountryHandler> originalList;
    private CustomTextviews noitemfound;
    /**
     * Rows that a clicked position refers to; filled by the constructor, then replaced by
     * updateSearchQuery with the full or filtered list it shows.
     */
    List<CountryHandler> handlerList = new ArrayList<>();


    public CommonCountryDialog(CountryCodeCallBack callbackListener, Context context) {
        this.callbackListener = callbackListener;
        this.context = context;
        handlerList.clear();

        // Any failure here (missing asset, bad JSON, an entry lacking "name", "dial_code" or
        // "code") is only logged; countries parsed before the failing entry stay in the list and
        // the dialog still opens, possibly empty.
        try {
            String json = CommonUtilities.readFromAssets(context,"countries.json");
                JSONArray json_array = new JSONArray(json);
                for (int i = 0; i < json_array.length(); i++) {
                    JSONObject json_object = json_array.getJSONObject(i);
                    CountryHandler countryHandler = new CountryHandler();
                    countryHandler.setCountryName(json_object.getString("name"));
                    countryHandler.setCountryAreaCode(json_object.getString("dial_code"));
                    countryHandler.setCountryShortName(json_object.getString("code"));
                    handlerList.add(countryHandler);

                    // Logs the running count once per country, so a full load writes one line per
                    // entry.
                    CommonUtilities._Log(CommonUtilities.logs.e, "Adapter ", "count " + handlerList.size());
                }
            }catch (Exception e){
                CommonUtilities._Log(CommonUtilities.logs.e, "countries.json ", "Exception " + e);
            }
    }

    public void openDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
        dialogView = layoutInflaterAndroid.inflate(R.layout.country_list_layout, null);
        CustomTextviews cross_icon = dialogView.findViewById(R.id.cross_icon);
        cross_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        TextView selectText = dialogView.findViewById(R.id.selectText);
        SearchView searchView = dialogView.findViewById(R.id.searchView);

        // Sets the query text to 12sp; the helper finds the SearchView's inner text field itself.
        setSearchviewTextSize(searchView, 12);
        noitemfound = dialogView.findViewById(R.id.noitemfound);

        CommonUtilities.setTypeface(context, selectText, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

        // Must follow the inflate above, since it looks up the list inside dialogView and takes
        // the snapshot that searches start from.
        setSearchTestResult();

        searchView.setQueryHint("Search..");
        searchView.setOnQueryTextListener(this);
        builder.setView(dialogView);

        alertDialog = builder.create();

        // Closes without calling back, so the caller's current country code stays as it was.
        cross_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();

    }

    /**
     * Returning true marks the submit as handled; filtering already happened as the text changed,
     * so pressing search does nothing more.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        return true;
    }

    /**
     * Runs on every change to the text, so the list narrows live as the user types.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        updateSearchQuery(newText);

        return true;
    }

    /**
     * Tries to find the search text field by its resource name first. When that lookup returns
     * null or throws, it walks a fixed child path of the SearchView (child 0, then 2, then 1, then
     * 0) and casts the result to the text field. A failure inside the catch fallback is not caught
     * here and reaches openDialog.
     */
    private void setSearchviewTextSize(SearchView searchView, int size) {
        try {
            AutoCompleteTextView autoComplete = (AutoCompleteTextView) searchView
                    .findViewById(searchView.getContext().getResources().getIdentifier("app:id/search_src_text", null, null));
            if (autoComplete != null)
                autoComplete.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            else {
                ((AutoCompleteTextView) ((LinearLayout) ((LinearLayout) ((LinearLayout) searchView.getChildAt(0)).getChildAt(2)).getChildAt(1)).getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            }
        } catch (Exception e) {
            ((AutoCompleteTextView) ((LinearLayout) ((LinearLayout) ((LinearLayout) searchView.getChildAt(0)).getChildAt(2)).getChildAt(1)).getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    private void setSearchTestResult() {
        // Copied before the adapter is bound, so originalList keeps every country even after
        // handlerList is replaced by a filtered list.
        originalList = new ArrayList<>(handlerList);
        country_listview = dialogView.findViewById(R.id.country_listview);
        country_listview.setLayoutManager(new LinearLayoutManager(context));
        CommonUtilities._Log(CommonUtilities.logs.e, "Adapter ", "count " + handlerList.size());
        countryAdapter = new CountryAdapter(context, handlerList);
        countryAdapter.setClickListener(this);
        country_listview.setAdapter(countryAdapter);
    }


    /***
     * Update search list on the basis of text entered
     * @param matchString :entered text
     */
    public void updateSearchQuery(String matchString) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Query Frag=", "search=" + matchString);
        // Starts from a fresh copy each time, so typing "in" and then "ind" filters all countries
        // twice rather than filtering the "in" result again.
        handlerList = new ArrayList<>(originalList);

        // An empty query restores the full list; if no countries were loaded, nothing changes on
        // screen.
        if (matchString.length() == 0) {

            if (originalList.size() > 0) {
                country_listview.setVisibility(View.VISIBLE);
                noitemfound.setVisibility(View.GONE);
                countryAdapter.animateTo(originalList);
                country_listview.scrollToPosition(0);
            }
        } else {
            // Only the query is trimmed, so " ind " matches the same countries as "ind".
            final List<CountryHandler> filteredModelList = filter(handlerList, matchString.trim());
            if (filteredModelList.size() > 0) {
                country_listview.setVisibility(View.VISIBLE);
                noitemfound.setVisibility(View.GONE);
                countryAdapter.animateTo(filteredModelList);
                country_listview.scrollToPosition(0);
                // Keeps clicks aligned with the rows shown. For example, with India, Indonesia and
                // Iran loaded, "ind" leaves India and Indonesia, and tapping position 1 returns
                // Indonesia's dial code.
                handlerList = filteredModelList;
            } else {
                // With no match the list is hidden and the message is shown; handlerList stays the
                // full copy, but no rows can be tapped while the list is hidden.
                country_listview.setVisibility(View.GONE);
                noitemfound.setVisibility(View.VISIBLE);
            }
        }


    }

    /***
     * Returns the countries whose name contains the query, ignoring case
     * @param models: countries to search
     * @param query: text to look for
     */
    private List<CountryHandler> filter(List<CountryHandler> models, String query) {
        // Both the query and each name are lower-cased, so matching ignores case; a match may fall
        // anywhere in the name, and the input order is kept.
        query = query.toLowerCase();

        final List<CountryHandler> filteredModelList = new ArrayList<>();
        for (CountryHandler model : models) {
            final String text = model.getCountryName().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Implementers must also handle onClick, because this interface extends View.OnClickListener.
     */
    public interface CountryCodeCallBack extends View.OnClickListener {
        public void getCountryCode(String strCode);
    }

    /***
     * set on item click
     * @param view
     * @param position
     */
    @Override
    public void ItemClicked(View view, int position) {
        // position comes from the adapter and is looked up in handlerList, which updateSearchQuery
        // keeps equal to the rows on screen.
        CommonUtilities._Log(CommonUtilities.logs.e, "adapter ", "ItemClicked= " + handlerList.get(position).getCountryAreaCode());
        callbackListener.getCountryCode(handlerList.get(position).getCountryAreaCode());
        alertDialog.dismiss();
    }


}
