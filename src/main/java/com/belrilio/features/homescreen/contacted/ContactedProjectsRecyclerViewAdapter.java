/*
 * Shows a list of contacted real-estate projects as cards, either on the home screen or in a
 * footer, and sends the user to details, contact or shortlist flows from each card. The
 * constructor takes the list and fixes the item count. Each bind fills a card's text from the
 * project and its listings, then loads the card image from an SQLite byte cache or over the
 * network. The image view's tag links a pending load to the row, so a late result can't overwrite
 * a recycled row. Click handlers read the holder's current item and send tracking maps built by
 * the helper methods below.
 */
package com.belrilio.features.homescreen.contacted;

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
import android.widget.LinearLayout;

import com.belrilio.R;
import com.belrilio.features.authentication.AuthenticationActivity;
import com.belrilio.features.properties.PropertyDetail;
import com.belrilio.features.properties.PropertyDetailActivity;
import com.belrilio.features.shared.models.BookmarkedItem;
import com.belrilio.features.shared.models.ListingBuilder;
import com.belrilio.features.shared.views.text.RobotoBoldTextView;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.interfaces.GetListingInfoListener;
import com.belrilio.network.pojo.ResponseBody.contact.ContactBody;
import com.belrilio.network.pojo.ResponseBody.contact.ListingDetails;
import com.belrilio.network.pojo.ResponseBody.searchExact.Listing;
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

public class ContactedProjectsRecyclerViewAdapter extends RecyclerView.Adapter<ContactedProjectsRecyclerViewAdapter.ViewHolder> {

    /**
     * Used as the context for inflating-free lookups, preferences, cache access, starting
     * activities and posting image results back to the UI thread.
     */
    private Activity mActivity;
    /**
     * Replaced in the constructor by the caller's list, so the adapter keeps the caller's list
     * object rather than this empty one.
     */
    private List<com.belrilio.network.pojo.ResponseBody.searchExact.Result> contactedProjects = new ArrayList<>();
    /**
     * Taken once from the list size at construction. Later changes to the list do not change the
     * count reported to the RecyclerView.
     */
    private int itemCount;
    /**
     * Chooses the home-screen card layout when true and the footer layout when false.
     */
    private boolean isFromHomeBottomBar = false;

    public ContactedProjectsRecyclerViewAdapter(Activity activity, List<com.belrilio.network.pojo.ResponseBody.searchExact.Result> dataSet, boolean isFromBottomBar) {
        mActivity = activity;
        contactedProjects = dataSet;
        itemCount = dataSet.size();
        isFromHomeBottomBar = isFromBottomBar;
    }

