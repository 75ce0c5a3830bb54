/*
 * Binds a list of recommended project banners into RecyclerView cards. Each card shows a title, a
 * price range, the locality, a bedroom or area range, a verified badge and the shortlist state. A
 * tap on the card opens the project detail screen, the call button fetches listing info and then
 * either contacts the builder or asks the user to sign in, and the shortlist icon toggles a
 * bookmark. Card images come from an SQLite byte cache when present; otherwise they are downloaded
 * behind a spinning loader and written back to the cache, with the image view's tag used as a
 * request token so late results skip rebound views. cacheNextImage prefetches images a few
 * positions past the furthest bound position and chains itself through imageDownloadListener,
 * while click, contact and shortlist actions send attribute maps to MixPanelUtil and SnowPlowUtil.
 */
package com.belrilio.features.homescreen.recommendations;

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
import android.widget.LinearLayout;

import com.belrilio.R;
import com.belrilio.features.authentication.AuthenticationActivity;
import com.belrilio.features.homescreen.HomeActivity;
import com.belrilio.features.profile.MyDashboardActivity;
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

public class RecommendedRecyclerViewAdapter extends RecyclerView.Adapter<RecommendedRecyclerViewAdapter.ViewHolder> {
    /**
     * Delay in milliseconds that cacheNextImage passes to Handler.postDelayed before each prefetch
     * step.
     */
    long waitTime = 521;
    private List<BannersApiResult> recommendedProjects = new ArrayList<>();
    private String source = "";
    private Activity mActivity;
    private boolean isFromHomeBottomBar = false;
    /**
     * Taken once from the list size in the constructor, and getItemCount returns this value, so a
     * later change in the list's size is not reported to the RecyclerView by itself.
     */
    private int itemCount;

    /**
     * The list reference is kept as given, and cacheNextImage reads it later for prefetching.
     * initializeImageCaching runs here so that imageDownloadListener is set before the first bind
     * calls cacheNextImage through downloadAndSetImage.
     */
    public RecommendedRecyclerViewAdapter(Activity mActivity, List<BannersApiResult> recommendedProjects, String source, boolean isFromHomeBottomBar) {
        this.mActivity = mActivity;
        this.recommendedProjects = recommendedProjects;
        this.source = source;
        itemCount = recommendedProjects.size();
        this.isFromHomeBottomBar = isFromHomeBottomBar;
        initializeImageCaching();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The home bottom bar flag is checked before the host activity, so a MyDashboardActivity
        // host with the flag set still gets the home screen layout. Every layout needs the view
        // ids that onBindViewHolder uses.
        View view = null;
        if (isFromHomeBottomBar)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommended_project_list_item_home_screen, parent, false);
        else if (mActivity instanceof MyDashboardActivity)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommended_project_list_item_rocket, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommended_project_list_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Next list position the prefetcher considers. initializeImageCaching starts it at 1, and
     * cacheNextImage only ever moves it forward.
     */
    private int currentCacheIndex;
    /**
     * Highest position bound so far. Because it only grows, scrolling back up does not pull the
     * prefetch window back.
     */
    private int currentDisplayIndex;

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        currentDisplayIndex = Math.max(currentDisplayIndex, position);
        holder.mItem = recommendedProjects.get(position);
        // Rank is 1-based in tracking, so position 0 is reported as "1".
        holder.rank = String.valueOf(position + 1);

        String project_title = holder.mItem.getListingName();
        // A null flag, or any value that is not the Boolean.FALSE instance, takes the else branch
        // and shows "Price on Request".
        if (holder.mItem.getHidePrice() == Boolean.FALSE) {
            String min_price = "";
            if (holder.mItem.getPropertyPriceMin() != null)
                min_price = AppMethods.GetAmountDisplayString(holder.mItem.getPropertyPriceMin());

            String max_price = "";
            if (holder.mItem.getPropertyPriceMax() != null)
                max_price = AppMethods.GetAmountDisplayString(holder.mItem.getPropertyPriceMax());

            String price;
            // A missing bound becomes an empty string. Equal bounds show one value, and a missing
            // minimum with a present maximum gives " - " followed by the maximum.
            if (min_price.equals(max_price))
                price = min_price;
            else
                price = min_price + " - " + max_price;
            holder.tvProjectPrice.setText(price);
        } else {
            holder.tvProjectPrice.setText("Price on Request");
        }

