/*
 * Builds the home screen's left navigation drawer as a RecyclerView adapter whose header row
 * carries the whole menu: profile card, city search entry, home and advisory tabs, and links to
 * call, web pages, the store listing, sharing and legal screens. The constructor reads the saved
 * city to decide whether the advisory entry appears, then attaches itself, a custom linear layout
 * manager, an optional divider and an animator to the given list. onBindViewHolder fills the
 * header from Preferences and the HomeActivity selection flags and installs click listeners on the
 * menu entries. Most listeners log an analytics event, close the DrawerLayout and then open their
 * target; refresh lets the activity change advisory visibility later and rebind.
 */
package com.belrilio.features.homescreen.left_drawer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.R;
import com.belrilio.features.authentication.AuthenticationActivity;
import com.belrilio.features.homescreen.HomeActivity;
import com.belrilio.features.homescreen.NewProfileActivity;
import com.belrilio.features.shared.layout_manager.CustomLinearLayoutManager;
import com.belrilio.utils.AppMethods;
import com.belrilio.utils.MixPanelUtil;
import com.belrilio.utils.Preferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter and list setup in one class: constructing it is enough to populate the drawer list,
 * because the constructor installs this adapter on the RecyclerView it receives.
 */
public  class NavigationDrawer extends RecyclerView.Adapter<NavigationDrawer.MyViewHolder>{


    /**
     * Fixed at 1 by the constructor, so only position 0 exists, and getItemViewType maps it to the
     * header type 2 whose fields onBindViewHolder relies on.
     */
    private int itemCount;
    private HomeActivity mParent;
    /**
     * Expand state shared by every holder, since it lives on the adapter rather than on
     * MyViewHolder; it starts false and flips on each click of the expand toggle.
     */
    private boolean expandedFlag;
    private RecyclerView mDrawerList;
    /**
     * Whether the advisory entry is shown; set from the saved city in the constructor and replaced
     * by refresh, then applied at the end of every bind.
     */
    private boolean isHomeBuying=false;

    /**
     * Holds either the full header menu (view type 2) or a plain title/icon row (any other type);
     * only the fields for its own type are looked up, so the others stay null.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public ImageView icon;
        public ImageView icon_end;
        public LinearLayout nav_drawer_layout;
        public ImageView profileImageView;
        public TextView profileNameTextview,profileEmailId;
        public TextView cityNameTextview;
        public LinearLayout homeBuyingAdvisory,callNow,jobLayout,aboutLayout,realityGuideLayout,contactLayout,shareAppLayout,rateUsLayout,homeLayout,profileLayout;
        public TextView disclaimerTextView,termsConditionsTextview,privacyTextview;
        public RelativeLayout citySelectLayout;
        public TextView hbaTextView,homeTextView;
        public ImageView hbaImageView,homeImageView;


        /**
         * viewType must match the layout inflated in onCreateViewHolder, because each branch looks
         * up ids that exist only in that layout.
         */
        public MyViewHolder(View view,int viewType) {
            super(view);
            switch (viewType)
            {
                // header row holding the whole menu
                case 2:
                    homeBuyingAdvisory = view.findViewById(2131296765);
                    callNow = view.findViewById(2131296383);
                    citySelectLayout= view.findViewById(2131297076);
                    realityGuideLayout=view.findViewById(2131297019);
                    jobLayout=view.findViewById(2131296819);
                    aboutLayout=view.findViewById(2131296262);
                    contactLayout=view.findViewById(2131296479);
                    shareAppLayout=view.findViewById(2131297088);
                    rateUsLayout=view.findViewById(2131297018);
                    homeLayout=view.findViewById(2131296774);
                    privacyTextview=view.findViewById(2131296977);
                    termsConditionsTextview=view.findViewById(2131297136);
                    disclaimerTextView=view.findViewById(2131296594);
                    profileImageView = view.findViewById(2131296915);
                    profileNameTextview = view.findViewById(2131296986);
                    profileEmailId = view.findViewById(2131296988);
                    cityNameTextview=view.findViewById(2131296412);
                    hbaImageView=view.findViewById(2131296877);
                    hbaTextView=view.findViewById(2131296911);
                    homeImageView=view.findViewById(2131296878);
                    homeTextView=view.findViewById(2131296913);
                    profileLayout=view.findViewById(2131296982);
                    // These are the only two views wired to this holder's own onClick; every other
                    // header entry gets its listener in onBindViewHolder instead.
                    view.findViewById(2131296496).setOnClickListener(this);
                    view.findViewById(2131297031).setOnClickListener(this);
                    break;

                // Row layout for non-header types: title, icon and trailing icon.
                default:
                    title = view.findViewById(R.id.title);
                    nav_drawer_layout = view.findViewById(2131296910);
                    icon = view.findViewById(R.id.icon);
                    icon_end = view.findViewById(2131296789);
                    break;
            }
        }

