/*
 * Backs two kinds of list. The two-argument constructor gives a main category list of radio rows,
 * where the row picked through setSelectedIndex shows selectStatus and every other row is checked
 * when its text matches the stored "main_cat_id" preference. The six-argument constructor gives a
 * test generator screen of checkbox rows: saveCheckBox holds one checked flag per row, restored
 * from testGen for the current file and screen, and saved back there when a row is tapped, before
 * the listener opens the next level. Checking or unchecking a row edits the static GenNewTest.cids
 * and cnames lists and refreshes the GenNewTest.selected count, so every adapter instance shares
 * that selection.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.fragments.GenNewTest;
import com.TalviMex.android.examprep.listener.OnTestGeneratorListItemSelected;
import com.TalviMex.android.examprep.model.Xml_Item_Data;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.util.ArrayList;

public class ListAdapter extends BaseAdapter implements ViewPager.OnPageChangeListener {
    /**
     * One flag per tagData row, indexed by position. Only the six-argument constructor creates it,
     * so it is null in main-list mode.
     */
    public boolean[] saveCheckBox;
    public ArrayList<Xml_Item_Data> tagData;
    Context mContext;
    /**
     * selectedIndex and selectStatus are read only in main-list mode; with their defaults, row 0
     * shows unchecked until setSelectedIndex is called.
     */
    int selectedIndex = 0;
    GenNewTest testGen;
    boolean mainListType = false;
    /**
     * Static, so shared by every instance: each new test-generator adapter overwrites filePassed,
     * and fileName is set only by row taps on screen 0.
     */
    static String fileName, filePassed;
    OnTestGeneratorListItemSelected listener;
    int currentScreen;
    boolean selectStatus = false;

    public ListAdapter(Context mContext, ArrayList<Xml_Item_Data> tagData) {
        this.mContext = mContext;
        this.tagData = tagData;
        mainListType = true;
    }

    public ListAdapter(Context mContext, String fileName, ArrayList<Xml_Item_Data> tagData, int currentScreen, OnTestGeneratorListItemSelected listener, GenNewTest testGen) {
        this.tagData = tagData;
        this.testGen = testGen;
        this.mContext = mContext;
        this.currentScreen = currentScreen;
        this.filePassed = fileName;
        this.listener = listener;
        // Sized once from tagData, so later index reads assume the row count does not change.
        this.saveCheckBox = new boolean[tagData.size()];

        // The stored list is copied only when testGen.saveCheckState is non-empty. If the copy
        // throws (for example, the stored list is shorter than the row count), every flag is reset
        // to false instead.
        try {
            ArrayList<Boolean> sparseBool = testGen.getChecked(filePassed, currentScreen);
            if (testGen.saveCheckState.size() > 0)
                for (int i = 0; i < saveCheckBox.length; i++) {
                    saveCheckBox[i] = sparseBool.get(i);
                }
        } catch (Exception e) {
            if (testGen.saveCheckState.size() > 0)
                for (int i = 0; i < saveCheckBox.length; i++) {
                    saveCheckBox[i] = false;
                }
        }
    }

    /**
     * Reloads saveCheckBox from the state stored in testGen for this file and screen, with the
     * same fallback as the constructor. Any in-memory change made since the last setCheckedValue
     * call is discarded.
     */
    public void removeSavedCb() {

        try {
            ArrayList<Boolean> sparseBool = testGen.getChecked(filePassed, currentScreen);
            if (testGen.saveCheckState.size() > 0)
                for (int i = 0; i < saveCheckBox.length; i++) {
                    saveCheckBox[i] = sparseBool.get(i);
                }
        } catch (Exception e) {
            if (testGen.saveCheckState.size() > 0)
                for (int i = 0; i < saveCheckBox.length; i++) {
                    saveCheckBox[i] = false;
                }
        }
    }

    @Override
    public int getCount() {
        return tagData.size();
    }

    @Override
    public Object getItem(int position) {
        return tagData.get(position);
    }

    /**
     * Takes effect the next time the rows are bound: the row at selectedIndex shows selectInner,
     * and the others follow the preference match.
     */
    public void setSelectedIndex(int selectedIndex, boolean selectInner) {
        this.selectedIndex = selectedIndex;
        this.selectStatus = selectInner;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Test generator row; the else branch builds main-list rows.
        if (!mainListType) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.gen_row, parent, false);
                holder = new ViewHolder();
                holder.mainItemData = (RelativeLayout) convertView.findViewById(R.id.mainItemData);
                holder.genRowCont = (RelativeLayout) convertView.findViewById(R.id.gen_row_container);
                holder.navigation_icon = (CustomTextviews) convertView.findViewById(R.id.navigation_icon);
                holder.listItem = (TextView) convertView.findViewById(R.id.listText);
                holder.listItemId = (TextView) convertView.findViewById(R.id.saveId);
                holder.checkItem = (CheckBox) convertView.findViewById(R.id.listCheckBox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Publishes row 0's views to static GenNewTest fields, which are replaced each time
            // row 0 is bound again.
            if (position == 0) {
                GenNewTest.cb = holder.checkItem;
                GenNewTest.listText = holder.listItem;
                GenNewTest.navy_icon = holder.navigation_icon;

            }

            holder.navigation_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
            // The navigation icon shows only when the item has next-level children.
            if (tagData.get(position).getJsonarrnextlevel().length() <= 0) {
                holder.navigation_icon.setVisibility(View.GONE);
            } else {
                holder.navigation_icon.setVisibility(View.VISIBLE);
            }

            // A tap on a checked row is refused with a toast. Otherwise the current flags are
            // copied into a Boolean list and stored under filePassed and currentScreen, so this
            // screen's checks can be restored later.
            holder.mainItemData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (saveCheckBox[position]) {
                        CommonUtilities.showToast(mContext, mContext.getString(R.string.cat_already_added));
                        return;
                    }
                    ArrayList<Boolean> sparseBool = new ArrayList<>();
                    for (int i = 0; i < tagData.size(); i++) {
                        sparseBool.add(i, saveCheckBox[i]);
                    }

                    testGen.setCheckedValue(filePassed, currentScreen, sparseBool);
                    final String file_id = tagData.get(position).getListItemId();

                    // On screen 0, fileName becomes the tapped item's id when filePassed contains
                    // "catlist", and filePassed itself otherwise. For example, filePassed
                    // "catlist_a" and item id "12" give fileName "12". On deeper screens fileName
                    // keeps the value from earlier taps.
                    if (currentScreen == 0 && filePassed.contains("catlist")) {
                        ListAdapter.fileName = tagData.get(position).getListItemId();
                    } else if (currentScreen == 0 && !filePassed.contains("catlist")) {
                        ListAdapter.fileName = filePassed;
                    }

                    // Rows without children stop here with a toast, after the flags were already
                    // stored.
                    int child = tagData.get(position).getJsonarrnextlevel().length();
                    if (child <= 0) {
                        CommonUtilities.showToast(mContext, mContext.getString(R.string.no_subcat_found));
                        return;
                    }
                    final org.json.JSONArray jarrData = tagData.get(position).getJsonarrnextlevel();

                    final String text = tagData.get(position).getListItemText();

                    // Opens the next level, one screen deeper, passing the item text, fileName,
                    // the item id and its children.
                    listener.nextScreen(currentScreen + 1, text, ListAdapter.fileName, file_id, jarrData);
                }
            });

            // The listener is detached while setChecked runs below, so binding a row does not
            // add to or remove from cids and cnames.
            final CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "ListAdapterTestGen", "checked/unchecked");
                    // Refuses the check when filePassed is already selected and is not "catlist"
                    // (case-insensitive). The setChecked(false) call re-enters this listener with
                    // false, meets the same guard and returns, so neither the flags nor the lists
                    // change.
                    if (GenNewTest.cnames.contains(filePassed) && !filePassed.equalsIgnoreCase("catlist")) {
                        CommonUtilities.showToast(mContext, mContext.getString(R.string.parent_added));
                        holder.checkItem.setChecked(false);
                        return;
                    }
                    // Mirrors the new state into both the flag array and the model item.
                    saveCheckBox[position] = isChecked;
                    tagData.get(position).setListItemCheckedValue(isChecked);

                    if (isChecked) {

                        Log.e("skldhfklsjdfs", "saved checkbox : " + saveCheckBox);

                        holder.genRowCont.setBackgroundColor(Color.rgb(238, 238, 238));

                        Log.e("skldhfklsjdfs", "saved checkbox : " + saveCheckBox);

                        holder.navigation_icon.setVisibility(View.GONE);
                        Log.e("skldhfklsjdfs", "saved checkbox : " + saveCheckBox);
                        // The pair is appended when either the id or the text is missing, so an
                        // item whose text is already present under another id is still added.
                        if (!GenNewTest.cids.contains(tagData.get(position).getListItemId()) || !GenNewTest.cnames.contains(tagData.get(position).getListItemText())) {

                            CommonUtilities._Log(CommonUtilities.logs.e, "ListAdapterTestGen", "adding item");
                            GenNewTest.cids.add(tagData.get(position).getListItemId());
                            GenNewTest.cnames.add(tagData.get(position).getListItemText());
                        }

                        Log.e("skldhfklsjdfs", "saved checkbox : " + saveCheckBox);

                        // After the listener is told about this item's children, removeSavedCb
                        // reloads the stored flags, which would drop this row's new true. The next
                        // line sets it again.
                        listener.unselect(tagData.get(position).getJsonarrnextlevel());
                        removeSavedCb();
                        saveCheckBox[position] = true;

                        CommonUtilities._Log(CommonUtilities.logs.e, "ListAdapter", "{file name:file_id:curr_page}   {" + tagData.get(position).getListItemText() + " : " + tagData.get(position).getListItemId() + " : " + currentScreen + "}");


                    } else {
                        // Unchecking clears the grey background and restores the navigation icon
                        // for items with children.
                        holder.genRowCont.setBackgroundColor(0);
                        if (tagData.get(position).getJsonarrnextlevel().length() > 0) {
                            holder.navigation_icon.setVisibility(View.VISIBLE);
                        }

                        // Any failure while removing the id and text is logged and ignored.
                        try {
                            CommonUtilities._Log(CommonUtilities.logs.e, "ListAdapterTestGen", "removing item");
                            GenNewTest.cids.remove(tagData.get(position).getListItemId());
                            GenNewTest.cnames.remove(tagData.get(position).getListItemText());
                        } catch (Exception e) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "ListAdapterTestGen", "Error occurred:");
                            e.printStackTrace();
                        }
                    }

                    // The count is hidden when nothing is selected, and below 10 it is
                    // zero-padded. For example, 3 names show "03" and 12 show "12".
                    if (GenNewTest.cnames.size() == 0) {
                        GenNewTest.selected.setText("");
                        GenNewTest.selected.setVisibility(View.GONE);
                    } else {
                        GenNewTest.selected.setVisibility(View.VISIBLE);
                        if (GenNewTest.cnames.size() < 10) {
                            GenNewTest.selected.setText("0" + GenNewTest.cnames.size());
                        } else {
                            GenNewTest.selected.setText("" + GenNewTest.cnames.size());
                        }
                    }
                }
            };

            final String text = tagData.get(position).getListItemText();
            final String file_id = tagData.get(position).getListItemId();

            holder.listItem.setText(text);
            holder.listItemId.setText(file_id);
            CommonUtilities.setTypeface(mContext, holder.listItem, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
            CommonUtilities.setTypeface(mContext, holder.listItemId, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

            holder.checkItem.setOnCheckedChangeListener(null);
            // An id present in GenNewTest.cids, selected on any screen, forces the row checked and
            // its flag true. Otherwise the row takes its stored flag.
            if (GenNewTest.cids.contains(file_id)) {
                holder.checkItem.setChecked(true);
                saveCheckBox[position] = true;
            } else {
                holder.checkItem.setChecked(saveCheckBox[position]);
            }
            // Checked rows get a grey background and no navigation icon; unchecked rows keep the
            // icon visibility set above.
            if (holder.checkItem.isChecked()) {
                holder.genRowCont.setBackgroundColor(Color.rgb(238, 238, 238));
                holder.navigation_icon.setVisibility(View.GONE);
            } else {
                holder.genRowCont.setBackgroundColor(0);
            }
            holder.checkItem.setOnCheckedChangeListener(checkListener);
        } else {
            // Main-list rows are inflated anew on every call and convertView is ignored, so the
            // stored holder is never reused.
            convertView = inflater.inflate(R.layout.main_cat_list_item, parent, false);
            ViewHolder holder1 = new ViewHolder();
            holder1.listItem = (TextView) convertView.findViewById(R.id.list_item_text);
            holder1.radioItem = (RadioButton) convertView.findViewById(R.id.single_selection);
            convertView.setTag(holder1);
            // The preference value is matched against the item text, both trimmed and compared
            // case-insensitively.
            String defVal = SharedPrefManager.getPrefVal(mContext, "main_cat_id");
            if (selectedIndex == position) {
                holder1.radioItem.setChecked(selectStatus);
            } else {
                holder1.radioItem.setChecked(defVal.trim().equalsIgnoreCase(tagData.get(position).getListItemText().trim()));
            }
            holder1.listItem.setText(tagData.get(position).getListItemText());

        }
        return convertView;
    }

    /**
     * Of the page callbacks, only scrolling is logged; selection and state changes do nothing.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        CommonUtilities._Log(CommonUtilities.logs.e, "ListAdapter", "Page Scrolled: " + position + "   " + positionOffset + "    " + positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Caches row views. Main-list rows use only listItem and radioItem.
     */
    class ViewHolder {
        CheckedTextView cTextView;
        TextView listItem, listItemId;
        CheckBox checkItem;
        RelativeLayout mainItemData;
        RelativeLayout genRowCont;
        CustomTextviews navigation_icon;
        RadioButton radioItem;
    }
}
