/*
 * Fills a RecyclerView with recommended-project cards. Each card shows a title, locality, price
 * text, a type and BHK or area summary, a bookmark icon and a cover image. Clicks open the detail
 * screen, start the contact-builder flow, or toggle the bookmark, and each action sends MixPanel
 * and Snowplow events. A cover image comes from the SQLite cache, or is downloaded by an AsyncTask
 * and then stored; the ImageView's tag keeps late results off a view that has been reused. Binding
 * raises currentDisplayIndex, and cacheNextImage reads it for a delayed chain that prefetches
 * images of cards that are not yet visible.
 */
package com.belrilio.features.properties.recommendations;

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
import com.belrilio.features.homescreen.HomeActivity;
import com.belrilio.features.profile.MyDashboardActivity;
import com.belrilio.features.properties.PropertyDetail;
import com.belrilio.features.properties.PropertyDetailActivity;
import com.belrilio.features.shared.models.BannersApiResult;
import com.belrilio.features.shared.models.BookmarkedItem;
import com.belrilio.features.shared.models.Listing;
import com.belrilio.features.shared.models.ListingBuilder;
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
     * Supplied at construction and stored, but no method here reads it.
     */
    private final RecommendedProjectsFragment.RecommendedProjectsFragmentListener mListener;
    private List<BannersApiResult> recommendedProjects = new ArrayList<>();
    private Activity mActivity;
    private String source = "";
    /**
     * Kept apart from the list size. getItemCount reports this value and onBindViewHolder indexes
     * the list with it, so it must not exceed recommendedProjects.size().
     */
    private int itemCount;
    /**
     * Position of the last card whose image the prefetch chain considered. It starts at 1 and only
     * moves forward, in cacheNextImage.
     */
    private int currentCacheIndex;
    private int currentDisplayIndex;
    /**
     * Passed with every prefetch download. Its onTaskFinished calls cacheNextImage, so a finished
     * download can schedule the next one.
     */
    public ImageDownloadListener imageDownloadListener;

    public RecommendedRecyclerViewAdapter(Activity mActivity, List<BannersApiResult> items, RecommendedProjectsFragment.RecommendedProjectsFragmentListener listener, String source) {
        this.mActivity = mActivity;
        // The caller's list is kept by reference, not copied. itemCount is read once below and
        // does not follow later size changes unless setItemCount is called.
        recommendedProjects = (items);
        mListener = listener;
        this.source = source;
        itemCount = items.size();
        // Creates imageDownloadListener before any bind can start a download that is handed that
        // listener.
        initializeImageCaching();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Dashboard screens inflate a different card layout. Both layouts must contain every view
        // id that ViewHolder looks up.
        if(mActivity instanceof MyDashboardActivity) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_home_projects_project_model_new_2, parent, false);
        }
        else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_home_projects_project, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Only ever grows to the highest position bound so far. The prefetch window in
        // cacheNextImage measures from this value.
        currentDisplayIndex = Math.max(currentDisplayIndex, position);
        holder.mItem = recommendedProjects.get(position);
        // The rank is 1-based, so position 0 is tracked as rank "1".
        holder.rank = String.valueOf(position + 1);

        String project_title = holder.mItem.getListingName();

        // Any value that is not Boolean.FALSE takes the "Price on Request" branch.
        if (holder.mItem.getHidePrice() == Boolean.FALSE) {
            String minPriceString = "";
            if (holder.mItem.getMinFinalPrice() != null)
                minPriceString = AppMethods.GetAmountDisplayString(holder.mItem.getPropertyPriceMin());
            String maxPriceString = "";
            if (holder.mItem.getMaxFinalPrice() != null)
                maxPriceString = AppMethods.GetAmountDisplayString(holder.mItem.getPropertyPriceMax());

            String price = "";
            // When both strings are equal, for example both empty, only one value is shown. If
            // only the max exists, the min stays "" and the text becomes " - " followed by the
            // max.
            if(minPriceString.equals(maxPriceString))
                price = minPriceString;
            else
                price = (minPriceString + " - " + maxPriceString);

            holder.tvProjectPrice.setText(price);
        } else {
            holder.tvProjectPrice.setText("Price on Request");
        }
        String location = holder.mItem.getLocality();
        String image = holder.mItem.getPropertyImageReference();

        // getPropertyData returns "type#!#minBHK#!#maxBHK". Index 0 is the type word, and indexes
        // 1 and 2 are the BHK strings used for non-plot types.
        String[] propertyData = getPropertyData(holder.mItem).split("#!#");
        String propertyType = propertyData[0];
        String minArea;
        String maxArea;
        String areaUnit;
        // Plots have no bedrooms, so the card shows the measured area range with the item's own
        // unit instead of BHK.
        if(propertyType.equals("Plot")) {
            minArea = String.valueOf(holder.mItem.getAreaMinInMeasuringUnit());
            maxArea = String.valueOf(holder.mItem.getAreaMaxInMeasuringUnit());
            areaUnit = " " + holder.mItem.getMeasuringUnit();
        }
        else {
            minArea = propertyData[1];
            maxArea = propertyData[2];
            areaUnit = " BHK";
        }
        // The type is given a leading space and pluralised, so "Villa" becomes " Villas". If the
        // BHK strings were "2" and "3", the card would read "2 - 3 BHK Villas".
        propertyType = " " + propertyType + "s";

        holder.tvProjectTitle.setText(project_title);
        holder.tvProjectLocation.setText(location);
        if (minArea.equals(maxArea)) {
            holder.tvProjectBhk.setText(
                    minArea
                    + areaUnit
                    + propertyType);
        } else {
            holder.tvProjectBhk.setText(
                    minArea + " - " + maxArea
                    + areaUnit
                    + propertyType);
        }

        if (image != null && !image.isEmpty()) {
            final String url = RafUtil.getAppropriateImageUrl(
                    image.trim(),
                    RafUtil.getDeviceDensity(mActivity.getResources()));
            holder.ivCardBg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The position string marks which binding owns this view. loadImageFromCache and
            // downloadAndSetImage compare it before applying their result.
            holder.ivCardBg.setTag(String.valueOf(position));

            // The cache is looked up by the density-specific URL, the same key that
            // downloadAndSetImage stores under.
            byte[] imgBytes = SQLiteHelper.getImageFromDB(mActivity, url);
            if (imgBytes == null) {
                downloadAndSetImage(holder.ivCardBg, url);
            } else {
                loadImageFromCache(holder.ivCardBg, imgBytes, url);
            }
        } else {
            // Clearing the tag makes any pending load from an earlier binding of this recycled
            // view discard its result. The spinner animation is stopped as well.
            holder.ivCardBg.setTag("");
            holder.ivCardBg.animate().cancel();
            holder.ivCardBg.setRotation(0);
            holder.ivCardBg.setImageDrawable(null);
        }

        // The listener reads holder.mItem and holder.rank when the click happens, so it always
        // uses whatever item the holder currently shows.
        View.OnClickListener itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, PropertyDetailActivity.class);
                intent.putExtra("listingId", holder.mItem.getListingId());
                intent.putExtra("package_display_name", holder.mItem.getPackageDisplayName());
                intent.putExtra("listing_id_int", holder.mItem.getListingIdInt());
                mActivity.startActivity(intent);
                // Opening a detail screen from a detail screen finishes the current one, so the
                // new screen replaces it instead of stacking on top.
                if (mActivity instanceof PropertyDetailActivity) {
                    mActivity.finish();
                }

                // The image view's tag holds image-load state rather than a label, so image clicks
                // get a fixed whereClicked value.
                if (v.getId() == R.id.iv_card_bg) {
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

        // The icon is reset on every bind because a recycled holder may still show the previous
        // item's bookmark state.
        if (BookmarkedItem.isPropertyBookmarked(holder.mItem.getListingId(), mActivity)) {
            holder.ivShortlisted.setImageResource(R.drawable.ic_shortlisted);
        } else {
            holder.ivShortlisted.setImageResource(R.drawable.ic_shortlist);
        }

        holder.ibCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Runs after the listing info request returns. It closes the loading dialog opened
                // below, then either calls the contact API or sends the user to log in with the
                // fetched info attached.
                GetListingInfoListener getListingInfoListener = new GetListingInfoListener() {
                    @Override
                    public void onTaskFinished(String data) {
                        RafUtil.closeLoadingDialog(mActivity);
                        ListingBuilder listingBuilder = new ListingBuilder();
                        listingBuilder.setBuilderName(holder.mItem.getBuilderName());
                        listingBuilder.setListingName(holder.mItem.getListingName());
                        listingBuilder.setListingAddress(holder.mItem.getLandmark());
                        Map<String, String> trackingAttributes = getTrackingAttributes_ContactFlow(holder.mItem, holder.rank, "mobile_response");
                        if (Preferences.IsLoggedIn(mActivity)) {
                            // The listing id for the contact body is parsed from the tracking map,
                            // which getTrackingAttributes_Shortlist fills from getListingIdInt.
                            final ListingDetails listingDetails = new ListingDetails(
                                    null,
                                    null,
                                    null,
                                    Integer.valueOf(trackingAttributes.get("listingId")));
                            final String responseSource = Preferences.getInstallReferrerUtmSource(mActivity);
                            final String responseMedium = Preferences.getInstallReferrerUtmMedium(mActivity);
                            final String responseCampaign = Preferences.getInstallReferrerUtmCampaign(mActivity);

                            MixPanelUtil.trackPreferenceSelected(
                                    "HOME",
                                    "Default",
                                    null,
                                    null,
                                    null);

                            ContactBody contactBody = new ContactBody(Preferences.GetUserId(mActivity), "mobile_response", "pdp", listingDetails, null, responseSource, responseMedium, responseCampaign);
                            contactBody.callContactApi(mActivity, trackingAttributes, holder.mItem.getPackageDisplayName(), listingBuilder, false);
                        }else {
                            // Request code 2 and after_login 2 let the login flow come back to the
                            // contact step. The extras carry what that step needs.
                            Intent loginIntent = new Intent(mActivity, AuthenticationActivity.class);
                            loginIntent.putExtra("after_login", 2);
                            loginIntent.putExtra("pageType", "HOME");
                            loginIntent.putExtra("contactType", "mobile_response");
                            loginIntent.putExtra("listing_name", project_title);
                            loginIntent.putExtra("listingBuilder", listingBuilder);
                            loginIntent.putExtra("package_display_name", holder.mItem.getPackageDisplayName());
                            loginIntent.putExtra("listingId", String.valueOf(holder.mItem.getListingIdInt()));
                            loginIntent.putExtra("sp_attributes", trackingAttributes.toString());
                            loginIntent.putExtra("listingInfo", data);
                            mActivity.startActivityForResult(loginIntent, 2);
                        }

                        // The click event is sent whether or not the user was logged in, after the
                        // contact call or the login screen has started.
                        trackingAttributes.put("eventType", "click_on_contact_builder");
                        MixPanelUtil.trackEvent("Click on Contact Builder", trackingAttributes);
                    }
                };
                // The request is started first and the dialog is shown right after. The dialog is
                // closed only inside onTaskFinished.
                AppMethods.getListingInfo_default(String.valueOf(holder.mItem.getListingIdInt()), mActivity, getListingInfoListener);
                RafUtil.showLoadingDialog("Loading..", mActivity);
            }
        });

        holder.ivShortlisted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Preferences.IsLoggedIn(mActivity)) {
                    Map<String, String> trackingAttributes = getTrackingAttributes_Shortlist(holder.mItem, holder.rank);
                    // Toggles the bookmark. It reads the stored state at click time, updates
                    // storage and the icon together, and sends matching shortlist or de-shortlist
                    // events.
                    if (!BookmarkedItem.isPropertyBookmarked(holder.mItem.getListingId(), mActivity)) {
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

                    } else {
                        BookmarkedItem.removeFromBookmarks(mActivity, holder.mItem.getListingId());
                        holder.ivShortlisted.setImageResource(R.drawable.ic_shortlist);

                        trackingAttributes.put("eventType", "click_on_de-shortlist");
                        MixPanelUtil.trackEvent("De-shortlist", trackingAttributes);
                        SnowPlowUtil.trackUnstructuredEvent("listing_generic_event", trackingAttributes, mActivity);

                    }
                } else {
                    // A logged-out user goes to login with request code 6 and after_login 6
                    // instead of bookmarking.
                    Intent loginIntent = new Intent(mActivity, AuthenticationActivity.class);
                    loginIntent.putExtra("pageType", getPageType());
                    loginIntent.putExtra("listing_name", project_title);
                    loginIntent.putExtra("after_login", 6);
                    loginIntent.putExtra("listingId", holder.mItem.getListingId());
                    mActivity.startActivityForResult(loginIntent, 6);
                }
            }
        });

    }

    /**
     * Only PropertyDetailActivity yields "PDP". Every other screen, HomeActivity included, yields
     * "HOME".
     */
    private String getPageType() {
        if(mActivity instanceof HomeActivity) {
            return "HOME";
        }
        else if(mActivity instanceof PropertyDetailActivity) {
            return "PDP";
        }
        else {
            return "HOME";
        }
    }

    /**
     * Walks every listing to get one display type plus the lowest and highest parseable bedroom
     * counts, joined as "type#!#min#!#max". Type codes "1", "4", "2" and "6" map to Apartment,
     * RowHouse, Villa and Plot. When codes are mixed, the earlier code in that order wins. For
     * listings of types "2", "1" and "6", the type becomes "1" at the second listing and stays
     * there. If no listing has one of these codes, the type part is "".
     */
    private String getPropertyData(BannersApiResult mItem) {
        String propertyType = "";
        // Starting values that any parsed count replaces: the min starts high and the max starts
        // below zero.
        double minBHK = 100, maxBHK = -1;
        for (Listing item : mItem.getListings()) {
            String currentPropertyType = String.valueOf(item.getPropertyType());
            // Plot listings ("6") are left out of the BHK range. A bedroom string that fails to
            // parse is skipped silently.
            if (!String.valueOf(currentPropertyType).equals("6")) {
                try {
                    double currentBhk = Double.parseDouble(item.getNoOfBedrooms());
                    maxBHK = Math.max(maxBHK, currentBhk);
                    minBHK = Math.min(minBHK, currentBhk);
                } catch (Exception ex) {

                }
            }
            if (currentPropertyType.equals("1")) {
                propertyType = "1";
            } else if(!propertyType.equals("1") && currentPropertyType.equals("4")) {
                propertyType = "4";
            } else if(!propertyType.equals("1") && !propertyType.equals("4") && currentPropertyType.equals("2")) {
                propertyType = "2";
            } else if(!propertyType.equals("1") && !propertyType.equals("4") && !propertyType.equals("2") && currentPropertyType.equals("6")) {
                propertyType = "6";
            }
        }
        switch (propertyType) {
            case "1":
                propertyType = "Apartment";
                break;
            case "4":
                propertyType = "RowHouse";
                break;
            case "2":
                propertyType = "Villa";
                break;
            case "6":
                propertyType = "Plot";
                break;
        }
        // type, min BHK and max BHK joined with "#!#"
        String data = propertyType.trim() + "#!#" + RafUtil.getBHKString(minBHK).trim() + "#!#" + RafUtil.getBHKString(maxBHK).trim();

        return data;
    }

    @Override
    public int getItemCount() {
        // This stored count, not the list size, decides how many positions the RecyclerView binds.
        return itemCount;
    }

    /**
     * Must be followed by the usual notify call for the RecyclerView to pick up the change. It
     * must never exceed the list size.
     */
    public void setItemCount(int count) {
        itemCount = count;
    }

    /**
     * Builds the card-click payload and sends it to MixPanel under a name that depends on the
     * screen, and to Snowplow as "card_click". Unlike the shortlist attributes, prices are added
     * only when present.
     */
    private void trackItemClick_Snowplow(String where_clicked, BannersApiResult mItem, String rank) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("pageType", getPageType());
        if(mActivity instanceof HomeActivity) {
            attributes.put("widgetName", "RECOMMENDATIONS");
        }
        else if(mActivity instanceof PropertyDetailActivity) {
            attributes.put("widgetName", "SIMILAR_PROJECTS");
        }
        attributes.put("whereClicked", where_clicked);
        attributes.put("listingId", mItem.getListingIdInt());
        attributes.put("builderId", String.valueOf(mItem.getCompanyIdInt()));
        if (mItem.getPropertyPriceMin() != null)
            attributes.put("minPrice", String.valueOf(mItem.getPropertyPriceMin().longValue()));
        if (mItem.getPropertyPriceMax() != null)
            attributes.put("maxPrice", String.valueOf(mItem.getPropertyPriceMax().longValue()));
        // A unit containing "ft" is reported as is. Any other unit's area is cast to int and
        // multiplied by 9, so 100 becomes 900.
        if (mItem.getMeasuringUnit().toLowerCase().contains("ft"))
        {
            attributes.put("minArea", String.valueOf(mItem.getAreaMinInMeasuringUnit()));
            attributes.put("maxArea", String.valueOf(mItem.getAreaMaxInMeasuringUnit()));
        }
        else
        {
            attributes.put("minArea", String.valueOf(mItem.getAreaMinInMeasuringUnit().intValue() * 9));
            attributes.put("maxArea", String.valueOf(mItem.getAreaMaxInMeasuringUnit().intValue() * 9));
        }
        attributes.put("localities", mItem.getLocality());
        attributes.put("rank", rank);
        attributes.put("propertyTypes", AppMethods.getPropertyTypes(mItem.getListings()));
        attributes.put("bhk", AppMethods.getBhkValues(mItem.getListings()));
        if(mActivity instanceof PropertyDetailActivity) {
            MixPanelUtil.trackEvent("Click on recommended properties", attributes);
        }
        else {
            MixPanelUtil.trackEvent("Click on Project Card", attributes);
        }
        SnowPlowUtil.trackUnstructuredEvent("card_click", attributes, mActivity);
    }

    /**
     * Extends the shortlist attributes with the mapped contact type and two stored preference
     * values. A contact type missing from AppConstant's map is stored as null.
     */
    public Map<String, String> getTrackingAttributes_ContactFlow(BannersApiResult mItem, String rank, String contactType) {
        Map<String, String> attributes = getTrackingAttributes_Shortlist(mItem, rank);
        attributes.put("contactType", AppConstant.getContactTypeMap().get(contactType));
        attributes.put("dndStatus", Preferences.GetKeyValue(mActivity, "dndStatus"));
        attributes.put("whiteListStatus", Preferences.GetKeyValue(mActivity, "whiteListStatus"));
        return attributes;
    }

    /**
     * Fills the attributes in a fixed order inside one try. Any exception stops the filling, and
     * the map is returned with only the keys added before it. A null minimum price, for example,
     * leaves just pageType, widgetName and listingId.
     */
    public Map<String, String> getTrackingAttributes_Shortlist(BannersApiResult mItem, String rank) {
        Map<String, String> attributes = new HashMap<>();
        try {
            attributes.put("pageType", getPageType());
            if (mActivity instanceof HomeActivity) {
                attributes.put("widgetName", "RECOMMENDATIONS");
            } else if (mActivity instanceof PropertyDetailActivity) {
                attributes.put("widgetName", "SIMILAR_PROJECTS");
            }
            attributes.put("listingId", mItem.getListingIdInt());
            attributes.put("minPrice", String.valueOf(mItem.getPropertyPriceMin().longValue()));
            attributes.put("maxPrice", String.valueOf(mItem.getPropertyPriceMax().longValue()));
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
        }
        catch (Exception ex) {
        }
        return attributes;
    }

    /**
     * Decodes the cached bytes on a new thread and applies the bitmap on the UI thread. Before
     * applying, it checks that the view's tag still matches the tag captured at the start. If
     * decoding gives no bitmap, it falls back to a network download for the same URL.
     */
    private void loadImageFromCache(ImageView ivImage, byte[] imgByte, String url) {
        final Object startTag = ivImage.getTag();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bmp = RafUtil.getImage(imgByte);
                if (bmp != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A different tag means the view has been rebound or already
                                // filled, so this bitmap is dropped.
                                if (!String.valueOf(startTag).equals(String.valueOf(ivImage.getTag()))) {
                                    return;
                                }
                                ivImage.animate().cancel();
                                ivImage.setRotation(0);
                                ivImage.setScaleType(ImageView.ScaleType.FIT_XY);
                                ivImage.setImageBitmap(bmp);
                                // The empty tag marks the view as filled, so a later download
                                // result for it is ignored.
                                ivImage.setTag("");
                            } catch (Exception ex) {
                            }
                        }
                    });
                } else {
                    // the download touches views and creates a Handler, so it must start on the UI thread
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (String.valueOf(startTag).equals(String.valueOf(ivImage.getTag()))) {
                                downloadAndSetImage(ivImage, url);
                            }
                        }
                    });
                }
            }
        });
        t.start();
    }

    /**
     * Shows a spinning loader, downloads and scales the bitmap off the UI thread, and applies it
     * only if the view's tag is unchanged. Each call also schedules one prefetch step through
     * cacheNextImage.
     */
    private void downloadAndSetImage(final ImageView imageView, final String _url) {
        final String startTag = String.valueOf(imageView.getTag());
        cacheNextImage();
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.loader_icon);
        // The loader turns 45000 degrees over 180000 ms, which is 125 turns in three minutes at a
        // linear rate. It is cancelled when an image is applied.
        imageView.animate().setDuration(180000);
        imageView.animate().rotationBy(45000).setInterpolator(new LinearInterpolator()).start();

        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bmp = null;
                try {
                    // Only spaces are escaped before the URL is built. Any other character must
                    // already be valid.
                    final URL url = new URL(_url.replace(" ", "%20"));
                    InputStream in = url.openConnection().getInputStream();
                    try {
                        // The decoded bitmap is passed through RafUtil.normalizeImageDimension
                        // with 450. The stream is closed even if decoding fails.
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
                    // The tag may be a position string or "" once filled. Only a non-empty tag
                    // still equal to the one seen when the download started lets the result be applied.
                    String sTag = String.valueOf(imageView.getTag());
                    if (!sTag.isEmpty() && sTag.equals(startTag)) {
                        imageView.animate().cancel();
                        imageView.setRotation(0);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageBitmap(result);
                        imageView.setTag("");
                    }
                    // The bitmap is written to the cache even if the view was rebound, so the next
                    // bind of that URL can read it from the database. The write runs on its own
                    // thread.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SQLiteHelper.insertImage(mActivity, RafUtil.getBytes(result), _url);
                        }
                    });
                    t.start();
                }
            }
        }.execute();
    }

    /**
     * Delay in milliseconds before each prefetch step runs.
     */
    long waitTime = 521;

    private void initializeImageCaching() {
        currentCacheIndex = 1;
        imageDownloadListener = new ImageDownloadListener() {
            @Override
            public void onTaskFinished() {
                cacheNextImage();
            }
        };
    }

    public void cacheNextImage() {
        Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Never moves backward, and always jumps past the furthest bound position.
                        // With a display index of 3 and a cache index of 1, it becomes max(2, 4) =
                        // 4.
                        currentCacheIndex = Math.max(currentCacheIndex + 1, currentDisplayIndex + 1);
                        // Prefetching stays within the list and within eight positions past the
                        // furthest bound one. With a display index of 3, indexes 4 through 11
                        // qualify and 12 stops the chain.
                        if(currentCacheIndex < recommendedProjects.size() && currentCacheIndex < currentDisplayIndex + 9) {
                            // An item without an image reference still uses up its index. Nothing
                            // is downloaded for it, so the chain resumes only on the next call to
                            // cacheNextImage.
                            if (recommendedProjects.get(currentCacheIndex).getPropertyImageReference() != null) {
                                final String url = RafUtil.getAppropriateImageUrl(
                                        recommendedProjects.get(currentCacheIndex).getPropertyImageReference().trim(),
                                        RafUtil.getDeviceDensity(mActivity.getResources()));

                                NetworkUtil.downloadAndCacheImage(url, mActivity, imageDownloadListener);
                            }
                        }
                    } catch (Exception ex) {
                        // Any failure, for example a list shorter than expected, is logged and
                        // ends this step without rethrowing.
                        RafUtil.log("Oops", "error while trying to cache image");
                    }
                }
            }, waitTime);
    }

    /**
     * Holds the card's views, looked up once per inflated layout. It also holds the item and
     * 1-based rank that onBindViewHolder replaces on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        BannersApiResult mItem;
        String rank;
        RobotoRegularTextView tvProjectTitle, tvProjectPrice, tvProjectLocation, tvProjectBhk;
        ImageView ivCardBg;
        ImageButton ibCall;
        ImageView ivShortlisted;

        /**
         * Every id must exist in both card layouts chosen in onCreateViewHolder. A missing id
         * leaves its field null, and binding that field then throws.
         */
        ViewHolder(View view) {
            super(view);
            mView = view;
            ivCardBg = (ImageView) mView.findViewById(R.id.iv_card_bg);
            tvProjectTitle = (RobotoRegularTextView) mView.findViewById(R.id.tv_project_name);
            tvProjectPrice = (RobotoRegularTextView) mView.findViewById(R.id.tv_project_price);
            tvProjectLocation = (RobotoRegularTextView) mView.findViewById(R.id.tv_project_location);
            tvProjectBhk = (RobotoRegularTextView) mView.findViewById(R.id.tv_project_bhk);
            ibCall = (ImageButton) mView.findViewById(R.id.ib_call);
            ivShortlisted = (ImageView) mView.findViewById(R.id.iv_shortlist);
        }

        @Override
        public String toString() {
            return super.toString() + " '";
        }
    }
}
