/*
 * Supplies the rows of a member list from dataList, drawing one of two layouts chosen by the tab
 * given at construction. Tab 1 shows a name, a round picture and a success-rate bar; any other tab
 * shows a selectable opponent row. Checking a row's box stores the choice on the item and passes
 * the member's name and id to Choose_Opponents, into the list kept for the current tab, and a
 * check is refused once that list already holds five or more entries. Adding, removing or clearing
 * through the adapter refreshes the list after each change.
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

public class OnlineMemberAdapterNew extends BaseAdapter {

    Context mContext;
    LayoutInflater inflater;
    /**
     * Rows index into this list by position, both at bind time and when a click arrives, so its
     * order has to match the rows on screen.
     */
    public ArrayList<OnlineMemberDataList> dataList = new ArrayList<OnlineMemberDataList>();
    /**
     * Picks the layout and the Choose_Opponents list: 1 gives the avatar row, while 0, 2 and 3
     * select into uId, fId and tuId. Any other value draws selectable rows whose checks are stored
     * on the item only.
     */
    int tab;


    public OnlineMemberAdapterNew(Context context, int tab) {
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
        // The id is just the position, so the ids of later items shift when one is removed.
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
     * backing array and leaves the contents unchanged.
     */
    public void removeItem(int postion) {
        dataList.remove(postion);
        dataList.trimToSize();
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // tab is set in the constructor and not changed by this class, so every recycled
        // convertView comes from the same layout and its holder has the fields the chosen method
        // reads.
        if (tab == 1) {
            return tcyAvatarView(position, convertView, parent);
        } else {
            return multiPlayerSelect(position, convertView, parent);
        }
    }

    /**
     * Listeners are attached only when a row is first inflated and are then reused for whatever
     * item the row shows later, so they read the current position from the check box tag instead
     * of from the position parameter.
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
                    // performClick toggles the box and runs its click listener, so a tap on the
                    // name goes through the same cap and bookkeeping as a tap on the box.
                    if (holder.select_user.isEnabled() == true) {
                        holder.select_user.performClick();
                    } else {
                        // A disabled box means a status above zero; only statuses 1 and 2 have a
                        // message, and any other positive status gives no feedback.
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
            holder.select_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click has already toggled the box before this listener runs, so checked
                    // is the new state.
                    boolean checked = ((CheckBox) v).isChecked();
                    int pos = (Integer)holder.select_user.getTag();
                    if (checked) {
                        if (tab == 0) {
                            CommonUtilities._Log(CommonUtilities.logs.e,"size","= "+Choose_Opponents.uId.size());
                            // size > 4 means five entries are already held. With four held the
                            // check goes through; with five the box is reverted and the method
                            // returns before the item or any list changes.
                            if (Choose_Opponents.uId.size() > 4) {
                                CommonUtilities.showToast(mContext, "You can select maximum 5 opponents.");
                                holder.select_user.setChecked(false);
                                return;
                            }
                        } else if (tab == 2) {
                            CommonUtilities._Log(CommonUtilities.logs.e,"size","= "+Choose_Opponents.fId.size());
                            if (Choose_Opponents.fId.size() > 4) {
                                CommonUtilities.showToast(mContext, "You can select maximum 5 opponents.");
                                holder.select_user.setChecked(false);
                                return;
                            }
                        } else if (tab == 3) {
                            CommonUtilities._Log(CommonUtilities.logs.e,"size","= "+Choose_Opponents.tuId.size());
                            if (Choose_Opponents.tuId.size() > 4) {
                                CommonUtilities.showToast(mContext, "You can select maximum 5 opponents.");
                                holder.select_user.setChecked(false);
                                return;
                            }
                        }
                    }
                    // The state is kept on the item because binding re-applies it to whichever box
                    // shows this item; notifyDataSetChanged redraws the rows with it.
                    dataList.get(pos).setCheckStatus(checked);
                    notifyDataSetChanged();
                    // Tabs 0, 2 and 3 each add to or remove from their own Choose_Opponents list;
                    // any other tab changes only the item.
                    if (checked) {
                        if (tab == 0) {
                            Choose_Opponents.addMultiplayerOpponentInList(dataList.get(pos).getUserName(), dataList.get(pos).getUserId());
                        } else if (tab == 2) {
                            Choose_Opponents.addFriendOpponent(dataList.get(pos).getUserName(), dataList.get(pos).getUserId());
                        } else if (tab == 3) {
                            Choose_Opponents.addTopperPlayer(dataList.get(pos).getUserName(), dataList.get(pos).getUserId());
                        }
                    } else {
                        if (tab == 0) {
                            Choose_Opponents.removeMultiplayerOpponentInList(dataList.get(pos).getUserName(), dataList.get(pos).getUserId());
                        } else if (tab == 2) {
                            Choose_Opponents.removeFriendOpponentInList(dataList.get(pos).getUserName(), dataList.get(pos).getUserId());
                        } else if (tab == 3) {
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
        // This runs on every bind, so the listeners attached at inflation always find the item the
        // row now shows.
        holder.select_user.setTag(position);
        holder.friendname.setText(dataList.get(position).getUserName());
        // Any positive status shows as Busy and locks the box. Setting enabled and clickable both
        // ways on each bind undoes whatever a recycled row carried over.
        if (dataList.get(position).getUserStatus() > 0) {
            holder.status_icon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.busy_icon, 0, 0, 0);
            holder.status.setText("Busy");
            holder.select_user.setEnabled(false);
            holder.select_user.setClickable(false);
        } else {
            if (tab != 1) {
                holder.status_icon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.available_icon, 0, 0, 0);
            }
            holder.status.setText("Online");
            holder.select_user.setEnabled(true);
            holder.select_user.setClickable(true);
        }
        holder.friendname.setCompoundDrawablePadding(5);
        // The state is re-applied from the item because a recycled box may still show the previous
        // item's state. setChecked does not run the OnClickListener, so binding never adds or
        // removes opponents.
        holder.select_user.setChecked(dataList.get(position).getCheckStatus());
        // Loads the picture as a bitmap cropped to fill the view, with no_image_icon shown while
        // loading and on failure. The target is overridden so the bitmap is shown as a circular
        // drawable.
        Glide.with(mContext)
                .load(dataList.get(position).getImagePath())
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.no_image_icon)
                .error(R.drawable.no_image_icon)
                .into(new BitmapImageViewTarget(holder.friend_pic) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Without a context there are no resources to build the round drawable, so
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
     * Only the avatar fields of the holder are filled here. The typeface and the progress drawable
     * are applied on every bind, not once at inflation.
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
        // The rate goes through its string form and the cast drops the fraction, so 72.9 fills the
        // bar to 72 while the text shows 72.9%. A value that does not parse as a number throws
        // NumberFormatException.
        holder.avatar_success.setProgress((int) Double.parseDouble("" + dataList.get(position).getSuccessRate()));
        holder.avatar_success.setText("Success Rate: " + dataList.get(position).getSuccessRate() + "%");
        return result;
    }

    /**
     * One holder type serves both layouts; each method fills only the fields of its own layout and
     * leaves the rest null.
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
