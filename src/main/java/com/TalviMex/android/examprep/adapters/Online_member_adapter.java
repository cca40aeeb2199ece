/*
 * Supplies the rows of a member list from dataList, drawing one of two layouts chosen by the tab
 * given at construction. Tab 1 shows a name, a round picture and a success-rate bar; any other tab
 * shows a selectable opponent row. Selection runs through the box's checked-change listener, which
 * fires both for taps and for setChecked calls made while binding, and comparing against the state
 * stored on the item tells the two apart. Tab 0 selects into uId and tab 2 into tuId of
 * Choose_Opponents, each capped at five; other tabs keep the check on the item only.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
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

public class Online_member_adapter extends BaseAdapter {

    Context mContext;
    LayoutInflater inflater;
    /**
     * Rows index into this list by position, both at bind time and when a listener fires, so its
     * order has to match the rows on screen.
     */
    public ArrayList<OnlineMemberDataList> dataList = new ArrayList<OnlineMemberDataList>();
    /**
     * 1 picks the avatar layout, and 0 and 2 tie checks to uId and tuId. Any other value shows
     * selectable rows whose checks change only the item.
     */
    int tab;


    public Online_member_adapter(Context context, int tab) {
        this.tab = tab;
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so the ids of later items shift after a removal.
        return position;
    }

    public void addItem(final OnlineMemberDataList msg) {
        dataList.add(msg);
        notifyDataSetChanged();
    }

    public void clearDataList() {
        dataList.clear();
        notifyDataSetChanged();
    }

    /**
     * A position outside the list throws IndexOutOfBoundsException; trimToSize only shrinks the
     * backing array.
     */
    public void removeItem(int postion) {
        dataList.remove(postion);
        dataList.trimToSize();
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // tab is set in the constructor and not changed by this class, so a recycled convertView
        // always comes from the layout the chosen method expects.
        if (tab == 1) {
            return tcyAvatarView(position, convertView, parent);
        } else {
            return multiPlayerSelect(position, convertView, parent);
        }
    }

    /**
     * Listeners are created once per inflated row and serve every item that row shows later, so
     * they look up the item through the box's tag rather than the position parameter.
     */
    public View multiPlayerSelect(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View result = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            result = inflater.inflate(R.layout.choose_opponent_row, parent, false);
            holder.friendname = (CustomTextviews) result.findViewById(
                    R.id.listText);
            holder.select_user = (CheckBox) result.findViewById(
                    R.id.listCheckBox);
            holder.friend_pic = (ImageView) result.findViewById(R.id.friend_pic);
            holder.status_icon = (TextView) result.findViewById(R.id.status_icon);
            holder.status = (CustomTextviews) result.findViewById(R.id.status);

            holder.status.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
            holder.friendname.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

            holder.friendname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer)holder.select_user.getTag();
                    if (holder.select_user.isEnabled() == true) {
                        // toggle flips the box and, because the state changes, fires the
                        // checked-change listener below, so a tap on the name is handled like a
                        // tap on the box.
                        holder.select_user.toggle();
                    } else {
                        // A disabled box means a status above zero; only statuses 1 and 2 produce
                        // a message.
                        if (dataList.get(pos).getUserStatus() == 1) {
                            // user is busy
                            CommonUtilities.showToast(mContext, dataList.get(pos).getUserName() + " is busy now." +
                                    System.getProperty("line.separator") + "Please choose another opponent.");
                        } else if (dataList.get(pos).getUserStatus() == 2) {
                            CommonUtilities.showToast(mContext, dataList.get(pos).getUserName() + " has already attempted this test." +
                                    System.getProperty("line.separator") + "Please choose another opponent.");
                        }
                    }
                }
            });
            holder.select_user.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int pos = (Integer)holder.select_user.getTag();
                    // Binding only copies the stored state onto the box, so there is nothing to do.
                    if (dataList.get(pos).getCheckStatus() == isChecked) {
                        return;
                    }
                    // The new state is stored and the list redrawn before the cap check, so by
                    // this point a refused check has already been recorded on the item.
                    dataList.get(pos).setCheckStatus(isChecked);
                    notifyDataSetChanged();
                    if (isChecked) {
                        if (tab == 0) {
                            // size > 4 refuses a sixth entry: with four held the check goes on,
                            // and with five it is undone.
                            if (Choose_Opponents.uId.size() > 4) {
                                CommonUtilities.showToast(mContext, mContext.getString(R.string.max5_opponents));
                                // setChecked(false) re-enters this listener with false. The stored
                                // state is now true, so that call passes the early return, stores
                                // false and takes the remove branch for this row before this call
                                // returns.
                                holder.select_user.setChecked(false);
                                return;
                            }
                        } else if (tab == 2) {
                            // On this tab the cap and the bookkeeping use tuId and the topper
                            // methods.
                            CommonUtilities._Log(CommonUtilities.logs.e,"size","= "+Choose_Opponents.tuId.size());
                            if (Choose_Opponents.tuId.size() > 4) {
                                CommonUtilities.showToast(mContext, "You can select max 5 opponents.");
                                holder.select_user.setChecked(false);
                                return;
                            }
                        }
                    }
                    // Only tabs 0 and 2 reach Choose_Opponents; any other tab only updates the
                    // item above.
                    if (isChecked) {
                        if (tab == 0) {
                            Choose_Opponents.addMultiplayerOpponentInList(dataList.get(pos).getUserName(), dataList.get(pos).getUserId());
                        } else if (tab == 2) {
                            Choose_Opponents.addTopperPlayer(dataList.get(pos).getUserName(), dataList.get(pos).getUserId());
                        }
                    } else {
                        if (tab == 0) {
                            Choose_Opponents.removeMultiplayerOpponentInList(dataList.get(pos).getUserName(), dataList.get(pos).getUserId());
                        } else if (tab == 2) {
                            Choose_Opponents.removeTopperPlayer(dataList.get(pos).getUserName(), dataList.get(pos).getUserId());
                        }
                    }
                }
            });
            // The holder goes under the default tag for reuse; the name view and the box are also
            // stored under their own id keys.
            result.setTag(holder);
            result.setTag(R.id.listText, holder.friendname);
            result.setTag(R.id.listCheckBox, holder.select_user);
        } else {
            holder = (ViewHolder) result.getTag();
        }
        // The tag must be set before setChecked below, because that call can fire the listener,
        // which reads this tag. Set later, the listener would compare against the previous item.
        holder.select_user.setTag(position);
        holder.friendname.setText(dataList.get(position).getUserName());
        // Any positive status shows as Busy and locks the box; both states are set on every bind
        // so a recycled row does not keep the old ones.
        if (dataList.get(position).getUserStatus() > 0) {
            holder.status_icon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.busy_icon, 0, 0, 0);
            holder.status.setText("Busy");
            holder.select_user.setEnabled(false);
            holder.select_user.setClickable(false);
        } else {
            // The available icon is set only for tab 0; other tabs show no icon.
            if (tab == 0) {
                holder.status_icon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.available_icon, 0, 0, 0);
            } else {
                // The icon is cleared because a recycled row may still carry the busy icon from an
                // earlier item.
                holder.status_icon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            holder.status.setText("Online");
            holder.select_user.setEnabled(true);
            holder.select_user.setClickable(true);
        }
        holder.friendname.setCompoundDrawablePadding(5);
        // If the recycled box's state differs from the item's, this fires the listener for this
        // position. The listener sees the state already stored and returns without any add or
        // remove call.
        holder.select_user.setChecked(dataList.get(position).getCheckStatus());
        // Loads the picture as a bitmap cropped to fill the view, with no_image_icon shown while
        // loading and on failure, and shows the result as a circular drawable.
        Glide.with(mContext)
                .load(dataList.get(position).getImagePath())
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.no_image_icon)
                .error(R.drawable.no_image_icon)
                .into(new BitmapImageViewTarget(holder.friend_pic) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Without a context no resources are available for the round drawable, so
                        // the bitmap is not applied.
                        if (mContext == null) {
                            return;
                        }
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.friend_pic.setImageDrawable(circularBitmapDrawable);
                    }
                });
        return result;
    }

    /**
     * Only the avatar fields of the holder are filled here; the typeface and progress drawable are
     * applied again on every bind.
     */
    public View tcyAvatarView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View result = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            result = inflater.inflate(R.layout.tcy_avatar_list_item, parent, false);
            holder.avtarname = (TextView) result.findViewById(R.id.avatar_name);
            holder.status_image = (ImageView) result.findViewById(R.id.avatar_img);
            holder.avatar_success = (TextProgressBar) result.findViewById(R.id.avatar_success);
            result.setTag(holder);
        } else {
            holder = (ViewHolder) result.getTag();
        }
        holder.avtarname.setText(dataList.get(position).getUserName());
        CommonUtilities.setTypeface(mContext,holder.avtarname, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        Glide.with(mContext)
                .load(dataList.get(position).getImagePath())
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.no_image_icon)
                .error(R.drawable.no_image_icon)
                .into(new BitmapImageViewTarget(holder.status_image) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        if (mContext == null) {
                            return;
                        }
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.status_image.setImageDrawable(circularBitmapDrawable);
                    }
                });
        holder.avatar_success.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.progressbarstates_green));
        // The rate goes through its string form and the cast drops the fraction: 72.9 fills the
        // bar to 72 while the text shows 72.9%. Text that does not parse as a number throws
        // NumberFormatException.
        holder.avatar_success.setProgress((int) Double.parseDouble("" + dataList.get(position).getSuccessRate()));
        holder.avatar_success.setText("Success Rate: " + dataList.get(position).getSuccessRate() + "%");
        return result;
    }

    /**
     * One holder type serves both layouts, and each method fills only the fields of its own
     * layout, leaving the others null.
     */
    class ViewHolder {
        CustomTextviews friendname, status;
        CheckBox select_user;
        ImageView friend_pic;
        TextView status_icon;
        ImageView status_image;
        TextView avtarname;
        TextProgressBar avatar_success;

    }

}
