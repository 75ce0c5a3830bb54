/*
 * Builds the navigation drawer for the search results screen as a RecyclerView adapter. Its item
 * count is fixed at 1, so the list holds only position 0, which getItemViewType maps to type 2 and
 * the footer layout with the profile header, city selector and menu entries. The constructor reads
 * the selected city from Preferences to decide whether home-buying advisory is offered, then
 * attaches the adapter to the given RecyclerView. onBindViewHolder fills the header from login
 * state and wires each menu entry to log a "Menu Selected" event, close the drawer through the
 * host SRPActivity, and open a screen, web view, dialer or share chooser. The holder's own onClick
 * closes the drawer or expands and collapses the extra options, using the adapter-wide
 * expandedFlag.
 */
package com.belrilio.features.search.left_drawer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilio.R;
import com.belrilio.features.authentication.AuthenticationActivity;
import com.belrilio.features.homescreen.HomeActivity;
import com.belrilio.features.homescreen.NewProfileActivity;
import com.belrilio.features.homescreen.left_drawer.DisclaimerActivity;
import com.belrilio.features.homescreen.left_drawer.NavDrawerDividerItemDecoration;
import com.belrilio.features.search.SRPActivity;
import com.belrilio.features.shared.layout_manager.CustomLinearLayoutManager;
import com.belrilio.utils.AppMethods;
import com.belrilio.utils.MixPanelUtil;
import com.belrilio.utils.Preferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The inner holder is non-static so that its onClick can reach mParent and expandedFlag on this
 * adapter.
 */
public class NavigationDrawer extends RecyclerView.Adapter<NavigationDrawer.MyViewHolder> {

    private RecyclerView mDrawerList;
    /**
     * Host activity, used for Preferences reads, resources, finding the drawer_layout view,
     * starting activities and finishing the search screen.
     */
    private SRPActivity mParent;
    /**
     * Number of rows reported to RecyclerView; it is assigned only in the constructor, to 1.
     */
    private int itemCount;
    /**
     * One value shared by every holder of this adapter; it starts false, so the first tap on more
     * options sets it to true.
     */
    private boolean expandedFlag; //is sub container list is expnaded or not
    /**
     * When true, the home entry starts HomeActivity after finishing instead of only finishing.
     */
    private boolean isFromDeepLinking = false;
    /**
     * True only when the city selected at construction matches bangalore or chennai, ignoring
     * case. It controls the divider decoration, the advisory entry's visibility and the type of
     * position 3, and it is not recomputed later.
     */
    private boolean isHomeBuying = false;


    public NavigationDrawer(SRPActivity _mContext, RecyclerView _mDrawerList, boolean _isFromDeepLinking) {
        this.mParent = _mContext;
        this.mDrawerList = _mDrawerList;
        this.isFromDeepLinking = _isFromDeepLinking;
        // Read once here: a stored "Chennai" matches "chennai" through equalsIgnoreCase and turns
        // home buying on, while any other city leaves it false.
        String city = Preferences.GetSelectedCity(mParent);
        if(city.equalsIgnoreCase("bangalore") || city.equalsIgnoreCase("chennai")){
            isHomeBuying =true;
        }
        // Runs after isHomeBuying is set because addDrawerItems chooses the divider decoration
        // from it.
        addDrawerItems();
        itemCount = 1; //view_type_footer
    }

