package com.TalviMex.android.examprep.listener;

/**
 * Selection callbacks for a contact list.
 */
public interface OnContactsInteractionListener {
    /**
     * Callback for when an item has been selected.
     */
    public void onContactSelected(String name, String number, String imgPath);

    /**
     * Called when no contact remains selected.
     */
    public void onSelectionCleared();


}
