/*
 * Shows a five-page intro pager with a tiled transition and a per-page background color, and
 * meanwhile asks the server for login-screen settings. onCreateView wires Skip and Next and posts
 * the referral id to chkLoginScreen; getWebResponse saves whichever flags come back into
 * preferences under Constants keys. onViewCreated wraps SimplePagerAdapter in
 * TransformationAdapterWrapper and records the selected page in pos, which onClick uses to
 * advance. Skip and the final Done both store the app version and "c"=1, open LoginSignup unless
 * Sliders.backEnable is set, and finish the activity.
 */
package com.TalviMex.android.examprep.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.examprep.LoginSignup;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.classes.Sliders;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.splittransformation.SquareViewPagerIndicator;
import com.TalviMex.android.examprep.splittransformation.TransformationAdapterWrapper;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.Constants;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONObject;

public class SliderViewsFragment extends Fragment implements View.OnClickListener, OnWebServiceResult {

    private ViewPager viewPager;
    private SquareViewPagerIndicator indicator;
    Button skip,next;
    /**
     * One color per page, indexed by page position in onPageSelected, so it must hold at least as
     * many entries as there are drawables.
     */
    String[] color={"#30d983","#13b9d7","#2179d0","#ffbe22","#fb723c"};
    /**
     * The last selected page; it starts at 0, the first page, and Next moves to pos+1.
     */
    int pos=0;
    /**
     * Returns a new instance each call; no arguments are passed in.
     */
    public static SliderViewsFragment instance() {
        return new SliderViewsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_view_pager, container, false);

        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        indicator = (SquareViewPagerIndicator) rootView.findViewById(R.id.indicator);
        skip= (Button) rootView.findViewById(R.id.skip);
        next= (Button) rootView.findViewById(R.id.next);
        skip.setOnClickListener(this);
        next.setOnClickListener(this);

