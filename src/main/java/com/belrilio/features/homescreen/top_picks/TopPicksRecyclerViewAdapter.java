/*
 * Binds a list of project banner results to home-screen cards, filling price, BHK or plot area,
 * locality, verified badge, image and bookmark state. Its click handlers open the detail screen,
 * start a contact flow or toggle a bookmark, and each reports analytics. Card images come from an
 * SQLite byte cache when present; otherwise they are downloaded on an AsyncTask while a
 * placeholder spins, and finished downloads are written back to the cache. Each download also
 * schedules cacheNextImage, which prefetches cards just past the furthest one shown; its
 * listener's onTaskFinished calls cacheNextImage again, which chains the prefetches. Image views
 * carry a position tag, so late background results are dropped once the view has been rebound to
 * another card.
 */
package com.belrilio.features.homescreen.top_picks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belrilio.R;
import com.belrilio.features.authentication.AuthenticationActivity;
import com.belrilio.features.properties.PropertyDetail;
import com.belrilio.features.properties.PropertyDetailActivity;
import com.belrilio.features.shared.models.BannersApiResult;
import com.belrilio.features.shared.models.BookmarkedItem;
import com.belrilio.features.shared.models.Listing;
import com.belrilio.features.shared.models.ListingBuilder;
import com.belrilio.features.shared.views.text.RobotoBoldTextView;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.interfaces.GetListingInfoListener;
import com.belrilio.interfaces.ImageDownloadListener;
import com.belrilio.network.pojo.ResponseBody.contact.ContactBody;
import com.belrilio.network.pojo.ResponseBody.contact.ListingDetails;
import com.belrilio.utils.AppMethods;
import com.belrilio.utils.MixPanelUtil;
import com.belrilio.utils.NetworkUtil;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RafUtil;
import com.belrilio.utils.SQLiteHelper;
import com.belrilio.utils.SnowPlowUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Item count is a separate field rather than the list size, so any count set through setItemCount
 * must not exceed the list size, because onBindViewHolder indexes the list directly.
 */
public class TopPicksRecyclerViewAdapter extends RecyclerView.Adapter<TopPicksRecyclerViewAdapter.ViewHolder> {

    private final TopPicksSection.TopPicksSectionListener mListener;
    /**
     * Replaced by the caller's list in the constructor; the adapter holds that same list reference
     * and reads it during binding and prefetching.
     */
    private List<BannersApiResult> topPickProjects = new ArrayList<>();
    private Activity mActivity;
    private int currentCacheIndex;             // index of the image which has to be cached next
    private int currentDisplayIndex;           // highest index of the cards displayed so far
    /**
     * Captured from the list size at construction, and later changes to the list do not update it;
     * only setItemCount changes it afterwards.
     */
    private int itemCount;
    /**
     * Delay in milliseconds passed to postDelayed before each prefetch step in cacheNextImage
     * runs.
     */
    long waitTime = 901;
    /**
     * Handed to NetworkUtil.downloadAndCacheImage for each prefetch; its callback runs
     * cacheNextImage again, so prefetches follow one another.
     */
    ImageDownloadListener imageDownloadListener;

