/*
 * Supplies the navigation drawer rows: labels are built once in the constructor from preferences,
 * and an icon array is kept aligned with them index for index. show_refer inserts Refer a Friend,
 * and run_check equal to 1 appends Run Check plus a dummy-environment label. getView recycles rows
 * through a tag-held ViewHolder, and notifyDataSetChanged refreshes the final label from the
 * dummy_toggle preference.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatImageView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.util.ArrayList;

public class NavigationDrawerAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    /**
     * Parallel to nav_items, since getView indexes both by position. It holds 8, 9, 10 or 11
     * icons, matching the label count for each show_refer and run_check combination.
     */
    int[] item_icons;



    ArrayList<String> nav_items;

    class ViewHolder {
        AppCompatImageView nav_item_icon;
        CustomTextviews nav_item_name;
    }

    public NavigationDrawerAdapter(Context _context) {
        this.context = _context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        nav_items = new ArrayList<>();
        nav_items.add("My Products");
        nav_items.add("Plans & Pricing");
        nav_items.add("Friends");
        // 0 leaves out Refer a Friend; any other value inserts it fourth, after Friends, with its
        // icon at the same index.
        if (SharedPrefManager.getIntPrefVal(context, "show_refer") == 0) {
            item_icons = new int[]{R.drawable.my_products_icon, R.drawable.plan_pricing,R.drawable.ic_friends, R.drawable.feedback_icon,
                    R.drawable.rate, R.drawable.contact_us, R.drawable.settings_icon, R.drawable.logout_icon};
        } else {
            nav_items.add("Refer a Friend");
            item_icons = new int[]{R.drawable.my_products_icon, R.drawable.plan_pricing,R.drawable.ic_friends, R.drawable.refer_friend_icon,
                    R.drawable.feedback_icon,
                    R.drawable.rate, R.drawable.contact_us, R.drawable.settings_icon, R.drawable.logout_icon};
        }

        nav_items.add("Feedback");
        nav_items.add("Rate Us");
        nav_items.add("Contact Us");
        nav_items.add("Settings");
        nav_items.add("Logout");

        // The debug entries are appended after Logout, so earlier indexes stay put and the dummy
        // label ends up last.
        if(SharedPrefManager.getIntPrefVal(context,"run_check")==1)
        {

            nav_items.add("Run Check");
            String item;

            if(SharedPrefManager.getBooleanPrefVal(context,"dummy_toggle"))
            {
                item="Dummy Environment (ON)";
            }
            else
            {
                item="Dummy Environment (OFF)";
            }
            nav_items.add(item);


            if (SharedPrefManager.getIntPrefVal(context, "show_refer") == 0) {

                item_icons = new int[]{R.drawable.my_products_icon, R.drawable.plan_pricing,R.drawable.ic_friends, R.drawable.feedback_icon,
                        R.drawable.rate, R.drawable.contact_us, R.drawable.settings_icon, R.drawable.logout_icon,
                        R.drawable.ic_test,R.drawable.settings_icon};
            } else {

                item_icons = new int[]{R.drawable.my_products_icon, R.drawable.plan_pricing,R.drawable.ic_friends, R.drawable.refer_friend_icon,
                        R.drawable.feedback_icon,
                        R.drawable.rate, R.drawable.contact_us, R.drawable.settings_icon,
                        R.drawable.logout_icon, R.drawable.ic_test,R.drawable.settings_icon};
            }

        }


    }

    @Override
    public int getCount() {
        return nav_items.size();
    }

    @Override
    public Object getItem(int position) {
        return nav_items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Views are found once per inflated row; later calls reuse them through the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.navigation_drawer_row, parent, false);
            holder.nav_item_name = convertView.findViewById(R.id.item_name);
            holder.nav_item_icon = convertView.findViewById(R.id.item_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        convertView.setVisibility(View.VISIBLE);

        holder.nav_item_name.setText(nav_items.get(position));
        // The icon uses the same position as the label.
        holder.nav_item_icon.setImageDrawable(context.getResources().getDrawable(item_icons[position]));
        return convertView;
    }

    /**
     * Rereads dummy_toggle before redrawing. The constructor adds the dummy label only when
     * run_check is 1, and the label's text is the only thing that changes here.
     */
    @Override
    public void notifyDataSetChanged() {

        String item;
        if(SharedPrefManager.getBooleanPrefVal(context,"dummy_toggle"))
        {
            item="Dummy Environment (ON)";
        }
        else
        {
            item="Dummy Environment (OFF)";
        }
        // replace the last entry with the current dummy environment state
        nav_items.remove(nav_items.size()-1);
        nav_items.add(item);
        super.notifyDataSetChanged();


    }
}
