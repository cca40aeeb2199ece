/*
 * Lists countries, each row showing a name and an area code, and reports row taps to one
 * ClickListener. The adapter holds the caller's list itself, not a copy, so removeItem, addItem,
 * moveItem and animateTo also change that list. animateTo makes the list match a new one in the
 * same order as the contacts adapter: removals, then additions, then moves, each with its own
 * notify call so the changes animate.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.model.CountryHandler;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.MyHolder> {
    Context context;
    /**
     * This empty list is always replaced in the constructor.
     */
    List<CountryHandler> models=new ArrayList<>();
    private ClickListener clickListener;
    LayoutInflater inflater;

    public CountryAdapter(Context context, List<CountryHandler> models) {
        this.context = context;
        // Logs the incoming size; a null list would throw here.
        CommonUtilities._Log(CommonUtilities.logs.e,"Adapter ","count "+models.size());
        // Shared with the caller, so edits made through the adapter show in the caller's list and
        // the other way round.
        this.models = models;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public CountryAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the layout_ size attributes of the row's root element in XML are not
        // applied when inflating.
        View view=inflater.inflate(R.layout.country_row_layout,null);
        return new CountryAdapter.MyHolder(view);
    }

    @Override
    public void onBindViewHolder(CountryAdapter.MyHolder holder, int position) {
        holder.country_name.setText(models.get(position).getCountryName());
        holder.country_code.setText(models.get(position).getCountryAreaCode());

        // The Callibri typeface is applied again on every bind.
        CommonUtilities.setTypeface(context,holder.country_name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,0);
        CommonUtilities.setTypeface(context,holder.country_code, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,0);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        TextView country_code,country_name;

         public MyHolder(final View itemView) {
            super(itemView);
            country_code=(TextView)itemView.findViewById(R.id.country_code);
            country_name=(TextView)itemView.findViewById(R.id.country_name);

             itemView.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     if(clickListener!=null){
                         // The position is read when the tap happens, so it follows items moved or
                         // removed since the bind.
                         clickListener.ItemClicked(view, getAdapterPosition());
                     }
                 }
             });
        }
    }
    //Interface for click listner
    public interface ClickListener {
        void ItemClicked(View view, int position);
    }
    /**
     * Returns the removed model. An out-of-range position throws before notifyItemRemoved is
     * called.
     */
    public CountryHandler removeItem(int position) {
        final CountryHandler model = models.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, CountryHandler model) {
        models.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * For example, with [X,Y,Z], moveItem(2,0) removes Z and inserts it at 0, giving [Z,X,Y].
     */
    public void moveItem(int fromPosition, int toPosition) {
        final CountryHandler model = models.remove(fromPosition);
        models.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Matching uses equals. Removals run first, so additions insert into the shrunken list; moves
     * run last, once the list holds the new set of items.
     */
    public void animateTo(List<CountryHandler> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<CountryHandler> newModels) {
        // Walking backwards keeps indices not yet visited valid while items are removed.
        for (int i = models.size() - 1; i >= 0; i--) {
            final CountryHandler model = models.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<CountryHandler> newModels) {
        // A missing model is inserted at its index in the new list.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final CountryHandler model = newModels.get(i);
            if (!models.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<CountryHandler> newModels) {
        // Runs from the last target position to the first, moving each model found at a different
        // index.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final CountryHandler model = newModels.get(toPosition);
            final int fromPosition = models.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }
}
