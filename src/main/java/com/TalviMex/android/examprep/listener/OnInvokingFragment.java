/*
 * Callback for hosts asked to show a fragment with a Bundle, or to hide it.
 */
package com.TalviMex.android.examprep.listener;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public interface OnInvokingFragment {
    public void invokeFragment(Fragment frg, Bundle bundle);

    public void hideFragment();

}
