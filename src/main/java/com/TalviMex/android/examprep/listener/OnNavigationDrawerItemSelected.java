package com.TalviMex.android.examprep.listener;

/**
 * Reports the drawer entry chosen, by position.
 */
public interface OnNavigationDrawerItemSelected {
	/**
	 * Callback for when an item has been selected.
	 */
	public void onNavigationDrawerItemSelected(int position);
}
