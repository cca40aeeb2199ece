/*
 * Lists notes with a name, a PDF icon and a background that marks locked entries, and passes taps
 * to an optional ClickListener. Each holder saves its row's original background when it is
 * created. Binding can then switch between a locked colour and that original as rows are recycled.
 * Rows with an empty link show no icon.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.model.NotesModel;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.ViewHolder> {

    Context context;
    LayoutInflater inflater;
    /**
     * This initial empty list is always replaced by the constructor's argument.
     */
    List<NotesModel> list = new ArrayList<>();
    ClickListener listener;

    public NotesAdapter(Context context, List<NotesModel> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row root's layout_ attributes are
        // resolved for the RecyclerView, which attaches the view itself.
        View view = inflater.inflate(R.layout.notes_adapter_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NotesAdapter.ViewHolder holder, int position) {

        holder.test_name.setText(list.get(position).getName());
        holder.test_name.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));

        // An unlocked value of 0 marks a locked note, shown with the no_pdf icon on the pdfBack
        // colour. Any other value restores the saved default background. This is needed because a
        // recycled holder may still carry the locked colour.
        if (list.get(position).getUnlocked() == 0) {
            holder.icon.setImageResource(R.drawable.no_pdf);
            holder.parent.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.pdfBack)));
        } else {
            holder.icon.setImageResource(R.drawable.yes_pdf);
            holder.parent.setBackground(holder.defaultBackground);
        }
        // Visibility is set in both branches so a recycled row that hid its icon shows it again.
        // An empty link hides the icon whichever image was chosen above.
        if (list.get(position).getLink().isEmpty()) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
        }
        
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Uses the holder's adapter position at click time, not the position it was
                    // bound with.
                    listener.ItemClicked(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void SetClickListener(ClickListener clickListener) {
        this.listener = clickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CustomTextviews test_name;
        RelativeLayout parent;
        ImageView icon;
        CardView cardView;
        Drawable defaultBackground;

        public ViewHolder(View itemView) {
            super(itemView);
            test_name = (CustomTextviews) itemView.findViewById(R.id.test_name);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            parent = (RelativeLayout) itemView.findViewById(R.id.parent);
            // Saved before any bind changes the background, so onBindViewHolder can put it back
            // for unlocked notes.
            defaultBackground = parent.getBackground();
            cardView = (CardView) itemView.findViewById(R.id.card_view);
        }
    }

    public interface ClickListener {
        void ItemClicked(View view, int position);
    }
}