    /**
     * Sets up the fields before initializeImageCaching, so the prefetch index and listener exist
     * before the first bind can trigger a download.
     */
    public TopPicksRecyclerViewAdapter(Activity activity, List<BannersApiResult> resultslist,
                                       TopPicksSection.TopPicksSectionListener listener) {
        this.mActivity = activity;
        this.topPickProjects = resultslist;
        mListener = listener;
        itemCount = topPickProjects.size();

        initializeImageCaching();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(2131492975, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Only grows, so scrolling back does not pull the prefetch window backwards.
        currentDisplayIndex = Math.max(currentDisplayIndex, position);
        // Rank is the 1-based position as a string, e.g. position 0 gives "1", and it is sent with
        // every analytics event from this card.
        holder.mItem = topPickProjects.get(position);
        holder.rank = String.valueOf(position + 1);

        String project_title = holder.mItem.getListingName();

        // The price is shown only when hidePrice is false; if both bounds format to the same text,
        // one value is shown, otherwise "min - max".
        if(holder.mItem.getHidePrice() == Boolean.FALSE) {
            String minPriceString = AppMethods.GetAmountDisplayString(holder.mItem.getPropertyPriceMin());
            String maxPriceString = AppMethods.GetAmountDisplayString(holder.mItem.getPropertyPriceMax());

            String price;
            if(minPriceString.equals(maxPriceString)){
                price = minPriceString;
            }else{
                price = minPriceString + " - "+maxPriceString;
            }
            holder.tvProjectPrice.setText(price);
        } else {
            holder.tvProjectPrice.setText("Price on Request");
        }

        // The verified badge shows only when the package display name is non-null and non-empty.
        if(holder.mItem.getPackageDisplayName() == null || holder.mItem.getPackageDisplayName().isEmpty()){
            holder.verifiedListing.setVisibility(View.GONE);
        }else{
            holder.verifiedListing.setVisibility(View.VISIBLE);
        }

        /*Locality*/
        String location = holder.mItem.getLocality();
        String image = holder.mItem.getPropertyImageReference();

        /*PROPERTY TYPE AND BHK*/
        String propertyDataString = getPropertyData(holder.mItem);

        // getPropertyData returns "type#!#minBhk#!#maxBhk", so the split gives the type at index 0
        // and the two BHK strings at 1 and 2.
        String propertyDataParts[] = propertyDataString.split("#!#");

        String propertyType = propertyDataParts[0];
        String minBhkString = "";
        String maxBhkString = "";
        String BHKString = "";

        // Plots show the area range with the item's measuring unit in place of bedrooms; any other
        // type uses the BHK parts, e.g. parts "2" and "3" with type Apartment give "2 - 3 BHK
        // Apartments".
        if(propertyType.equals("Plot")) {
            minBhkString = String.valueOf(holder.mItem.getAreaMinInMeasuringUnit());
            maxBhkString = String.valueOf(holder.mItem.getAreaMaxInMeasuringUnit());
            BHKString = " " + holder.mItem.getMeasuringUnit();
        }else{
            minBhkString = propertyDataParts[1];
            maxBhkString = propertyDataParts[2];
            BHKString = " BHK";
        }
        propertyType = " " + propertyType + "s";

        // Long titles are cut to 16 characters plus "...", so a 25-character name shows as 19
        // characters; titles of 19 or fewer are shown whole.
        if(project_title.length() > 19){
            holder.tvProjectTitle.setText(project_title.substring(0, 16) + "...");
        } else {
            holder.tvProjectTitle.setText(project_title);
        }

        holder.tvProjectLocation.setText(location);
        holder.itemView.setTag(holder.mItem.getListingId());

        if(minBhkString.equals(maxBhkString)){
            holder.tvProjectBhk.setText(minBhkString + BHKString + propertyType);
        }else{
            holder.tvProjectBhk.setText(minBhkString + " - " + maxBhkString + BHKString + propertyType);
        }

        //one click handler shared by all parts of the card
        View.OnClickListener itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every clickable part opens the same detail screen with the listing id, package
                // name and integer id, then records where the click landed.
                Intent i = new Intent(mActivity, PropertyDetailActivity.class);
                i.putExtra("listingId", holder.mItem.getListingId());
                i.putExtra("package_display_name", holder.mItem.getPackageDisplayName());
                i.putExtra("listing_id_int", holder.mItem.getListingIdInt());
                mActivity.startActivity(i);

                // The image view's tag holds a position or "" for image tracking rather than a
                // label, so a fixed label is reported for it instead of its tag.
                if(v.getId() == R.id.ivProjectCardBg) {
                    trackItemClick_Snowplow("image::project picture",
                            holder.mItem, holder.rank);
                } else{
                    trackItemClick_Snowplow(String.valueOf(v.getTag()),
                            holder.mItem, holder.rank);
                }
            }
        };

        // mView is the same view as itemView, so this replaces the listing id tag set above; the
        // click handler reports this tag as whereClicked.
        holder.mView.setTag("card::project card");
        holder.mView.setOnClickListener(itemClick);
        holder.tvProjectBhk.setTag("label::bhk/area info");
        holder.tvProjectBhk.setOnClickListener(itemClick);
        holder.ivCardBg.setOnClickListener(itemClick);
        holder.tvProjectLocation.setTag("label::location");
        holder.tvProjectLocation.setOnClickListener(itemClick);
        holder.tvProjectPrice.setTag("label::price");
        holder.tvProjectPrice.setOnClickListener(itemClick);
        holder.tvProjectTitle.setTag("label::project name");
        holder.tvProjectTitle.setOnClickListener(itemClick);