    /**
     * Both layouts must contain every view id that ViewHolder looks up, because the holder is the
     * same for either choice.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if(isFromHomeBottomBar) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contacted_project_home, parent, false);
        }else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contacted_project_footer, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Fills one card and wires its listeners. Positions at or past the current list size are
     * skipped, which leaves the recycled view as it was. The rank is 1-based, so position 0 is
     * sent to tracking as "1".
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if(position < contactedProjects.size()) {
            holder.mItem = contactedProjects.get(position);
            holder.rank = String.valueOf(position + 1);

            String project_title = holder.mItem.getListingName();
            // When the min and max prices format to the same display string, it is shown once;
            // otherwise as "min - max".
            if (holder.mItem.getHidePrice() == Boolean.FALSE) {
                String minPriceString = AppMethods.GetAmountDisplayString(holder.mItem.getPropertyPriceMin().longValue());
                String maxPriceString = AppMethods.GetAmountDisplayString(holder.mItem.getPropertyPriceMax().longValue());
                String price = minPriceString.equals(maxPriceString) ? minPriceString : minPriceString + " - " + maxPriceString;
                holder.tvProjectPrice.setText(price);
            } else {
                holder.tvProjectPrice.setText("Price on Request");
            }

            // The verified tick is shown only for a non-empty package display name.
            if (holder.mItem.getPackageDisplayName() != null && !holder.mItem.getPackageDisplayName().isEmpty()) {
                holder.verifiedListing.setVisibility(View.VISIBLE);
            } else
                holder.verifiedListing.setVisibility(View.GONE);

            String location = holder.mItem.getLocality();
            String image = holder.mItem.getPropertyImageReference();
            // getPropertyData returns "type#!#minBhk#!#maxBhk", so index 0 is the type label and
            // indexes 1 and 2 are the bedroom strings.
            String propertyData = getPropertyData(holder.mItem);
            String[] propertyDataArray = propertyData.split("#!#");
            String bhk = propertyDataArray[0], minBhk, maxBhk, bhkString;

            // For plots the range shows the area in the project's measuring unit instead of
            // bedrooms. Every other type uses the bedroom range with a " BHK" suffix.
            if (bhk.equals("Plot")) {
                minBhk = String.valueOf(holder.mItem.getAreaMinInMeasuringUnit()) ;
                maxBhk = String.valueOf(holder.mItem.getAreaMaxInMeasuringUnit());
                bhkString = " " + holder.mItem.getMeasuringUnit() ;
            } else {
                minBhk = propertyDataArray[1];
                maxBhk = propertyDataArray[2];
                bhkString = " BHK";
            }
            // The type label is made plural and given a leading space, so "Apartment" becomes "
            // Apartments". With min "2" and max "3" the label reads "2 - 3 BHK Apartments", and
            // with both "2" it reads "2 BHK Apartments".
            bhk+="s";
            bhk = " " + bhk;


            // A title longer than 19 characters is cut to its first 16 plus "...". For example, a
            // 25-character name is shown as 19 characters.
            if (project_title.length() > 19)
                holder.tvProjectTitle.setText(project_title.substring(0, 16) + "...");
            else
                holder.tvProjectTitle.setText(project_title);

            holder.tvProjectLocation.setText(location);

            if (minBhk.equals(maxBhk))
                holder.tvProjectBhk.setText(minBhk + bhkString + bhk);
            else
                holder.tvProjectBhk.setText(minBhk + " - " + maxBhk + bhkString + bhk);

            // With a null or empty image reference, no loading happens and the view is cleared.
            if (image != null && !image.isEmpty()) {
                // The tag is set to the row position before the cache lookup. Both loaders capture
                // this tag and only write the image while the view still carries it.
                String url = RafUtil.getAppropriateImageUrl(image.trim(), RafUtil.getDeviceDensity(mActivity.getResources()));
                holder.ivCardBg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.ivCardBg.setTag(String.valueOf(position));
                // The cache is keyed by the density-specific URL, the same key downloadAndSetImage
                // uses when it stores a result.
                byte[] imgBytes = SQLiteHelper.getImageFromDB(mActivity, url);
                if(imgBytes==null){
                    downloadAndSetImage(holder.ivCardBg, url);
                }else
                    loadImageFromCache(holder.ivCardBg, imgBytes, url);
            } else {
                // Clearing the tag and stopping any spin means a load still pending for this
                // view's earlier row sees a changed tag and leaves it blank.
                holder.ivCardBg.setTag("");
                holder.ivCardBg.animate().cancel();
                holder.ivCardBg.setRotation(0);
                holder.ivCardBg.setImageDrawable(null);
            }

            // Copied into a final local so the anonymous listeners below can read the title shown
            // on this bind.
            final String finalProject_title = project_title;
            // One listener serves the whole card and each of its labels. The clicked view's tag
            // becomes the "whereClicked" value. The image is matched by id instead, because its
            // tag holds the loader's row marker.
            View.OnClickListener itemClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent propertyDetailIntent = new Intent(mActivity, PropertyDetailActivity.class);
                    propertyDetailIntent.putExtra("listingId", holder.mItem.getListingId());
                    propertyDetailIntent.putExtra("package_display_name", holder.mItem.getPackageDisplayName());
                    propertyDetailIntent.putExtra("listing_id_int", holder.mItem.getListingIdInt());
                    mActivity.startActivity(propertyDetailIntent);
                    // When the list sits on a detail screen, that screen is closed after the new
                    // one is started, so opening a project from it replaces the current detail
                    // screen.
                    if(mActivity instanceof PropertyDetailActivity){
                        mActivity.finish();
                    }

                    // Snowplow
                    if(v.getId()==R.id.iv_project_image)
                        trackItemClick_Snowplow("image::project picture", holder.mItem, holder.rank);
                    else
                        trackItemClick_Snowplow(String.valueOf(v.getTag()), holder.mItem, holder.rank);
                }
            };
            // These tags are read back as the click location in trackItemClick_Snowplow.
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


            //check if project is shortlisted
            if (BookmarkedItem.isPropertyBookmarked(holder.mItem.getListingId(), mActivity))
                holder.ivShortlisted.setImageResource(R.mipmap.ic_shortlisted_pink);
            else
                holder.ivShortlisted.setImageResource(R.mipmap.ic_shortlisted_grey);

            // Requests the listing info first, then starts the contact flow in the callback. The
            // loading dialog is shown right after the request starts and is closed first thing in
            // the callback.
            holder.ibCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GetListingInfoListener getListingInfoListener = new GetListingInfoListener() {
                        @Override
                        public void onTaskFinished(String listingInfo) {   RafUtil.closeLoadingDialog(mActivity);
                            ListingBuilder listingInfoBuilder = new ListingBuilder();
                            listingInfoBuilder.setBuilderName(holder.mItem.getBuilderName());
                            listingInfoBuilder.setListingName(holder.mItem.getListingName());
                            listingInfoBuilder.setListingAddress(holder.mItem.getLandmark());
                            final Map<String, String> tracking_attributes = getTrackingAttributes_ContactFlow(holder.mItem, holder.rank, "mobile_response");

                            final ContactBody contactBody;
                            if (Preferences.IsLoggedIn(mActivity)) {
                                // The listing id is read back from the tracking map.
                                // getTrackingAttributes_Shortlist puts it early, before the fields
                                // whose failure stops that method, so it is present even in a
                                // partial map.
                                ListingDetails listingDetails = new ListingDetails(null, null, null, Integer.valueOf(tracking_attributes.get("listingId")));
                                String responseSource = Preferences.getInstallReferrerUtmSource(mActivity);
                                String responseMedium = Preferences.getInstallReferrerUtmMedium(mActivity);
                                String responseCampaign = Preferences.getInstallReferrerUtmCampaign(mActivity);
                                String pageTypeName = "HOME";
                                MixPanelUtil.trackPreferenceSelected(pageTypeName, "Default", null,
                                        null, null);
                                // Logged in, the contact request is sent directly with the
                                // install-referrer UTM values and the user id.
                                contactBody = new ContactBody(Preferences.GetUserId(mActivity),
                                        "mobile_response", "home-contactbuilder", listingDetails,null,
                                        responseSource, responseMedium, responseCampaign);

                                contactBody.callContactApi(mActivity, tracking_attributes, holder.mItem.getPackageDisplayName(), listingInfoBuilder, false);
                            } else {
                                // Logged out, the user goes to authentication with request code
                                // and "after_login" both 2. The extras carry what the contact flow
                                // needs to resume after login, including the fetched listing info
                                // and the tracking map as a string.
                                Intent intent = new Intent(mActivity, AuthenticationActivity.class);
                                intent.putExtra("after_login", 2);
                                intent.putExtra("pageType", "HOME");
                                intent.putExtra("contactType", "mobile_response");
                                intent.putExtra("listing_name", finalProject_title);
                                intent.putExtra("package_display_name", holder.mItem.getPackageDisplayName());
                                intent.putExtra("listingBuilder", listingInfoBuilder);
                                intent.putExtra("listingId", String.valueOf(holder.mItem.getListingIdInt()));
                                intent.putExtra("sp_attributes", tracking_attributes.toString());
                                intent.putExtra("listingInfo", listingInfo);
                                mActivity.startActivityForResult(intent, 2);
                            }
                            // The event type is added after the map has been handed to the contact
                            // call or turned into the intent string, and is then sent as the
                            // contact-builder click event in both branches.
                            tracking_attributes.put("eventType", "click_on_contact_builder");
                            MixPanelUtil.trackEvent("Click on Contact Builder", tracking_attributes);
                        }
                    };
                    AppMethods.getListingInfo_default(String.valueOf(holder.mItem.getListingIdInt()), mActivity, getListingInfoListener);
                    RafUtil.showLoadingDialog("Loading..",mActivity);
                }
            });

            // Toggles the bookmark for a logged-in user, updating the star icon and sending a
            // Shortlist or De-shortlist event to both trackers. A logged-out user is sent to
            // authentication with request code 6, and only a Shortlist event is sent to MixPanel.
            holder.ivShortlisted.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String, String> tracking_attributes = getTrackingAttributes_Shortlist(holder.mItem, holder.rank);
                    if (Preferences.IsLoggedIn(mActivity)) {
                        if (!BookmarkedItem.isPropertyBookmarked(holder.mItem.getListingId(), mActivity)) {
                            PropertyDetail propertyDetail = new PropertyDetail();
                            propertyDetail.setListingId(holder.mItem.getListingId());
                            propertyDetail.setProjectName(holder.mItem.getListingName());
                            propertyDetail.setCity(holder.mItem.getCity());
                            // The bookmark is saved with only id, name and city, and an empty
                            // price string.
                            propertyDetail.setFavPrice("");
                            BookmarkedItem.addToBookmarks(mActivity, propertyDetail);
                            holder.ivShortlisted.setImageResource(R.mipmap.ic_shortlisted_pink);

                            //event tracking
                            tracking_attributes.put("eventType", "click_on_shortlist");
                            MixPanelUtil.trackEvent("Shortlist", tracking_attributes);
                            SnowPlowUtil.trackUnstructuredEvent("listing_generic_event", tracking_attributes, mActivity);
                        } else {
                            BookmarkedItem.removeFromBookmarks(mActivity, holder.mItem.getListingId());
                            holder.ivShortlisted.setImageResource(R.mipmap.ic_shortlisted_grey);

                            //event tracking
                            tracking_attributes.put("eventType", "click_on_de-shortlist");
                            MixPanelUtil.trackEvent("De-shortlist", tracking_attributes);
                            SnowPlowUtil.trackUnstructuredEvent("listing_generic_event", tracking_attributes, mActivity);
                        }
                    } else {
                        Intent intent = new Intent(mActivity, AuthenticationActivity.class);
                        intent.putExtra("pageType", "Home page: Contacted projects");
                        intent.putExtra("listing_name", finalProject_title);
                        intent.putExtra("after_login", 6);

                        //event tracking
                        tracking_attributes.put("eventType", "click_on_shortlist");
                        MixPanelUtil.trackEvent("Shortlist", tracking_attributes);
                        mActivity.startActivityForResult(intent, 6);
                    }
                }
            });
        }
    }

    /**
     * Scans all listings of a project for the bedroom range and one type. Bedroom counts are
     * parsed only for non-plot listings (type code "6"), and values that don't parse are skipped.
     * The min and max start at 100 and -1 so any parsed value replaces them. The type code is
     * replaced by its label, then all three parts are joined with "#!#".
     */
    private String getPropertyData(com.belrilio.network.pojo.ResponseBody.searchExact.Result mItem) {
        double maxBHK = -1, minBHK = 100;
        String pType = "";
        for (Listing listing : mItem.getListings()) {
            String propertyType = String.valueOf(listing.getPropertyType());
            if (!String.valueOf(propertyType).equals("6")) {
                try {
                    double bhk = Double.parseDouble(listing.getNoOfBedrooms());
                    maxBHK = Math.max(maxBHK, bhk);
                    minBHK = Math.min(minBHK, bhk);
                } catch (Exception ignored) {
                }
            }
            // property type priority apartment > rowhouse > villa > plot
            if (propertyType.equals("1")) {
                pType = "1";
            } else if (!pType.equals("1") && propertyType.equals("4")) {
                pType = "4";
            } else if (!pType.equals("1") && !pType.equals("4") && propertyType.equals("2")) {
                pType = "2";
            } else if (!pType.equals("1") && !pType.equals("4") && !pType.equals("2") && propertyType.equals("6")) {
                pType = "6";
            }
        }

        switch (pType) {
            case "1":
                pType = "Apartment";
                break;
            case "4":
                pType = "RowHouse";
                break;
            case "2":
                pType = "Villa";
                break;
            case "6":
                pType = "Plot";
        }
        String data = pType.trim() + "#!#" + RafUtil.getBHKString(minBHK).trim() + "#!#" + RafUtil.getBHKString(maxBHK).trim();
        return data;
    }

