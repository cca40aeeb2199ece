/*
 * Shows the login screen inside a ViewPager that has a single page, reusing the login_signup
 * layout. The pager, its adapter and this activity's fragment manager together decide when that
 * page's fragment is created.
 */
package com.TalviMex.android.examprep.runcheck;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.examprep.R;

// The run-check twin of LoginSignup: its one page is Login2 (which offers no sign-up).
public class LoginSignup2 extends AppCompatActivity {

    // true after a social login, as LoginSignup.isbackpressSocialCheck
    public static boolean isbackpressSocialCheck;
    /**
     * Public so other code can reach the pager; it is set in onCreate and is null before that.
     */
    public ViewPager login_signup_pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_signup);
        login_signup_pager = findViewById(R.id.login_signup_pager);
        // The adapter caches the fragment it made for position 0 in the fragment manager, so
        // getItem runs only when no fragment for that position exists yet. With
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches the resumed
        // state.
        login_signup_pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // A new instance on each call; the position is not read, since getCount limits it
                // to 0.
                return new Login2();
            }

            @Override
            public int getCount() {
                return 1;
            }
        });
    }
}