        // Offline, only a toast is shown and no settings request is sent.
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            FormBody.Builder postParameters = new FormBody.Builder();
            // Concatenating with "" turns a missing preference into the text "null" rather than a
            // null form value.
            postParameters.add("reffer_code", ""+SharedPrefManager.getPrefVal(getActivity(),"id"));
            CallAddr callChkLoginScreen = new CallAddr(getActivity(),CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/chkLoginScreen", postParameters, CommonUtilities.SERVICE_TYPE.CHECK_LOGIN_CLIENT, this);
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                callChkLoginScreen.execute();
            }

        } else {
            CommonUtilities.showToast(getActivity(), "Please check your internet connection.");
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getContext is null once detached, so the adapter is not built then.
        if (getContext() == null) {
            return;
        }

        SimplePagerAdapter adapter = new SimplePagerAdapter(getContext());

        // The wrapper splits each page into 10 rows by 7 columns of tiles and serves as both the
        // adapter and the page transformer, as the next two calls set up.
        TransformationAdapterWrapper adapterWrapper = TransformationAdapterWrapper.wrap(
                getContext(), adapter)
                .rows(10)
                .columns(7)
                .marginTop(getResources().getDimensionPixelSize(R.dimen.margin_top))
                .bitmapScale(1.0F)
                .build();

        viewPager.setAdapter(adapterWrapper);
        viewPager.setPageTransformer(false, adapterWrapper);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pos=position;
                viewPager.setBackgroundColor(Color.parseColor(color[position]));
                // With 5 pages, position 4 is the last, so the button reads DONE there and NEXT
                // everywhere else.
                if(position+1==adapter.getCount()){
                    next.setText(R.string.DONE);
                }else{
                    next.setText(R.string.NEXT);
                }


            }
        });

        // Bound after the adapter is set; onDestroyView resets it.
        indicator.initializeWith(viewPager);
    }


    @Override
    public void onDestroyView() {
        indicator.reset();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            getActivity().setTitle(R.string.simple_views);
        }
    }


    @Override
    public void onClick(View v) {
        int id= v.getId();
        switch (id){
            case R.id.skip:
                // Skip stores the current app version and "c"=1, then opens LoginSignup unless
                // back navigation is enabled, and finishes the host.
                int versionCode = CommonUtilities.getAppVersion(getActivity());
                SharedPrefManager.setIntPrefVal(getActivity(),"version_key",versionCode);
                SharedPrefManager.setIntPrefVal(getActivity(),"c",1);
                if(!Sliders.backEnable){
                    CommonUtilities.startActivity(getActivity(), LoginSignup.class);
                }
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case R.id.next:
                // The finish path runs only on the fifth page (current item 4) and only when the
                // button text equals "DONE".
                if(viewPager.getCurrentItem() + 1 ==5){
                    CommonUtilities._Log(CommonUtilities.logs.e, "   ", ""+Sliders.backEnable );
                    if(next.getText().equals("DONE")) {
                        versionCode = CommonUtilities.getAppVersion(getActivity());
                        SharedPrefManager.setIntPrefVal(getActivity(),"version_key",versionCode);
                        SharedPrefManager.setIntPrefVal(getActivity(),"c",1);
                        CommonUtilities._Log(CommonUtilities.logs.e, "backEnable ", "" + Sliders.backEnable);
                        if(!Sliders.backEnable){
                            CommonUtilities.startActivity(getActivity(), LoginSignup.class);
                        }
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }
                // Runs on every Next click, including the one that finished the activity on the
                // last page.
                viewPager.setCurrentItem(pos+1);

        }
    }

    /**
     * Static, so it holds no reference to the fragment; it builds one image page per drawable.
     */
    private static class SimplePagerAdapter extends PagerAdapter {

        private final Context context;
        private final LayoutInflater inflater;
        private final int[] drawables= new int[]{
                R.drawable.sample_new_1,
                R.drawable.sample_new_2,
                R.drawable.sample_new_3,
                R.drawable.sample_new_4,
                R.drawable.sample_new_5

        };

        public SimplePagerAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return drawables.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = inflater.inflate(R.layout.pager_item, container, false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
            // The position indexes drawables directly, so positions run from 0 to getCount minus
            // 1.
            imageView.setImageDrawable(ContextCompat.getDrawable(context, drawables[position]));
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added and returned as the page key.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view, so a view matches only itself.
            return view == object;
        }
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE serviceType) {
        // Replies that arrive after the activity is gone or finishing are dropped before any
        // preference write.
        if(getActivity()==null||getActivity().isFinishing()) {return;}
        // An empty reply is ignored without a message.
        if (response.isEmpty())return;

        if (serviceType== CommonUtilities.SERVICE_TYPE.CHECK_LOGIN_CLIENT) {
            try {
                JSONObject jobj = new JSONObject(response);
                // Settings are stored only when "success" is 1, and each key only when present;
                // the integer flags are saved as strings, so 1 becomes "1".
                if (jobj.getInt("success")==1){
                    if (jobj.has("disable_social_login")) {
                        SharedPrefManager.setPrefVal(getActivity(), Constants.SOCIAL_LOGIN_SHOW,""+ jobj.getInt("disable_social_login"));
                    }

                    if (jobj.has("disable_signup")) {
                        SharedPrefManager.setPrefVal(getActivity(), Constants.SIGNUP_SHOW,""+ jobj.getInt("disable_signup"));
                    }

                    if (jobj.has("client_name")) {
                        SharedPrefManager.setPrefVal(getActivity(), Constants.CLIENT_NAME_NEW,""+ jobj.getString("client_name"));
                    }

                    if (jobj.has("client_id")) {
                        SharedPrefManager.setPrefVal(getActivity(), Constants.CLIENT_ID_NEW,""+ jobj.getString("client_id"));
                    }

                    if (jobj.has("type")) {
                        SharedPrefManager.setPrefVal(getActivity(), Constants.CLIENT_TYPE_NEW,""+ jobj.getString("type"));
                    }

                    if (jobj.has("logo")) {
                        SharedPrefManager.setPrefVal(getActivity(), Constants.CLIENT_LOGO_NEW,""+ jobj.getString("logo"));
                    }

                }

            }catch (Exception e){
                // Parse failures are only logged, and any settings already saved before the
                // failure stay.
                CommonUtilities._Log(CommonUtilities.logs.e, "Exception", ""+e);
            }
        }
    }



}