    /**
     * Returns the size fixed at construction, not the current list size.
     */
    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Builds the card-click event map and sends it to MixPanel as "Click on Project Card" and to
     * Snowplow as "card_click". Prices are added only when present. Unlike the shortlist map, this
     * one carries the builder id and bhk values and has no possession date.
     */
    private void trackItemClick_Snowplow(String where_clicked, com.belrilio.network.pojo.ResponseBody.searchExact.Result mItem, String rank) {
        Map<String, String> tracking_attributes = new HashMap<>();
        tracking_attributes.put("pageType", "HOME");
        tracking_attributes.put("widgetName", "CONTACTED");
        tracking_attributes.put("whereClicked", where_clicked);
        tracking_attributes.put("listingId", "" + mItem.getListingIdInt());
        tracking_attributes.put("builderId", String.valueOf(mItem.getCompanyIdInt()));
        if (mItem.getPropertyPriceMin() != null)
            tracking_attributes.put("minPrice", String.valueOf(mItem.getPropertyPriceMin().longValue()));
        if (mItem.getPropertyPriceMax() != null)
            tracking_attributes.put("maxPrice", "" + mItem.getPropertyPriceMax().longValue());
        // Units containing "ft" are sent unchanged. Any other unit is truncated to a long and
        // multiplied by 9. For example, 120.5 becomes 120 × 9 = 1080.
        if (mItem.getMeasuringUnit().toLowerCase().contains("ft")) {
            tracking_attributes.put("minArea", String.valueOf(mItem.getAreaMinInMeasuringUnit()));
            tracking_attributes.put("maxArea", String.valueOf(mItem.getAreaMaxInMeasuringUnit()));
        } else {
            tracking_attributes.put("minArea", String.valueOf(mItem.getAreaMinInMeasuringUnit().longValue() * 9L));
            tracking_attributes.put("maxArea", String.valueOf(mItem.getAreaMaxInMeasuringUnit().longValue() * 9L));
        }

        tracking_attributes.put("localities", mItem.getLocality());
        tracking_attributes.put("rank", rank);
        tracking_attributes.put("propertyTypes", AppMethods.getPropertyTypes_searchExact(mItem.getListings()));
        tracking_attributes.put("bhk", AppMethods.getBhkValues_searchExact(mItem.getListings()));
        MixPanelUtil.trackEvent("Click on Project Card", tracking_attributes);
        SnowPlowUtil.trackUnstructuredEvent("card_click", tracking_attributes, mActivity);

    }

