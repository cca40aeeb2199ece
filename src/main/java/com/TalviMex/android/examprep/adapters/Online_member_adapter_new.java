/*
 * Binds a list of online members to rows in one of two layouts, chosen once by the tab passed to
 * the constructor: tab 1 shows avatar rows with a success-rate bar, and every other tab shows
 * selectable opponent rows with a checkbox. The public dataList is the only backing store, and
 * addItem, clearDataList and removeItem mutate it and then refresh the list. For tabs 0 and 2,
 * checking or unchecking a row records the choice on the item and adds or removes the member in
 * the static selections held by Choose_Opponents, capped at five.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.challengezone.Choose_Opponents;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.customviews.TextProgressBar;
import com.TalviMex.android.examprep.model.OnlineMemberDataList;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

/**
 * Because tab never changes after construction and the default single view type is kept, every
 * recycled row passed back to getView already has the layout that tab needs.
 */
public class Online_member_adapter_new extends BaseAdapter
{
    LayoutInflater inflater;

    /**
     * Value 1 picks the avatar layout; 0 and 2 also pick which Choose_Opponents selection a
     * checked row goes into, and any other value gets the checkbox layout without updating a
     * selection.
     */
    int tab;
    Context mContext;
    /**
     * Positions in this list are the adapter positions, so the position stored in each checkbox
     * tag indexes straight into it.
     */
    public ArrayList<OnlineMemberDataList> dataList = new ArrayList<OnlineMemberDataList>();

