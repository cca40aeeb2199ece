/*
 * Feeds an ExpandableListView with group titles and, for each group, child rows whose first string
 * is HTML shown as the child text. Three constructors exist: the first takes titles only, the
 * other two also take parallel option ids, and the last can hide the resume button. For each
 * child, getChildView queries the resume_test table by the child's id and shows a resume button
 * when matching rows exist. Group rows are recolored and given an arrow according to whether they
 * are expanded and have children.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for an ExpandableListView. Creates the group (parent) rows and the
 * child rows of the list.
 */

public class ExpandableAdapter extends BaseExpandableListAdapter {

    private final ArrayList<String> groups;
    /**
     * Indexed by group, then child, then a list of strings; only the first string of each child is
     * read here.
     */
    private final ArrayList<ArrayList<ArrayList<String>>> children;
    private final Context mContext;
    LayoutInflater infalInflater;
    /**
     * Has the same shape as children, and the first string of each entry is that child's id. The
     * first constructor leaves it null.
     */
    private ArrayList<ArrayList<ArrayList<String>>> childids;
    /**
     * Set to true by the constructors that take option ids.
     */
    boolean sec_const = false;
    private boolean hideResumeButton = false;

    class HoldViews {
        public TextView groupText;
        public LinearLayout catGroup;
    }

    public ExpandableAdapter(Context context, ArrayList<String> groups, List<ArrayList<ArrayList<String>>> categories) {

        this.mContext = context;
        this.groups = groups;
        // The cast needs the List passed in to be an ArrayList at runtime; any other List type
        // throws ClassCastException here.
        this.children = (ArrayList<ArrayList<ArrayList<String>>>) categories;

        infalInflater = LayoutInflater.from(mContext);
    }

    class ChildViewHolder {
        public TextView childText;
        public Button resumeButton;
    }

    public ExpandableAdapter(Context context, ArrayList<String> groups, List<ArrayList<ArrayList<String>>> optionTitles, List<ArrayList<ArrayList<String>>> optionIds) {
        sec_const = true;
        this.mContext = context;
        this.groups = groups;
        this.children = (ArrayList<ArrayList<ArrayList<String>>>) optionTitles;
        childids = (ArrayList<ArrayList<ArrayList<String>>>) optionIds;

        infalInflater = LayoutInflater.from(mContext);
    }

    public ExpandableAdapter(Context context, ArrayList<String> groups, List<ArrayList<ArrayList<String>>> optionTitles, List<ArrayList<ArrayList<String>>> optionIds, boolean hideResumeButton) {
        sec_const = true;
        this.mContext = context;
        this.groups = groups;
        this.children = (ArrayList<ArrayList<ArrayList<String>>>) optionTitles;
        childids = (ArrayList<ArrayList<ArrayList<String>>>) optionIds;

        infalInflater = LayoutInflater.from(mContext);
        this.hideResumeButton = hideResumeButton;
    }

    public ArrayList<String> getChild(int groupPosition, int childPosition) {

        return children.get(groupPosition).get(childPosition);
    }

    public String getChildAlertId(int groupPosition, int childPosition) {

        // Reads the id at the same group and child indexes as the title, so the title and id lists
        // must line up entry for entry.
        return childids.get(groupPosition).get(childPosition).get(0);

    }