        // The verified badge shows only for a non-null, non-empty package display name.
        if (holder.mItem.getPackageDisplayName() != null && !holder.mItem.getPackageDisplayName().isEmpty())
            holder.verifiedListing.setVisibility(View.VISIBLE);
        else
            holder.verifiedListing.setVisibility(View.GONE);

        String location = holder.mItem.getLocality();
        String image = holder.mItem.getPropertyImageReference();

        // getPropertyData returns the type name, the minimum BHK and the maximum BHK joined by
        // "#!#". Indexes 1 and 2 are read only for non-Plot types.
        String[] propertyData = getPropertyData(holder.mItem).split("#!#");
        String prop_type = propertyData[0];
        String bhk;
        String max_bhk;
        String unit;

        // Plots show their area range in the listing's measuring unit instead of a bedroom range.
        if (prop_type.equals("Plot")) {
            bhk = String.valueOf(holder.mItem.getAreaMinInMeasuringUnit());
            max_bhk = String.valueOf(holder.mItem.getAreaMaxInMeasuringUnit());
            unit = " " + holder.mItem.getMeasuringUnit();
        } else {
            bhk = propertyData[1];
            max_bhk = propertyData[2];
            unit = " BHK";
        }
        // The type name is pluralised by appending "s", so "Apartment" becomes " Apartments".
        prop_type = " " + prop_type + "s";

        // A title longer than 19 characters is cut to its first 16 characters plus "...". A
        // 25-character title therefore shows 19 characters in all.
        if (project_title.length() > 19)
            holder.tvProjectTitle.setText(project_title.substring(0, 16) + "...");
        else holder.tvProjectTitle.setText(project_title);

        holder.tvProjectLocation.setText(location);

        // For example, bhk "2" and max_bhk "3" on an apartment give "2 - 3 BHK Apartments", while
        // equal values give "2 BHK Apartments".
        if (bhk.equals(max_bhk)) {
            holder.tvProjectBhk.setText(bhk + unit + prop_type);
        } else {
            holder.tvProjectBhk.setText(bhk + " - " + max_bhk + unit + prop_type);
        }

        if (image != null && !image.isEmpty()) {
            // The image URL is chosen for the device's screen density. That same URL is the key
            // for the SQLite cache lookup and for the write after a download.
            String url = RafUtil.getAppropriateImageUrl(image.trim(),RafUtil.getDeviceDensity(mActivity.getResources()));
            holder.ivCardBg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The position string is the request token. loadImageFromCache and downloadAndSetImage
            // capture it and later apply a result only if the view still carries it.
            holder.ivCardBg.setTag(String.valueOf(position));

            // A cache hit is decoded off the UI thread by loadImageFromCache, and a miss starts a
            // network download.
            byte[] imgBytes = SQLiteHelper.getImageFromDB(mActivity, url);
            if (imgBytes == null) {
                downloadAndSetImage(holder.ivCardBg,url);
            } else {
                loadImageFromCache(holder.ivCardBg, imgBytes, url);
            }
        } else {
            // The empty tag marks this view as having no pending request, so downloads started for
            // its previous position leave it alone.
            holder.ivCardBg.setTag("");
            // The recycled view may still be spinning a loader from an earlier download, so the
            // animation is stopped and the rotation reset before the placeholder is set.
            holder.ivCardBg.animate().cancel();
            holder.ivCardBg.setRotation(0.0f);
            holder.ivCardBg.setImageResource(R.drawable.project_card_bg);
            holder.ivCardBg.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        // A final copy of the title that the anonymous listeners below can capture.
        final String finalProject_title = (project_title);
        // One listener serves the whole card and its labels, and each view's tag names where the
        // click happened for tracking. The image is reported with a fixed label instead, because
        // its tag holds a position string or is empty.
        View.OnClickListener itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, PropertyDetailActivity.class);
                intent.putExtra("listingId", holder.mItem.getListingId());
                intent.putExtra("package_display_name", holder.mItem.getPackageDisplayName());
                intent.putExtra("listing_id_int", holder.mItem.getListingIdInt());
                mActivity.startActivity(intent);
                // When the host is already a detail screen it is finished, so opening a similar
                // project replaces the current detail screen.
                if (mActivity instanceof PropertyDetailActivity)
                    mActivity.finish();