    /**
     * Extends the shortlist map with the contact type, looked up in the constant contact-type map,
     * and the stored DND and whitelist values from preferences. A partial base map is extended the
     * same way.
     */
    public Map<String, String> getTrackingAttributes_ContactFlow(com.belrilio.network.pojo.ResponseBody.searchExact.Result mItem, String rank, String contactType) {
        Map<String, String> tracking_attributes = getTrackingAttributes_Shortlist(mItem, rank);
        tracking_attributes.put("contactType", AppConstant.getContactTypeMap().get(contactType));
        tracking_attributes.put("dndStatus", Preferences.GetKeyValue(mActivity, "dndStatus"));
        tracking_attributes.put("whiteListStatus", Preferences.GetKeyValue(mActivity, "whiteListStatus"));
        return tracking_attributes;
    }

    /**
     * Fills the map in order inside one try block. A failure, such as a null price or unit, stops
     * the filling there and returns what was added so far. For example, a null min price leaves
     * only pageType, widgetName and listingId.
     */
    public Map<String, String> getTrackingAttributes_Shortlist(com.belrilio.network.pojo.ResponseBody.searchExact.Result mItem, String rank) {
        Map<String, String> tracking_attributes = new HashMap<>();
        try {
            tracking_attributes.put("pageType", "HOME");
            tracking_attributes.put("widgetName", "CONTACTED");
            tracking_attributes.put("listingId", "" + mItem.getListingIdInt());
            tracking_attributes.put("minPrice", String.valueOf(mItem.getPropertyPriceMin().longValue()));
            tracking_attributes.put("maxPrice", "" + mItem.getPropertyPriceMax().longValue());
            if (mItem.getMeasuringUnit().toLowerCase().contains("ft")) {
                tracking_attributes.put("minArea", String.valueOf(mItem.getAreaMinInMeasuringUnit()));
                tracking_attributes.put("maxArea", String.valueOf(mItem.getAreaMaxInMeasuringUnit()));
            } else {
                tracking_attributes.put("minArea", String.valueOf(mItem.getAreaMinInMeasuringUnit().longValue() * 9L));
                tracking_attributes.put("maxArea", String.valueOf(mItem.getAreaMaxInMeasuringUnit().longValue() * 9L));
            }
            tracking_attributes.put("localities", mItem.getLocality());
            tracking_attributes.put("rank", rank);
            tracking_attributes.put("possessionDate", SnowPlowUtil.getPossessionDate(mItem.getPossessionDate()));
            tracking_attributes.put("propertyTypes", AppMethods.getPropertyTypes_searchExact(mItem.getListings()));
        } catch (Exception ignored) {
        }
        return tracking_attributes;
    }

