/*
 * Binds a list of featured project banners into cards, turning each banner's prices, listings and
 * locality into display text and wiring up card taps, a call button and a shortlist toggle. Card
 * taps open the project detail screen and send analytics events built from the banner; the call
 * and shortlist actions send users who are not logged in to the login screen with a request code.
 * Card images come from an SQLite byte cache or are downloaded, and each load is matched to its
 * card through the image view's tag so a recycled card does not show another project's picture.
 * Downloads also start a delayed prefetch chain that caches images a few positions past the
 * furthest card bound so far.
 */
package com.belrilio.features.homescreen.featured_recommendations;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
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
import com.belrilio.utils.AppConstant;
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
 * Implementation for Featured Recommendations RecyclerView handling
 */

public class FeaturedRecommendationsRecyclerViewAdapter extends RecyclerView.Adapter<FeaturedRecommendationsRecyclerViewAdapter.ViewHolder> {

    /**
     * Banners in display order; the adapter position indexes this list directly, and the prefetch
     * chain reads it by index too.
     */
    private List<BannersApiResult> featuredProjectsList = new ArrayList<>();
    private final FeaturedRecommendationsSection.FeaturedSectionListener mListener;
    /**
     * Hosting activity, used to start screens, read preferences and the image cache, and post work
     * back to the main thread.
     */
    private Activity mActivity;
    /**
     * Count reported to the RecyclerView; it starts at the list size but is stored apart from the
     * list and can be changed with setItemCount.
     */
    private int itemCount;

    private int currentDisplayIndex;
    /**
     * Last position handed to the prefetch downloader; each cacheNextImage step moves it forward
     * by at least one and to at least one past the furthest bound position.
     */
    private int currentCacheIndex;

    /**
     * Callback passed to each prefetch download; when a download reports it finished, the next
     * prefetch step is scheduled, so prefetching proceeds one image at a time.
     */
    ImageDownloadListener imageDownloadListener;
    /**
     * Delay in milliseconds before each prefetch step runs, so prefetch downloads are spaced out
     * instead of fired back to back.
     */
    long waitTime = 521;

    /**
     * Keeps the given list reference rather than a copy, so position lookups see later changes to
     * that list while the reported count stays fixed until setItemCount is called.
     */
    public FeaturedRecommendationsRecyclerViewAdapter(Activity activity, List<BannersApiResult> items, FeaturedRecommendationsSection.FeaturedSectionListener listener) {
        mActivity = activity;
        featuredProjectsList = items;
        mListener = listener;
        itemCount = featuredProjectsList.size();

        // Only sets up prefetch state; no download starts until a bound card's image is missing
        // from the cache.
        initializeImageCaching();
    }

    private void initializeImageCaching() {
        // Starting at 1 means the first prefetch step lands on position 2 or later; e.g. with the
        // furthest bound position still 0, the step computes max(1 + 1, 0 + 1) = 2.
        currentCacheIndex = 1;
        imageDownloadListener = new ImageDownloadListener() {
            @Override
            public void onTaskFinished() {
                cacheNextImage();
            }
        };
    }