        /*Code to set and display project image*/

        if(image != null && !image.isEmpty()) {
            // The URL is chosen for the screen density, and that same URL is the key for both the
            // cache lookup and the cache insert.
            String url = RafUtil.getAppropriateImageUrl(image.trim(), RafUtil.getDeviceDensity(mActivity.getResources()));

            holder.ivCardBg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // The position is kept in the tag so a finished download can check the view still
            // shows this card. It is reset to "" once a bitmap is shown.
            holder.ivCardBg.setTag(String.valueOf(position));

            // A null result means a cache miss and starts a download; cached bytes are decoded off
            // the main thread in loadImageFromCache.
            byte[] imgBytes = SQLiteHelper.getImageFromDB(mActivity, url);

            if (imgBytes == null) {
                downloadAndSetImage(holder.ivCardBg, url);
            } else {
                loadImageFromCache(holder.ivCardBg, imgBytes, url);
            }
        } else {
            // An empty tag makes any pending download or cache result from an earlier card on this
            // view fail its tag check and be dropped; the spinner is stopped and the drawable
            // cleared.
            holder.ivCardBg.setTag("");
            holder.ivCardBg.animate().cancel();
            holder.ivCardBg.setRotation(0);
            holder.ivCardBg.setImageDrawable(null);
        }

        /*CODE TO HANDLE BOOKMARKS*/

        if (BookmarkedItem.isPropertyBookmarked(
                holder.mItem.getListingId(), mActivity)) {
            // The icon reflects the stored bookmark state each time the card is bound, since
            // recycled views keep the previous card's icon.
            holder.ivShortlisted.setImageResource(2131231080);
        } else {
            holder.ivShortlisted.setImageResource(2131231079);
        }

