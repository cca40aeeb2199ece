/*
 * Shows contacts in a RecyclerView, one row each with name, number, checkbox and a quick-contact
 * badge whose thumbnail Glide loads. The adapter keeps its own copy of the list it is given, and
 * every later change goes through removeItem, addItem and moveItem. Each of those sends the
 * matching fine-grained notify call so RecyclerView can animate it. animateTo chains them to turn
 * the current list into a new one: removals first, then additions, then moves. Taps go to the
 * single ClickListener set through setClickListener, with a code that tells a row tap from a
 * checkbox tap.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.model.ContactDataHandler;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.MyViewHolder>{
    Context mContext;
    LayoutInflater inflater;
    ClickListener clickListener;
    List<ContactDataHandler> mModels;
    /**
     * Fixed for the adapter's life. When true, tapping the name clicks the checkbox; when false,
     * each bind makes the checkbox visible.
     */
    boolean enableMutliple=false;

    public ContactsAdapter(Context c,List<ContactDataHandler> models,boolean enableMutliple) {
        mContext=c;
        // Because this is a copy, removals, additions and moves change only the adapter's list,
        // never the caller's.
        mModels=new ArrayList<>(models);
        this.enableMutliple=enableMutliple;
        inflater=LayoutInflater.from(mContext);
    }

    @Override
    public ContactsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.contact_list_item,parent,false);
        return new ContactsAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactsAdapter.MyViewHolder holder,final int position) {
        // The anonymous listener below needs a final reference to reach the holder.
        final ContactsAdapter.MyViewHolder mHolder=holder;
        // In multiple mode, tapping the name performs a click on the checkbox, which flips it
        // and notifies the click listener as a checkbox tap would.
        if(enableMutliple) {
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHolder.cBox.performClick();

                }
            });
        }else {
            // In multiple mode the visibility is left as the inflated layout sets it.
            mHolder.cBox.setVisibility(View.VISIBLE);
        }
        // Reset on every bind, so a recycled checkbox carries the position of the row it now
        // shows.
        mHolder.cBox.setTag(position);
        mHolder.name.setText(mModels.get(position).getName());
        mHolder.number.setText(mModels.get(position).getNumber());

        CommonUtilities.setTypeface(mContext,holder.name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,0);
        CommonUtilities.setTypeface(mContext,holder.number, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,0);


        // Check state comes from the model on every bind, so a recycled row does not keep the
        // previous contact's check mark.
        holder.cBox.setChecked(mModels.get(position).getChecked());
        holder.icon.assignContactUri(mModels.get(position).getContactUri());
        Glide.with(mContext)
                .load(mModels.get(position).getPhotoThumbnail())
                .into(holder.icon);
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView name,number;
        CheckBox cBox;
        QuickContactBadge icon;
        public MyViewHolder(final View itemView) {
            super(itemView);
            name=(TextView)itemView.findViewById(R.id.contactTitle);
            number=(TextView)itemView.findViewById(R.id.contactSubTitle);
            cBox=(CheckBox)itemView.findViewById(R.id.contactSelect);
            icon=(QuickContactBadge)itemView.findViewById(R.id.contactIcon);

            // Reports click code 2. getAdapterPosition is read at tap time, so it follows any move
            // or removal made since the bind.
            cBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(clickListener!=null){
                        clickListener.ItemClicked(view, getAdapterPosition(),2);
                    }
                }
            });

            // A tap anywhere else on the row reports click code 1.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(clickListener!=null){
                        clickListener.ItemClicked(view, getAdapterPosition(),1);
                    }
                }
            });
        }
    }


    public interface ClickListener {
        //click 1 - whole view, click 2 - check box
        void ItemClicked(View view, int position, int click);
    }
    /**
     * Returns the removed model. A position outside 0..size-1 throws IndexOutOfBoundsException
     * before any notification is sent.
     */
    public ContactDataHandler removeItem(int position) {
        final ContactDataHandler model = mModels.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, ContactDataHandler model) {
        mModels.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Remove, then insert at the target index. For example, with [A,B,C], moveItem(0,2) gives
     * [B,C] and then [B,C,A].
     */
    public void moveItem(int fromPosition, int toPosition) {
        final ContactDataHandler model = mModels.remove(fromPosition);
        mModels.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Matching uses equals through contains and indexOf. Worked example: old [A,B,C], new [C,D,A].
     * Removals drop B, giving [A,C]. Additions insert D at 1, giving [A,D,C]. Moves run from the
     * end: A goes 0 to 2, giving [D,C,A], then D goes 0 to 1, giving [C,D,A].
     */
    public void animateTo(List<ContactDataHandler > models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<ContactDataHandler> newModels) {
        // Walking backwards means each removal shifts only indices already visited.
        for (int i = mModels.size() - 1; i >= 0; i--) {
            final ContactDataHandler model = mModels.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<ContactDataHandler> newModels) {
        // Each missing model is inserted at its index in the new list. Earlier removals and
        // insertions keep that index within range.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final ContactDataHandler model = newModels.get(i);
            if (!mModels.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<ContactDataHandler> newModels) {
        // Each pass puts the model at toPosition. Running from the end leaves later positions
        // settled while earlier ones are still being fixed.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final ContactDataHandler model = newModels.get(toPosition);
            final int fromPosition = mModels.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * The id equals the position, so it changes whenever an item moves.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
