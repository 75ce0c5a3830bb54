/*
 * Binds each BannersApiResult to a project card showing title, price range, locality and area
 * range. Card images come from an SQLite byte cache keyed by URL or, on a miss, from an AsyncTask
 * download that shows a spinning placeholder and stores the result in the cache. Tapping any part
 * of a card opens PropertyDetailActivity, finishes the current activity and sends a click event.
 * The call button fetches listing info and then either calls the contact API or sends a logged-out
 * user to AuthenticationActivity; the shortlist button toggles a bookmark. The item count is kept
 * apart from the list size, and the fragment raises it with setItemCount.
 */
package com.belrilio.features.properties;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belrilio.R;
import com.belrilio.features.authentication.AuthenticationActivity;
import com.belrilio.features.shared.models.BannersApiResult;
import com.belrilio.features.shared.models.BookmarkedItem;
import com.belrilio.features.shared.models.ListingBuilder;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.interfaces.GetListingInfoListener;
import com.belrilio.network.pojo.ResponseBody.contact.ContactBody;
import com.belrilio.network.pojo.ResponseBody.contact.ListingDetails;
import com.belrilio.utils.AppConstant;
import com.belrilio.utils.AppMethods;
import com.belrilio.utils.MixPanelUtil;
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
 * {@link RecyclerView.Adapter} that can display a {@link BannersApiResult} and makes a call to the
 * specified {@link SimilarPropertiesFragment.SimilarPropertiesFragmentListener}.
 */
public class SimilarPropertiesListAdapter extends RecyclerView.Adapter<SimilarPropertiesListAdapter.ViewHolder> {

    /**
     * The constructor stores the caller's list object, which is the fragment's own list, so
     * appended items need no copying.
     */
    private List<BannersApiResult> featuredProjectsList = new ArrayList<>();
    private final SimilarPropertiesFragment.SimilarPropertiesFragmentListener mListener;
    private Activity mActivity;
    /**
     * getItemCount reports this value, not the list size, so only the first itemCount entries are
     * bound.
     */
    private int itemCount;
    /**
     * The host's label from the fragment. It is sent as pageType to AuthenticationActivity.
     */
    private String source = "";