    public String getChildAlertName(int groupPosition, int childPosition) {

        return children.get(groupPosition).get(childPosition).get(0);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        CommonUtilities._Log(CommonUtilities.logs.e, "ExpandableAdapter", "getChildView");
        ChildViewHolder childView;
        View rowView = convertView;
        // Any failure in this block is logged and the row is returned as far as it was bound.
        try {

            if (rowView == null) {
                childView = new ChildViewHolder();
                rowView = infalInflater.inflate(R.layout.child, parent, false);
                childView.childText = (TextView) rowView.findViewById(R.id.textViewChild);
                childView.resumeButton = (Button) rowView.findViewById(R.id.resume_test_tp);
                rowView.setTag(childView);
            } else {
                // Recycled rows already hold their ChildViewHolder in the tag.
                childView = (ChildViewHolder) convertView.getTag();
            }
            try {
                // quotes in the id are doubled so it stays inside the SQL literal
                String Tables = "resume_test", where = "test_id like '" + String.valueOf(getChildAlertId(groupPosition, childPosition)).replace("'", "''") + "'";
                // Counts rows in resume_test whose test_id matches the child's id. For example, an
                // id of ab'c becomes the literal 'ab''c'.
                int count = CommonUtilities.getDBObject(mContext).getFullCount(Tables, where);
                // A match makes the button visible unless hideResumeButton is set, and no match
                // hides it. If the lookup throws, including when no ids were given, the error is
                // printed and the button's visibility is left as it was.
                if (count > 0) {
                    if (!hideResumeButton) {
                        childView.resumeButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    childView.resumeButton.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            CommonUtilities.setTypeface(mContext, childView.resumeButton, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
            // Only the first string of the child's entry is shown, parsed as HTML.
            String text = getChild(groupPosition, childPosition).get(0);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                childView.childText.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
            } else {
                childView.childText.setText(Html.fromHtml(text));
            }
            CommonUtilities.setTypeface(mContext, childView.childText, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
            CommonUtilities.setTypeface(mContext, childView.childText, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.WEBLYSLEEK, Typeface.NORMAL);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowView;
    }

    public int getChildrenCount(int groupPosition) {

        // Throws if groupPosition has no entry in children, so groups and children must have the
        // same length.
        return children.get(groupPosition).size();

    }

    public String getGroup(int groupPosition) {

        return groups.get(groupPosition);
    }

    public int getGroupCount() {

        return groups.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    // this method is the Parent View
    // which displays the Title name
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        CommonUtilities._Log(CommonUtilities.logs.e, "ExpandableAdapter", "getGroupView");
        View rowView = convertView;
        HoldViews headers;
        String headerTitle = getGroup(groupPosition);

        // Group rows use their own HoldViews tag, separate from the ChildViewHolder of child rows.
        if (convertView == null) {

            headers = new HoldViews();
            rowView = infalInflater.inflate(R.layout.group_parent, parent, false);
            headers.catGroup = (LinearLayout) rowView.findViewById(R.id.catgroup);
            headers.groupText = (TextView) rowView.findViewById(R.id.TextViewGroup);
            rowView.setTag(headers);

        } else {

            headers = (HoldViews) convertView.getTag();
        }

        CommonUtilities.setTypeface(mContext, headers.groupText, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.WEBLYSLEEK, Typeface.NORMAL);
        headers.groupText.setText(headerTitle);
        CommonUtilities.setTypeface(mContext, headers.groupText, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        // highlight an expanded group that has children
        if ((getChildrenCount(groupPosition) > 0) && isExpanded) {

            // An expanded group with children gets a filled header, white text and the expand
            // arrow on the right. The else branch restores a transparent header and black text on
            // collapse.
            headers.catGroup.setBackgroundColor(Color.parseColor("#039bd6"));
            headers.groupText.setTextColor(Color.WHITE);
            headers.groupText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.expand_arrow, 0);

        } else {
            // A group with no children has its arrow cleared, so a recycled row shows none.
            headers.catGroup.setBackgroundColor(Color.TRANSPARENT);

            // A collapsed group with children shows cate_arrow on the right.
            if (getChildrenCount(groupPosition) > 0) {

                headers.groupText
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cate_arrow, 0);
            } else {
                headers.groupText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            headers.groupText.setTextColor(Color.BLACK);
        }

        return rowView;
    }

    /**
     * Ids are positions, which stay the same only while the groups and children lists keep their
     * order.
     */
    public boolean hasStableIds() {

        return true;
    }

    /**
     * Every child can be selected, so child clicks reach the list's child click listener.
     */
    public boolean isChildSelectable(int arg0, int arg1) {

        return true;
    }

    public boolean areAllItemsEnabled() {

        return true;
    }

}
