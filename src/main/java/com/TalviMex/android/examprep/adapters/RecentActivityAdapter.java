/*
 * Shows RecentActivityHandler entries as rows, each with its activity text and its time. The
 * caller's list is kept as the same object, so changes to it appear once the adapter is notified.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.model.RecentActivityHandler;

import java.util.List;

/** The recent activities of a profile: what the user did and when. */
public class RecentActivityAdapter extends BaseAdapter {
    private final Context context;
    private final List<RecentActivityHandler> list;

    public RecentActivityAdapter(Context context, List<RecentActivityHandler> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids do not stay with an entry when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A row is inflated only when none is passed in. A recycled row is reused, and both text
        // fields are overwritten for the new position.
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.recent_activity_row, parent, false);
        ((TextView) view.findViewById(R.id.activity)).setText(list.get(position).getRecentActivity());
        ((TextView) view.findViewById(R.id.time)).setText(list.get(position).getTime());
        return view;
    }
}