        // Fetches the listing info first; the contact or login step runs only in the callback,
        // after the loading dialog is closed.
        holder.ibCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                GetListingInfoListener getListingInfoListener = new GetListingInfoListener() {
                     @Override public void onTaskFinished(String data) {
                         RafUtil.closeLoadingDialog(mActivity);
                         Map<String, String> tracking_attributes = getTrackingAttributes_ContactFlow(holder.mItem,
                                 holder.rank, "mobile_response");

                         ListingBuilder listingBuilder = new ListingBuilder();
                         listingBuilder.setBuilderName(holder.mItem.getBuilderName());
                         listingBuilder.setListingName(holder.mItem.getListingName());
                         listingBuilder.setListingAddress(holder.mItem.getLandmark());

                         if (Preferences.IsLoggedIn(mActivity)) {

                             // The listing id is read back from the tracking map as a string and
                             // parsed to Integer for the contact request.
                             ListingDetails listingDetails = new ListingDetails(null, null,
                                     null, Integer.valueOf(tracking_attributes.get("listingId")));

                             String utmSourceDetails = Preferences.getInstallReferrerUtmSource(mActivity);
                             String utmMediumDetails = Preferences.getInstallReferrerUtmMedium(mActivity);
                             String utmCampaignDetails = Preferences.getInstallReferrerUtmCampaign(mActivity);

                             //For Mixpanel

                             MixPanelUtil.trackPreferenceSelected("HOME", "Default", null, null, null);

                             // The contact request carries the user id and the install referrer
                             // source, medium and campaign read from Preferences.
                             ContactBody contactBody = new ContactBody(Preferences.GetUserId(mActivity),
                                     "mobile_response", "home-contactbuilder",
                                     listingDetails, null, utmSourceDetails, utmMediumDetails, utmCampaignDetails);

                             contactBody.callContactApi(mActivity,
                                     tracking_attributes, holder.mItem.getPackageDisplayName(),
                                     listingBuilder, false);

                         } else {
                             // Signed-out users go to login for a result with request code 2,
                             // carrying the listing, builder data, tracking attributes and the
                             // fetched info.
                             Intent loginIntent = new Intent(mActivity, AuthenticationActivity.class);
                             loginIntent.putExtra("after_login", 2);
                             loginIntent.putExtra("pageType", "HOME");
                             loginIntent.putExtra("contactType", "mobile_response");
                             loginIntent.putExtra("listing_name", project_title);
                             loginIntent.putExtra("package_display_name", holder.mItem.getPackageDisplayName());
                             loginIntent.putExtra("listingId", String.valueOf(holder.mItem.getListingIdInt()));
                             loginIntent.putExtra("listingBuilder", listingBuilder);
                             loginIntent.putExtra("sp_attributes", tracking_attributes.toString());
                             loginIntent.putExtra("listingInfo", data);
                             mActivity.startActivityForResult(loginIntent, 2);
                         }
                        // Runs after either branch, so the contact click is recorded whether or
                        // not the user was logged in.
                        tracking_attributes.put("eventType", "click_on_contact_builder");
                         MixPanelUtil.trackEvent("Click on Contact Builder", tracking_attributes);

                     }
                };
                // The dialog is shown right after the request starts, and onTaskFinished closes
                // it.
                AppMethods.getListingInfo_default(String.valueOf(holder.mItem.getListingIdInt()), mActivity, getListingInfoListener);
                RafUtil.showLoadingDialog("Loading..", mActivity);

            }
        });

        holder.ivShortlisted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> tracking_attributes = getTrackingAttributes_Shortlist(holder.mItem, holder.rank);

                // A logged-in tap toggles based on the stored bookmark state, not on the icon,
                // then updates the icon and sends the matching event to both trackers.
                if (Preferences.IsLoggedIn(mActivity)) {
                    if (!BookmarkedItem.isPropertyBookmarked(holder.mItem.getListingId(), mActivity)) {
                        PropertyDetail propertyDetail = new PropertyDetail();
                        propertyDetail.setListingId(holder.mItem.getListingId());
                        propertyDetail.setProjectName(holder.mItem.getListingName());
                        propertyDetail.setCity(holder.mItem.getCity());
                        // Bookmarks made from this card store an empty favourite price.
                        propertyDetail.setFavPrice("");

                        BookmarkedItem.addToBookmarks(mActivity, propertyDetail);
                        holder.ivShortlisted.setImageResource(2131231080);

                        tracking_attributes.put("eventType", "click_on_shortlist");
                        MixPanelUtil.trackEvent("Shortlist", tracking_attributes);
                        SnowPlowUtil.trackUnstructuredEvent("listing_generic_event",
                                tracking_attributes, mActivity);
                    } else {
                        BookmarkedItem.removeFromBookmarks(mActivity, holder.mItem.getListingId());
                        holder.ivShortlisted.setImageResource(2131231079);

                        tracking_attributes.put("eventType", "click_on_de-shortlist");
                        MixPanelUtil.trackEvent("De-shortlist", tracking_attributes);
                        SnowPlowUtil.trackUnstructuredEvent("listing_generic_event",
                                tracking_attributes, mActivity);
                    }
                } else
                {
                    //first tracking, then login dialog
                    tracking_attributes.put("eventType", "click_on_shortlist");
                    MixPanelUtil.trackEvent("Shortlist", tracking_attributes);

                    // Signed-out users are sent to login with request code 6; no bookmark is
                    // stored here.
                    Intent loginIntent = new Intent(mActivity, AuthenticationActivity.class);
                    loginIntent.putExtra("pageType", "HOME");
                    loginIntent.putExtra("listing_name", project_title);
                    loginIntent.putExtra("after_login", 6);
                    mActivity.startActivityForResult(loginIntent, 6);
                }
            }
        });

    }

    /**
     * Scans every listing once, taking the bedroom range from non-plot listings and the displayed
     * type by priority 1, then 4, then 2, then 6, whatever their order. For example, types 2 then
     * 1 with bedrooms "3" and "2" give type "1" and a range of 2 to 3. Bedroom counts that fail to
     * parse are skipped. With no parsable count, the range stays at its start values of 100 and
     * -1.
     */
    private String getPropertyData(BannersApiResult item){
        String smallestType = "";
        double largestBhk = -1;
        double smallestBhk = 100;
        for(Listing l: item.getListings()){
            String currentType = String.valueOf(l.getPropertyType());

            // Code "6" listings are left out of the bedroom range because plots show an area
            // instead.
            if(!String.valueOf(currentType).equals("6")) {
                try {
                    double currentBhk = Double.parseDouble(l.getNoOfBedrooms());
                    largestBhk = Math.max(largestBhk, currentBhk);
                    smallestBhk = Math.min(smallestBhk, currentBhk);
                } catch (Exception e) {
                }
            }

            // Each branch only replaces a lower-priority code, so once "1" is seen nothing else
            // can replace it.
            if(currentType.equals("1")) {
                smallestType = "1";
            }else if(!smallestType.equals("1") && currentType.equals("4")){
                smallestType = "4";
            } else if(!smallestType.equals("1") && !smallestType.equals("4") && currentType.equals("2")) {
                smallestType = "2";
            } else if(!smallestType.equals("1") && !smallestType.equals("4") && !smallestType.equals("2") && currentType.equals("6")){
                smallestType = "6";
            }
        }

        // Maps the winning code to its display name; any other code passes through unchanged, and
        // no match leaves "".
        switch (smallestType){
            case "1":
                smallestType = "Apartment";
                break;
            case "4":
                smallestType = "RowHouse";
                break;
            case "2":
                smallestType = "Villa";
                break;
            case "6":
                smallestType = "Plot";
        }

        // Each part is trimmed so the "#!#" split in onBindViewHolder yields clean values.
        return smallestType.trim() + "#!#" + RafUtil.getBHKString(smallestBhk).trim() + "#!#" + RafUtil.getBHKString(largestBhk).trim();
    }

    @Override
    public int getItemCount() {
        // Returns the stored count, which may be lower than the list size after setItemCount.
        return itemCount;
    }

    public void setItemCount(int count) {
        itemCount = count;
    }

    /**
     * Looks up each card view once when the holder is created; mItem and rank are reassigned on
     * every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        BannersApiResult mItem;
        ImageView ivCardBg;
        RobotoBoldTextView tvProjectTitle;
        RobotoBoldTextView tvProjectPrice;
        RobotoRegularTextView tvProjectLocation;
        ImageView verifiedListing;
        RobotoRegularTextView tvProjectBhk;
        ImageButton ibCall;
        ImageView ivShortlisted;
        String rank;

        ViewHolder(View view) {
            super(view);
            mView = view;
            ivCardBg = (ImageView) mView.findViewById(R.id.ivProjectCardBg);
            tvProjectTitle = (RobotoBoldTextView) mView.findViewById(R.id.tvProjectTitle);
            tvProjectPrice = (RobotoBoldTextView) mView.findViewById(R.id.tvProjectPrice);
            tvProjectLocation = (RobotoRegularTextView) mView.findViewById(R.id.tvProjectLocation);
            verifiedListing = (ImageView) mView.findViewById(R.id.ivProjectVerified);
            tvProjectBhk = (RobotoRegularTextView) mView.findViewById(R.id.tvProjectBhk);
            ibCall = (ImageButton) mView.findViewById(R.id.ibCall);
            ivShortlisted = (ImageView) mView.findViewById(R.id.ivShortlisted);
        }

        @Override
        public String toString() {
            return super.toString() + " '";
        }
    }

    /**********************************************************************************************
     *                                  ANALYTICS
     **********************************************************************************************/
    private void trackItemClick_Snowplow(String whereClicked, BannersApiResult item, String rank) {
        // Builds the card-click attributes and sends them to both MixPanelUtil and SnowPlowUtil.
        Map<String, String> attributes = new HashMap<>();
        attributes.put("pageType", "HOME");
        attributes.put("widgetName", "TOP_PICKS");
        attributes.put("whereClicked", whereClicked);
        attributes.put("listingId", item.getListingIdInt());
        attributes.put("builderId", String.valueOf(item.getCompanyIdInt()));
        // Prices are added only when non-null, as whole numbers, so any fraction is dropped.
        if (item.getPropertyPriceMin() != null)
            attributes.put("minPrice", String.valueOf(item.getPropertyPriceMin().longValue()));
        if (item.getPropertyPriceMax() != null)
            attributes.put("maxPrice", "" + item.getPropertyPriceMax().longValue());
        // Areas pass through when the unit contains "ft", in any case; otherwise the integer part
        // is multiplied by 9, e.g. 100.7 gives 900.
        if(item.getMeasuringUnit().toLowerCase().contains("ft")) {
            attributes.put("minArea", String.valueOf(item.getAreaMinInMeasuringUnit()));
            attributes.put("maxArea", String.valueOf(item.getAreaMaxInMeasuringUnit()));
        } else {
            attributes.put("minArea", String.valueOf(item.getAreaMinInMeasuringUnit().intValue() * 9));
            attributes.put("maxArea", String.valueOf(item.getAreaMaxInMeasuringUnit().intValue() * 9));
        }
        attributes.put("localities", item.getLocality());
        attributes.put("rank", rank);
        attributes.put("propertyTypes", AppMethods.getPropertyTypes(item.getListings()));
        attributes.put("bhk", AppMethods.getBhkValues(item.getListings()));

        MixPanelUtil.trackEvent("Click on Project Card", attributes);
        SnowPlowUtil.trackUnstructuredEvent("card_click", attributes, mActivity);

    }

    //Snowplow
    public Map<String, String> getTrackingAttributes_ContactFlow(BannersApiResult item, String rank,
                                                                 String contactType) {
        // Extends the shortlist attributes with the contact type and two stored preference values;
        // the caller adds eventType.
        Map<String, String> trackingAttributes = getTrackingAttributes_Shortlist(item, rank);
        trackingAttributes.put("contactType", contactType);
        trackingAttributes.put("dndStatus", Preferences.GetKeyValue(mActivity, "dndStatus"));
        trackingAttributes.put("whiteListStatus", Preferences.GetKeyValue(mActivity, "whiteListStatus"));
        return trackingAttributes;
    }

    //Snowplow
    public Map<String, String> getTrackingAttributes_Shortlist(BannersApiResult item, String rank) {
        Map<String, String> trackingAttributes = new HashMap<>();
        // Any exception stops filling, and the keys already put remain. Prices are not
        // null-checked here, so a null price returns only pageType, widgetName and listingId.
        try {
            trackingAttributes.put("pageType", "HOME");
            trackingAttributes.put("widgetName", "TOP_PICKS");
            trackingAttributes.put("listingId", item.getListingIdInt());
            trackingAttributes.put("minPrice", String.valueOf(item.getPropertyPriceMin().longValue()));
            trackingAttributes.put("maxPrice", "" + item.getPropertyPriceMax().longValue());
            if(item.getMeasuringUnit().toLowerCase().contains("ft")) {
                trackingAttributes.put("minArea", String.valueOf(item.getAreaMinInMeasuringUnit()));
                trackingAttributes.put("maxArea", String.valueOf(item.getAreaMaxInMeasuringUnit()));
            } else {
                trackingAttributes.put("minArea", String.valueOf(item.getAreaMinInMeasuringUnit().intValue() * 9));
                trackingAttributes.put("maxArea", String.valueOf(item.getAreaMaxInMeasuringUnit().intValue() * 9));
            }
            trackingAttributes.put("localities", item.getLocality());
            trackingAttributes.put("rank", rank);
            trackingAttributes.put("possessionDate",
                    SnowPlowUtil.getPossessionDate(item.getPossessionDate()));
            trackingAttributes.put("propertyTypes", AppMethods.getPropertyTypes(item.getListings()));
        } catch (Exception e) {
        }

        return trackingAttributes;
    }

    /**********************************************************************************************
     *                             IMAGE DOWNLOAD AND CACHING
     **********************************************************************************************/

    private void loadImageFromCache(final ImageView ivImage, final byte[] imgByte, final String url) {
        // The tag is read on the main thread before decoding, so the result can later be matched
        // against the view's tag at that time.
        final String requestTag = String.valueOf(ivImage.getTag());
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Decoding runs on the worker thread; only view changes are posted back to the UI
                // thread.
                final Bitmap bmp = RafUtil.getImage(imgByte);
                if (bmp != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The view was rebound or already filled since the request, so
                                // this bitmap no longer belongs to it.
                                if (!requestTag.equals(String.valueOf(ivImage.getTag())))
                                    return;
                                ivImage.animate().cancel();
                                ivImage.setRotation(0);
                                ivImage.setScaleType(ImageView.ScaleType.FIT_XY);
                                ivImage.setImageBitmap(bmp);
                                // An empty tag marks the view as filled, so a later download
                                // result for the same view will not overwrite it.
                                ivImage.setTag("");
                            } catch (Exception e) {
                            }
                        }
                    });
                } else {
                    // If the cached bytes do not decode, the image is downloaded instead, provided
                    // the view still shows the same card.
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (!requestTag.equals(String.valueOf(ivImage.getTag())))
                                        return;
                                    downloadAndSetImage(ivImage, url);
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }
            }
        });
        t.start();
    }

    private void downloadAndSetImage(final ImageView imageView, final String _url) {
        // Each visible download also advances the prefetch by one step.
        cacheNextImage();
        // Captured before the download so onPostExecute can tell whether the view still shows this
        // card.
        final String startTag = String.valueOf(imageView.getTag());
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The placeholder spins 45000 degrees over 180000 ms with a linear rate, which is 125
        // turns in three minutes, until a result cancels it.
        imageView.setImageResource(2131230958);
        imageView.animate().setDuration(45000 * 4);
        imageView.animate().rotationBy(45000).setInterpolator(new LinearInterpolator())
                .start();

        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    // Spaces in the URL are encoded as %20 before opening the connection.
                    URL url = new URL(_url.replace(" ", "%20"));
                    InputStream is = url.openConnection().getInputStream();
                    Bitmap bm;
                    try {
                        // The stream is closed in finally, so it is released even if decoding
                        // throws.
                        bm = BitmapFactory.decodeStream(is);
                    } finally {
                        is.close();
                    }

                    bm = RafUtil.normalizeImageDimension(bm, 450);

                    return bm;
                } catch (OutOfMemoryError | Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final Bitmap result) {
                if (result != null) {
                    String sTag = String.valueOf(imageView.getTag());
                    // An empty tag means this view has already received an image, so the result
                    // only goes to the cache. A changed tag means the view now shows another card.
                    if (!sTag.isEmpty() && sTag.equals(startTag)) {
                        imageView.animate().cancel();
                        imageView.setRotation(0);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageBitmap(result);
                        imageView.setTag("");
                    }

                    // The bitmap is written to the cache on a new thread whether or not it was
                    // shown, keyed by the same URL used for the lookup.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SQLiteHelper.insertImage(mActivity, RafUtil.getBytes(result), _url);
                        }
                    });
                    t.start();
                } else if (String.valueOf(imageView.getTag()).equals(startTag)) {
                    // The fallback image is shown only if the tag still matches, so a rebound view
                    // keeps what its new card set.
                    imageView.setImageResource(2131230890);
                    imageView.animate().cancel();
                    imageView.setRotation(0);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }
        }.execute();
    }

    private void initializeImageCaching() {
        // Prefetch starts at 1, so the first step moves to the larger of 2 and currentDisplayIndex
        // + 1.
        currentCacheIndex = 1;
        imageDownloadListener = new ImageDownloadListener() {
            @Override
            public void onTaskFinished() {
                cacheNextImage();
            }
        };
    }

    public void cacheNextImage() {
        // Posts to the main looper, so both index fields are read and written on the main thread,
        // the same thread as onBindViewHolder.
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The index moves forward by at least one and skips past cards already
                    // displayed, e.g. cache 2 and display 3 give 4.
                    currentCacheIndex = Math.max(currentCacheIndex + 1,
                            currentDisplayIndex + 1);

                    // Downloads only inside the list and within eight cards past the furthest one
                    // displayed, e.g. with display 3 up to index 11. When nothing is downloaded,
                    // this method schedules no further step.
                    if (currentCacheIndex < topPickProjects.size() &&
                            currentCacheIndex < currentDisplayIndex + 9) {
                        if (topPickProjects.get(currentCacheIndex).getPropertyImageReference() != null) {

                            String url = RafUtil.getAppropriateImageUrl(
                                    topPickProjects.get(currentCacheIndex).getPropertyImageReference().trim(),
                                    RafUtil.getDeviceDensity(mActivity.getResources()));

                            NetworkUtil.downloadAndCacheImage(url, mActivity, imageDownloadListener);
                        }
                    }
                } catch (Exception e) {
                    // Any failure in a step is logged and ends that step without scheduling
                    // another.
                    RafUtil.log("Oops", "error while trying to cache image");
                }
            }
        }, waitTime);
    }
}
