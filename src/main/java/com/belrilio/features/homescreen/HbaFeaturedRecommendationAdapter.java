/*
 * Binds a list of search results to recommendation cards in a RecyclerView. Each card gets a
 * title, price, verified badge, location and a unit range, and its clicks, contact button and
 * shortlist toggle open activities and send analytics events. Card images are looked up in a
 * SQLite store by URL: a hit is decoded on a background thread, and a miss is downloaded with an
 * AsyncTask and then written to the store. While a load is pending, each image view's tag holds
 * the bound position as text, and it is cleared to empty once an image is set; every async result
 * checks the tag before touching the view. Each download also starts a delayed prefetch chain that
 * caches results ahead of the furthest bound position, using currentDisplayIndex and
 * currentCacheIndex shared with binding.
 */
package com.belrilio.features.homescreen;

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
import com.belrilio.features.shared.models.BookmarkedItem;
import com.belrilio.features.shared.models.ListingBuilder;
import com.belrilio.features.shared.views.text.RobotoBoldTextView;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.interfaces.GetListingInfoListener;
import com.belrilio.interfaces.ImageDownloadListener;
import com.belrilio.network.pojo.ResponseBody.contact.ContactBody;
import com.belrilio.network.pojo.ResponseBody.contact.ListingDetails;
import com.belrilio.network.pojo.ResponseBody.searchExact.Listing;
import com.belrilio.network.pojo.ResponseBody.searchExact.Result;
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

public class HbaFeaturedRecommendationAdapter extends RecyclerView.Adapter<HbaFeaturedRecommendationAdapter.ViewHolder>{
    /**
     * The initial empty list is replaced in the constructor by the caller's list reference, so all
     * reads go through the caller's list.
     */
    private List<Result> hbaFeaturedProjects = new ArrayList<>();
    /**
     * Captured once in the constructor from the list size, so getItemCount does not follow later
     * changes to the list.
     */
    private int itemCount;
    private Activity mActivity;
    /**
     * Furthest position bound so far; the prefetch window in cacheNextImage is measured from it.
     */
    private int currentDisplayIndex;
    /**
     * Index of the last result handed to the prefetcher; starts at 1 and is advanced inside
     * cacheNextImage.
     */
    private int currentCacheIndex;
    ImageDownloadListener imageDownloadListener;
    /**
     * Delay in milliseconds before each prefetch step runs.
     */
    long waitTime = 999;

    /**
     * The list is not copied, and its size is fixed into itemCount here; prefetch state is set up
     * before any binding happens.
     */
    public HbaFeaturedRecommendationAdapter(Activity activity, List<Result> searchResults) {
        mActivity = activity;
        hbaFeaturedProjects = searchResults;
        itemCount = hbaFeaturedProjects.size();

        initializeImageCaching();
    }

    private void initializeImageCaching() {
        // Starting at 1 means the first prefetch step looks at index 2 at the earliest, because
        // the step takes the max of currentCacheIndex+1 and currentDisplayIndex+1.
        currentCacheIndex=1;
        // Each finished download schedules the next prefetch step, so prefetching runs as a chain
        // with one download at a time per chain.
        imageDownloadListener = new ImageDownloadListener() {
            @Override
            public void onTaskFinished() {
                cacheNextImage();
            }
        };
    }