    public Online_member_adapter_new(Context context, int tab)
    {
        this.tab = tab;
        mContext=context;

        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {return dataList.size();}

    @Override
    public Object getItem(int position) {return dataList.get(position);}

    @Override
    public long getItemId(int position) {return position;}

    public void addItem(OnlineMemberDataList result)
    {
        dataList.add(result);
        notifyDataSetChanged();
    }

    public void clearDataList()
    {
        dataList.clear();
        notifyDataSetChanged();
    }

    /**
     * trimToSize only shrinks the backing capacity; the remaining items shift down, so later rows
     * get new positions on the refresh.
     */
    public void removeItem(int pos)
    {
        dataList.remove(pos);
        dataList.trimToSize();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Dispatches on the fixed tab, so one adapter never mixes the two row layouts.
        if(tab == 1)
            return tcyAvatarView(position, convertView, parent);
        else
            return multiPlayerSelect(position, convertView, parent);
    }

    public View multiPlayerSelect(final int position, View convertView, ViewGroup parent)
    {
        final ViewHolder viewHolder;
        View view = convertView;

        // Listeners are attached only when a row is first inflated and are reused for every
        // position the row later shows, so they read the current position from the checkbox tag
        // rather than capturing one.
        if(view==null)
        {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.choose_opponent_row, parent, false);
            viewHolder.friendname = (CustomTextviews) view.findViewById(R.id.listText);
            viewHolder.select_user = (CheckBox) view.findViewById(R.id.listCheckBox);
            viewHolder.friend_pic = (ImageView) view.findViewById(R.id.friend_pic);
            viewHolder.status_icon = (TextView) view.findViewById(R.id.status_icon);
            viewHolder.status = (CustomTextviews) view.findViewById(R.id.status);

            viewHolder.status.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
            viewHolder.friendname.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);

            viewHolder.friendname.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Tapping the name acts like tapping the checkbox; a disabled checkbox means
                    // the member has a non-zero status, and only statuses 1 and 2 produce a
                    // message.
                    int getPosition = (Integer) viewHolder.select_user.getTag();
                    if(viewHolder.select_user.isEnabled())
                        viewHolder.select_user.toggle();
                    else if(dataList.get(getPosition).getUserStatus() == 1)
                    {
                        CommonUtilities.showToast(mContext,
                                dataList.get(getPosition).getUserName()+" is busy now." + System.getProperty("line.separator")+
                                        "Please choose another opponent.");
                    }
                    else if(dataList.get(getPosition).getUserStatus() == 2)
                    {
                        CommonUtilities.showToast(mContext,
                                dataList.get(getPosition).getUserName()+ " has already attempted this test."+
                                        System.getProperty("line.separator")+ "Please choose another opponent.");
                    }
                }
            });

            viewHolder.select_user.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    int getPosition = (Integer) viewHolder.select_user.getTag();
                    // Binding a recycled row restores the stored state; that is not a user change.
                    if (dataList.get(getPosition).getCheckStatus() == isChecked)
                        return;
                    // The check state lives on the data item, so a recycled row can restore it
                    // when it is bound again.
                    dataList.get(getPosition).setCheckStatus(isChecked);
                    notifyDataSetChanged();
                    if (isChecked)
                    {
                        if(tab == 0){
                            // A size above 4 means five are already chosen, so the sixth is
                            // refused: with five ids listed, checking another shows the limit
                            // message.
                            if (Choose_Opponents.uId.size() > 4)
                            {
                                CommonUtilities.showToast(mContext, mContext.getString(R.string.max5_opponents));
                                // setChecked(false) calls this listener again with isChecked
                                // false; since the item was just stored as checked, that call
                                // records false and runs the removal branch before the return
                                // below.
                                viewHolder.select_user.setChecked(false);
                                return;
                            }
                        }
                        else if(tab == 2){
                            CommonUtilities._Log(CommonUtilities.logs.e, "size", "= "+Choose_Opponents.tuId.size());
                            if (Choose_Opponents.tuId.size() > 4)
                            {
                                CommonUtilities.showToast(mContext, "You can select max 5 opponents.");
                                viewHolder.select_user.setChecked(false);
                                return;
                            }
                        }
                    }

                    if(isChecked)
                    {
                        switch (tab){
                            case 0:
                                Choose_Opponents.addMultiplayerOpponentInList(dataList.get(getPosition).getUserName(),
                                        dataList.get(getPosition).getUserId());
                                break;
                            case 2:
                                Choose_Opponents.addTopperPlayer(dataList.get(getPosition).getUserName(),
                                        dataList.get(getPosition).getUserId());
                                break;
                        }
                    }
                    else
                    {
                        switch (tab){
                            case 0:
                                Choose_Opponents.removeMultiplayerOpponentInList(dataList.get(getPosition).getUserName(),
                                        dataList.get(getPosition).getUserId());
                                break;
                            case 2:
                                Choose_Opponents.removeTopperPlayer(dataList.get(getPosition).getUserName(),
                                        dataList.get(getPosition).getUserId());
                                break;
                        }
                    }
                }
            });

            view.setTag(viewHolder);
            view.setTag(R.id.listText, viewHolder.friendname);
            view.setTag(R.id.listCheckBox, viewHolder.select_user);
        }
        else {viewHolder = (ViewHolder) view.getTag();}

        // The tag must be set before setChecked further down, because that call can fire the
        // listener, which looks up the item through this tag; a stale tag would compare against
        // the previous position's item.
        viewHolder.select_user.setTag(position);
        viewHolder.friendname.setText(dataList.get(position).getUserName());

        // Any status above zero shows as busy and locks the checkbox, so the name click handler
        // shows a message instead of toggling.
        if (dataList.get(position).getUserStatus() > 0)
        {
            viewHolder.status_icon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.busy_icon, 0, 0, 0);
            viewHolder.status.setText("Busy");
            viewHolder.select_user.setEnabled(false);
            viewHolder.select_user.setClickable(false);
        }
        else
        {
            // Every tab sets the available icon, so a recycled row does not keep a busy icon.
            viewHolder.status_icon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.available_icon, 0, 0, 0);
            viewHolder.status.setText("Online");
            viewHolder.select_user.setEnabled(true);
            viewHolder.select_user.setClickable(true);
        }

        viewHolder.friendname.setCompoundDrawablePadding(5);
        // When this matches the stored state the listener's first check returns early, so binding
        // does not add or remove a selection.
        viewHolder.select_user.setChecked(dataList.get(position).getCheckStatus());

        // The placeholder shows while loading and the same image replaces a failed load; a loaded
        // bitmap is shown as a circular drawable instead of the plain bitmap.
        Glide.with(mContext).load(dataList.get(position).getImagePath()).asBitmap().centerCrop()
                .placeholder(R.drawable.no_image_icon)
                .error(R.drawable.no_image_icon)
                .into(new BitmapImageViewTarget(viewHolder.friend_pic) {
                    @Override
                    protected void setResource(Bitmap resource)
                    {
                        if(mContext == null)
                            return;
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        viewHolder.friend_pic.setImageDrawable(circularBitmapDrawable);
                    }
                });

        return view;
    }

    /**
     * Shared by both layouts; only the fields for the layout that was inflated are assigned, and
     * the others stay null for that row.
     */
    class ViewHolder {
        CustomTextviews friendname;
        TextView status_icon;
        CustomTextviews status;
        CheckBox select_user;
        ImageView friend_pic;
        TextView avtarname;
        ImageView status_image;
        TextProgressBar avatar_success;
    }

    /**
     * Builds avatar rows for tab 1: name, circular picture and a green success-rate bar, with no
     * selection handling.
     */
    public View tcyAvatarView(final int position, View convertView, ViewGroup parent)
    {
        final ViewHolder viewHolder;
        View view = convertView;

        if(view==null)
        {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.tcy_avatar_list_item, parent, false);
            viewHolder.avtarname = (TextView) view.findViewById(R.id.avatar_name);
            viewHolder.status_image = (ImageView) view.findViewById(R.id.avatar_img);
            viewHolder.avatar_success = (TextProgressBar) view.findViewById(R.id.avatar_success);

            view.setTag(viewHolder);
        }
        else {viewHolder = (ViewHolder) view.getTag();}

        viewHolder.avtarname.setText(dataList.get(position).getUserName());
        CommonUtilities.setTypeface(mContext, viewHolder.avtarname, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

        Glide.with(mContext).load(dataList.get(position).getImagePath()).asBitmap().centerCrop()
                .placeholder(R.drawable.no_image_icon)
                .error(R.drawable.no_image_icon)
                .into(new BitmapImageViewTarget(viewHolder.status_image) {
                    @Override
                    protected void setResource(Bitmap resource)
                    {
                        if(mContext == null)
                            return;
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        viewHolder.status_image.setImageDrawable(circularBitmapDrawable);
                    }
                });

        viewHolder.avatar_success.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.progressbarstates_green));
        // The rate is turned into text, parsed as a double and cast to int, so it must be numeric
        // text; 72.6 sets progress 72 while the label below still reads 72.6%.
        viewHolder.avatar_success.setProgress(((int) Double.parseDouble(""+dataList.get(position).getSuccessRate())));
        viewHolder.avatar_success.setText("Success Rate: "+dataList.get(position).getSuccessRate()+"%");

        return view;
    }
}
