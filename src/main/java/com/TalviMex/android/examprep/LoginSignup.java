package com.TalviMex.android.examprep;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.examprep.fragments.Login;
import com.TalviMex.android.examprep.fragments.SignUpStep1;

// The login / sign-up screen: page 0 is Login, page 1 is SignUpStep1.
public class LoginSignup extends AppCompatActivity {

    public static Activity loginSignup;
    // true while the sign-up page was opened from the login page: back returns to login
    public static boolean isbackpress;
    // true after a social login: leaving phone verification returns here
    public static boolean isbackpressSocialCheck;
    public ViewPager login_signup_pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_signup);
        loginSignup = this;
        login_signup_pager = findViewById(R.id.login_signup_pager);
        login_signup_pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new Login() : new SignUpStep1();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
    }

    // Twitter's sign-in is started with this activity (Login calls authorize(getActivity(), ...)): its result comes here
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (isbackpress && login_signup_pager.getCurrentItem() == 1) {
            isbackpress = false;
            login_signup_pager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (loginSignup == this)
            loginSignup = null;
        super.onDestroy();
    }
}
