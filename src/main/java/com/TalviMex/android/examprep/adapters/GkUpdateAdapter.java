package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.model.GkUpdatesHandler;

import java.util.List;

/**
 * GK updates as one flat list: a category header row (it carries a header object) followed by its
 * posts. A post tap reports 2 (open the post); a header tap reports 1 (open the category's dates)
 * only in the category mode (mode 1).
 */
public class GkUpdateAdapter extends RecyclerView.Adapter<GkUpdateAdapter.ViewHolder> {
    private static final int HEADER = 1, POST = 2;
    private final Context context;
    private final List<GkUpdatesHandler> list;
    private final int mode;
    private ClickListener listener;

    public GkUpdateAdapter(Context context, List<GkUpdatesHandler> list, int mode) {
        this.context = context;
        this.list = list;
        this.mode = mode;
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).getHearderdataobject() != null ? HEADER : POST;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(viewType == HEADER ? R.layout.gk_update_header_row : R.layout.gk_update_row, parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GkUpdatesHandler item = list.get(position);
        holder.title.setText(holder.type == HEADER ? item.getHearderdataobject().getTitle() : item.getTitle());
        if (holder.date != null)
            holder.date.setText(item.getDate());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final int type;
        TextView title, date;

        public ViewHolder(View itemView, int type) {
            super(itemView);
            this.type = type;
            title = itemView.findViewById(R.id.title);
            date = itemView.findViewById(R.id.date);
            if (type == POST || mode == 1)
                itemView.setOnClickListener(v -> {
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                        listener.ItemClicked(v, getAdapterPosition(), type == HEADER ? 1 : 2);
                });
        }
    }

    public interface ClickListener {
        void ItemClicked(View view, int position, int functionIdentifier);
    }
}