    /**
     * Holds the card's views, found once at creation, plus the project and rank set on each bind.
     * Listeners read mItem and rank when clicked, so they act on the item bound at that moment.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        ImageView ivCardBg;
        RobotoBoldTextView tvProjectTitle, tvProjectPrice;
        RobotoRegularTextView tvProjectLocation, tvProjectBhk;
        ImageButton ibCall;
        ImageView ivShortlisted;
        ImageView verifiedListing;
        LinearLayout recommendedLinearLayout;
        com.belrilio.network.pojo.ResponseBody.searchExact.Result mItem;
        String rank;

        ViewHolder(View view) {
            super(view);
            mView = view;
            ivCardBg = mView.findViewById(R.id.iv_project_image);
            tvProjectTitle = mView.findViewById(R.id.tv_project_title);
            tvProjectPrice = mView.findViewById(R.id.tv_project_price);
            tvProjectLocation = mView.findViewById(R.id.tv_project_location);
            tvProjectBhk = mView.findViewById(R.id.tv_project_property_type);
            ibCall = mView.findViewById(R.id.ib_contact_project);
            ivShortlisted = mView.findViewById(R.id.iv_shortlist_star);
            verifiedListing = mView.findViewById(R.id.iv_verified_white_tick);
            recommendedLinearLayout = mView.findViewById(R.id.ll_verified);
        }

        @Override
        public String toString() {
            return super.toString() + " '";
        }
    }

    long waitTime = 2091L;

    /**
     * Decodes cached bytes on a new thread, then posts to the UI thread. The image is set only if
     * the view's tag still matches the one captured on entry. When decoding gives no bitmap, the
     * same tag check runs and the image is fetched from the network instead.
     */
    private void loadImageFromCache(final ImageView img , final byte[] imgByte, final String url){
        final String requestTag = String.valueOf(img.getTag());
        Thread t = new Thread(new Runnable() {
            @Override
                public void run() {
                    final Bitmap bmp = RafUtil.getImage(imgByte);
                    if(bmp!=null) {
                        if (mActivity != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (!requestTag.equals(String.valueOf(img.getTag())))
                                            return;
                                        // Stops any loader spin left by an earlier download and
                                        // resets the angle before showing the bitmap.
                                        img.animate().cancel();
                                        img.setRotation(0);
                                        img.setScaleType(ImageView.ScaleType.FIT_XY);
                                        img.setImageBitmap(bmp);
                                        // An empty tag marks the view as filled, so a download
                                        // still running for the same row won't replace this image.
                                        img.setTag("");
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        }
                    }else{
                        if (mActivity != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (!requestTag.equals(String.valueOf(img.getTag())))
                                            return;
                                        downloadAndSetImage(img, url);
                                    } catch (Exception ignored) {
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
     * Shows a spinning loader, downloads and scales the image in the background, and shows it only
     * if the view still carries the captured tag. Every successful download is also written to the
     * cache on a separate thread, whether shown or not. A failed download shows the fallback icon
     * only for a matching tag.
     */
    private void downloadAndSetImage(final ImageView imageView, final String _url) {

        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.loader3);
        // Captured before the async work so onPostExecute can tell whether the row was rebound in
        // the meantime.
        final String expectedTag = String.valueOf(imageView.getTag());

        // spin the loader image while downloading
        imageView.animate().setDuration(180000L);
        // The loader turns 45000 degrees over 180000 ms, which is 125 full turns at 250 degrees
        // per second. The spin is cancelled when a result or fallback is shown.
        float rotateDegree = 45000f;
        imageView.animate().rotationBy(rotateDegree).setInterpolator(new LinearInterpolator()).start();
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                Bitmap bmp = null;
                try {
                    // Spaces are encoded as "%20" before the URL is built. The cache key stays the
                    // unencoded URL.
                    URL url = new URL(_url.replace(" ", "%20"));
                    InputStream in = url.openConnection().getInputStream();
                    try {
                        bmp = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    // The decoded bitmap is passed through the scaling helper with a size of 450
                    // before being returned. A null bitmap from decoding still reaches this call.
                    bmp = RafUtil.normalizeImageDimension(bmp, 450);
                } catch (OutOfMemoryError | Exception ignored) {}
                return bmp;
            }

            @Override
            protected void onPostExecute(final Bitmap result) {
                if (result != null) {
                    String sTag = String.valueOf(imageView.getTag());
                    // An empty tag means the view was already filled from cache or an earlier
                    // download, and a changed tag means the row now shows another project. In
                    // both cases the result is only stored, not shown.
                    if (!sTag.isEmpty() && sTag.equals(expectedTag)) {
                        imageView.animate().cancel();
                        imageView.setRotation(0);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageBitmap(result);
                        imageView.setTag("");
                    }

                    // Stored with the URL passed in, which matches the key onBindViewHolder uses
                    // for lookups, so the next bind of this project hits the cache.
                    final Thread t = new Thread(new Runnable() {
                        public void run() {
                            SQLiteHelper.insertImage(mActivity, RafUtil.getBytes(result), _url);
                        }
                    });
                    t.start();
                } else if (String.valueOf(imageView.getTag()).equals(expectedTag)) {
                    // The tag is left as is here, so a later cache or download result for the same
                    // row can still replace the fallback icon.
                    imageView.setImageResource(R.drawable.raf_icon);
                    imageView.animate().cancel();
                    imageView.setRotation(0);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }
        }.execute();
    }
}