    /**
     * Inflates the card layout without attaching it, since RecyclerView attaches the returned view
     * itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_featured_project, parent, false);
        return new ViewHolder(view);

    }

    /**
     * Fills a recycled card from the banner at position; every piece of view state (price text,
     * badge, image, shortlist icon, listeners) is set on both branches because the holder may
     * still carry the previous banner's values.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Highest position ever bound; it never goes down when scrolling back. The prefetch window
        // in cacheNextImage measures from it.
        currentDisplayIndex = Math.max(currentDisplayIndex, position);

        // The listeners below read the banner and rank from the holder when tapped, so they always
        // act on whatever was bound last.
        holder.mItem = featuredProjectsList.get(position);
        // Rank is one-based: position 0 is reported as rank "1".
        holder.rank = String.valueOf(position + 1);
        String minArea, maxArea, areaUnit, price, propertyType;

        String project_title = holder.mItem.getListingName();
        // The price is shown only when the hide-price flag compares equal to Boolean.FALSE; any
        // other value shows the fixed request text.
        if (holder.mItem.getHidePrice() == Boolean.FALSE) {
            String minPriceString = AppMethods.GetAmountDisplayString(holder.mItem.getPropertyPriceMin());
            String maxPriceString = AppMethods.GetAmountDisplayString(holder.mItem.getPropertyPriceMax());
            // One amount is shown when both ends format the same, otherwise a range; e.g.
            // formatted strings "45" and "60" show "45 - 60", while "45" and "45" show "45".
            price = minPriceString.equals(maxPriceString) ? minPriceString : minPriceString + " - " + maxPriceString;
            holder.tvProjectPrice.setText(price);
        } else {
            holder.tvProjectPrice.setText("Price on Request");
        }

        // The verified badge depends only on the banner having a non-empty package display name.
        if (holder.mItem.getPackageDisplayName() != null && !holder.mItem.getPackageDisplayName().isEmpty()) {
            holder.verifiedListing.setVisibility(View.VISIBLE);
        } else {
            holder.verifiedListing.setVisibility(View.GONE);
        }

        String location = holder.mItem.getLocality();
        String image = holder.mItem.getPropertyImageReference();

        // Only plots take their range from the banner's measured area; every other type uses the
        // bedroom range that getPropertyData collects from the listings.
        String propertyData = getPropertyData(holder.mItem);
        String[] propertyDataArr = propertyData.split("#!#");
        propertyType = propertyDataArr[0];
        // For plots the bedroom fields are ignored, which matters because a banner with only plot
        // listings never replaces the starting bedroom values in getPropertyData.
        if (propertyType.equals("Plot")) {
            minArea = String.valueOf(holder.mItem.getAreaMinInMeasuringUnit());
            maxArea = String.valueOf(holder.mItem.getAreaMaxInMeasuringUnit());
            areaUnit = " " + holder.mItem.getMeasuringUnit();
        } else {
            minArea = propertyDataArr[1];
            maxArea = propertyDataArr[2];
            areaUnit = " BHK";
        }

        // The type is pluralised with a leading space so it can be appended directly, e.g. "Villa"
        // becomes " Villas".
        propertyType = " " + propertyType + "s";
        // Titles longer than 19 characters are cut to 16 plus "...", giving 19 characters; a
        // 25-character title shows its first 16 characters and the ellipsis, while a 19-character
        // one is shown whole.
        if (project_title.length() > 19) {
            holder.tvProjectTitle.setText(project_title.substring(0, 16) + "...");
        } else {
            holder.tvProjectTitle.setText(project_title);
        }
        holder.tvProjectLocation.setText(location);
        holder.itemView.setTag(holder.mItem.getListingId());

        // e.g. for an apartment banner with range fields "2" and "3" the line reads "2 - 3 BHK
        // Apartments"; equal fields "2" and "2" give "2 BHK Apartments".
        if (minArea.equals(maxArea)) {
            holder.tvProjectBhk.setText(minArea + areaUnit + propertyType);
        } else {
            holder.tvProjectBhk.setText(minArea + " - " + maxArea + areaUnit + propertyType);
        }

        // One listener serves the whole card and its labels; it opens the detail screen with the
        // listing ids and package name, then reports where the tap happened, using the tapped
        // view's tag as the label.
        View.OnClickListener itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, PropertyDetailActivity.class);
                intent.putExtra("listingId", holder.mItem.getListingId());
                intent.putExtra("package_display_name", holder.mItem.getPackageDisplayName());
                intent.putExtra("listing_id_int", holder.mItem.getListingIdInt());
                mActivity.startActivity(intent);

                // The image view's tag is used to match image loads, so its click label is fixed
                // here instead of being read from the tag.
                if (v.getId() == R.id.ivCardBg) {
                    trackItemClick_Snowplow("image::project picture", holder.mItem, holder.rank);
                } else {
                    trackItemClick_Snowplow(String.valueOf(v.getTag()), holder.mItem, holder.rank);
                }
            }
        };

        // These tags double as the whereClicked values in the click event, so changing them
        // changes the analytics labels.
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

        // The URL is chosen for the device density and looked up in the SQLite cache by that exact
        // string; the download path stores its result under the same string, so a downloaded image
        // is found in the cache on the next bind.
        if (image != null && !image.isEmpty()) {
            String url = RafUtil.getAppropriateImageUrl(image.trim(), RafUtil.getDeviceDensity(mActivity.getResources()));

            holder.ivCardBg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The position string tags the view for this request; both the cache and the download
            // path compare the tag when they finish and skip the update if the view has been bound
            // again since.
            holder.ivCardBg.setTag(String.valueOf(position));
            byte[] imgBytes = SQLiteHelper.getImageFromDB(mActivity, url);
            if (imgBytes == null) {
                downloadAndSetImage(holder.ivCardBg, url);
            } else {
                loadImageFromCache(holder.ivCardBg, imgBytes, url);
            }
        } else {
            // An empty tag makes any load still running for an earlier binding of this view see a
            // mismatch and leave it alone; the spinner and any old picture are cleared as well.
            holder.ivCardBg.setTag("");
            holder.ivCardBg.animate().cancel();
            holder.ivCardBg.setRotation(0);
            holder.ivCardBg.setImageDrawable(null);
        }

        // Shortlist state is read from the stored bookmarks on every bind, since a tap on a
        // previous binding may have changed the icon.
        if (BookmarkedItem.isPropertyBookmarked(holder.mItem.getListingId(), mActivity)) {
            holder.ivShortlisted.setImageResource(R.drawable.ic_shortlisted);
        } else {
            holder.ivShortlisted.setImageResource(R.drawable.ic_shortlist);
        }

        // The call button first fetches listing info asynchronously; everything else happens in
        // the callback once the data arrives.
        holder.ibCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                GetListingInfoListener getListingInfoListener = new GetListingInfoListener() {
                    @Override
                    public void onTaskFinished(String data) {
                        // The loading dialog is closed first, on both the logged-in and the login
                        // path.
                        RafUtil.closeLoadingDialog(mActivity);
                        ListingBuilder listingBuilder = new ListingBuilder();
                        listingBuilder.setBuilderName(holder.mItem.getBuilderName());
                        listingBuilder.setListingName(holder.mItem.getListingName());
                        listingBuilder.setListingAddress(holder.mItem.getLandmark());

                        // The same attribute map is passed with the contact request or to the
                        // login screen, and is then reused for the click event below.
                        Map<String, String> trackingAttributes = getTrackingAttributes_ContactFlow(holder.mItem, holder.rank, "mobile_response");

                        if (Preferences.IsLoggedIn(mActivity)) {

                            // The listing id for the contact request is parsed back from the
                            // tracking attributes, where it was stored as the banner's listing id
                            // string.
                            ListingDetails listingDetails = new ListingDetails(null, null, null, Integer.valueOf(trackingAttributes.get("listingId")));
                            String responseSource = Preferences.getInstallReferrerUtmSource(mActivity);
                            String responseMedium = Preferences.getInstallReferrerUtmMedium(mActivity);
                            String responseCampaign = Preferences.getInstallReferrerUtmCampaign(mActivity);

                            MixPanelUtil.trackPreferenceSelected("HOME", "Default",
                                    null, null, null);

                            ContactBody contactBody = new ContactBody(Preferences.GetUserId(mActivity),
                                    "mobile_response", "home-contactbuilder", listingDetails, null, responseSource, responseMedium, responseCampaign);

                            contactBody.callContactApi(mActivity, trackingAttributes, holder.mItem.getPackageDisplayName(), listingBuilder, false);
                        } else {
                            // Users who are not logged in go to the login screen with request code
                            // 2 and after_login 2, carrying the listing details, the raw listing
                            // info and the tracking attributes as a string.
                            Intent loginIntent = new Intent(mActivity, AuthenticationActivity.class);
                            loginIntent.putExtra("after_login", 2);
                            loginIntent.putExtra("pageType", "HOME");
                            loginIntent.putExtra("contactType", "mobile_response");
                            loginIntent.putExtra("listing_name", project_title);
                            loginIntent.putExtra("package_display_name", holder.mItem.getPackageDisplayName());
                            loginIntent.putExtra("listingId", String.valueOf(holder.mItem.getListingIdInt()));
                            loginIntent.putExtra("listingBuilder", listingBuilder);
                            loginIntent.putExtra("sp_attributes", trackingAttributes.toString());
                            loginIntent.putExtra("listingInfo", data);
                            mActivity.startActivityForResult(loginIntent, 2);
                        }
                        // The click event is tracked on both branches, after eventType is added to
                        // the same attribute map.
                        trackingAttributes.put("eventType", "click_on_contact_builder");
                        MixPanelUtil.trackEvent("Click on Contact Builder", trackingAttributes);
                    }
                };

                // The dialog is shown only after the request has been started; the callback closes
                // it.
                AppMethods.getListingInfo_default(String.valueOf(holder.mItem.getListingIdInt()), mActivity, getListingInfoListener);

                RafUtil.showLoadingDialog("Loading..", mActivity);
            }
        });

        // Shortlisting toggles the stored bookmark for logged-in users and flips the icon at once;
        // logged-out users go to login with request code 6 and after_login 6, and only the
        // Mixpanel event is sent for them, not the Snowplow one.
        holder.ivShortlisted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> trackingAttributes = getTrackingAttributes_Shortlist(holder.mItem, holder.rank);
                if (Preferences.IsLoggedIn(mActivity)) {
                    if (BookmarkedItem.isPropertyBookmarked(holder.mItem.getListingId(), mActivity)) {
                        BookmarkedItem.removeFromBookmarks(mActivity, holder.mItem.getListingId());
                        holder.ivShortlisted.setImageResource(R.drawable.ic_shortlist);

                        trackingAttributes.put("eventType", "click_on_de-shortlist");
                        MixPanelUtil.trackEvent("De-shortlist", trackingAttributes);
                        SnowPlowUtil.trackUnstructuredEvent("listing_generic_event", trackingAttributes, mActivity);
                    } else {
                        // A new bookmark stores only the listing id, project name, city and an
                        // empty favourite price.
                        PropertyDetail propertyDetail = new PropertyDetail();
                        propertyDetail.setListingId(holder.mItem.getListingId());
                        propertyDetail.setProjectName(holder.mItem.getListingName());
                        propertyDetail.setCity(holder.mItem.getCity());
                        propertyDetail.setFavPrice("");

                        BookmarkedItem.addToBookmarks(mActivity, propertyDetail);
                        holder.ivShortlisted.setImageResource(R.drawable.ic_shortlisted);

                        trackingAttributes.put("eventType", "click_on_shortlist");
                        MixPanelUtil.trackEvent("Shortlist", trackingAttributes);
                        SnowPlowUtil.trackUnstructuredEvent("listing_generic_event", trackingAttributes, mActivity);
                    }
                } else {
                    Intent loginIntent = new Intent(mActivity, AuthenticationActivity.class);
                    loginIntent.putExtra("pageType", "Home page: Featured projects");
                    loginIntent.putExtra("listing_name", project_title);
                    loginIntent.putExtra("after_login", 6);

                    trackingAttributes.put("eventType", "click_on_shortlist");
                    MixPanelUtil.trackEvent("Shortlist", trackingAttributes);
                    mActivity.startActivityForResult(loginIntent, 6);
                }
            }
        });
    }

    /**
     * Folds the banner's listings into one "type#!#minBhk#!#maxBhk" string. The type follows a
     * fixed precedence by code, 1 over 4 over 2 over 6, whatever the listing order: codes 2 then 4
     * give "4", which maps to "RowHouse". Bedroom counts come from each listing whose type is not
     * 6 and whose bedroom text parses as a number; other listings are skipped silently.
     */
    private String getPropertyData(BannersApiResult mItem) {
        // Any parsed count replaces these starting values; they remain only when no non-plot
        // listing has a parseable bedroom count.
        double minBHK = 100;
        double maxBHK = -1;
        String propertyType = "";

        List<Listing> listings = mItem.getListings();
        for (Listing item : listings) {
            String currentPropertyType = String.valueOf(item.getPropertyType());

            if (!String.valueOf(currentPropertyType).equals("6")) {
                try {
                    double currentBhk = Double.parseDouble(item.getNoOfBedrooms());

                    maxBHK = Math.max(maxBHK, currentBhk);
                    minBHK = Math.min(minBHK, currentBhk);
                } catch (Exception ex) {

                }
            }
            // Each branch can only raise the chosen code in precedence: once "1" is chosen nothing
            // replaces it, and "6" is taken only while none of the other three has been seen.
            if (currentPropertyType.equals("1")) {
                propertyType = "1";
            } else if (!propertyType.equals("1") && currentPropertyType.equals("4")) {
                propertyType = "4";
            } else if (!propertyType.equals("1") && !propertyType.equals("4") && currentPropertyType.equals("2")) {
                propertyType = "2";
            }  else if (!propertyType.equals("1") && !propertyType.equals("4") && !propertyType.equals("2") && currentPropertyType.equals("6")) {
                propertyType = "6";
            }
        }

        // If no listing carries one of the four codes, the type stays empty and no case matches.
        switch(propertyType) {
            case "1" :
                propertyType = "Apartment";
                break;
            case "4" :
                propertyType = "RowHouse";
                break;
            case "2" :
                propertyType = "Villa";
                break;
            case "6" :
                propertyType = "Plot";
                break;
        }

        // e.g. code 1 listings with bedroom counts 2 and 3 give "Apartment#!#" followed by the
        // trimmed getBHKString results for 2.0 and 3.0, joined by the same separator.
        String data = propertyType.trim() + "#!#" + RafUtil.getBHKString(minBHK).trim() + "#!#" + RafUtil.getBHKString(maxBHK).trim();

        return data;
    }

