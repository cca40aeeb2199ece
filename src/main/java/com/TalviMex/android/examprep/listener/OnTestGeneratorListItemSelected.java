/*
 * Callback contract for a host screen driven by a test generator list. The host receives the
 * chosen test's id, name, content, field and category array, keeps per-page checkbox states as
 * CheckStateFragmentElements, and handles category unselection and page removal.
 */
package com.TalviMex.android.examprep.listener;

import com.TalviMex.android.examprep.model.CheckStateFragmentElements;

import java.util.ArrayList;

import org.json.JSONArray;

public interface OnTestGeneratorListItemSelected {
    /**
     * Callback for when an item has been selected.
     */
    public void nextScreen(int TestId, String TestName, String content,
                           String field, JSONArray catArray);

    public ArrayList<CheckStateFragmentElements> setCheckedValue(
            String pageFlag, int pageNo, ArrayList<Boolean> state);

    public void unselect(JSONArray selectedCategoryArray);

    public void removePage(String section, String pageFlag, int pageNo);

}