    public SimilarPropertiesListAdapter(Activity mActivity, List<BannersApiResult> items, SimilarPropertiesFragment.SimilarPropertiesFragmentListener listener
            , String source) {
        this.mActivity = mActivity;
        this.featuredProjectsList = items;
        this.source = source;
        mListener = listener;
        // Starts at the list size at construction, which is 0 when the fragment builds the adapter
        // before any page arrives.
        itemCount = items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_similar_project_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The item and rank live on the holder so the click listeners below read this card's
        // values when tapped.
        holder.mItem = featuredProjectsList.get(position);
        // One-based rank as a string: position 0 gives "1".
        holder.rank = String.valueOf(position+1);

        String project_title = holder.mItem.getListingName();
        String minPriceString = AppMethods.GetAmountDisplayString(holder.mItem.getPropertyPriceMin());
        String maxPriceString = AppMethods.GetAmountDisplayString(holder.mItem.getPropertyPriceMax());
        // Both formatted amounts joined as "min - max".
        String price = minPriceString + " - " + maxPriceString;
        String location = holder.mItem.getLocality();
        // The area label is "min-max unit", built from the raw values with no formatting.
        String area = holder.mItem.getAreaMinInMeasuringUnit() + "-" + holder.mItem.getAreaMaxInMeasuringUnit() + " " + holder.mItem.getMeasuringUnit();

        String image = holder.mItem.getPropertyImageReference();
        holder.tvProjectTitle.setText(project_title);
        holder.tvProjectPrice.setText(price);
        holder.tvProjectLocation.setText(location);
        holder.tvProjectBhk.setText(area);
        // With a null or empty reference the card's image is cleared.
        if (image != null && !image.isEmpty()) {
            // RafUtil builds the URL from the image reference and the screen density; the same URL
            // is the cache key and the download address.
            String url = RafUtil.getAppropriateImageUrl(image.trim(), RafUtil.getDeviceDensity(mActivity.getResources()));
            holder.ivCardBg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // A cached entry is decoded by loadImageFromCache; a cache miss starts a download.
            byte[] imgBytes = SQLiteHelper.getImageFromDB(mActivity, url);
            if (imgBytes == null) {
                downloadAndSetImage(holder.ivCardBg, url);
            } else {
                loadImageFromCache(holder.ivCardBg, imgBytes, url);
            }
        } else {
            // Clearing the tag makes a pending download for this reused view discard its bitmap,
            // because onPostExecute sets the image only while the tag still equals its URL.
            holder.ivCardBg.setTag("");
            holder.ivCardBg.animate().cancel();
            holder.ivCardBg.setRotation(0);
            holder.ivCardBg.setImageDrawable(null);
        }

        /***Click Listeners on the card elements**/
        View.OnClickListener itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every part of the card opens the detail screen for this listing, and the current
                // activity is finished.
                Intent intent  =new Intent(mActivity, PropertyDetailActivity.class);
                intent.putExtra("listingId",holder.mItem.getListingId());
                intent.putExtra("listing_id_int",holder.mItem.getListingIdInt());
                mActivity.startActivity(intent);
                mActivity.finish();

                //Tracking Analytics Events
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

        // The icon shows the bookmark state as it is at bind time.
        boolean isPropertyShortListed = BookmarkedItem.isPropertyBookmarked(holder.mItem.getListingId(), mActivity);
        if (isPropertyShortListed)
            holder.ivShortlisted.setImageResource(R.drawable.ic_shortlisted);
        else
            holder.ivShortlisted.setImageResource(R.drawable.ic_btn_shortlist_property_listing);

        // The call flow first fetches listing info, then in onTaskFinished closes the loading
        // dialog and branches on login state.
        holder.ibCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetListingInfoListener getListingInfoListener = new GetListingInfoListener() {
                    @Override
                    public void onTaskFinished(final String data) {

                        RafUtil.closeLoadingDialog(mActivity);
                        ListingBuilder listingBuilder = new ListingBuilder();
                        listingBuilder.setBuilderName(holder.mItem.getBuilderName());
                        listingBuilder.setListingName(holder.mItem.getListingName());
                        listingBuilder.setListingAddress(holder.mItem.getLandmark());

                        // Contact attributes are the shortlist attributes plus contactType,
                        // dndStatus and whiteListStatus.
                        Map<String, String> trackingAttributes = getTrackingAttributes_ContactFlow(holder.mItem, holder.rank, "mobile_response");
                        if (Preferences.IsLoggedIn(mActivity)) {
                            // The listing id is parsed back to an int from the "listingId"
                            // tracking attribute.
                            ListingDetails listingDetails = new ListingDetails(null, null, null, Integer.valueOf(trackingAttributes.get("listingId")));
                            String responseSource = Preferences.getInstallReferrerUtmSource(mActivity);
                            String responseMedium = Preferences.getInstallReferrerUtmMedium(mActivity);
                            String responseCampaign = Preferences.getInstallReferrerUtmCampaign(mActivity);
                            MixPanelUtil.trackPreferenceSelected("HOME", "Default", null, null, null);
                            ContactBody contactPhoneApiCall = new ContactBody(Preferences.GetUserId(mActivity)
                                    , "mobile_response", "pdp", listingDetails, null, responseSource, responseMedium, responseCampaign);

                            contactPhoneApiCall.callContactApi(mActivity, trackingAttributes, holder.mItem.getPackageDisplayName(), listingBuilder, false);

                        } else {
                            // Logged-out users go to authentication with request code 2 and
                            // after_login 2, carrying the fetched listing info and the tracking
                            // attributes as a string.
                            Intent intent = new Intent(mActivity, AuthenticationActivity.class);
                            intent.putExtra("after_login", 2);
                            intent.putExtra("pageType", source);
                            intent.putExtra("package_display_name", holder.mItem.getPackageDisplayName());
                            intent.putExtra("contactType", "mobile_response");
                            intent.putExtra("listing_name", project_title);
                            intent.putExtra("listingBuilder", listingBuilder);
                            intent.putExtra("listingId", String.valueOf(holder.mItem.getListingIdInt()));
                            intent.putExtra("sp_attributes", trackingAttributes.toString());
                            intent.putExtra("listingInfo", data);
                            mActivity.startActivityForResult(intent, 2);
                        }

                        //Tracking Analytics Events
                        trackingAttributes.put("eventType", "click_on_contact_builder");
                        // Sent in both branches after the contact action or the login redirect
                        // starts.
                        MixPanelUtil.trackEvent("Click on Contact Builder", trackingAttributes);

                    }
                };
                // The loading dialog is shown after the request starts and is closed in
                // onTaskFinished.
                String listingId = String.valueOf(holder.mItem.getListingIdInt());
                AppMethods.getListingInfo_default(listingId, mActivity, getListingInfoListener);
                RafUtil.showLoadingDialog("Loading..", mActivity);
            }
        });

        // Toggles the bookmark when logged in; otherwise opens authentication with request code 5
        // and after_login 5.
        holder.ivShortlisted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Preferences.IsLoggedIn(mActivity)) {

                    Map<String, String> trackingAttributes = getTrackingAttributes_Shortlist(holder.mItem, holder.rank);

                    // The bookmark state is read again at tap time, not taken from bind time, so
                    // successive taps alternate between adding and removing.
                    boolean isPropertyShortListed = BookmarkedItem.isPropertyBookmarked(holder.mItem.getListingId(), mActivity);
                    if (!isPropertyShortListed) {
                        PropertyDetail propertyDetail = new PropertyDetail();
                        propertyDetail.setListingId(holder.mItem.getListingId());
                        propertyDetail.setProjectName(holder.mItem.getListingName());
                        propertyDetail.setCity(holder.mItem.getCity());
                        propertyDetail.setFavPrice("");
                        // Only listing id, project name and city are stored, with an empty
                        // favourite price.
                        BookmarkedItem.addToBookmarks(mActivity, propertyDetail);
                        holder.ivShortlisted.setImageResource(R.drawable.ic_shortlisted);

                        //Tracking Analytics Events
                        trackingAttributes.put("eventType", "click_on_shortlist");
                        MixPanelUtil.trackEvent("Shortlist", trackingAttributes);
                        SnowPlowUtil.trackUnstructuredEvent("listing_generic_event",trackingAttributes, mActivity);
                    } else {
                        BookmarkedItem.removeFromBookmarks(mActivity, holder.mItem.getListingId());
                        holder.ivShortlisted.setImageResource(R.drawable.ic_btn_shortlist_property_listing);

                        //Tracking Analytics Events
                        trackingAttributes.put("eventType", "click_on_de-shortlist");
                        MixPanelUtil.trackEvent("De-shortlist", trackingAttributes);
                        SnowPlowUtil.trackUnstructuredEvent("listing_generic_event", trackingAttributes, mActivity);

                    }
                } else {
                    Intent intent = new Intent(mActivity, AuthenticationActivity.class);
                    intent.putExtra("pageType", source+": Similar properties");
                    intent.putExtra("listing_name", project_title);
                    intent.putExtra("after_login", 5);
                    intent.putExtra("listingId", holder.mItem.getListingId());
                    mActivity.startActivityForResult(intent, 5);
                }
            }
        });


    }

    /**
     * Returns the count set through setItemCount, which may lag behind the list size.
     */
    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Does not notify the RecyclerView; setSimilarProjectsList calls notifyDataSetChanged right
     * after this.
     */
    public void setItemCount(int count) {
        itemCount = count;
    }


    /**
     * This method tracks events for the Analytics Engine.
     *
     * @param where_clicked specifies the card's area that was clicked.
     * @param mItem         specifies the project card object.
     * @param rank          specifies the rank of the card.
     */
    private void trackItemClick_Snowplow(String where_clicked, BannersApiResult mItem, String rank) {

        // Builds the card-click attributes and sends them as a MixPanel event and as a SnowPlow
        // "card_click" event.
        Map<String, String> attributes = new HashMap<>();
        attributes.put("pageType", "PDP");
        attributes.put("widgetName", "SIMILAR_PROJECTS");
        attributes.put("whereClicked", where_clicked);
        attributes.put("listingId", mItem.getListingIdInt());
        attributes.put("builderId", String.valueOf(mItem.getCompanyIdInt()));
        // Price keys are added only when the value is non-null and are truncated to whole numbers.
        if (mItem.getPropertyPriceMin() != null)
            attributes.put("minPrice", String.valueOf(mItem.getPropertyPriceMin().longValue()));
        if (mItem.getPropertyPriceMax() != null)
            attributes.put("maxPrice", "" + mItem.getPropertyPriceMax().longValue());
        // Units containing "ft" are sent as is; any other unit is truncated to int and multiplied
        // by 9, so 12.7 becomes 108.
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
     * Builds on the shortlist attributes, so any entry missing there because of a caught exception
     * is missing here as well.
     */
    public Map<String, String> getTrackingAttributes_ContactFlow(BannersApiResult mItem, String rank, String contactType) {
        Map<String, String> attributes = getTrackingAttributes_Shortlist(mItem, rank);

        attributes.put("contactType", AppConstant.getContactTypeMap().get(contactType));
        attributes.put("dndStatus", Preferences.GetKeyValue(mActivity, "dndStatus"));
        attributes.put("whiteListStatus", Preferences.GetKeyValue(mActivity, "whiteListStatus"));
        return attributes;
    }

    /**
     * Any exception ends filling early and the map built so far is returned. A null max price, for
     * example, leaves only pageType, widgetName, listingId and minPrice.
     */
    public Map<String, String> getTrackingAttributes_Shortlist(BannersApiResult mItem, String rank) {
        Map<String, String> attributes = new HashMap<>();
        try {
            attributes.put("pageType","PDP");
            attributes.put("widgetName", "SIMILAR_PROJECTS");
            attributes.put("listingId", mItem.getListingIdInt());
            // String.valueOf turns a null minimum price into the text "null" rather than throwing.
            attributes.put("minPrice", String.valueOf(mItem.getPropertyPriceMin()));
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
        } catch (Exception e) {

        }
        return attributes;
    }

    /**
     * Shows a cached image at FIT_XY with the placeholder spin stopped. If the bytes do not
     * decode, it falls back to downloading from the URL.
     */
    private void loadImageFromCache(final ImageView ivImage, byte[] imgByte, String url) {
        Bitmap bmp = RafUtil.getImage(imgByte);
        if (bmp != null) {
            ivImage.animate().cancel();
            ivImage.setRotation(0);
            ivImage.setScaleType(ImageView.ScaleType.FIT_XY);
            ivImage.setImageBitmap(bmp);
            ivImage.setTag("");
        } else {
            downloadAndSetImage(ivImage, url);
        }
    }

    /**
     * The URL in the view's tag marks which download owns the view while the placeholder spins.
     */
    private void downloadAndSetImage(final ImageView imageView, final String _url) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.loading_icon_1);
        imageView.setTag(_url);
        // The view's animator gets 180000 ms, and the rotation below uses that duration. 45000
        // degrees over 180 s is a steady 250 degrees per second. It is cancelled when a bitmap
        // is set or the card is cleared.
        imageView.animate().setDuration(180000);
        imageView.animate().rotationBy(45000).setInterpolator(new LinearInterpolator()).start();

        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {

                Bitmap bmp = null;
                try {
                    // Spaces in the URL are encoded as %20 before opening the connection.
                    URL url = new URL(_url.replace(" ", "%20"));
                    InputStream in = url.openConnection().getInputStream();
                    try {
                        bmp = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    // The decoded bitmap is passed to RafUtil.normalizeImageDimension with 450.
                    bmp = RafUtil.normalizeImageDimension(bmp, 450);
                } catch (OutOfMemoryError | Exception ignored) {
                }
                // Any exception or OutOfMemoryError yields null, so nothing is set and the
                // placeholder keeps spinning until the view is bound again.
                return bmp;
            }

            @Override
            protected void onPostExecute(final Bitmap result) {
                if (result != null) {
                    // Applied only if the view has not been rebound to another URL or cleared
                    // since the download began.
                    if (_url.equals(imageView.getTag())) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.animate().cancel();
                        imageView.setRotation(0);
                        imageView.setImageBitmap(result);
                        imageView.setTag("");
                    }
                    // The cache write runs on its own thread, off the main thread where
                    // onPostExecute runs. It happens even when the view has since moved on, so a
                    // later bind finds the image in the cache.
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
     * Holds a single property card and its elements which are later accessed by the
     * {@link SimilarPropertiesListAdapter}'s methods.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per holder. mItem and rank are replaced on each bind.
         */
        final View mView;
        ImageView ivCardBg;
        RobotoRegularTextView tvProjectTitle;
        RobotoRegularTextView tvProjectPrice;
        RobotoRegularTextView tvProjectLocation;
        RobotoRegularTextView tvProjectBhk;
        BannersApiResult mItem;
        public String rank;
        ImageButton ibCall;
        ImageView ivShortlisted;

        ViewHolder(View view) {
            super(view);
            mView = view;
            ivCardBg = (ImageView) mView.findViewById(R.id.ivCardBg);
            tvProjectTitle = (RobotoRegularTextView) mView.findViewById(R.id.tvProjectTitle);
            tvProjectPrice = (RobotoRegularTextView) mView.findViewById(R.id.tvProjectPrice);
            tvProjectLocation = (RobotoRegularTextView) mView.findViewById(R.id.tvProjectLocation);
            tvProjectBhk = (RobotoRegularTextView) mView.findViewById(R.id.tvProjectBhk);
            ibCall = (ImageButton) mView.findViewById(R.id.ib_call_property);
            ivShortlisted = (ImageView) mView.findViewById(R.id.ivShortlisted);
        }

        @Override
        public String toString() {
            return super.toString() + " '";
        }
    }
}