    /**
     * Returns the stored count, not the current list size, so the two can differ after
     * setItemCount or after the list changes.
     */
    @Override
    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int count) {
        itemCount = count;
    }

    /**
     * Sends a card tap to both Mixpanel and Snowplow with the widget, tap label, rank and banner
     * details; unlike the shortlist attributes it checks prices for null, adds the builder id and
     * bedroom values, and has no possession date.
     */
    private void trackItemClick_Snowplow(String where_clicked, BannersApiResult mItem, String rank) {
        Map<String, String> attributes = new HashMap<>();

        attributes.put("pageType", "HOME");
        attributes.put("widgetName", "FEATURED_RECOMMENDATIONS");
        attributes.put("whereClicked", where_clicked);

        attributes.put("listingId", mItem.getListingIdInt());
        attributes.put("builderId", String.valueOf(mItem.getCompanyIdInt()));
        if (mItem.getPropertyPriceMin() != null)
            attributes.put("minPrice", String.valueOf(mItem.getPropertyPriceMin().longValue()));
        if (mItem.getPropertyPriceMax() != null)
            attributes.put("maxPrice", "" + mItem.getPropertyPriceMax().longValue());

        // Areas whose unit contains "ft" are sent as they are; any other unit has its integer part
        // multiplied by 9, e.g. 120.5 becomes 120 * 9 = 1080.
        if (mItem.getMeasuringUnit().toLowerCase().contains("ft")) {
            attributes.put("minArea", String.valueOf(mItem.getAreaMinInMeasuringUnit()));
            attributes.put("maxArea", String.valueOf(mItem.getAreaMaxInMeasuringUnit()));
        } else {
            attributes.put("minArea", String.valueOf(mItem.getAreaMinInMeasuringUnit().intValue() * 9));
            attributes.put("maxArea", String.valueOf(mItem.getAreaMaxInMeasuringUnit().intValue() * 9));
        }

        attributes.put("localities", mItem.getLocality());
        attributes.put("rank", rank);
        attributes.put("propertyTypes", AppMethods.getPropertyTypes(mItem.getListings()));
        attributes.put("bhk", AppMethods.getBhkValues(mItem.getListings()));

        MixPanelUtil.trackEvent("Click on Project Card", attributes);
        SnowPlowUtil.trackUnstructuredEvent("card_click", attributes, mActivity);
    }

    /**
     * Extends the shortlist attributes with the contact type, mapped through AppConstant's contact
     * type map, and the stored dnd and whitelist values.
     */
    public Map<String, String> getTrackingAttributes_ContactFlow(BannersApiResult mItem, String rank, String contactType) {
        Map<String, String> attributes = getTrackingAttributes_Shortlist(mItem, rank);

        attributes.put("contactType", AppConstant.getContactTypeMap().get(contactType));
        attributes.put("dndStatus", Preferences.GetKeyValue(mActivity, "dndStatus"));
        attributes.put("whiteListStatus", Preferences.GetKeyValue(mActivity, "whiteListStatus"));

        return attributes;
    }

    public Map<String, String> getTrackingAttributes_Shortlist(BannersApiResult mItem, String rank) {
        Map<String, String> attributes = new HashMap<>();

        // Any exception stops filling and the partial map is returned; e.g. a null minimum price
        // leaves only pageType, widgetName and listingId.
        try {
            attributes.put("pageType", "HOME");
            attributes.put("widgetName", "FEATURED_RECOMMENDATIONS");

            attributes.put("listingId", mItem.getListingIdInt());
            attributes.put("minPrice", String.valueOf(mItem.getPropertyPriceMin().longValue()));
            attributes.put("maxPrice", "" + mItem.getPropertyPriceMax().longValue());

            if (mItem.getMeasuringUnit().toLowerCase().contains("ft")) {
                attributes.put("minArea", String.valueOf(mItem.getAreaMinInMeasuringUnit()));
                attributes.put("maxArea", String.valueOf(mItem.getAreaMaxInMeasuringUnit()));
            } else {
                attributes.put("minArea", String.valueOf(mItem.getAreaMinInMeasuringUnit().intValue() * 9));
                attributes.put("maxArea", String.valueOf(mItem.getAreaMaxInMeasuringUnit().intValue() * 9));
            }

            attributes.put("localities", mItem.getLocality());
            attributes.put("rank", rank);
            attributes.put("possessionDate", SnowPlowUtil.getPossessionDate(mItem.getPossessionDate()));
            attributes.put("propertyTypes", AppMethods.getPropertyTypes(mItem.getListings()));

        } catch (Exception ex) {

        }
        return attributes;
    }

    /**
     * Holds the card's views, looked up once per inflated card, plus the banner and rank from the
     * last bind, which the click listeners read when tapped.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        ImageView ivCardBg;
        RobotoBoldTextView tvProjectTitle;
        RobotoBoldTextView tvProjectPrice;
        RobotoRegularTextView tvProjectLocation;
        RobotoRegularTextView tvProjectBhk;
        ImageButton ibCall;
        ImageView ivShortlisted, verifiedListing;


        BannersApiResult mItem;
        String rank;

        ViewHolder(View view) {
            super(view);
            mView = view;
            ivCardBg = (ImageView) mView.findViewById(R.id.ivCardBg);
            tvProjectTitle = (RobotoBoldTextView) mView.findViewById(R.id.tvProjectTitle);
            tvProjectPrice = (RobotoBoldTextView) mView.findViewById(R.id.tvProjectPrice);
            tvProjectLocation = (RobotoRegularTextView) mView.findViewById(R.id.tvProjectLocation);
            tvProjectBhk = (RobotoRegularTextView) mView.findViewById(R.id.tvProjectBhk);
            ibCall = (ImageButton) mView.findViewById(R.id.ibCall);
            ivShortlisted = (ImageView) mView.findViewById(R.id.ivShortlisted);
            verifiedListing = (ImageView) mView.findViewById(R.id.verifiedListing);
        }

        @Override
        public String toString() {
            return super.toString() + " '";
        }
    }

    /**
     * Decodes cached bytes off the main thread, then applies the bitmap on the main thread only if
     * the view's tag still matches the one captured at the start. If decoding gives null, it falls
     * back to downloadAndSetImage for the same URL, again only when the tag still matches.
     */
    private void loadImageFromCache(final ImageView ivImage, final byte[] imgByte, final String url) {
        final String requestTag = String.valueOf(ivImage.getTag());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = RafUtil.getImage(imgByte);
                if (bmp != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                if (!requestTag.equals(String.valueOf(ivImage.getTag())))
                                    return;
                                ivImage.animate().cancel();
                                ivImage.setRotation(0);
                                ivImage.setScaleType(ImageView.ScaleType.FIT_XY);
                                ivImage.setImageBitmap(bmp);
                                // Clearing the tag marks the view as filled, so a load for the
                                // same binding that finishes later does not replace the bitmap.
                                ivImage.setTag("");
                            } catch (Exception e) {
                            }
                        }
                    });
                } else {
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (!requestTag.equals(String.valueOf(ivImage.getTag())))
                                return;
                            downloadAndSetImage(ivImage, url);
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Shows a spinning loading icon, downloads and decodes the image in an AsyncTask, and on the
     * main thread shows it only if the view's tag still matches. A successful bitmap is written to
     * the SQLite cache under the unescaped URL even when the view has moved on; a failed download
     * writes nothing, so the next bind tries again.
     */
    private void downloadAndSetImage(final ImageView imageView, final String _url) {
        final String boundTag = String.valueOf(imageView.getTag());
        // Each download also schedules a prefetch step, so reaching an uncached card restarts
        // prefetching from the furthest bound position.
        cacheNextImage();

        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.loading_icon);

        // 45000 degrees over 180000 ms is 125 turns in three minutes, a steady 250 degrees per
        // second with the linear interpolator; the spin is cancelled once an image or the fallback
        // icon is set.
        imageView.animate().setDuration(180000);
        imageView.animate().rotationBy(45000)
                .setInterpolator(new LinearInterpolator())
                .start();

        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bmp;
                try {
                    // Only spaces are escaped before the URL is opened.
                    URL url = new URL(_url.replace(" ", "%20"));
                    InputStream in = url.openConnection().getInputStream();
                    try {
                        bmp = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    bmp = RafUtil.normalizeImageDimension(bmp, 450);

                } catch (OutOfMemoryError ex) {
                    bmp = null;
                } catch (Exception ex) {
                    bmp = null;
                }
                return bmp;
            }

            @Override
            protected void onPostExecute(final Bitmap result) {
                if (result != null) {
                    // An empty tag means the view was already filled or has no image, so nothing
                    // is drawn over it.
                    String sTag = String.valueOf(imageView.getTag());
                    if (!sTag.isEmpty()) {
                        // The result is shown only when the view's tag still names the position
                        // this download was started for.
                        if (sTag.equals(boundTag)) {
                            imageView.animate().cancel();
                            imageView.setRotation(0);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageView.setImageBitmap(result);
                            imageView.setTag("");
                        }
                    }

                    // The cache write runs on its own thread so converting and storing the bitmap
                    // stays off the main thread.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SQLiteHelper.insertImage(mActivity, RafUtil.getBytes(result), _url);
                        }
                    });
                    thread.start();
                } else if (String.valueOf(imageView.getTag()).equals(boundTag)) {
                    imageView.setImageResource(R.drawable.no_image_available);
                    imageView.animate().cancel();
                    imageView.setRotation(0);

                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }
        }.execute();
    }

    /**
     * Schedules one prefetch step after waitTime on a Handler bound to the calling thread's
     * looper. The step moves the cache index forward and, if it is inside the list and fewer than
     * 9 positions past the furthest bound card, starts a caching download whose finish callback
     * schedules the next step. Several chains can be in flight, since each uncached bind starts
     * one.
     */
    public void cacheNextImage() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // e.g. with the cache index at 4 and the furthest bound position at 7, the
                    // next index is max(5, 8) = 8; steps can continue up to position 15, as the
                    // index must stay below 7 + 9 = 16.
                    currentCacheIndex = Math.max(currentCacheIndex + 1, currentDisplayIndex + 1);

                    if (currentCacheIndex < featuredProjectsList.size() &&
                            currentCacheIndex < (currentDisplayIndex + 9)) {

                        // A banner without an image reference starts no download, so nothing from
                        // this step schedules the next one; the chain waits for another call.
                        if (featuredProjectsList.get(currentCacheIndex).getPropertyImageReference() != null) {
                            String url = RafUtil.getAppropriateImageUrl(featuredProjectsList.get(currentCacheIndex).getPropertyImageReference().trim(), RafUtil.getDeviceDensity(mActivity.getResources()));

                            NetworkUtil.downloadAndCacheImage(url, mActivity, imageDownloadListener);
                        }
                    }
                } catch (Exception ex) {
                    RafUtil.log("Oops", "error while trying to cache image");
                }
            }
        }, waitTime);
    }
}
