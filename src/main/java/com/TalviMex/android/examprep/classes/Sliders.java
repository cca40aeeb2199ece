package com.TalviMex.android.examprep.classes;

import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.fragments.SliderViewsFragment;

/**
 * Onboarding slides. Hosts {@link SliderViewsFragment}.
 * <p>
 * {@link #backEnable} is false when the slides are shown on first run (SplashScreen starts this
 * screen with no extras): Skip/Done then go on to LoginSignup and Back does not leave the slides.
 * Started with the boolean extra {@link #EXTRA_BACK_ENABLE} = true (opened again from inside the
 * app), Skip/Done and Back just close the slides and return to the screen that opened them.
 */
public class Sliders extends AppCompatActivity {

    public static final String EXTRA_BACK_ENABLE = "backEnable";

    public static boolean backEnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backEnable = getIntent().getBooleanExtra(EXTRA_BACK_ENABLE, false);
        setContentView(R.layout.sliders);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.sliders_container, SliderViewsFragment.instance())
                    .commit();
        }
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ViewPager pager = findViewById(R.id.view_pager);
                if (pager != null && pager.getCurrentItem() > 0) {
                    pager.setCurrentItem(pager.getCurrentItem() - 1);
                } else if (backEnable) {
                    finish();
                }
                // first run on the first slide: stay; Skip or Done leads on to sign-in
            }
        });
    }
}