    /**
     * Gives the RecyclerView this adapter, a CustomLinearLayoutManager and a DefaultItemAnimator;
     * the divider decoration is added only for home-buying cities.
     */
    private void addDrawerItems() {
        mDrawerList.setAdapter(this);
        mDrawerList.setHasFixedSize(true); // The size of RecyclerView does not change (For Performance)
        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new CustomLinearLayoutManager(mParent);
        mDrawerList.setLayoutManager(mLayoutManager);
        if(isHomeBuying){
            mDrawerList.addItemDecoration(new NavDrawerDividerItemDecoration(mParent, 1));
        }
        mDrawerList.setItemAnimator(new DefaultItemAnimator());  //for recycler view changes
        mDrawerList.setAdapter(this);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder;
        // Type 2 inflates the layout with the advisory and footer views, and every other type
        // inflates the plain item layout; the type is passed to the holder so that it looks up the
        // matching views.
        switch (viewType) {
            case 2:
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.custom_nav_drawer_layout_hba, parent, false);
                holder = new MyViewHolder(itemView,viewType);
                break;
            default:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.custom_nav_drawer_layout, parent, false);
                holder = new MyViewHolder(itemView,viewType);
        }

        return holder;
    }

    /**
     * Binds the footer row: the header from login state, the selected city label, one click
     * listener per menu entry, and the advisory entry's visibility. Each listener looks up
     * drawer_layout in mParent at tap time, so the host layout must contain that id.
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Logged-in users see their stored name and email with "Profile" on the button; everyone
        // else sees a greeting, a sign-in prompt and "Login".
        if (Preferences.IsLoggedIn(mParent)) {
            String emailId = Preferences.GetUserEmail(mParent);
            String name = Preferences.GetUserName(mParent);
            holder.profileImageView.setBackgroundResource(R.drawable.ic_user);
            holder.profileNameTextview.setText(name);
            holder.profileEmailId.setText(emailId);
            holder.pushButton.setText("Profile");
        }
        else {
            holder.profileImageView.setBackgroundResource(R.drawable.user_icon_default);
            holder.profileNameTextview.setText("Hey There !");
            holder.profileEmailId.setText("Sign-in to your account");
            holder.pushButton.setText("Login");
        }


        // selected city

        String cityName = Preferences.GetSelectedCity(mParent);
        // The city is wrapped in bold tags and rendered through Html.fromHtml; for a city "Pune"
        // the label reads "Search in Pune" with Pune in bold.
        String cityNameString =  "Search in <b>"+cityName+"</b>";
        holder.cityNameTextview.setText(Html.fromHtml(cityNameString));

        //home
        holder.homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuSelectItemMixpanelEvent("home");
                DrawerLayout drawer = (DrawerLayout) mParent.findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                // With isFromDeepLinking set, HomeActivity is started explicitly after finishing;
                // otherwise finish alone returns to whatever activity lies below in the back
                // stack.
                if (isFromDeepLinking) {
                    mParent.finish();
                    Intent nextIntent = new Intent();
                    nextIntent = new Intent(mParent,
                            HomeActivity.class);
                    mParent.startActivity(nextIntent);
                } else {
                    mParent.finish();
                }
            }
        });
        // The search drawer shows home as the active entry and the advisory as inactive, and sets
        // both again on every bind.
        holder.hbaImageView.setBackground(mParent.getResources().getDrawable(R.drawable.hba_inactive));
        holder.homeImageView.setBackground(mParent.getResources().getDrawable(R.drawable.home_active));

        //home buying advisory
        holder.homeBuyingAdvisory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The flag is stored in Preferences before finishing, so it is already saved
                    // when the next screen becomes visible; the drawer is not closed here because
                    // the whole activity ends.
                    Preferences.setIsHbaFromSearchPage(mParent, true);
                    menuSelectItemMixpanelEvent("hba");
                    mParent.finish();

            }
        });


        //call now
        holder.callNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuSelectItemMixpanelEvent("call now");
                DrawerLayout drawer = (DrawerLayout) mParent.findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                // The dialer is opened through AppMethods with a fixed number; the drawer is
                // closed first so it is not left open on return.
                AppMethods.openDialerIntentWithPhoneNumber(mParent,"180000000000");
            }
        });
        //city select
        holder.citySelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuSelectItemMixpanelEvent("city select");
                DrawerLayout drawer = (DrawerLayout) mParent.findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                // The dialog belongs to the host activity; isHomeBuying keeps the value computed
                // in the constructor whatever city is picked there.
                mParent.showCitySelectDialog();
            }
        });

        //jobs
        holder.jobLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ActivityNotFoundException is caught so that a screen with no handler only prints
                // a stack trace instead of crashing on the tap; the event is already logged and
                // the drawer closed by then.
                try {
                    menuSelectItemMixpanelEvent("carrer");
                    DrawerLayout drawer = (DrawerLayout) mParent.findViewById(R.id.drawer_layout);
                    drawer.closeDrawer(GravityCompat.START);
                    AppMethods.openWebView(mParent,R.string.webview_title_career,"https://homes-portal.example/careers");
                } catch (ActivityNotFoundException exp) {
                    exp.printStackTrace();
                }
            }
        });
        //rate us
        holder.rateUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    menuSelectItemMixpanelEvent("rate_us");
                    DrawerLayout drawer = (DrawerLayout) mParent.findViewById(R.id.drawer_layout);
                    drawer.closeDrawer(GravityCompat.START);

                    // ACTION_VIEW with a web address hands the store page to whichever installed
                    // app can handle it; if none can, startActivity throws
                    // ActivityNotFoundException and the catch below absorbs it.
                    Intent browserIntent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.belrilio&hl=en")
                    );
                    mParent.startActivity(browserIntent);
                } catch (ActivityNotFoundException exp) {
                    exp.printStackTrace();
                }
            }
        });
        //about us
        holder.aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    menuSelectItemMixpanelEvent("about");
                    DrawerLayout drawer = (DrawerLayout) mParent.findViewById(R.id.drawer_layout);
                    drawer.closeDrawer(GravityCompat.START);
                    AppMethods.openWebView(mParent,R.string.webview_title_about,"https://news-homes.example/about/");
                } catch (ActivityNotFoundException exp) {
                    exp.printStackTrace();
                }
            }
        });
        //shareAppLayout
        holder.shareAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    menuSelectItemMixpanelEvent("share app");
                    DrawerLayout drawer = (DrawerLayout) mParent.findViewById(R.id.drawer_layout);
                    drawer.closeDrawer(GravityCompat.START);
                    // A plain-text ACTION_SEND with a subject and message, wrapped in a chooser so
                    // the user picks the sharing app on each tap.
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Homestead App");
                    i.putExtra(android.content.Intent.EXTRA_TEXT, "Hey check out this app.\nhttps://play.google.com/store/apps/details?id=com.belrilio&hl=en");
                    mParent.startActivity(Intent.createChooser(i, "choose one"));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        //contact
        holder.contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    menuSelectItemMixpanelEvent("contact");
                    DrawerLayout drawer = (DrawerLayout) mParent.findViewById(R.id.drawer_layout);
                    drawer.closeDrawer(GravityCompat.START);
                    AppMethods.openWebView(mParent,R.string.webview_title_contact,"https://homes-portal.example/contact");
                } catch (ActivityNotFoundException exp) {
                    exp.printStackTrace();
                }
            }
        });
        //reality guide
        holder.realityGuideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuSelectItemMixpanelEvent("reality guide");
                DrawerLayout drawer = (DrawerLayout) mParent.findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                AppMethods.openWebView(mParent,R.string.webview_title_realityguide,"https://news-homes.example/real-estate-blog/");
            }
        });
        //Disclaimer
        holder.disclaimerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuSelectItemMixpanelEvent("disclaimer");
                DrawerLayout drawer = (DrawerLayout) mParent.findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                Intent nextIntent = new Intent();
                // The disclaimer opens as a native activity on top of the search screen, which
                // stays in the back stack, unlike the policy entries that open web views.
                nextIntent = new Intent(mParent, DisclaimerActivity.class);
                mParent.startActivity(nextIntent);
            }
        });
        //PrivacyPolicy
        holder.privacyTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuSelectItemMixpanelEvent("privacy policy");
                DrawerLayout drawer = (DrawerLayout) mParent.findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                AppMethods.openWebView(mParent,R.string.webview_title_privacy_policy,"https://homes-portal.example/privacy");
            }
        });
        //TermsCondition
        holder.termsConditionsTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other entries, the drawer is looked up before the event is logged;
                // the order does not change the result.
                DrawerLayout drawer = (DrawerLayout) mParent.findViewById(R.id.drawer_layout);
                menuSelectItemMixpanelEvent("terms and conditions");
                drawer.closeDrawer(GravityCompat.START);
               AppMethods.openWebView(mParent,R.string.webview_title_terms,"https://homes-portal.example/terms");
            }
        });

        if (Preferences.IsLoggedIn(mParent)) {
            holder.profileImageView.setBackgroundResource(R.drawable.ic_user);
        }
        //Profile
        holder.profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Login state is checked at tap time, not at bind time, so a user who logged in
                // after the last bind still reaches the profile screen.
                if (Preferences.IsLoggedIn(mParent)) {
                    DrawerLayout drawer = (DrawerLayout) mParent.findViewById(R.id.drawer_layout);
                    drawer.closeDrawer(GravityCompat.START);
                    Intent ProfileActivity = new Intent(mParent, NewProfileActivity.class);
                    mParent.startActivity(ProfileActivity);
                } else {
                    // Only the logged-out path logs a "Profile Selected" event; the logged-in path
                    // opens the profile without tracking.
                    profileSelectedMixpanelEvent();
                    DrawerLayout drawer = (DrawerLayout) mParent.findViewById(R.id.drawer_layout);
                    drawer.closeDrawer(GravityCompat.START);
                    Intent newIntent = new Intent(mParent, AuthenticationActivity.class);
                    // The SOURCE extra marks the login request as coming from the navigation menu.
                    newIntent.putExtra("SOURCE", "from_navigation");
                    mParent.startActivity(newIntent);
                }
            }
        });
        // Both branches set visibility because a rebound holder would otherwise keep whatever
        // visibility its previous bind left.
        if(isHomeBuying){
            holder.homeBuyingAdvisory.setVisibility(View.VISIBLE);
        }else{
            holder.homeBuyingAdvisory.setVisibility(View.GONE);
        }
    }

    /**
     * Declares view fields for both layouts, but the constructor looks up only those of its own
     * type and the rest stay null. onBindViewHolder uses only footer fields, which works because
     * position 0 is the only row and it is type 2.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public LinearLayout nav_drawer_layout;
        public ImageView icon;
        public ImageView icon_end;

        //footer
        public LinearLayout homeBuyingAdvisory,callNow,realityGuideLayout,shareAppLayout;
        public LinearLayout profileLayout,contactLayout,aboutLayout,jobLayout,rateUsLayout,homeLayout;
        public TextView privacyTextview,termsConditionsTextview,disclaimerTextView;
        public ImageView profileImageView;
        public TextView profileNameTextview,profileEmailId;
        public Button pushButton;
        public TextView cityNameTextview,hbaTextView,homeTextView;
        public RelativeLayout citySelectLayout;
        public ImageView hbaImageView,homeImageView;


        public MyViewHolder(View view, int viewType) {
            super(view);

            // Type 2 holds the footer views; any other type holds the plain title, layout and
            // icons.
            switch (viewType) {
                case 2:  //footer view
                    homeBuyingAdvisory =  (LinearLayout) view.findViewById(R.id.home_buying_advisory_layout);
                    callNow = (LinearLayout) view.findViewById(R.id.call_now_layout);
                    citySelectLayout = (RelativeLayout) view.findViewById(R.id.cityselector_layout);
                    realityGuideLayout = (LinearLayout) view.findViewById(R.id.reality_guide_layout);
                    jobLayout = (LinearLayout) view.findViewById(R.id.job_layout);
                    aboutLayout = (LinearLayout) view.findViewById(R.id.about_layout);
                    contactLayout = (LinearLayout) view.findViewById(R.id.contact_layout);
                    shareAppLayout = (LinearLayout) view.findViewById(R.id.share_app_layout);
                    rateUsLayout = (LinearLayout) view.findViewById(R.id.rate_us_layout);
                    homeLayout = (LinearLayout) view.findViewById(R.id.home_layout);
                    privacyTextview = (TextView) view.findViewById(R.id.privacy_policy_text_view);
                    termsConditionsTextview = (TextView) view.findViewById(R.id.tos_textview);
                    disclaimerTextView = (TextView) view.findViewById(R.id.disclaimer_textview);
                    profileImageView = (ImageView) view.findViewById(R.id.nav_user_image);
                    profileNameTextview = (TextView) view.findViewById(R.id.nav_user_name);
                    profileEmailId = (TextView) view.findViewById(R.id.nav_user_emailid);
                    pushButton = (Button) view.findViewById(R.id.push_now_btn);
                    cityNameTextview = (TextView) view.findViewById(R.id.city_nav_textview);
                    hbaImageView = (ImageView) view.findViewById(R.id.hba_image_view);
                    hbaTextView = (TextView) view.findViewById(R.id.hba_text_view);
                    homeImageView = (ImageView) view.findViewById(R.id.home_image_view);
                    homeTextView = (TextView) view.findViewById(R.id.home_text_view);
                    profileLayout = (LinearLayout) view.findViewById(R.id.profile_layout);
                    // Registers this holder as click listener on four views; the footer layout
                    // must contain every one of these ids, since setOnClickListener is called
                    // directly on each lookup result.
                    for (int id : new int[]{R.id.nav_close_layout, R.id.more_options_layout, R.id.knowmore_subcontainer, R.id.social_media_subcontainer}) {
                        view.findViewById(id).setOnClickListener(this);
                    }

                    break;
                default: //item views
                    title = (TextView) view.findViewById(R.id.title);
                    nav_drawer_layout = (LinearLayout) view.findViewById(R.id.nav_drawer_layout);
                    icon = (ImageView) view.findViewById(R.id.icon);
                    icon_end = (ImageView) view.findViewById(R.id.icon_end);
                    break;
            }
        }

        /**
         * Closes the drawer for the close and sub-container ids and toggles the "more options"
         * section. The type-2 constructor registers this holder on those views.
         */
        @Override
        public void onClick(View v) {
            // The drawer is looked up first for the three cases that close it; the more options
            // case does not use it.
            DrawerLayout drawer = (DrawerLayout) mParent.findViewById(R.id.drawer_layout);
            switch (v.getId()) {
                case R.id.nav_close_layout:
                    drawer.closeDrawer(GravityCompat.START);
                    break;
                case R.id.more_options_layout:
                    // Toggled before the check, so the branch reflects the new state: from false,
                    // the first tap gives true and hides both sub-containers with the more icon,
                    // and a second tap gives false and shows them with the less icon.
                    expandedFlag = !expandedFlag;
                    if (expandedFlag) {
                        // getRootView searches the whole window, so the sub-containers need not
                        // sit under v; more_icon, by contrast, is looked up inside v itself and
                        // must be a child of more_options_layout.
                        v.getRootView().findViewById(R.id.knowmore_subcontainer).setVisibility(View.GONE);
                        v.getRootView().findViewById(R.id.social_media_subcontainer).setVisibility(View.GONE);
                        v.findViewById(R.id.more_icon).setBackgroundResource(R.drawable.menu_more);
                    } else {
                        v.getRootView().findViewById(R.id.knowmore_subcontainer).setVisibility(View.VISIBLE);
                        v.getRootView().findViewById(R.id.social_media_subcontainer).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.more_icon).setBackgroundResource(R.drawable.menu_less);
                    }
                    break;
                case R.id.knowmore_subcontainer:
                    drawer.closeDrawer(GravityCompat.START);
                    break;
                case R.id.social_media_subcontainer:
                    drawer.closeDrawer(GravityCompat.START);
                    break;
            }
        }
    }

    /**
     * Position 0 is type 2, the footer layout; position 3 is type 1 when home buying is on and
     * type 2 otherwise; every other position is type 1. With the count fixed at 1, RecyclerView
     * requests only position 0.
     */
    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0:
                return 2;
            case 3: // footer type unless home buying is available
                if(isHomeBuying){
                    return 1;
                }
                else{
                    return 2;
                }
            default:
                return 1;
        }
    }

    /**
     * Returns the value fixed in the constructor, so RecyclerView asks for exactly one row.
     */
    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Builds a string map with the calling queue id, the menu value, the platform code and the
     * current city, all read at tap time, and passes it to MixPanelUtil.trackEvent as "Menu
     * Selected".
     */
    private void menuSelectItemMixpanelEvent(String eventValue){
        Map<String, String> attributes = new HashMap<String, String>();
        String callingQueueId = Preferences.GetCallingQueueId(mParent);
        attributes.put("user_cq_id",callingQueueId);
        attributes.put("event_value", eventValue);
        attributes.put("code","android");
        attributes.put("event_city",Preferences.GetSelectedCity(mParent));

        MixPanelUtil.trackEvent("Menu Selected", attributes);
    }
    /**
     * Carries the same attributes as the menu event, except that event_value is replaced by
     * event_source set to "menu"; it is sent as "Profile Selected".
     */
    private void profileSelectedMixpanelEvent(){
        Map<String, String> attributes = new HashMap<String, String>();
        String callingQueueId = Preferences.GetCallingQueueId(mParent);
        attributes.put("user_cq_id",callingQueueId);
        attributes.put("code","android");
        attributes.put("event_source","menu");
        attributes.put("event_city",Preferences.GetSelectedCity(mParent));

        MixPanelUtil.trackEvent("Profile Selected", attributes);
    }

}
