/*
 * Lists NotesModel entries as video rows in a RecyclerView and hands taps to a ClickListener.
 * onBindViewHolder picks each row's icon from the model's unlocked flag. The holder's click
 * handler reads the listener and the adapter position at tap time, so a listener set later still
 * applies.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.model.NotesModel;

import java.util.List;

/** Video rows: name, source and a play or lock icon; a tap goes to the listener (the fragment plays or offers packs). */
public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.ViewHolder> {
    private final Context context;
    private final List<NotesModel> list;
    private ClickListener listener;

    public VideosAdapter(Context context, List<NotesModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.videos_adapter_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NotesModel model = list.get(position);
        holder.name.setText(model.getName());
        // A null author name is shown as an empty string, so a recycled row does not keep the
        // previous row's author.
        holder.author.setText(model.getAuthor_name() == null ? "" : model.getAuthor_name());
        // An unlocked value of 0 shows the lock icon; any other value, for example 1, shows the
        // play icon.
        holder.icon.setImageResource(model.getUnlocked() == 0 ? R.drawable.lock_icon : R.drawable.video_play_icon);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void SetClickListener(ClickListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, author;
        ImageView icon;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            author = itemView.findViewById(R.id.author);
            icon = itemView.findViewById(R.id.icon);
            itemView.setOnClickListener(v -> {
                // Taps at NO_POSITION are skipped, for example while the row is being removed and
                // has no adapter position, so the listener never receives -1.
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.ItemClicked(v, getAdapterPosition());
            });
        }
    }

    public interface ClickListener {
        void ItemClicked(View view, int position);
    }
}