                if (v.getId() == R.id.ivCardBg) {
                    trackItemClick_Snowplow("image::project picture", holder.mItem, holder.rank);
                } else {
                    trackItemClick_Snowplow(String.valueOf(v.getTag()), holder.mItem, holder.rank);
                }
            }
        };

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

        // The shortlist icon reflects the bookmark store at bind time. The click handler below
        // changes the icon directly when it toggles the bookmark.
        if (BookmarkedItem.isPropertyBookmarked(holder.mItem.getListingId(), mActivity))
            holder.ivShortlisted.setImageResource(R.drawable.shortlised_listing_image);
        else
            holder.ivShortlisted.setImageResource(R.drawable.shortlised_icon);

        // The listing info request goes out first and the loading dialog is shown straight after.
        // onTaskFinished closes that dialog before it builds the contact flow.
        holder.ibCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                GetListingInfoListener getListingInfoListener = new GetListingInfoListener() {
                    @Override
                    public void onTaskFinished(String info) {
                        RafUtil.closeLoadingDialog(mActivity);
                        ListingBuilder listingBuilder = new ListingBuilder();
                        listingBuilder.setBuilderName(holder.mItem.getBuilderName());
                        listingBuilder.setListingName(holder.mItem.getListingName());
                        listingBuilder.setListingAddress(holder.mItem.getLandmark());

                        // These are the shortlist attributes plus contactType, DND status and
                        // whitelist status for the "mobile_response" contact type.
                        Map<String, String> attributes = getTrackingAttributes_ContactFlow(holder.mItem, holder.rank, "mobile_response");

                        // A logged-in user goes straight to the contact API. Otherwise
                        // AuthenticationActivity starts with request code 2 and extras describing
                        // the listing, the contact type and the fetched info.
                        if (Preferences.IsLoggedIn(mActivity)) {
                            // The listing id is read back from the attribute map, where
                            // getTrackingAttributes_Shortlist stored getListingIdInt().
                            ListingDetails listingDetails = new ListingDetails(null, null, null, Integer.valueOf(attributes.get("listingId")));
                            String source = Preferences.getInstallReferrerUtmSource(mActivity);
                            String medium = Preferences.getInstallReferrerUtmMedium(mActivity);
                            String campaign = Preferences.getInstallReferrerUtmCampaign(mActivity);
                            MixPanelUtil.trackPreferenceSelected("HOME", "Default", null, null, null);
                            ContactBody contactBody = new ContactBody(Preferences.GetUserId(mActivity), "mobile_response",
                                    "home-contactbuilder", listingDetails, null,
                                    source, medium, campaign);
                            contactBody.callContactApi(mActivity, attributes, holder.mItem.getPackageDisplayName(), listingBuilder, false);

                        } else {
                            Intent intent = new Intent(mActivity, AuthenticationActivity.class);
                            intent.putExtra("after_login", 2);
                            intent.putExtra("pageType", "HOME");
                            intent.putExtra("contactType", "mobile_response");
                            intent.putExtra("listing_name", finalProject_title);
                            intent.putExtra("listingBuilder", listingBuilder);
                            intent.putExtra("package_display_name", holder.mItem.getPackageDisplayName());
                            intent.putExtra("listingId", String.valueOf(holder.mItem.getListingIdInt()));
                            // The intent receives the map's string form, taken before eventType is
                            // added below.
                            intent.putExtra("sp_attributes", attributes.toString());
                            intent.putExtra("listingInfo", info);

                            mActivity.startActivityForResult(intent, 2);
                        }
                        // eventType is added only after the map has been passed to the contact
                        // call or turned into a string for the intent. The MixPanel event then
                        // sends it with the other attributes.
                        attributes.put("eventType", "click_on_contact_builder");
                        MixPanelUtil.trackEvent("Click on Contact Builder", attributes);
                    }
                };
                AppMethods.getListingInfo_default(String.valueOf(holder.mItem.getListingIdInt()), mActivity, getListingInfoListener);
                RafUtil.showLoadingDialog("Loading..", mActivity);
            }
        });

        holder.ivShortlisted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click rebuilds its attributes from the holder's current item and rank.
                Map<String, String> attributes = getTrackingAttributes_Shortlist(holder.mItem, holder.rank);

                if (Preferences.IsLoggedIn(mActivity)) {
                    // The bookmark store is checked again at click time, so the toggle follows the
                    // stored state rather than the icon.
                    if (!BookmarkedItem.isPropertyBookmarked(holder.mItem.getListingId(), mActivity)) {
                        PropertyDetail propertyDetail = new PropertyDetail();
                        propertyDetail.setListingId(holder.mItem.getListingId());
                        propertyDetail.setProjectName(holder.mItem.getListingName());
                        propertyDetail.setCity(holder.mItem.getCity());
                        // The bookmark is saved with an empty price.
                        propertyDetail.setFavPrice("");

                        BookmarkedItem.addToBookmarks(mActivity, propertyDetail);
                        holder.ivShortlisted.setImageResource(R.drawable.shortlised_listing_image);
                        attributes.put("eventType", "click_on_shortlist");
                        MixPanelUtil.trackEvent("Shortlist", attributes);
                        SnowPlowUtil.trackUnstructuredEvent("listing_generic_event", attributes, mActivity);
                    } else {
                        BookmarkedItem.removeFromBookmarks(mActivity, holder.mItem.getListingId());
                        holder.ivShortlisted.setImageResource(R.drawable.shortlised_icon);
                        attributes.put("eventType", "click_on_de-shortlist");
                        MixPanelUtil.trackEvent("De-shortlist", attributes);
                        SnowPlowUtil.trackUnstructuredEvent("listing_generic_event", attributes, mActivity);
                    }
                } else {
                    // A signed-out user is sent to sign in with request code 6. Only the MixPanel
                    // Shortlist event is sent on this path, with no SnowPlow event.
                    Intent i = new Intent(mActivity, AuthenticationActivity.class);
                    i.putExtra("pageType", getPageType());
                    attributes.put("eventType", "click_on_shortlist");
                    MixPanelUtil.trackEvent("Shortlist", attributes);
                    i.putExtra("listing_name", finalProject_title);
                    i.putExtra("after_login", 6);
                    mActivity.startActivityForResult(i, 6);
                }
            }
        });
    }

    /**
     * Returns "HOME" for any host except PropertyDetailActivity, which gives "PDP".
     */
    private String getPageType() {
        if (mActivity instanceof HomeActivity)
            return "HOME";
        else if (mActivity instanceof PropertyDetailActivity)
            return "PDP";
        return "HOME";
    }

    /**
     * Scans every listing. Listings whose type is not "6" add their parsed bedroom count to a
     * minimum and maximum that start at 100 and -1, and counts that do not parse are skipped. The
     * type kept ranks "1" over "4" over "2" over "6" whatever the listing order, so types 6, 2 and
     * 1 move from "6" to "2" to "1". With no parseable counts, 100 and -1 go to getBHKString
     * unchanged.
     */
    private String getPropertyData(BannersApiResult result) {
        double maxBhk = -1, minBhk = 100, temp_bhk = -1;
        String prop_name = "";
        for (Listing currItem : result.getListings()) {
            String property_type = String.valueOf(currItem.getPropertyType());
            if (!String.valueOf(property_type).equals("6")) {
                try {
                    temp_bhk = Double.parseDouble(currItem.getNoOfBedrooms());
                    maxBhk = Math.max(maxBhk, temp_bhk);
                    minBhk = Math.min(minBhk, temp_bhk);
                } catch (Exception e) {
                }
            }

            if (property_type.equals("1")) {
                prop_name = "1";
            } else if (!prop_name.equals("1") && property_type.equals("4")) {
                prop_name = "4";
            } else if (!prop_name.equals("1") && !prop_name.equals("4") && property_type.equals("2")) {
                prop_name = "2";
            } else if (!prop_name.equals("1") && !prop_name.equals("4") && !prop_name.equals("2") && property_type.equals("6")) {
                prop_name = "6";
            }
        }

        // Maps the winning type code to its display name. Any other code never sets prop_name, so
        // it stays empty, as it does for an empty listing list.
        switch (prop_name) {
            case "1":
                prop_name = "Apartment";
                break;
            case "4":
                prop_name = "RowHouse";
                break;
            case "2":
                prop_name = "Villa";
                break;
            case "6":
                prop_name = "Plot";
                break;
        }

        // The "#!#" separator must match the split in onBindViewHolder.
        String val = prop_name.trim() + "#!#" + RafUtil.getBHKString(minBhk).trim() + "#!#" + RafUtil.getBHKString(maxBhk).trim();
        return val;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Sends the same map to MixPanelUtil as "Click on Project Card" and to SnowPlowUtil as
     * "card_click". widgetName is left out for hosts other than home and detail, and null prices
     * are skipped.
     */
    private void trackItemClick_Snowplow(String where_clicked, BannersApiResult item, String rank) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("pageType", getPageType());
        if (mActivity instanceof HomeActivity)
            attributes.put("widgetName", "RECOMMENDATIONS");
        else if (mActivity instanceof PropertyDetailActivity)
            attributes.put("widgetName", "SIMILAR_PROJECTS");

        attributes.put("whereClicked", where_clicked);
        attributes.put("listingId", item.getListingIdInt());
        attributes.put("builderId", String.valueOf(item.getCompanyIdInt()));
        if (item.getPropertyPriceMin() != null)
            attributes.put("minPrice", String.valueOf(item.getPropertyPriceMin().longValue()));
        if (item.getPropertyPriceMax() != null)
            attributes.put("maxPrice", item.getPropertyPriceMax().longValue() + "");

        // A unit containing "ft" is sent as is. Any other unit sends the integer part times 9, so
        // 120.5 becomes 1080.
        if (item.getMeasuringUnit().toLowerCase().contains("ft")) {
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

    /**
     * Extends the shortlist attributes. The contact type is translated through AppConstant's map,
     * so a key missing from that map stores null.
     */
    public Map<String, String> getTrackingAttributes_ContactFlow(BannersApiResult item, String rank, String contactType) {
        Map<String, String> attributes = getTrackingAttributes_Shortlist(item, rank);
        attributes.put("contactType", AppConstant.getContactTypeMap().get(contactType));
        attributes.put("dndStatus", Preferences.GetKeyValue(mActivity, "dndStatus"));
        attributes.put("whiteListStatus", Preferences.GetKeyValue(mActivity, "whiteListStatus"));
        return attributes;
    }

    /**
     * All puts sit in one try block. An exception, such as a null price, unit or area, stops
     * filling and returns only the keys added so far. Unlike the card-click map, this one adds
     * possessionDate and leaves out builderId and bhk.
     */
    public Map<String, String> getTrackingAttributes_Shortlist(BannersApiResult item, String rank) {
        Map<String, String> attributes = new HashMap<>();

        try {
            attributes.put("pageType", getPageType());
            if (mActivity instanceof HomeActivity)
                attributes.put("widgetName", "RECOMMENDATIONS");
            else if (mActivity instanceof PropertyDetailActivity)
                attributes.put("widgetName", "SIMILAR_PROJECTS");

            attributes.put("listingId", item.getListingIdInt());
            attributes.put("minPrice", String.valueOf(item.getPropertyPriceMin().longValue()));
            attributes.put("maxPrice", item.getPropertyPriceMax().longValue() + "");
            if (item.getMeasuringUnit().toLowerCase().contains("ft")) {
                attributes.put("minArea", String.valueOf(item.getAreaMinInMeasuringUnit()));
                attributes.put("maxArea", String.valueOf(item.getAreaMaxInMeasuringUnit()));
            } else {
                attributes.put("minArea", String.valueOf(item.getAreaMinInMeasuringUnit().intValue() * 9));
                attributes.put("maxArea", String.valueOf(item.getAreaMaxInMeasuringUnit().intValue() * 9));
            }
            attributes.put("localities", item.getLocality());
            attributes.put("rank", rank);
            attributes.put("possessionDate", SnowPlowUtil.getPossessionDate(item.getPossessionDate()));
            attributes.put("propertyTypes", AppMethods.getPropertyTypes(item.getListings()));
        } catch (Exception e) {
        }
        return attributes;
    }

    /**
     * Decodes the cached bytes on a new thread, then applies the bitmap on the UI thread only if
     * the view's tag still equals the tag captured at the call. If decoding yields no bitmap, it
     * falls back to downloadAndSetImage under the same check.
     */
    private void loadImageFromCache(final ImageView ivImage, final byte[] imgByte, final String url) {
        // The tag is captured before the thread starts, so a rebind during decoding shows up as a
        // mismatch.
        final String requestTag = String.valueOf(ivImage.getTag());
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bmp = RafUtil.getImage(imgByte);
                if (bmp != null && mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!requestTag.equals(String.valueOf(ivImage.getTag())))
                                    return;
                                ivImage.animate().cancel();
                                ivImage.setRotation(0.0f);
                                ivImage.setScaleType(ImageView.ScaleType.FIT_XY);
                                ivImage.setImageBitmap(bmp);
                                // Clearing the tag marks the request as done. A download still
                                // pending for this position sees an empty tag and leaves the
                                // bitmap alone.
                                ivImage.setTag("");
                            } catch (Exception e) {
                            }
                        }
                    });
                } else {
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

    /**
     * Shows a spinning loader, fetches and decodes the image in an AsyncTask, and applies it on
     * the UI thread if the tag still matches. Each call also prompts the prefetcher through
     * cacheNextImage.
     */
    private void downloadAndSetImage(final ImageView imageView, final String _url) {
        final String requestTag = String.valueOf(imageView.getTag());
        cacheNextImage();
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.loader);
        // The loader turns 45,000 degrees over 180,000 ms with a linear interpolator, which is 250
        // degrees a second, until a result cancels it.
        imageView.animate().setDuration(3 * 60 * 1000);
        imageView.animate().rotationBy(45 * 1000).setInterpolator(new LinearInterpolator()).start();

        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                // Any exception or OutOfMemoryError during fetch or decode leaves bmp null, which
                // onPostExecute treats as a failure.
                Bitmap bmp = null;
                try {
                    // Only spaces are percent-encoded before the URL is opened.
                    URL url = new URL(_url.replace(" ", "%20"));
                    InputStream in = url.openConnection().getInputStream();
                    try {
                        // The decoded bitmap is passed through RafUtil.normalizeImageDimension
                        // with 450 before it is returned. The stream is closed even if decoding
                        // throws.
                        bmp = RafUtil.normalizeImageDimension(BitmapFactory.decodeStream(in), 450);
                    } finally {
                        in.close();
                    }
                } catch (OutOfMemoryError | Exception e) {
                }
                return bmp;
            }

            @Override
            protected void onPostExecute(final Bitmap result) {
                if (result != null) {
                    String sTag = String.valueOf(imageView.getTag());
                    // An empty tag means the view was cleared or already filled, so the bitmap is
                    // not applied.
                    if (!sTag.isEmpty() && sTag.equals(requestTag)) {
                        imageView.animate().cancel();
                        imageView.setRotation(0.0f);
                        // The bitmap is set only when the view is still bound to the position it
                        // was requested for. A recycled view that was rebound keeps the newer
                        // loader.
                        {
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageView.setImageBitmap(result);
                            imageView.setTag("");
                        }
                    }
                    // The bitmap is cached even when it was not shown, so a later bind of that
                    // position hits the database. The write runs on its own thread to keep it off
                    // the UI thread.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SQLiteHelper.insertImage(mActivity, RafUtil.getBytes(result), _url);
                        }
                    });
                    t.start();

                } else if (String.valueOf(imageView.getTag()).equals(requestTag)) {
                    // On failure the placeholder background replaces the loader, but only when the
                    // view still holds this request's tag.
                    imageView.setImageResource(R.drawable.project_card_bg);
                    imageView.animate().cancel();
                    imageView.setRotation(0.0f);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }
        }.execute();
    }

    /**
     * Prefetching starts at position 1, and the listener calls cacheNextImage again whenever a
     * prefetch download reports it has finished.
     */
    private void initializeImageCaching() {
        currentCacheIndex = 1;
        imageDownloadListener = new ImageDownloadListener() {
            @Override
            public void onTaskFinished() {
                cacheNextImage();
            }
        };
    }

    /**
     * Passed to NetworkUtil.downloadAndCacheImage, so each finished prefetch schedules the next
     * one.
     */
    public ImageDownloadListener imageDownloadListener;

    /**
     * After waitTime ms on the main looper, moves the cursor to at least one past the furthest
     * bound position. It then downloads that item's image if the position is inside the list and
     * less than 9 past currentDisplayIndex. An item without an image reference starts no download,
     * so the listener does not fire and this chain ends until another bind or download calls here.
     */
    public void cacheNextImage() {
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // For example, with currentDisplayIndex 3 and cursor 2 the cursor becomes
                    // max(3, 4) = 4, which is fetched because 4 < 12. A cursor at 11 becomes 12,
                    // fails 12 < 12, and stops.
                    currentCacheIndex = Math.max(currentCacheIndex + 1, currentDisplayIndex + 1);
                    if (currentCacheIndex < recommendedProjects.size() && currentCacheIndex < (currentDisplayIndex + 9)) {
                        if (recommendedProjects.get(currentCacheIndex).getPropertyImageReference() != null) {
                            final String url = RafUtil.getAppropriateImageUrl(recommendedProjects.get(currentCacheIndex).getPropertyImageReference().trim(), RafUtil.getDeviceDensity(mActivity.getResources()));
                            NetworkUtil.downloadAndCacheImage(url, mActivity, imageDownloadListener);
                        }
                    }
                } catch (Exception e) {
                    // Any failure, such as a null activity or an index error, is only logged, and
                    // the chain stops.
                    RafUtil.log("Oops", "error while trying to cache image");
                }
            }
        }, waitTime);
    }

    /**
     * Holds the card's views plus the bound item and rank. The click listeners read mItem and rank
     * from the holder when clicked, so they use whatever the holder was last bound to.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        ImageView ivCardBg, ivShortlisted;
        ImageView verifiedListing;
        RobotoBoldTextView tvProjectTitle;
        RobotoBoldTextView tvProjectPrice;
        RobotoRegularTextView tvProjectLocation;
        RobotoRegularTextView tvProjectBhk;
        LinearLayout recommendedLinearLayout;
        ImageButton ibCall;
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
            verifiedListing = (ImageView) view.findViewById(R.id.verifiedListing);
            recommendedLinearLayout = (LinearLayout) view.findViewById(R.id.recommendedProjectsLayout);
        }

        @Override
        public String toString() {
            return super.toString() + " '";
        }
    }
}
