/*
 * Backs a list of notifications with an in-memory list, inflating one row per item that shows its
 * title, message and display date. Items are appended one at a time through addItems, marked read
 * by id through updateData, or dropped all at once through clearData, and each call redraws the
 * list. Rows whose read status is "0" render in bold, all others in normal weight.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.model.NotificationHandler;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context mContext;
    /**
     * Backing store in insertion order; the positions given to getView and getItem index straight
     * into it.
     */
    ArrayList<NotificationHandler> dataList;

    public NotificationAdapter(Context context) {
        this.mContext = context;
        dataList = new ArrayList<>();
        inflater = LayoutInflater.from(mContext);
    }

    public void addItems(NotificationHandler notificationHandler) {
        dataList.add(notificationHandler);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes when items before it are removed
        // or the list is cleared.
        return i;
    }

    /**
     * Scans every item and sets read status "1" on each one whose id matches ignoring case, so
     * duplicate ids are all marked; an empty list skips both the scan and the redraw.
     */
    public void updateData(String notification_id) {
        if (dataList != null && dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).getNotification_id().equalsIgnoreCase(notification_id)) {
                    dataList.get(i).setRead_status("1");
                }
            }
            notifyDataSetChanged();
        }
    }


    public void clearData() {
        if (dataList != null)
            dataList.clear();
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        // A null convertView means a fresh row: inflate it and cache its three text views in a
        // holder on the tag, so recycled rows skip the lookups.
        if (v == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.custom_row_notification1, parent, false);
            holder.dateIndicator = (CustomTextviews) v.findViewById(R.id.dateIndicator);
            holder.notificationTitle = (TextView) v.findViewById(R.id.notificationTitle);
            holder.notificationDescription = (TextView) v.findViewById(R.id.notificationDescription);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        holder.notificationTitle.setText(dataList.get(position).getTitle());
        holder.notificationDescription.setText(dataList.get(position).getMessage());
        holder.dateIndicator.setText(dataList.get(position).getDisplayDate());

        // Both branches set all three typefaces because a recycled row may still carry the weight
        // of the item it showed before.
        if (dataList.get(position).getRead_status().equalsIgnoreCase("0")) {
            holder.notificationTitle.setTypeface(null, Typeface.BOLD);
            holder.notificationDescription.setTypeface(null, Typeface.BOLD);
            holder.dateIndicator.setTypeface(null, Typeface.BOLD);
        } else {
            holder.notificationTitle.setTypeface(null, Typeface.NORMAL);
            holder.notificationDescription.setTypeface(null, Typeface.NORMAL);
            holder.dateIndicator.setTypeface(null, Typeface.NORMAL);
        }
        return v;
    }

    class ViewHolder {
        CustomTextviews dateIndicator;
        TextView notificationTitle;
        TextView notificationDescription;
    }
}
