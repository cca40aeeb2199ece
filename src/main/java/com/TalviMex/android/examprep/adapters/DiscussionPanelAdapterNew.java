/*
 * Lists discussion groups in a ListView, with each row showing a title, a post count, an HTML
 * description and a share icon. Callers append entries with add, which refreshes the list. getView
 * then binds each entry into a recycled or newly inflated row. Tapping a row opens
 * DiscussionPostPageNew with the entry's id, description and title. Tapping the share icon sends a
 * plain-text invitation through the system chooser.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.classes.DiscussionPostPageNew;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.model.DiscussionPanelHandler;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.ArrayList;

public class DiscussionPanelAdapterNew extends BaseAdapter {
    Context mContext;
    LayoutInflater inflater;
    /**
     * This is static and points at the list of the most recently created adapter. Each instance
     * keeps its own list in items, so an earlier adapter keeps what it had added.
     */
    public static ArrayList<DiscussionPanelHandler> objects;
    private final ArrayList<DiscussionPanelHandler> items;


    /**
     * Each construction creates a fresh, empty list and makes the static objects field point to
     * it.
     */
    public DiscussionPanelAdapterNew(Context context) {
        super();
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        items = new ArrayList<DiscussionPanelHandler>();
        objects = items;
    }


    /**
     * Appends to the end, so positions follow insertion order, and asks the attached list view to
     * redraw.
     */
    public void add(DiscussionPanelHandler object) {
        items.add(object);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are simply positions, so an entry's id changes whenever rows shift before it.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        MyViewHolder holder = null;
        // A row is inflated only when the list has none to recycle. Its holder is stored in the
        // tag so later binds skip the findViewById lookups.
        if (row == null) {
            row = inflater.inflate(R.layout.discussion_panel_content, parent, false);
            holder = new MyViewHolder(row);
            row.setTag(holder);

        } else {
            holder = (MyViewHolder) row.getTag();
        }
        final DiscussionPanelHandler discussionPanelhandler = (DiscussionPanelHandler) getItem(position);
        holder.title.setText(discussionPanelhandler.getTitle());
        // Shows, for example, "Total Posts 12" when getTotalPost gives 12.
        holder.total_post.setText("Total Posts " + discussionPanelhandler.getTotalPost());
        holder.share_post.setText(mContext.getString(R.string.share_icon));
        holder.share_post.setTextColor(ContextCompat.getColor(mContext, R.color.share_icon_color));
        holder.share_post.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        // API 24 and above take the explicit legacy mode; older releases only have the
        // one-argument fromHtml.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            holder.title_desc.setText(Html.fromHtml(discussionPanelhandler.getDescription(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.title_desc.setText(Html.fromHtml(discussionPanelhandler.getDescription()));
        }
        // Listeners are set on every bind and replace those of the row's previous entry, so each
        // click acts on the entry bound at that moment.
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(mContext, DiscussionPostPageNew.class);
                mIntent.putExtra("discussion_id", discussionPanelhandler.getID());
                mIntent.putExtra("description", discussionPanelhandler.getDescription());
                CommonUtilities._Log(CommonUtilities.logs.e, "discussion id", "id= " + discussionPanelhandler.getID());
                mIntent.putExtra("discussion_topic", discussionPanelhandler.getTitle());
                mContext.startActivity(mIntent);
            }
        });
        holder.share_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(Intent.ACTION_SEND);
                mIntent.setType("text/plain");
                mIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.share_text));
                // For a title "Algebra" the message contains "Topic:Algebra" on its own line,
                // followed by "Link:" and the entry's URL on the next line.
                mIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Just joined a Discussion Group.\nWant to join for better exam prep?\nTopic:" + discussionPanelhandler.getTitle() + "\nLink:" + discussionPanelhandler.getUrl() + "\nJoin Now!");
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(Intent.createChooser(mIntent, "Share Via"));
            }
        });
        return row;
    }

    /**
     * Caches a row's child views once per inflated row, so rebinding only sets their content.
     */
    static class MyViewHolder {
        RelativeLayout parent;
        CustomTextviews share_post;
        TextView title, total_post, title_desc;

        public MyViewHolder(View row) {
            parent = (RelativeLayout) row.findViewById(R.id.parent);
            share_post = (CustomTextviews) row.findViewById(R.id.share_post);
            title = (TextView) row.findViewById(R.id.title);
            title_desc = (TextView) row.findViewById(R.id.title_desc);
            total_post = (TextView) row.findViewById(R.id.total_post);
        }
    }
}