    // Prefetches the next images ahead of the currently displayed position
    public void cacheNextImage() {
        // The Handler is created on the calling thread's looper; downloadAndSetImage calls this
        // from the UI thread, so the runnable runs there after waitTime.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    // Jumps ahead of the displayed position if the user has scrolled past the
                    // cache index. Example: cache 1 and display 3 give max(2, 4) = 4.
                    currentCacheIndex = Math.max(currentCacheIndex+1, currentDisplayIndex+1);

                    // The window covers positions display+1 up to display+8. With display 3, the
                    // chain caches 4 through 11 and stops when the index reaches 12. It also stops
                    // when the list ends or a result has no image reference, because nothing else
                    // here schedules another step.
                    if(currentCacheIndex<hbaFeaturedProjects.size() && currentCacheIndex<(currentDisplayIndex+9)) {
                        if(hbaFeaturedProjects.get(currentCacheIndex).getPropertyImageReference()!=null) {
                            // The same density-specific URL is built in onBindViewHolder, so an
                            // image prefetched here can match a later lookup.
                            String imgUrl = RafUtil.getAppropriateImageUrl(hbaFeaturedProjects.get(currentCacheIndex).
                                            getPropertyImageReference().trim(),
                                    RafUtil.getDeviceDensity(mActivity.getResources()));
                            NetworkUtil.downloadAndCacheImage(imgUrl, mActivity, imageDownloadListener);
                        }
                    }
                } catch (Exception e) {
                    // Any failure ends this step with only a log entry, and the chain is not
                    // continued.
                    RafUtil.log("Oops", "error while trying to cache image");
                }
            }
        }, waitTime);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the card view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_project_recommendation, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // This index only ever grows, so scrolling back does not lower it. The prefetch window
        // measures from the furthest card bound.
        currentDisplayIndex = Math.max(currentDisplayIndex, position);

        final String project_title;
        String location;
        String minPrice;
        String maxPrice;
        String unit = " BHK";
        String image;

        // The holder keeps the bound result and its 1-based rank, so listeners created below read
        // whatever is bound when they fire.
        holder.mItem = hbaFeaturedProjects.get(position);
        holder.rank = String.valueOf(position + 1);

        project_title = holder.mItem.getListingName();

        // Prices are shown only when the hide flag compares equal to Boolean.FALSE; a null flag
        // falls to the else branch. Equal min and max collapse to one amount instead of a range.
        if (holder.mItem.getHidePrice() == Boolean.FALSE) {
            minPrice = AppMethods.GetAmountDisplayString(holder.mItem.getPropertyPriceMin().longValue());
            maxPrice = AppMethods.GetAmountDisplayString(holder.mItem.getPropertyPriceMax().longValue());
            String price;
            if (minPrice.equals(maxPrice))
                price = minPrice;
            else
                price = minPrice + " - " + maxPrice;
            holder.tvProjectPrice.setText(price);
        }else{
            holder.tvProjectPrice.setText("Price on Request");
        }

        // The badge shows only for a non-null, non-zero flag, so null and 0 both hide it.
        if (holder.mItem.getIsVerified() != null && holder.mItem.getIsVerified() != 0)
            holder.verifiedListing.setVisibility(View.VISIBLE);
        else
            holder.verifiedListing.setVisibility(View.GONE);

        location = holder.mItem.getLocality();
        image = holder.mItem.getPropertyImageReference();

        // getPropertyData always returns three "#!#"-separated parts: type name, min bedrooms and
        // max bedrooms.
        String[] propTypeAndData = getPropertyData(holder.mItem).split("#!#");
        String bhk_min;
        String bhk_max;
        String property_type = propTypeAndData[0];

        // For plots the range is the area in the listing's own measuring unit, replacing the
        // default " BHK" suffix. Other types use the bedroom range from getPropertyData.
        if(property_type.equals("Plot")){
            bhk_min = String.valueOf(holder.mItem.getAreaMinInMeasuringUnit());
            bhk_max = String.valueOf(holder.mItem.getAreaMaxInMeasuringUnit());
            unit = " " + holder.mItem.getMeasuringUnit();
        }else {
            bhk_min = propTypeAndData[1];
            bhk_max = propTypeAndData[2];
        }

        // Pluralises the type name with "s", for example " Apartments". An empty type gives " s".
        String types = " " + property_type + "s";

        // Titles longer than 19 characters are cut to 16 plus "...", so the shown text is never
        // longer than 19. A 25-character title becomes 19 characters, while titles of 17 to 19
        // stay whole.
        if (project_title.length() > 19) {
            holder.tvProjectTitle.setText(project_title.substring(0, 16) + "...");
        } else
            holder.tvProjectTitle.setText(project_title);

        holder.tvProjectLocation.setText(location);

        // The listing id is stored on the item view's tag here, but the line below replaces that
        // tag with the tracking label before any click can read it.
        holder.itemView.setTag(holder.mItem.getListingId());

        if (bhk_min.equals(bhk_max)) {
            holder.tvProjectBhk.setText(bhk_min + unit + types);
        } else {
            holder.tvProjectBhk.setText(bhk_min + " - " + bhk_max + unit + types);
        }

        // One listener is shared by the card and its labels; each view's tag supplies the
        // "whereClicked" value sent to tracking.
        View.OnClickListener itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent propertyDetailIntent = new Intent(mActivity, PropertyDetailActivity.class);
                propertyDetailIntent.putExtra("listingId", holder.mItem.getListingId());
                propertyDetailIntent.putExtra("package_display_name", holder.mItem.getPackageDisplayName());
                propertyDetailIntent.putExtra("listing_id_int", holder.mItem.getListingIdInt());
                mActivity.startActivity(propertyDetailIntent);

                // The card image's tag is used for image load state, not a label, so it is
                // identified by its id and given a fixed label instead.
                if(v.getId() == R.id.iv_card_bg)
                    trackItemClick_Snowplow("image::project picture", holder.mItem, holder.rank);
                else
                    trackItemClick_Snowplow(String.valueOf(v.getTag()), holder.mItem, holder.rank);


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


        // The scale type shows the loading or cached image centred until a loaded bitmap switches
        // it to FIT_XY.
        if (image != null && !image.isEmpty()) {
            String url = RafUtil.getAppropriateImageUrl(image.trim(), RafUtil.getDeviceDensity(mActivity.getResources()));
            holder.ivCardBg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The tag carries the bound position as text. A finished download uses it to judge
            // whether the view still shows the position it was started for, and an empty tag means
            // an image was already set.
            holder.ivCardBg.setTag(String.valueOf(position));

            // The store lookup is keyed by the same URL that downloadAndSetImage writes under, so
            // a later bind of a downloaded image takes the cache branch.
            byte[] imgBytes = SQLiteHelper.getImageFromDB(mActivity, url);
            if(imgBytes==null){
                downloadAndSetImage(holder.ivCardBg, url);
            }else {
                loadImageFromCache(holder.ivCardBg, imgBytes, url);
            }
        } else {
            // An empty tag makes any pending load for a position this view showed earlier drop its
            // result. The spinner animation and rotation are also reset, because a recycled view
            // may still be spinning.
            holder.ivCardBg.setTag("");
            holder.ivCardBg.animate().cancel();
            holder.ivCardBg.setRotation(0);
            holder.ivCardBg.setImageDrawable(null);
        }

        // The shortlist icon reflects the bookmark store at bind time; the click handler checks
        // the store again rather than trusting this icon.
        if (BookmarkedItem.isPropertyBookmarked(holder.mItem.getListingId(), mActivity)) {
            holder.ivShortlisted.setImageResource(R.drawable.shortlisted_ic);
        } else {
            holder.ivShortlisted.setImageResource(R.drawable.shortlist_ic);
        }

        // Fetching listing info comes first, and everything in the callback, including the login
        // check, waits for that fetch to finish.
        holder.ibCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetListingInfoListener getListingInfoListener = new GetListingInfoListener() {
                    @Override
                    public void onTaskFinished(String retrivedListingInfo) {
                        // The dialog opened after the fetch call is closed here, in both the
                        // logged-in and the logged-out branches.
                        RafUtil.closeLoadingDialog(mActivity);
                        Map<String, String> sp_trackingAttributesMap = getTrackingAttributes_ContactFlow(holder.mItem, holder.rank, "mobile_response");

                        ListingBuilder listingBuilder = new ListingBuilder();
                        listingBuilder.setBuilderName(holder.mItem.getBuilderName());
                        listingBuilder.setListingName(holder.mItem.getListingName());
                        listingBuilder.setListingAddress(holder.mItem.getLandmark());

                        if (Preferences.IsLoggedIn(mActivity)) {
                            // The listing id comes back out of the tracking map, where
                            // getTrackingAttributes_Shortlist stored it as the text of
                            // getListingIdInt.
                            ListingDetails listingDetails = new ListingDetails(null, null, null, Integer.valueOf(sp_trackingAttributesMap.get("listingId")));

                            String utmSource = Preferences.getInstallReferrerUtmSource(mActivity);
                            String utmMedium = Preferences.getInstallReferrerUtmMedium(mActivity);
                            String utmCampaign = Preferences.getInstallReferrerUtmCampaign(mActivity);

                            MixPanelUtil.trackPreferenceSelected("HBA", "Default",
                                    null, null, null);
                            ContactBody contactBody = new ContactBody(Preferences.GetUserId(mActivity), "hba_response", "hba", listingDetails,
                                    null, utmSource, utmMedium, utmCampaign);
                            contactBody.callContactApi(mActivity, sp_trackingAttributesMap,
                                    holder.mItem.getPackageDisplayName(), listingBuilder, true);
                        } else {
                            // Users who are not logged in are sent to authentication with request
                            // code 22. The extras carry what is needed to repeat the contact after
                            // login, including the fetched listing info and the tracking map as
                            // text.
                            Intent loginRegisterIntent = new Intent(mActivity, AuthenticationActivity.class);
                            loginRegisterIntent.putExtra("after_login", 2);
                            loginRegisterIntent.putExtra("pageType", "HBA");
                            loginRegisterIntent.putExtra("contactType", "hba_response");
                            loginRegisterIntent.putExtra("listing_name", project_title);
                            loginRegisterIntent.putExtra("package_display_name", holder.mItem.getPackageDisplayName());
                            loginRegisterIntent.putExtra("listingId", String.valueOf(holder.mItem.getListingIdInt()));
                            loginRegisterIntent.putExtra("listingBuilder", listingBuilder);
                            loginRegisterIntent.putExtra("sp_attributes", sp_trackingAttributesMap.toString());
                            loginRegisterIntent.putExtra("listingInfo", retrivedListingInfo);
                            loginRegisterIntent.putExtra("response_type", "hba_response");
                            mActivity.startActivityForResult(loginRegisterIntent, 22);
                        }

                        // These keys are added after the branch above has already used the map or
                        // its text, so they only reach the analytics event.
                        sp_trackingAttributesMap.put("eventType", "click_on_contact_builder");
                        sp_trackingAttributesMap.put("pageType","HBA");
                        MixPanelUtil.trackEvent("Click on Contact Builder", sp_trackingAttributesMap);

                    }
                };

                AppMethods.getListingInfo_default(String.valueOf(holder.mItem.getListingIdInt()), mActivity, getListingInfoListener);
                RafUtil.showLoadingDialog("Loading..", mActivity);
            }
        });


        holder.ivShortlisted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses rank and item from the holder at click time, not at the time of binding.
                Map<String, String> sp_trackingAttributesMap = getTrackingAttributes_Shortlist(holder.mItem, holder.rank);
                if (Preferences.IsLoggedIn(mActivity)) {
                    // Toggles on the current store state. A bookmark is added when absent and
                    // removed when present, with the icon and tracking event matching the action
                    // taken.
                    if (!BookmarkedItem.isPropertyBookmarked(holder.mItem.getListingId(), mActivity)) {
                        PropertyDetail propertyDetail = new PropertyDetail();
                        propertyDetail.setListingId(holder.mItem.getListingId());
                        propertyDetail.setProjectName(holder.mItem.getListingName());
                        propertyDetail.setCity(holder.mItem.getCity());
                        // The price is saved as empty text for bookmarks made from this card.
                        propertyDetail.setFavPrice("");

                        BookmarkedItem.addToBookmarks(mActivity, propertyDetail);
                        holder.ivShortlisted.setImageResource(R.drawable.shortlisted_ic);

                        sp_trackingAttributesMap.put("eventType", "click_on_shortlist");
                        sp_trackingAttributesMap.put("pageType","HBA");
                        MixPanelUtil.trackEvent("Shortlist", sp_trackingAttributesMap);
                        SnowPlowUtil.trackUnstructuredEvent("listing_generic_event", sp_trackingAttributesMap, mActivity);

                    } else {
                        BookmarkedItem.removeFromBookmarks(mActivity, holder.mItem.getListingId());
                        holder.ivShortlisted.setImageResource(R.drawable.shortlist_ic);

                        sp_trackingAttributesMap.put("eventType", "click_on_de-shortlist");
                        sp_trackingAttributesMap.put("pageType","HBA");
                        MixPanelUtil.trackEvent("De-shortlist", sp_trackingAttributesMap);
                        SnowPlowUtil.trackUnstructuredEvent("listing_generic_event", sp_trackingAttributesMap, mActivity);

                    }
                } else {
                    // When not logged in, the click is still tracked as a shortlist, but nothing
                    // is bookmarked until the user signs in. Authentication is started with
                    // request code 6.
                    sp_trackingAttributesMap.put("eventType", "click_on_shortlist");
                    sp_trackingAttributesMap.put("pageType","HBA");
                    MixPanelUtil.trackEvent("Shortlist", sp_trackingAttributesMap);

                    Intent loginRegisterIntent = new Intent(mActivity, AuthenticationActivity.class);
                    loginRegisterIntent.putExtra("pageType", "HOME");
                    loginRegisterIntent.putExtra("listing_name", project_title);
                    loginRegisterIntent.putExtra("after_login", 6);
                    mActivity.startActivityForResult(loginRegisterIntent, 6);
                }
            }
        });

    }

    public Map<String, String> getTrackingAttributes_ContactFlow(Result project, String rank, String contactType){
        // Reuses the shortlist attribute set and adds the contact type plus two values read from
        // preferences.
        Map<String, String> sp_trackingAttributesMap = getTrackingAttributes_Shortlist(project, rank);

        sp_trackingAttributesMap.put("contactType", contactType);
        sp_trackingAttributesMap.put("dndStatus", Preferences.GetKeyValue(mActivity, "dndStatus"));
        sp_trackingAttributesMap.put("whiteListStatus", Preferences.GetKeyValue(mActivity, "whiteListStatus"));

        return sp_trackingAttributesMap;
    }

    /**
     * Builds a click event map much like getTrackingAttributes_Shortlist, but it also sends
     * builderId and bhk, leaves out possessionDate, and has no try block around the getters.
     */
    private void trackItemClick_Snowplow(String whereClicked, Result project, String rank) {
        Map<String, String> sp_trackingAttributesMap = new HashMap<>();

        sp_trackingAttributesMap.put("pageType","HOME");
        sp_trackingAttributesMap.put("widgetName","BOOKMARKED");

        sp_trackingAttributesMap.put("whereClicked", whereClicked);
        sp_trackingAttributesMap.put("listingId", String.valueOf(project.getListingIdInt()));
        sp_trackingAttributesMap.put("builderId", String.valueOf(project.getCompanyIdInt()));
        sp_trackingAttributesMap.put("minPrice", String.valueOf(project.getPropertyPriceMin()));
        sp_trackingAttributesMap.put("maxPrice", ""+project.getPropertyPriceMax());

        // Units whose name contains "ft" are sent as is; for any other unit the area values are
        // truncated to long and multiplied by 9. For example, 120.5 becomes 1080.
        if(project.getMeasuringUnit().toLowerCase().contains("ft")){
            sp_trackingAttributesMap.put("minArea", String.valueOf(project.getAreaMinInMeasuringUnit()));
            sp_trackingAttributesMap.put("maxArea", String.valueOf(project.getAreaMaxInMeasuringUnit()));
        }else {
            sp_trackingAttributesMap.put("minArea", String.valueOf(project.getAreaMinInMeasuringUnit().longValue()*9));
            sp_trackingAttributesMap.put("maxArea", String.valueOf(project.getAreaMaxInMeasuringUnit().longValue()*9));
        }

        sp_trackingAttributesMap.put("localities", project.getLocality());
        sp_trackingAttributesMap.put("rank", rank);
        sp_trackingAttributesMap.put("propertyTypes", AppMethods.getPropertyTypes_searchExact(project.getListings()));
        sp_trackingAttributesMap.put("bhk", AppMethods.getBhkValues_searchExact(project.getListings()));

        MixPanelUtil.trackEvent("Click on Project Card", sp_trackingAttributesMap);
        SnowPlowUtil.trackUnstructuredEvent("card_click", sp_trackingAttributesMap, mActivity);
    }

    private void loadImageFromCache(final ImageView ivImage, final byte[] imgByte, final String url) {
        // The tag is read on the calling thread before the worker starts, so it records the
        // position this load was started for.
        final String requestTag = String.valueOf(ivImage.getTag());
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Decoding runs off the UI thread; only the view update is posted back.
                final Bitmap bmp = RafUtil.getImage(imgByte);
                if(bmp!=null && mActivity!=null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // If the view has been rebound or already has an image, its tag
                                // differs from the captured one and the bitmap is dropped.
                                if (!requestTag.equals(String.valueOf(ivImage.getTag())))
                                    return;
                                ivImage.animate().cancel();
                                ivImage.setRotation(0);
                                ivImage.setScaleType(ImageView.ScaleType.FIT_XY);
                                ivImage.setImageBitmap(bmp);
                                // The empty tag marks the view as done, so a download still
                                // pending for the same position will not overwrite this image.
                                ivImage.setTag("");
                            } catch (Exception e) {
                            }
                        }
                    });
                }else {
                    // A null decode result falls back to downloading the image, again only if the
                    // view still shows the same position.
                    if(mActivity!=null){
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

    private void downloadAndSetImage(final ImageView ivImage, final String _url) {
        // Every on-screen download also pushes the prefetch chain forward.
        cacheNextImage();

        ivImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ivImage.setImageResource(R.drawable.loading_image);
        // The loading drawable spins at a constant rate: 45,000 degrees over 180,000 ms is 250
        // degrees per second, until a result cancels the animation.
        ivImage.animate().setDuration(3 * 60 * 1000);
        ivImage.animate().rotationBy(45 * 1000).setInterpolator(new LinearInterpolator()).start();

        // The tag is captured before the task starts so the result can be matched to the position
        // it was requested for.
        final String startTag = String.valueOf(ivImage.getTag());
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bmp = null;
                try {
                    // Spaces are percent-encoded before the URL is built.
                    URL url = new URL(_url.replace(" ", "%20"));
                    InputStream in = url.openConnection().getInputStream();
                    try {
                        // The stream is closed even when decoding throws. The bitmap is then
                        // scaled by normalizeImageDimension with 450.
                        bmp = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    bmp = RafUtil.normalizeImageDimension(bmp, 450);
                } catch (OutOfMemoryError | Exception e) {
                }
                return bmp;
            }

            @Override
            protected void onPostExecute(final Bitmap result) {
                if (result != null) {
                    final String sTag = String.valueOf(ivImage.getTag());
                    // An empty tag means a cached or earlier image was already set, and a changed
                    // tag means the view was rebound to another position, so this result is not
                    // applied. It is still written to the store.
                    if (!sTag.isEmpty() && sTag.equals(startTag)) {
                        ivImage.animate().cancel();
                        ivImage.setRotation(0);
                        ivImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        ivImage.setImageBitmap(result);
                        ivImage.setTag("");
                    }
                    // Writing to the store happens on its own thread, keyed by the same URL used
                    // for the lookup in onBindViewHolder.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SQLiteHelper.insertImage(mActivity, RafUtil.getBytes(result), _url);
                        }
                    });
                    t.start();
                } else if (String.valueOf(ivImage.getTag()).equals(startTag)) {
                    ivImage.setImageResource(R.drawable.no_image);
                    ivImage.animate().cancel();
                    ivImage.setRotation(0);
                    ivImage.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }
        }.execute();
    }

    @Override
    public int getItemCount() {
        // Reports the size taken in the constructor, not the current list size.
        return itemCount;
    }


    public Map<String, String> getTrackingAttributes_Shortlist(Result project, String rank) {
        Map<String, String> sp_trackingAttributesMap = new HashMap<>();

        // Any exception from the getters below is printed and the map is returned with whatever
        // keys were set before it.
        try{
            sp_trackingAttributesMap.put("pageType","HOME");
            sp_trackingAttributesMap.put("widgetName","BOOKMARKED");

            sp_trackingAttributesMap.put("listingId", String.valueOf(project.getListingIdInt()));
            sp_trackingAttributesMap.put("minPrice", String.valueOf(project.getPropertyPriceMin()));
            sp_trackingAttributesMap.put("maxPrice", ""+project.getPropertyPriceMax());

            // The same unit rule as in trackItemClick_Snowplow: "ft" units pass through, and other
            // units have their truncated areas multiplied by 9.
            if(project.getMeasuringUnit().toLowerCase().contains("ft")){
                sp_trackingAttributesMap.put("minArea", String.valueOf(project.getAreaMinInMeasuringUnit()));
                sp_trackingAttributesMap.put("maxArea", String.valueOf(project.getAreaMaxInMeasuringUnit()));
            }else {
                sp_trackingAttributesMap.put("minArea", String.valueOf(project.getAreaMinInMeasuringUnit().longValue()*9));
                sp_trackingAttributesMap.put("maxArea", String.valueOf(project.getAreaMaxInMeasuringUnit().longValue()*9));
            }

            sp_trackingAttributesMap.put("localities", project.getLocality());
            sp_trackingAttributesMap.put("rank", rank);
            sp_trackingAttributesMap.put("possessionDate", SnowPlowUtil.getPossessionDate(project.getPossessionDate()));
            sp_trackingAttributesMap.put("propertyTypes", AppMethods.getPropertyTypes_searchExact(project.getListings()));
        }catch (Exception e){
            e.printStackTrace();
        }

        return  sp_trackingAttributesMap;
    }

    // Returns the property type and the min/max BHK, joined by "#!#"
    private String getPropertyData(Result project) {
        // The starting values act as sentinels, so that any parsed bedroom count replaces them.
        // With parsed counts "2" and "3", max goes -1, 2.0, 3.0 and min goes 100, 2.0, 2.0. If
        // nothing parses, 100 and -1 are what getBHKString receives.
        String min = "100";
        String max = "-1";
        String propType = "";
        for (Listing unit : project.getListings()) {
            String property_type = String.valueOf(unit.getPropertyType());
            // Type "6" units are left out of the bedroom range. A count that fails to parse is
            // skipped silently and keeps the previous min and max.
            if(!String.valueOf(property_type).equals("6")){
                try {
                    String tmp = unit.getNoOfBedrooms();
                    max = String.valueOf(Math.max(Double.parseDouble(max), Double.parseDouble(tmp)));
                    min = String.valueOf(Math.min(Double.parseDouble(min), Double.parseDouble(tmp)));
                } catch (Exception ex) {
                }
            }

            // Picks one type by priority "1" over "4" over "2" over "6", whatever the order of the
            // listings. For types 2, 4 and 6, propType goes "2", then "4", and stays "4".
            if (property_type.equals("1")) {
                propType = "1";
            }else if (!propType.equals("1") && property_type.equals("4")) {
                propType = "4";
            }else if (!propType.equals("1") && !propType.equals("4") && property_type.equals("2")) {
                propType = "2";
            }else if (!propType.equals("1") && !propType.equals("4") && !propType.equals("2") && property_type.equals("6")) {
                propType = "6";
            }
        }

        // Codes that never matched leave propType empty, and the switch has no default, so the
        // first part of the result is an empty string.
        switch (propType) {
            case "1":
                propType = "Apartment";
                break;
            case "2":
                propType = "Villa";
                break;
            case "4":
                propType = "RowHouse";
                break;
            case "6":
                propType = "Plot";
                break;
        }

        // Parses the min and max text back to doubles, so "2.0" works here as well.
        String result = propType.trim()+"#!#"+RafUtil.getBHKString(Double.parseDouble(min)).trim()+"#!#"+RafUtil.getBHKString(Double.parseDouble(max)).trim();
        return result;
    }

    /**
     * Holds the card's views along with the result and rank from the latest bind, which the click
     * listeners read when they fire.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        ImageView ivCardBg;
        RobotoBoldTextView tvProjectTitle;
        RobotoBoldTextView tvProjectPrice;
        RobotoRegularTextView tvProjectLocation;
        RobotoRegularTextView tvProjectBhk;
        ImageButton ibCall;
        ImageView ivShortlisted;
        ImageView verifiedListing;
        /**
         * Replaced on every bind. Listeners read it at click time, so they always act on the
         * current result.
         */
        Result mItem;
        /**
         * The 1-based position as text, sent to analytics as the card's rank.
         */
        String rank;

        ViewHolder(View view) {
            super(view);
            mView = view;
            ivCardBg = (ImageView) mView.findViewById(R.id.iv_card_bg);
            tvProjectTitle = (RobotoBoldTextView) mView.findViewById(R.id.tv_project_title);
            tvProjectPrice = (RobotoBoldTextView) mView.findViewById(R.id.tv_project_price);
            tvProjectLocation = (RobotoRegularTextView) mView.findViewById(R.id.tv_project_location);
            verifiedListing = (ImageView) mView.findViewById(R.id.iv_verified);
            tvProjectBhk = (RobotoRegularTextView) mView.findViewById(R.id.tv_project_bhk);
            // The call button is found under ib_call2.
            ibCall = (ImageButton) mView.findViewById(R.id.ib_call2);
            ivShortlisted = (ImageView) mView.findViewById(R.id.iv_shortlisted);
        }

        @Override
        public String toString() {
            // Adds a quote character after the default ViewHolder description and nothing else.
            return super.toString() + " '";
        }
    }
}
