/*
 * Shows a two-slide welcome pager with dot indicators and a city picker, then moves on to
 * authentication. onCreate finds the views, sets up the slides and dots, and calls
 * initializeAutoRotate. That method opens the city dialog and, after 1080 ms, turns the pager to
 * the second slide. Choosing a city saves it and logs the choice, then posts a delayed start of
 * AuthenticationActivity on the same Handler. onDestroy clears that Handler, so a pending slide
 * change or navigation is cancelled once the activity goes away.
 */
package com.belrilio.features.initialscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrilio.R;
import com.belrilio.features.authentication.AuthenticationActivity;
import com.belrilio.features.homescreen.CitySelectionDialog;
import com.belrilio.network.pojo.ResponseBody.contact.ContactBody;
import com.belrilio.network.pojo.ResponseBody.contact.ListingDetails;
import com.belrilio.utils.MixPanelUtil;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RafUtil;

import java.util.HashMap;

public class WelcomeActivity extends AppCompatActivity {

    private ViewPager mViewerPager;

    private LinearLayout dotsLayout;

    private TextView bottomDotsText[];
    private int[] bottomPagesLayoutArray;

    /**
     * Static, so it is shared by all instances; initializeValues resets it to false.
     */
    private static boolean inSecondSlider;

    private Handler mHandler;



    /**
     * loadActivityFields must come first: initializeValues uses dotsLayout and mViewerPager, which
     * are null until it runs.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        loadActivityFields();
        initializeValues();

        initializeAutoRotate();

    }

    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            // Clears both the auto-slide runnable and the delayed navigation, since both are
            // posted to this one Handler.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }



    private void initializeAutoRotate(){

        final Handler handler = new Handler();
        mHandler = handler;

        final Runnable runnable = new Runnable() {
            public void run() {

                mViewerPager.setCurrentItem(1, true);
                addBottomDots(1);
            }
        };


        showCitySelectDialog(handler);

        // The slide change is posted after the dialog is shown, so it fires 1080 ms later whether
        // or not a city has been picked.
        handler.postDelayed(runnable, 1080);

    }






    public void showCitySelectDialog(final Handler handler) {
        final CitySelectionDialog citySelectionDialog = new CitySelectionDialog();
        citySelectionDialog.setListener(new CitySelectionDialog.CitySelectionDialogListener() {
            @Override
            public void onCitySelected(final CitySelectionDialog.CityItem item) {
                // The saved suggestion list is cleared, so nothing tied to the previous city is
                // reused.
                Preferences.clearKey(WelcomeActivity.this, "TOP_SUGGESTION_LIST");
                Preferences.SaveSelectedCity(WelcomeActivity.this, item.city_name.trim());
                final int launchCount = Preferences.GetLaunchCount(WelcomeActivity.this);

                HashMap<String, String> cityName = new HashMap<>();
                cityName.put("CityName", item.city_name.trim());
                MixPanelUtil.trackEvent("Select City", cityName);

                // SaveLaunchCount is called only on the launch whose count is 2, and only for a
                // logged-in user.
                if(launchCount == 2) {
                    String selected_city = item.city_name.trim();
                    if (Preferences.IsLoggedIn(WelcomeActivity.this)) {
                        String selected_phone = Preferences.GetMobileNumber(WelcomeActivity.this);
                        String selected_name = Preferences.GetUserName(WelcomeActivity.this);
                        String selected_email = Preferences.GetUserEmail(WelcomeActivity.this);
                        String selected_countryCode= Preferences.GetCountryCode(WelcomeActivity.this);

                        Preferences.SaveLaunchCount(WelcomeActivity.this);

                    }
                }
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // request code 20 goes to a result that does not come back to this
                        // activity, because finish() closes it; onActivityResult would fall to its
                        // default case for 20 in any case.
                        Intent intent = new Intent(WelcomeActivity.this, AuthenticationActivity.class);
                        intent.putExtra("SOURCE", "from_splash");
                        startActivityForResult(intent, 20);
                        finish();
                    }
                };
                // The 2000 ms delay runs on the shared Handler, so onDestroy cancels the
                // navigation if the activity is destroyed first.
                handler.postDelayed(runnable, 2000);



                citySelectionDialog.dismiss();
                //Move to AuthenticationActivity



                MixPanelUtil.registerSuperProperties(new String[]{item.city_name});
            }
        });
        // Showing the dialog can throw, for example after the activity's state has been saved; the
        // error is logged instead of crashing.
        try {
            citySelectionDialog.show(getSupportFragmentManager(), "city_selection_dialog");
        } catch (Exception e) {
            RafUtil.log("city_dialog ex", e.getMessage());
        }
    }




    private void initializeValues(){
        inSecondSlider = false;
        // This array sets both the page count and the dot count, so it must be assigned before
        // addBottomDots and the adapter read its length.
        bottomPagesLayoutArray = new int[]{R.layout.welcome_screen_main_slide, R.layout.welcome_screen_second_slide};

        // adding bottom dots
        addBottomDots(0);

        mWelcomeScreenAdapter = new WelcomeScreenAdapter();
        mViewerPager.setAdapter(mWelcomeScreenAdapter);
    }




    private WelcomeScreenAdapter mWelcomeScreenAdapter;
    public void loadActivityFields(){
        mViewerPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.rl_bottom_page_dots);

    }

    /**
     * Rebuilds every dot on each call. All dots take colorsInactive[currentPage], then the current
     * one takes colorsActive[currentPage]. For currentPage 1, both dots get inactive colour 1 and
     * dot 1 gets active colour 1. Both colour arrays therefore need at least as many entries as
     * there are pages.
     */
    private void addBottomDots(int currentPage) {
        bottomDotsText = new TextView[bottomPagesLayoutArray.length];

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < bottomDotsText.length; i++) {
            bottomDotsText[i] = new TextView(this);
            // An HTML character entity, rendered as a single dot glyph.
            bottomDotsText[i].setText(Html.fromHtml("&#8226;"));
            bottomDotsText[i].setTextSize(35);
            bottomDotsText[i].setTextColor(colorsInactive[currentPage]);
            dotsLayout.addView(bottomDotsText[i]);
        }