        /**
         * Looks the drawer up from the activity on every click instead of caching it, then
         * dispatches on the clicked view's id.
         */
        @Override
        public void onClick(View v) {
            DrawerLayout drawer = mParent.findViewById(2131296607);
            switch (v.getId()) {

                case 2131296496:
                    drawer.closeDrawer(GravityCompat.START);
                    break;

                case 2131297027:
                    drawer.closeDrawer(GravityCompat.START);
                    break;

                // Toggle flow: false becomes true on the first click, hiding two sibling views
                // found from the root view and swapping the toggle's arrow background; the next
                // click makes them visible again and restores the first background.
                case 2131297031:
                    expandedFlag =! expandedFlag;
                    if (expandedFlag) {
                        v.getRootView().findViewById(2131297027).setVisibility(View.GONE);
                        v.getRootView().findViewById(2131297039).setVisibility(View.GONE);
                        View expandCaletImageView = v.findViewById(2131296814);
                        expandCaletImageView.setBackgroundResource(2131231049);
                    } else {
                        v.getRootView().findViewById(2131297027).setVisibility(View.VISIBLE);
                        v.getRootView().findViewById(2131297039).setVisibility(View.VISIBLE);
                        View expandCaletImageView = v.findViewById(2131296814);
                        expandCaletImageView.setBackgroundResource(2131231024);
                    }
                    break;

                case 2131297039:
                    drawer.closeDrawer(GravityCompat.START);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * The city check has to run before addDrawerItems, because that method reads isHomeBuying to
     * decide whether to add the divider decoration.
     */
    public NavigationDrawer(HomeActivity context, RecyclerView drawerList) {
        this.mParent = context;
        this.mDrawerList = drawerList;
        // Matching ignores case, so any capitalisation of either of the two city names enables the
        // advisory entry; every other city leaves it false.
        String city=Preferences.GetSelectedCity(mParent);
        if(city.equalsIgnoreCase("bangalore")||city.equalsIgnoreCase("chennai"))
            isHomeBuying = true;
        addDrawerItems();
        itemCount = 1;
    }

    /**
     * Only the flag and the bound views change here: notifyDataSetChanged rebinds the header,
     * whose last step shows or hides the advisory entry, while the divider decoration chosen in
     * the constructor stays as it was.
     */
    public void refresh(boolean flag)
    {
        isHomeBuying=flag;
        notifyDataSetChanged();
    }

    /**
     * Sets the list up with this adapter, a fixed size, a CustomLinearLayoutManager and a
     * DefaultItemAnimator; the adapter is assigned both before and after the layout manager.
     */
    private void addDrawerItems() {
        mDrawerList.setAdapter(this);
        mDrawerList.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new CustomLinearLayoutManager(mParent);
        mDrawerList.setLayoutManager(mLayoutManager);
        // Added only when the advisory entry is visible at construction time; it is added once and
        // never removed later.
        if(isHomeBuying)
            mDrawerList.addItemDecoration(new NavDrawerDividerItemDecoration(mParent, LinearLayoutManager.VERTICAL));
        mDrawerList.setItemAnimator(new DefaultItemAnimator());
        mDrawerList.setAdapter(this);
    }

    /**
     * View type 2 inflates the header menu layout and anything else inflates the single-row
     * layout; the holder receives the same type so it can look up matching ids.
     */
    @Override
    public NavigationDrawer.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        NavigationDrawer.MyViewHolder myViewHolder;
        View itemView;
        switch (viewType) {
            case 2:

                itemView = LayoutInflater.from(parent.getContext()).inflate(2131492911, parent, false);
                myViewHolder = new NavigationDrawer.MyViewHolder(itemView,viewType);

                break;
            default:
                itemView = LayoutInflater.from(parent.getContext()).inflate(2131492913, parent, false);
                myViewHolder = new NavigationDrawer.MyViewHolder(itemView,viewType);
                break;
        }

        return myViewHolder;
    }

    /**
     * Rebuilds the whole header on each bind, including fresh click listeners that replace the
     * previous ones, so the position argument is never consulted.
     */
    @Override
    public void onBindViewHolder(NavigationDrawer.MyViewHolder holder, int position) {
       // The profile card reflects login state at bind time; logging in or out shows up here only
       // after the drawer is rebound, for example through refresh.
       if(Preferences.IsLoggedIn(mParent))
       {
            String emailId=Preferences.GetUserEmail(mParent);
            String name=Preferences.GetUserName(mParent);
           
           holder.profileImageView.setBackgroundResource(2131231057);
           holder.profileNameTextview.setText(name);
           holder.profileEmailId.setText(emailId);
       }
       else
       {
           holder.profileImageView.setBackgroundResource(2131231054);
           holder.profileNameTextview.setText("Hey There !");
           holder.profileEmailId.setText("Sign-in to your account");
       }
        // The city name is wrapped in bold tags and passed through Html.fromHtml, so only the name
        // is bold after the fixed prefix.
        String cityName=Preferences.GetSelectedCity(mParent);
        String cityNameString = "Search in <b>" + cityName +"</b>";
        holder.cityNameTextview.setText(Html.fromHtml(cityNameString));
        // Home tab: hides the activity's search and city controls (false), closes the drawer, then
        // asks the activity to show the home page.
        holder.homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuSelectItemMixpanelEvent("home");
                mParent.showVisibilityForSearchAndCity(false);
                DrawerLayout drawer=mParent.findViewById(2131296607);
                drawer.closeDrawer(GravityCompat.START);
                mParent.selectHomePage();
            }
        });
        // Highlight styling for the two tabs runs in two passes, and the second (isHomeSelected)
        // overrides the first. Worked cases: hba true, home false leaves advisory highlighted and
        // home plain; both true ends with home highlighted and advisory reset to plain; both false
        // leaves both plain.
        if(mParent.isHbaSelected)
        {

            holder.homeBuyingAdvisory.setBackgroundColor(mParent.getResources().getColor(2131099885));
            holder.hbaTextView.setTextColor(mParent.getResources().getColor(2131099705));
            holder.hbaImageView.setBackground(mParent.getResources().getDrawable(2131230997));
            holder.homeLayout.setBackgroundColor(mParent.getResources().getColor(2131099931));
            holder.homeTextView.setTextColor(mParent.getResources().getColor(2131099884));
            holder.homeImageView.setBackground(mParent.getResources().getDrawable(2131231005));

        }
        else
        {
            holder.hbaTextView.setTextColor(mParent.getResources().getColor(2131099884));
            holder.homeBuyingAdvisory.setBackgroundColor(mParent.getResources().getColor(2131099931));
            holder.hbaImageView.setBackground(mParent.getResources().getDrawable(2131230998));

        }
        // Whichever way this branch goes it sets all three home views, so the home styling from
        // the advisory pass above is always replaced.
        if(mParent.isHomeSelected)
        {
            holder.homeLayout.setBackgroundColor(mParent.getResources().getColor(2131099885));
            holder.homeTextView.setTextColor(mParent.getResources().getColor(2131099705));
            holder.homeImageView.setBackground(mParent.getResources().getDrawable(2131231001));
            holder.hbaTextView.setTextColor(mParent.getResources().getColor(2131099884));
            holder.homeBuyingAdvisory.setBackgroundColor(mParent.getResources().getColor(2131099931));
            holder.hbaImageView.setBackground(mParent.getResources().getDrawable(2131230998));
        }
        else
        {
            holder.homeLayout.setBackgroundColor(mParent.getResources().getColor(2131099931));
            holder.homeTextView.setTextColor(mParent.getResources().getColor(2131099884));
            holder.homeImageView.setBackground(mParent.getResources().getDrawable(2131231005));
        }



        // Advisory tab mirrors the home tab, but it passes true to show the search and city
        // controls before selecting the advisory page.
        holder.homeBuyingAdvisory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuSelectItemMixpanelEvent("hba");
                mParent.showVisibilityForSearchAndCity(true);
                DrawerLayout drawer=mParent.findViewById(2131296607);
                drawer.closeDrawer(GravityCompat.START);
                mParent.selectHbaPage();
            }
        });
        // Closes the drawer before handing a fixed number to AppMethods to open the dialer.
        holder.callNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuSelectItemMixpanelEvent("call now");
                DrawerLayout drawer=mParent.findViewById(2131296607);
                drawer.closeDrawer(GravityCompat.START);
                AppMethods.openDialerIntentWithPhoneNumber(mParent,"180000000000");
            }
        });
        // Passes false to the activity's city dialog after closing the drawer; what the flag
        // controls lives in HomeActivity.
        holder.citySelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuSelectItemMixpanelEvent("city select");
                DrawerLayout drawer=mParent.findViewById(2131296607);
                drawer.closeDrawer(GravityCompat.START);
                mParent.showCitySelectDialog(false);
            }
        });
        holder.jobLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The try block covers the analytics call, the drawer close and the web-view
                // launch, so an ActivityNotFoundException from any of them is printed and the tap
                // otherwise does nothing more.
                try {
                    menuSelectItemMixpanelEvent("career");
                    DrawerLayout drawer=mParent.findViewById(2131296607);
                    drawer.closeDrawer(GravityCompat.START);
                    AppMethods.openWebView(mParent,2131755332,"https://homesite.example/careers");
                } catch (ActivityNotFoundException exp) {
                    exp.printStackTrace();
                }


            }
        });
        holder.rateUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    menuSelectItemMixpanelEvent("rate_us");
                    DrawerLayout drawer=mParent.findViewById(2131296607);
                    drawer.closeDrawer(GravityCompat.START);
                    // An ACTION_VIEW intent on the store listing URL lets the system pick a
                    // handler; if none exists, the catch below absorbs ActivityNotFoundException.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.belrilio&hl=en"));
                    mParent.startActivity(browserIntent);
                } catch (ActivityNotFoundException exp) {
                    exp.printStackTrace();
                }

            }
        });
        holder.aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same pattern as the careers entry: log, close the drawer, open a web view with a
                // title resource and URL, with ActivityNotFoundException caught.
                try {
                    menuSelectItemMixpanelEvent("about");
                    DrawerLayout drawer=mParent.findViewById(2131296607);
                    drawer.closeDrawer(GravityCompat.START);
                    AppMethods.openWebView(mParent,2131755331,"https://estates.publisher.example/about/");
                } catch (ActivityNotFoundException exp) {
                    exp.printStackTrace();
                }


            }
        });
        holder.shareAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    menuSelectItemMixpanelEvent("share app");
                    DrawerLayout drawer=mParent.findViewById(2131296607);
                    drawer.closeDrawer(GravityCompat.START);
                    // A plain-text ACTION_SEND with subject and body is sent through
                    // createChooser, so the user picks the target app from a system chooser.
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, "Home Portal");
                    String sAux = "Hey check out this app.\n" + "https://play.google.com/store/apps/details?id=com.belrilio&hl=en";
                    i.putExtra(Intent.EXTRA_TEXT, sAux);
                    mParent.startActivity(Intent.createChooser(i, "choose one"));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        holder.contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Contact entry follows the same guarded web-view pattern as careers and about.
                try {
                    menuSelectItemMixpanelEvent("contact");
                    DrawerLayout drawer=mParent.findViewById(2131296607);
                    drawer.closeDrawer(GravityCompat.START);
                    AppMethods.openWebView(mParent,2131755333,"https://homesite.example/contact");
                } catch (ActivityNotFoundException exp) {
                    exp.printStackTrace();
                }

            }
        });
        // Unlike the entries above, this web-view launch has no try/catch, so an
        // ActivityNotFoundException would propagate out of the click.
        holder.realityGuideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               menuSelectItemMixpanelEvent("reality guide");
                DrawerLayout drawer=mParent.findViewById(2131296607);
                drawer.closeDrawer(GravityCompat.START);
                AppMethods.openWebView(mParent,2131755065,"https://estates.publisher.example/real-estate-blog/");
            }
        });

        // Opens DisclaimerActivity directly, not a web view, after logging and closing the drawer.
        holder.disclaimerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                menuSelectItemMixpanelEvent("disclaimer");
                DrawerLayout drawer=mParent.findViewById(2131296607);
                drawer.closeDrawer(GravityCompat.START);
                mParent.startActivity(new Intent(mParent,DisclaimerActivity.class));

            }
        });

        // Privacy and terms below both open web views without a try/catch, like the guide entry.
        holder.privacyTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuSelectItemMixpanelEvent("privacy policy");
                DrawerLayout drawer=mParent.findViewById(2131296607);
                drawer.closeDrawer(GravityCompat.START);
                AppMethods.openWebView(mParent,2131755340,"https://homesite.example/privacy");
            }
        });
        holder.termsConditionsTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuSelectItemMixpanelEvent("terms and conditions");
                DrawerLayout drawer=mParent.findViewById(2131296607);
                drawer.closeDrawer(GravityCompat.START);
                AppMethods.openWebView(mParent,2131755344,"https://homesite.example/terms");
            }
        });
        // This is the only entry that skips menuSelectItemMixpanelEvent; it logs a profile event
        // instead, and only when the user is logged in.
        holder.profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
         
                // Logged in leads to NewProfileActivity; logged out leads to
                // AuthenticationActivity with a SOURCE extra so that screen can tell the request
                // came from the drawer.
                if (Preferences.IsLoggedIn(mParent)) {
                    DrawerLayout drawer=mParent.findViewById(2131296607);
                    drawer.closeDrawer(GravityCompat.START);
                    profileSelectedMixpanelEvent();
                    Intent ProfileActivity = new Intent(mParent, NewProfileActivity.class);
                    mParent.startActivity(ProfileActivity);

                } else {
                    DrawerLayout drawer=mParent.findViewById(2131296607);
                    drawer.closeDrawer(GravityCompat.START);
                    Intent newIntent=new Intent(mParent,AuthenticationActivity.class);
                    newIntent.putExtra("SOURCE","from_navigation");
                    mParent.startActivity(newIntent);
                }
            }
        });
        
        
       
      
      // Runs after all the styling above, so when isHomeBuying is false the advisory entry is
      // hidden whatever highlight it was given.
      if(isHomeBuying)
          holder.homeBuyingAdvisory.setVisibility(View.VISIBLE);
      else
          holder.homeBuyingAdvisory.setVisibility(View.GONE);
    }

    /**
     * Every menu event carries the same three attributes: the stored calling-queue id, the tapped
     * entry's label as event_value, and a fixed platform code.
     */
    private void menuSelectItemMixpanelEvent(String eventValue)
    {
        Map<String, String> attributes = new HashMap<>();
        String callingQueueId=Preferences.GetCallingQueueId(mParent);
        attributes.put("user_cq_id",callingQueueId);
        attributes.put("event_value",eventValue);
        attributes.put("code","android");
        MixPanelUtil.trackEvent("Menu Selected",attributes);

    }

    /**
     * Unlike menu events it has no event_value; event_source is fixed to menu so the profile event
     * can be told apart from other sources.
     */
    private void profileSelectedMixpanelEvent()
    {
        Map<String, String> attributes = new HashMap<>();
        String callingQueueId=Preferences.GetCallingQueueId(mParent);
        attributes.put("user_cq_id",callingQueueId);
        attributes.put("code","android");
        attributes.put("event_source","menu");
        MixPanelUtil.trackEvent("Profile Selected",attributes);
    }

    /**
     * Position 0 is always the header (2); position 3 is a plain row (1) when the advisory entry
     * is enabled, otherwise another header (2); every other position is a plain row (1). Example:
     * with isHomeBuying false, positions 0 through 3 give 2, 1, 1, 2.
     */
    @Override
    public int getItemViewType(int position) {

        switch (position){
            case 0:
                return 2;
            case 3:
                if(isHomeBuying)
                    return 1;
                else
                    return 2;
            default:
                return 1;
        }
    }

    /**
     * Returns the stored count rather than a list size, since the menu lives entirely inside the
     * header row.
     */
    @Override
    public int getItemCount() {
       return itemCount;
    }
}
