/*
 * A RelativeLayout that builds its own ViewPager over a list of slides, plus two hidden arrow
 * labels. addSlider adds pages, and each page shows the view its slide object builds. setDuration
 * starts a runnable that reposts itself and advances one page each time, wrapping to the first,
 * and stopAutoCycle cancels it. Each page change calls the optional animation on the slide now
 * shown.
 */
package com.TalviMex.android.examprep.headerSlider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.examprep.headerSlider.Animations.DescriptionAnimation;
import com.TalviMex.android.examprep.headerSlider.SliderTypes.DefaultSliderView;

import java.util.ArrayList;
import java.util.List;

/** An image slider: a pager of slides that moves on by itself every duration ms, with optional previous/next arrows. */
public class SliderLayout extends android.widget.RelativeLayout {

    /** How a slide turns into the next. */
    public enum Transformer implements ViewPager.PageTransformer {
        /** The slides fold like an accordion, each scaled from its outer edge. */
        Accordion {
            @Override
            public void transformPage(View page, float position) {
                // Position runs from -1 to 1 across a swipe. A page leaving left at -0.3 pivots on
                // its left edge and scales to 0.7, and a page coming from the right at 0.3 pivots
                // on its right edge and scales to 0.7.
                page.setPivotX(position < 0 ? 0 : page.getWidth());
                page.setScaleX(position < 0 ? 1f + position : 1f - position);
            }
        }
    }

    public ViewPager mViewPager;
    private final List<DefaultSliderView> slides = new ArrayList<>();
    private final TextView prev, next;
    private DescriptionAnimation animation;
    private long duration = 4000;
    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            // With 3 slides the pages go 0, 1, 2, 0. The runnable reposts itself even when there
            // are no slides, so it keeps running until it is removed.
            if (!slides.isEmpty()) mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % slides.size());
            postDelayed(this, duration);
        }
    };

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        mViewPager.setId(View.generateViewId());
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return slides.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key is the slide view itself, which instantiateItem returns.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // getView builds the view once and keeps it, so the same view is added again each
                // time this page is recreated.
                View v = slides.get(position).getView();
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (animation != null) animation.onCurrentItemDisplayed(slides.get(position).getView());
            }
        });
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        prev = arrow("\u2039", ALIGN_PARENT_LEFT, -1);
        next = arrow("\u203A", ALIGN_PARENT_RIGHT, 1);
    }

    private TextView arrow(String text, int side, int step) {
        TextView t = new TextView(getContext());
        t.setText(text);
        t.setTextSize(32);
        t.setPadding(24, 0, 24, 0);
        t.setVisibility(GONE);
        // On the first or last page the step goes out of range; ViewPager clamps it, so the arrows
        // do not wrap around.
        t.setOnClickListener(v -> mViewPager.setCurrentItem(mViewPager.getCurrentItem() + step));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(side);
        lp.addRule(CENTER_VERTICAL);
        t.setGravity(Gravity.CENTER);
        addView(t, lp);
        return t;
    }

    public void addSlider(DefaultSliderView slider) {
        slides.add(slider);
        // Refreshing the adapter makes the pager pick up the new page count.
        mViewPager.getAdapter().notifyDataSetChanged();
    }

    public void setPresetTransformer(Transformer transformer) {
        // Passing true draws the pager's pages in reverse order while the transformer runs.
        mViewPager.setPageTransformer(true, transformer);
    }

    public void setCustomAnimation(DescriptionAnimation animation) {
        this.animation = animation;
    }

    /** Sets the time each slide stays and (re)starts the cycling. */
    public void setDuration(long duration) {
        this.duration = duration;
        // Removing the pending cycle first keeps only one queued, so repeated calls do not speed
        // up the paging.
        removeCallbacks(cycle);
        postDelayed(cycle, duration);
    }

    public void setNavigators(boolean show) {
        prev.setVisibility(show ? VISIBLE : GONE);
        next.setVisibility(show ? VISIBLE : GONE);
    }

    public void stopAutoCycle() {
        removeCallbacks(cycle);
    }
}
