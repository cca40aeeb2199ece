/*
 * Adapts a string array or a string list to menu rows drawn in a font from assets, with an
 * optional left icon per row and strip colors that repeat every six rows. With the array
 * constructor and listcat true, each row shows a checkbox, and checking rows fills two parallel
 * lists of positions and texts, read through getCheckedItemPosition, getCheckedValue and
 * totalCheckedItems. Otherwise rows show a navigation arrow instead. The list constructor leaves
 * listcat false and does not create the checked lists.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.ArrayList;

public class MenuList extends BaseAdapter {

    Context mContext;
    /**
     * The array constructor fills menuItems and the list constructor fills menuItemsList; the list
     * flag picks which one getCount and getItem use.
     */
    String[] menuItems;
    int color;
    ArrayList<String> menuItemsList;
    LayoutInflater inflater;
    /**
     * Indexed by row position when non-null, so it needs at least one entry per row.
     */
    int[] images;
    int drawabl = 0;
    int sdk = Build.VERSION.SDK_INT;
    /**
     * Row colors cycle by position % 6.
     */
    int[] colors = new int[]{R.color.strip1, R.color.strip2, R.color.strip3, R.color.strip4, R.color.strip5, R.color.strip6};
    boolean list = false;
    boolean listcat = false;
    /**
     * Parallel lists in the order rows were checked: index i of both lists describes the same
     * checked row.
     */
    ArrayList<Integer> checkedItemPosition;
    ArrayList<String> checkedItems;

    public MenuList(Context mContext, int[] images, String[] menuItems, int drawable, int color, boolean listcat) {
        list = false;
        inflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.images = images;
        this.menuItems = menuItems;
        this.drawabl = drawable;
        this.color = color;
        this.listcat = listcat;
        checkedItems = new ArrayList<>();
        checkedItemPosition = new ArrayList<>();
    }

    public MenuList(Context mContext, int[] images, ArrayList<String> menuItems, int drawable, int color) {
        list = true;
        this.menuItemsList = menuItems;
        inflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.images = images;
        this.drawabl = drawable;
        this.color = color;
    }

    @Override
    public int getCount() {
        if (list) {
            return menuItemsList.size();
        }
        return menuItems.length;
    }

    /**
     * The index counts check order, not row position. For example, checking row 4 and then row 1
     * makes getCheckedItemPosition(0) return 4.
     */
    public int getCheckedItemPosition(int index) {
        return checkedItemPosition.get(index);
    }

    public int totalCheckedItems() {
        return checkedItems.size();
    }

    public String getCheckedValue(int index) {
        return checkedItems.get(index);
    }

    /**
     * Reads only the array, so it serves adapters built with the array constructor.
     */
    public String getItemText(int index) {
        return menuItems[index];
    }

    @Override
    public Object getItem(int position) {
        if (list) {
            return menuItemsList.get(position);
        } else
            return menuItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // The typeface is loaded from assets on every bind.
        Typeface tp = Typeface.createFromAsset(mContext.getAssets(), "fonts/webly.ttf");
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.menurow, parent, false);
            holder = new Holder();
            holder.relParent = (RelativeLayout) convertView.findViewById(R.id.relRowParent);
            holder.item = (CustomTextviews) convertView.findViewById(R.id.menuite);
            holder.cBox = (CheckBox) convertView.findViewById(R.id.itemCheck);
            holder.navy_arrow = (CustomTextviews) convertView.findViewById(R.id.navy_arrow);
            // Checkbox or arrow mode is fixed when the row view is inflated, and the checkbox
            // listener is attached only then.
            if (listcat) {
                holder.cBox.setVisibility(View.VISIBLE);
                holder.navy_arrow.setVisibility(View.INVISIBLE);

                // Attached only when the view is inflated; it reads the bound position from the
                // checkbox tag, which is set each time the row is bound.
                holder.cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Object tag = buttonView.getTag();
                        // The tag is null while a row is being rebound, so the programmatic
                        // setChecked there leaves the lists unchanged.
                        if (tag == null) {
                            return;
                        }
                        int pos = (Integer) tag;
                        // Checking appends the position and text. Unchecking walks backward and
                        // removes every entry whose text matches this row's text ignoring case, so
                        // removals do not shift entries not yet visited. For example, with "A" and
                        // "a" both checked, unchecking "A" drops both entries.
                        if (isChecked) {
                            checkedItemPosition.add(pos);
                            checkedItems.add(menuItems[pos]);
                        } else {
                            for (int i = checkedItems.size() - 1; i >= 0; i--) {
                                if (menuItems[pos].equalsIgnoreCase(checkedItems.get(i))) {
                                    checkedItems.remove(i);
                                    checkedItemPosition.remove(i);
                                }
                            }

                            // Trimming only shrinks the lists' capacity; their contents stay the
                            // same.
                            checkedItems.trimToSize();
                            checkedItemPosition.trimToSize();
                        }
                    }
                });
            } else {
                holder.cBox.setVisibility(View.INVISIBLE);
                holder.navy_arrow.setVisibility(View.VISIBLE);
                holder.navy_arrow.setText(mContext.getString(R.string.navigation_icon));
                holder.navy_arrow.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
            }
            // Only non-zero values are applied; with 0 the layout's color stays.
            if (color != 0) {
                holder.item.setTextColor(color);
            }
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The tag is cleared, the checked state is restored from checkedItemPosition, and then the
        // tag is set so later user changes are recorded for this position.
        if (listcat) {
            holder.cBox.setTag(null);
            holder.cBox.setChecked(checkedItemPosition.contains(position));
            holder.cBox.setTag(position);
        }

        if (images != null) {
            // The icon goes on the left of the text, with 5 px of padding.
            holder.item.setCompoundDrawablesWithIntrinsicBounds(images[position], 0, 0, 0);
            holder.item.setCompoundDrawablePadding(5);
        }

        holder.item.setTypeface(tp);
        // menuItemsList is non-null only with the list constructor; otherwise the array supplies
        // the text.
        if (menuItemsList != null) {
            holder.item.setText(menuItemsList.get(position));
        } else {
            holder.item.setText(menuItems[position]);
        }
        holder.item.setGravity(Gravity.CENTER_VERTICAL);
        // A background resource is applied only when the value is positive.
        if (drawabl > 0) {
            holder.relParent.setBackgroundResource(drawabl);
        }

        // Even rows get a light grey background and odd rows white.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(Color.parseColor("#eeeeee"));
        } else {
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // The strip color comes from position % 6. For example, row 7 uses strip2.
        holder.relParent.setBackgroundColor(ContextCompat.getColor(mContext, colors[position % 6]));

        return convertView;
    }

    /**
     * Caches the row views between binds.
     */
    static class Holder {
        CustomTextviews item;
        CustomTextviews navy_arrow;
        RelativeLayout relParent;
        CheckBox cBox;
    }
}
