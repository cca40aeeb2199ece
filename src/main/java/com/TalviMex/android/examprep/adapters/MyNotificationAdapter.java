package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.model.NotificationData;

import java.util.ArrayList;

/**
 * Lists notifications with a coloured strip, a ring showing the first letter of the title, and
 * bold styling for unread items.
 */
public class MyNotificationAdapter extends RecyclerView.Adapter<MyNotificationAdapter.MyViewHolder> {


    Context context;
    ArrayList<NotificationData> notificationDataList;
    /**
     * The strip and header colours cycle through these three by position.
     */
    int [] color_list={R.color.notifStrip1,R.color.notifStrip2,R.color.notifStrip3};
    private final LayoutInflater mInflater;

    public MyNotificationAdapter(Context context, ArrayList<NotificationData> notificationDataList) {
        this.context = context;
        this.notificationDataList = notificationDataList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.notif_row_latest, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int i) {
        // The header background must be a LayerDrawable with a GradientDrawable layer ring_shape,
        // or these casts throw.
        GradientDrawable bgShape = (GradientDrawable)((LayerDrawable)holder.tv_header.getBackground().mutate())
                .findDrawableByLayerId(R.id.ring_shape);
        // Position modulo 3 picks the colour: rows 0, 3 and 6 take the first one, row 4 the
        // second.
        int colorPos =  ContextCompat.getColor(context, color_list[i%3]);


        NotificationData notificationData = notificationDataList.get(i);

        holder.textViewTitle.setText(notificationData.getTitle());
        // The title is trimmed so leading spaces never become the header letter. An empty title
        // leaves the ring blank.
        String txt=notificationData.getTitle().trim();
        // First letter of the title shown in the ring header
        String mText = txt.isEmpty() ? "" : "" + txt.charAt(0);
        holder.tv_header.setText(mText);
        holder.view_strip.setBackgroundColor(colorPos);
        holder.tv_header.setTextColor(colorPos);
        holder.textViewShortDesc.setText(notificationData.getMessage());
        holder.textViewDate.setText(notificationData.getDisplayDate());
        // "0" marks an item as unread: bold text and a 3 px ring. Anything else gets normal text
        // and a 1 px ring. Both branches set every view, so recycled rows keep no old style.
        if(notificationDataList.get(i).getRead_status().equalsIgnoreCase("0")) {
            holder.textViewTitle.setTypeface(null, Typeface.BOLD);
            holder.tv_header.setTypeface(null,Typeface.BOLD);
            holder.textViewDate.setTypeface(null,Typeface.BOLD);
            holder.textViewShortDesc.setTypeface(null,Typeface.BOLD);
            bgShape.setStroke(3, colorPos);
        }
        else {
            holder.textViewTitle.setTypeface(null, Typeface.NORMAL);
            holder.tv_header.setTypeface(null,Typeface.NORMAL);
            holder.textViewDate.setTypeface(null,Typeface.NORMAL);
            holder.textViewShortDesc.setTypeface(null,Typeface.NORMAL);
            bgShape.setStroke(1, colorPos);
        }
    }

    @Override
    public int getItemCount() {
        return notificationDataList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView textViewTitle;
        TextView textViewShortDesc;
        TextView textViewDate,tv_header;
        View view_strip;

        public MyViewHolder(final View itemView) {
            super(itemView);
            textViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
            textViewShortDesc = (TextView) itemView.findViewById(R.id.textViewShortDesc);
            textViewDate = (TextView) itemView.findViewById(R.id.textViewDate);
            view_strip=itemView.findViewById(R.id.view_strip);
            tv_header=(TextView)itemView.findViewById(R.id.tv_header);
            // This is set once per holder. getAdapterPosition is read at click time and can be
            // RecyclerView.NO_POSITION while the row is being removed.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks are ignored until setClickListener is called.
                    if (clickListener != null) {
                        clickListener.ItemClicked(view, getAdapterPosition());
                    }
                }
            });
        }
    }
    ClickListener clickListener;

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void ItemClicked(View view, int position);
    }
}
