package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.model.ReferFriendHandler;

import java.util.List;

/** The share targets of the invite screen (installed apps, then "Copy Invite"): an icon and a name each. */
public class AppsGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<ReferFriendHandler> apps;

    public AppsGridAdapter(Context context, List packages, List<ReferFriendHandler> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.apps_grid_row, parent, false);
        ((ImageView) view.findViewById(R.id.app_icon)).setImageResource(apps.get(position).getImageId());
        ((TextView) view.findViewById(R.id.app_name)).setText(apps.get(position).getNamelist());
        return view;
    }
}