        if (bottomDotsText.length > 0)
            bottomDotsText[currentPage].setTextColor(colorsActive[currentPage]);
    }




    /**
     * Creates one inflated slide per position from bottomPagesLayoutArray. The view itself is the
     * page key, which is why isViewFromObject compares by identity and destroyItem casts the key
     * back to a View to remove it.
     */
    public class WelcomeScreenAdapter extends PagerAdapter {

        private LayoutInflater layoutInflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(bottomPagesLayoutArray[position], container, false);
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return bottomPagesLayoutArray.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 with RESULT_OK and both extras present leads to a contact call;
        // every other result is ignored.
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK) {
                    if(data.hasExtra("listingId") && data.hasExtra("sp_attributes")) {
                        String listingId = data.getStringExtra("listingId");
                        // Integer.valueOf throws NumberFormatException if listingId is null or not
                        // numeric.
                        ListingDetails listingDetails = new ListingDetails(null, data.getStringExtra("bhk"), null, data.getStringExtra("propertyType"), Integer.valueOf(listingId));

                        String responseSource = Preferences.getInstallReferrerUtmSource(this);
                        String responseMedium = Preferences.getInstallReferrerUtmMedium(this);
                        String responseCampaign = Preferences.getInstallReferrerUtmCampaign(this);
                        // Install-referrer UTM source, medium and campaign from Preferences are
                        // sent along with the user id and listing.
                        ContactBody requestbody = new ContactBody(Preferences.GetUserId(this), "mobile_response", "HOME", listingDetails, null,responseSource,responseMedium,responseCampaign);
                        requestbody.callContactApi(this, data.getStringExtra("package_display_name"), null, false);
                    }
                }
                break;

            default:
        }

    }

}
