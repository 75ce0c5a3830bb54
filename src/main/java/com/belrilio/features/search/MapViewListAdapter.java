/*
 * Shows search results as fixed-width property cards with a blank spacer item at each end, and
 * wires each card to the detail, contact, shortlist and price screens. The constructor edits the
 * caller's list to add the two spacer Results and fixes the item count; getItemViewType then picks
 * the spacer, post-requirement or card layout for onCreateViewHolder and onBindViewHolder. Card
 * images come from a SQLite byte cache when present and are downloaded otherwise. The ImageView
 * tag holds the bound position so that late results are dropped once the view has been recycled.
 * Each download also triggers cacheNextImage, which prefetches images a few positions past the
 * furthest card bound so far, and most clicks are reported to MixPanel and Snowplow through the
 * tracking-attribute helpers.
 */
package com.belrilio.features.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import com.belrilio.AppController;
import com.belrilio.R;
import com.belrilio.features.authentication.AuthenticationActivity;
import com.belrilio.features.profile.MyDashboardActivity;
import com.belrilio.features.properties.PropertyDetail;
import com.belrilio.features.properties.PropertyDetailActivity;
import com.belrilio.features.shared.models.BookmarkedItem;
import com.belrilio.features.shared.models.ListingBuilder;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.features.shared.views.text.RobotoBoldTextView;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.interfaces.GetListingInfoListener;
import com.belrilio.network.pojo.ResponseBody.ApiResponse;
import com.belrilio.network.pojo.ResponseBody.contact.ContactBody;
import com.belrilio.network.pojo.ResponseBody.contact.ListingDetails;
import com.belrilio.network.pojo.ResponseBody.searchExact.Listing;
import com.belrilio.network.pojo.ResponseBody.searchExact.Result;
import com.belrilio.utils.AppConstant;
import com.belrilio.utils.AppMethods;
import com.belrilio.utils.MixPanelUtil;
import com.belrilio.utils.NetworkUtil;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RafUtil;
import com.belrilio.utils.SQLiteHelper;
import com.belrilio.utils.SnowPlowUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class MapViewListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the same list object passed to the constructor, after the leading and trailing spacer
     * Results are inserted, so position 0 and the last position are those spacers.
     */
    public List<Result> srpList = new ArrayList<>();
    /**
     * Delay in milliseconds before cacheNextImage looks for the next image to prefetch.
     */
    long waitTime = 751;
    /**
     * Page name passed in by the host; it prefixes the login pageType extra and is passed as the
     * source extra to the price screen.
     */
    String source;
    private Activity mActivity;
    /**
     * Captured once in the constructor and returned by getItemCount, so items added to srpList
     * afterwards are not counted unless a new adapter is built.
     */
    private int itemCount;
    /**
     * Width in pixels for full cards, fifteen seventeenths of the screen width; spacer items are
     * one fifteenth of it.
     */
    int cardWidth;
    /**
     * Last index cacheNextImage considered for prefetching; it advances on every call whether or
     * not a download starts.
     */
    int currentCacheIndex;
    int currentDisplayIndex;

    /**
     * Inserts an empty Result at the front and appends one at the end. srpList and list are the
     * same object, so both edits land in the caller's list. For 3 results the size becomes 5, with
     * cards at positions 1 to 3 and spacers at 0 and 4. A null activity leaves cardWidth at 0.
     */
    public MapViewListAdapter(Activity activity, List<Result> list, String pageSource) {
        source = pageSource;
        mActivity = activity;
        srpList = list;
        srpList.add(0, new Result());

        list.add(new Result());
        itemCount = srpList.size();

        if (activity != null) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            // Integer arithmetic: a 1080-pixel screen gives 1080 * 15 / 17 = 952, and spacers then
            // get 952 / 15 = 63 pixels.
            cardWidth = RafUtil.getScreenWidth(display) * 15 / 17;
        }


    }

    /**
     * Schedules one prefetch step after waitTime. The Handler binds to the calling thread's
     * Looper, so this must be called on a thread that has one, as the bind and UI-thread paths
     * that reach it do.
     */
    public void cacheNextImage() {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {

                    // Moves at least one past both the last prefetched index and the furthest
                    // bound card: with currentCacheIndex 2 and currentDisplayIndex 4 this becomes
                    // 5.
                    currentCacheIndex = Math.max(currentCacheIndex + 1, currentDisplayIndex + 1);

                    // Prefetches only inside a window of four positions after the furthest bound
                    // card: with currentDisplayIndex 4, indexes 5 to 8 qualify. Results without an
                    // image reference are skipped but still use up the index.
                    if (currentCacheIndex < srpList.size() &&
                            srpList.get(currentCacheIndex).getPropertyImageReference() != null
                            && currentCacheIndex < (currentDisplayIndex + 5)) {
                        {
                            // Builds the URL the same way setupViewHolderSrp does for its cache
                            // lookup, from the trimmed reference and the device density.
                            String url = RafUtil.getAppropriateImageUrl(srpList.get(currentCacheIndex).getPropertyImageReference().trim(), RafUtil.getDeviceDensity(mActivity.getResources()));
                            NetworkUtil.downloadAndCacheImage(url, mActivity, null);
                        }
                    }

                } catch (Exception e) {
                    // Any failure only logs. The index has already advanced, so that position is
                    // not tried again.
                    RafUtil.log("Oops", "error while trying to cache image");
                }
            }
        }, waitTime);
    }


    /**
     * Maps the view types from getItemViewType to layouts. 101 inflates the post-requirement card,
     * 109 builds a bare Space one fifteenth of cardWidth wide, and any other type inflates a full
     * card cardWidth wide. The full card's inflated layout width is overridden so that card size
     * follows the screen.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // create a new view
        RecyclerView.ViewHolder holder;

        switch (viewType) {

            case 101: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_srp_post_requirement, parent, false);

                holder = new ViewHolderPostRequirements(view);

                break;
            }
            case 109: {
                View view = new Space(mActivity);
                view.setLayoutParams(new RecyclerView.LayoutParams(cardWidth / 15, RecyclerView.LayoutParams.WRAP_CONTENT));

                holder = new ViewHolderBlankCard(view);
                break;
            }
            default: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.srp_item_layout, parent, false);
                view.setLayoutParams(new RecyclerView.LayoutParams(cardWidth, RecyclerView.LayoutParams.WRAP_CONTENT));

                holder = new SRPViewHolder(view);
                break;

            }
        }
        return holder;

    }

    /**
     * Post-requirement items get a click listener, spacers need no binding, and all other types
     * are bound as property cards.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        switch (viewHolder.getItemViewType()) {
            case 101:
                ViewHolderPostRequirements vh2 = (ViewHolderPostRequirements) viewHolder;
                setupViewHolderPR(vh2, position);
                break;

            case 109:
                break;

            default:
                SRPViewHolder vhd = (SRPViewHolder) viewHolder;
                setupViewHolderSrp(vhd, position);
                break;
        }
    }

    /**
     * The post_requirement check runs first, so such an item becomes type 101 even at the first or
     * last position. Otherwise the first and last positions, which hold the constructor's spacer
     * Results, are 109, and every other position is 0, the card type.
     */
    @Override
    public int getItemViewType(int position) {
        return srpList.get(position).getAdditionalProperties().containsValue("post_requirement") ?
                101 : (position == 0 || position == srpList.size() - 1) ? 109 : 0;
    }

    /**
     * Fills one card from srpList at the given position and attaches all of its click listeners.
     * The listeners read holder.mItem and holder.rank at click time, so they act on the Result
     * last bound to that holder. A NullPointerException from a missing field ends binding where it
     * occurs and leaves the later fields and listeners as they were before this bind.
     */
    private void setupViewHolderSrp(final SRPViewHolder holder, final int position) {

        //Set the data to each UI field
        try {

            // This value only grows, so it records the furthest position bound. cacheNextImage
            // measures distance from it.
            currentDisplayIndex = Math.max(currentDisplayIndex, position);

            holder.mItem = srpList.get(position);

            // The rank sent to tracking is position + 1, reduced by one for every full ten:
            // position 11 gives 12 - 1 = 11, and position 20 gives 21 - 2 = 19.
            int rank = position + 1;
            if (rank >= 10)
                rank = rank - rank / 10;
            holder.rank = String.valueOf(rank);

            final String project_name = holder.mItem.getListingName();

            holder.tvProjectName.setText(project_name);

            final String builder_name = holder.mItem.getBuilderName();

            holder.tvBuilderName.setText(builder_name);

            // A null hidePrice takes the price-on-request branch. The price shows as a single
            // amount when min and max format to the same string, and as "min - max" otherwise.
            if (holder.mItem.getHidePrice() == Boolean.FALSE) {
                String minPriceString = AppMethods.GetAmountDisplayString(holder.mItem.getPropertyPriceMin().longValue());
                String maxPriceString = AppMethods.GetAmountDisplayString(holder.mItem.getPropertyPriceMax().longValue());
                String price;
                if (minPriceString.equals(maxPriceString))
                    price = minPriceString;
                else
                    price = minPriceString + " - " + maxPriceString;

                holder.tvProjectPrice.setText(price);

                // The true-price link appears only when the price is visible and the listing
                // offers a price break-up.
                if (!holder.mItem.isShowPriceBreakUp()) {
                    holder.btnGetTruePrice.setVisibility(View.GONE);
                } else {
                    holder.btnGetTruePrice.setVisibility(View.VISIBLE);
                    holder.btnGetTruePrice.setText(mActivity.getString(R.string.t_est_srp_card_get_tp));
                }
            } else {
                holder.tvProjectPrice.setText("Price on Request");
                holder.btnGetTruePrice.setVisibility(View.GONE);
            }

            // The verified badge shows whenever the listing has a non-empty package display name.
            if (holder.mItem.getPackageDisplayName() == null || holder.mItem.getPackageDisplayName().isEmpty()) {
                holder.verifiedListing.setVisibility(View.GONE);
            } else {
                holder.verifiedListing.setVisibility(View.VISIBLE);
            }

            String location = holder.mItem.getLocality();
            holder.tvProjectLocation.setText(location);

            // getPropertyData returns "type#!#minBhk#!#maxBhk": index 0 is the display type name,
            // and indexes 1 and 2 are the formatted bedroom bounds.
            String propertyDetails = getPropertyData(holder.mItem);

            String[] propertyData = propertyDetails.split("#!#");
            String propertyType = propertyData[0], strMinBHK = "", strMaxBHK = "", strBhk = " BHK";

            // Plots have no bedrooms, so the range uses the area bounds and the measuring unit in
            // place of " BHK".
            if (propertyType.equals("Plot")) {
                strMinBHK = String.valueOf(holder.mItem.getAreaMinInMeasuringUnit());
                strMaxBHK = String.valueOf(holder.mItem.getAreaMaxInMeasuringUnit());
                strBhk = " " + holder.mItem.getMeasuringUnit();
            } else {
                strMinBHK = propertyData[1];
                strMaxBHK = propertyData[2];
            }

            // Pluralises the type, so the text reads min - max BHK Apartments, or a single bound
            // when both bounds match.
            propertyType = " " + propertyType + "s";

            if (strMinBHK.equals(strMaxBHK)) {
                holder.tvProjectBhk.setText(strMinBHK + strBhk + propertyType);
            } else {
                holder.tvProjectBhk.setText(strMinBHK + " - " + strMaxBHK + strBhk + propertyType);
            }

            String image = holder.mItem.getPropertyImageReference();

            String noOfImage = "";
            // A null image count leaves the camera button text empty.
            if (holder.mItem.getNoOfImages() != null)
                noOfImage = holder.mItem.getNoOfImages().toString();

            holder.btnImages.setText(noOfImage);

            // Opens the detail screen with request code 16 so that the host can react when it
            // returns.
            holder.btnImages.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, PropertyDetailActivity.class);
                    intent.putExtra("listingId", holder.mItem.getListingId());
                    intent.putExtra("listing_id_int", holder.mItem.getListingIdInt());
                    mActivity.startActivityForResult(intent, 16);

                    trackItemClick_Snowplow("icon::camera", holder.mItem, holder.rank);
                }
            });

            // The shortlist icon follows the local bookmark store, which addToShortList and
            // removeFromShortList update after the server confirms.
            if (BookmarkedItem.isPropertyBookmarked(holder.mItem.getListingId(), mActivity)) {
                holder.ibShortlist.setImageResource(R.drawable.shortlist);
            } else {
                holder.ibShortlist.setImageResource(R.drawable.icon_shortlist_outline);
            }

            // With an image reference the SQLite cache is checked first, and a miss starts a
            // network download; the centred scale type suits the placeholder shown until a bitmap
            // arrives.
            if (image != null && !image.isEmpty()) {

                String url = RafUtil.getAppropriateImageUrl(image.trim(), RafUtil.getDeviceDensity(mActivity.getResources()));

                holder.ivCardBg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // The stored position lets a finished load skip its bitmap once this view shows
                // another card. It is cleared to "" after an image is set.
                holder.ivCardBg.setTag(String.valueOf(position));

                // The cache is keyed by the density-specific URL, the same key that
                // downloadAndSetImage writes under.
                byte[] imgBytes = SQLiteHelper.getImageFromDB(mActivity, url);
                if (imgBytes == null) {
                    downloadAndSetImage(holder.ivCardBg, url);
                } else {
                    loadImageFromCache(holder.ivCardBg, imgBytes, url);
                }
            } else {
                // Clearing the tag makes any pending load for this view's previous card fail its
                // tag check and discard its bitmap. Cancelling the spin resets rotation before the
                // no-image drawable is shown.
                holder.ivCardBg.setTag("");
                holder.ivCardBg.animate().cancel();
                holder.ivCardBg.setRotation(0);
                holder.ivCardBg.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.ivCardBg.setImageResource(R.drawable.no_image_found);
            }

            // One listener serves the card, its text views and its image, and each view's tag
            // names the tracked click target. The image's tag holds the binding position, so the
            // image is recognised by its id and given a fixed label.
            View.OnClickListener itemClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, PropertyDetailActivity.class);
                    intent.putExtra("listingId", holder.mItem.getListingId());
                    intent.putExtra("listing_id_int", holder.mItem.getListingIdInt());
                    mActivity.startActivity(intent);

                    if (v.getId() == R.id.project_image) {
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

            holder.tvProjectName.setTag("label::project name");
            holder.tvProjectName.setOnClickListener(itemClick);

            // Without login, opens the login screen with request code 5. With login, toggles the
            // shortlist according to the local bookmark state and reports the matching event to
            // MixPanel and Snowplow.
            holder.ibShortlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (Preferences.IsLoggedIn(mActivity)) {

                        Map<String, String> trackingAttributes = getTrackingAttributes_Shortlist(holder.mItem, holder.rank);

                        if (BookmarkedItem.isPropertyBookmarked(holder.mItem.getListingId(), mActivity)) {
                            removeFromShortList(mActivity, holder.mItem.getListingId(), holder);

                            trackingAttributes.put("eventType", "click_on_de-shortlist");
                            MixPanelUtil.trackEvent("De-shortlist", trackingAttributes);
                            SnowPlowUtil.trackUnstructuredEvent("listing_generic_event", trackingAttributes, mActivity);
                        } else {
                            // Only the id, name and city are filled in; on success, addToShortList
                            // saves this object in the local bookmark store.
                            PropertyDetail p = new PropertyDetail();
                            p.setListingId(holder.mItem.getListingId());
                            p.setProjectName(holder.mItem.getListingName());
                            p.setCity(holder.mItem.getCity());
                            addToShortList(mActivity, p, holder);

                            trackingAttributes.put("eventType", "click_on_shortlist");
                            MixPanelUtil.trackEvent("Shortlist", trackingAttributes);
                            SnowPlowUtil.trackUnstructuredEvent("listing_generic_event", trackingAttributes, mActivity);
                        }
                    } else {
                        Intent login_intent = new Intent(mActivity, AuthenticationActivity.class);
                        login_intent.putExtra("pageType", source + ": Map View");
                        login_intent.putExtra("listing_name", project_name);
                        login_intent.putExtra("after_login", 5);
                        mActivity.startActivityForResult(login_intent, 5);
                    }

                }// End of onClick() method

            });


            // call builder
            View.OnClickListener call_builder = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Fetches the listing info first, shows a loading dialog, and continues in
                    // onTaskFinished, which closes the dialog before branching on login state.
                    final GetListingInfoListener getListingInfoListener = new GetListingInfoListener() {
                        @Override
                        public void onTaskFinished(String data) {

                            RafUtil.closeLoadingDialog(mActivity);
                            ListingBuilder listingBuilder = new ListingBuilder();
                            listingBuilder.setBuilderName(holder.mItem.getBuilderName());
                            listingBuilder.setListingName(holder.mItem.getListingName());
                            listingBuilder.setListingAddress(holder.mItem.getLandmark());

                            // get tracking attributes
                            Map<String, String> trackingAttributes = getTrackingAttributes_ContactFlow(holder.mItem, holder.rank, "mobile_response");

                            // check login & process flow accordingly
                            if (Preferences.IsLoggedIn(mActivity)) {

                                // The listing id comes from the tracking map built just above, the
                                // string form of getListingIdInt.
                                ListingDetails listingDetails = new ListingDetails(null, null, null,
                                        Integer.valueOf(trackingAttributes.get("listingId")));


                                // This local source holds the install-referrer UTM source and
                                // hides the adapter field only inside this block; the login branch
                                // below still uses the adapter's page source.
                                String source = Preferences.getInstallReferrerUtmSource(mActivity);
                                String medium = Preferences.getInstallReferrerUtmMedium(mActivity);
                                String campaign = Preferences.getInstallReferrerUtmCampaign(mActivity);

                                // The preference values reported here are fixed strings, not read
                                // from the listing.
                                String preferenceString = "HOME";
                                String testPreference = "Default";

                                MixPanelUtil.trackPreferenceSelected(preferenceString, testPreference, null, null, null);

                                ContactBody body = new ContactBody(Preferences.GetUserId(mActivity),
                                        "mobile_response", "pdp",
                                        listingDetails, null,
                                        source, medium, campaign);

                                body.callContactApi(mActivity, trackingAttributes, holder.mItem.getPackageDisplayName(),
                                        listingBuilder, false);

                            } else {

                                // Without login, everything needed to resume the contact after
                                // login travels in the intent, including the fetched listing data,
                                // and the screen starts with request code 2.
                                Intent login_intent = new Intent(mActivity, AuthenticationActivity.class);
                                login_intent.putExtra("pageType", source + ": Map view");
                                login_intent.putExtra("listing_name", project_name);
                                login_intent.putExtra("package_display_name", holder.mItem.getPackageDisplayName());
                                login_intent.putExtra("listingBuilder", listingBuilder);
                                login_intent.putExtra("contactType", "mobile_response");
                                login_intent.putExtra("listingId", String.valueOf(holder.mItem.getListingIdInt()));
                                login_intent.putExtra("sp_attributes", trackingAttributes.toString());
                                login_intent.putExtra("after_login", 2);
                                login_intent.putExtra("listingInfo", data);
                                mActivity.startActivityForResult(login_intent, 2);

                            }

                            // The contact-builder click goes to MixPanel in both branches. The
                            // login intent took the attribute string before this eventType key was
                            // added.
                            trackingAttributes.put("eventType", "click_on_contact_builder");
                            MixPanelUtil.trackEvent("Click on Contact Builder", trackingAttributes);
                        }
                    };

                    // The dialog is shown right after the request starts, and the listener closes
                    // it in onTaskFinished.
                    AppMethods.getListingInfo_default(String.valueOf(holder.mItem.getListingIdInt()), mActivity, getListingInfoListener);
                    RafUtil.showLoadingDialog("Loading..", mActivity);
                }
            }; // End of onClick() method of call_builder btn


            // The text button and the icon share one listener.
            holder.btnCallBuilder.setOnClickListener(call_builder);
            holder.btnCallBuilderIcon.setOnClickListener(call_builder);

            // The logged-out branch casts the host Activity to
            // SRPListViewAdapter.SrpFinalPriceLogin, so the host must implement it. A failed cast
            // throws ClassCastException, which the NullPointerException catch does not handle.
            holder.btnGetTruePrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent true_price_intent = new Intent(mActivity, TruePriceActivity.class);

                    true_price_intent.putExtra("listingId", holder.mItem.getListingIdInt());
                    true_price_intent.putExtra("package_display_name", holder.mItem.getPackageDisplayName());
                    true_price_intent.putExtra("project_locality", holder.mItem.getLocality());
                    true_price_intent.putExtra("project_min_price", holder.mItem.getPropertyPriceMin());
                    true_price_intent.putExtra("project_max_price", holder.mItem.getPropertyPriceMax());
                    true_price_intent.putExtra("builderName", holder.mItem.getBuilderName());
                    true_price_intent.putExtra("address_line", holder.mItem.getLandmark());
                    true_price_intent.putExtra("project_min_area", holder.mItem.getAreaMinInMeasuringUnit());
                    true_price_intent.putExtra("project_max_area", holder.mItem.getAreaMaxInMeasuringUnit());
                    true_price_intent.putExtra("project_possession_date", holder.mItem.getPossessionDate());
                    true_price_intent.putExtra("source", source);
                    true_price_intent.putExtra("layoutType", 1);

                    // When not logged in, the host opens login with request code 3 and starts the
                    // price screen after it.
                    if (Preferences.IsLoggedIn(mActivity)) {
                        mActivity.startActivity(true_price_intent);

                        trackGetTruePriceClick_snowplow(holder.mItem, holder.rank);

                    } else {
                        ((SRPListViewAdapter.SrpFinalPriceLogin) mActivity).getLogin(3, true_price_intent);
                    }
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Scans every Listing of the Result to find one display type and the bedroom range. The type
     * follows a fixed priority, 1 over 4 over 2 over 6: codes 6, 2, 1 in that order move it from 6
     * to 2 to 1, which ends as Apartment. Bedroom counts are skipped for type 6 and for values
     * that do not parse as numbers. Codes other than 1, 2, 4 and 6 are never chosen as the type.
     */
    private String getPropertyData(Result listingInfo) {
        String PropertyType = "", lowestBHK = "100", topBHK = "-1";

        final int otherType = 6; //Property Type

        List<Listing> listings = listingInfo.getListings();

        for (Listing listingDetail : listings) {

            String type = String.valueOf(listingDetail.getPropertyType());
            String bhk;

            if (!type.equals(String.valueOf(otherType))) {
                bhk = listingDetail.getNoOfBedrooms();

                try {
                    double top = Double.parseDouble(bhk);

                    // Bounds are kept as strings of doubles: after counts 2 and 3, topBHK goes
                    // from "-1" to "2.0" to "3.0", and lowestBHK goes from "100" to "2.0".
                    topBHK = String.valueOf(Math.max(Double.parseDouble(String.valueOf(topBHK)), top));
                    lowestBHK = String.valueOf(Math.min(Double.parseDouble(String.valueOf(lowestBHK)), top));

                } catch (Exception ig) {
                }


            }
            if (type.equals("1"))
                PropertyType = "1";
            else if (!PropertyType.equals("1") && type.equals("4"))
                PropertyType = "4";
            else if (!(PropertyType.equals("1") || PropertyType.equals("4")) && type.equals("2"))
                PropertyType = "2";
            else if (!(PropertyType.equals("1") || PropertyType.equals("4") || PropertyType.equals("2")) && type.equals("6"))
                PropertyType = "6";

        }

        // An unmatched code keeps its numeric string, and an empty type stays empty.
        switch (PropertyType) {
            case "1":
                PropertyType = "Apartment";
                break;
            case "4":
                PropertyType = "RowHouse";
                break;
            case "2":
                PropertyType = "Villa";
                break;
            case "6":
                PropertyType = "Plot";
                break;
        }
        // Both bounds always hold parseable numbers here, either the start values or
        // String.valueOf of a double.
        String data = PropertyType.trim() + "#!#" + RafUtil.getBHKString(Double.parseDouble(lowestBHK)).trim()
                + "#!#" + RafUtil.getBHKString(Double.parseDouble(topBHK)).trim();
        return data;
    }


    /**
     * Builds one attribute map for a card click and sends it to MixPanel as "Click on Project
     * Card" and to Snowplow as "card_click". An empty label falls back to the image label.
     */
    private void trackItemClick_Snowplow(String where_clicked,Result item,String rank){

        if(where_clicked.isEmpty())
            where_clicked = "image::project picture";

        final Map<String, String> attributes = new HashMap<>();

        attributes.put("pageType", "SRP");
        attributes.put("widgetName", "SRP_MAP");
        attributes.put("whereClicked", where_clicked);
        attributes.put("listingId", String.valueOf(item.getListingIdInt()));
        attributes.put("builderId", String.valueOf(item.getCompanyIdInt()));
        attributes.put("minPrice", String.valueOf(item.getPropertyPriceMin()));
        attributes.put("maxPrice", String.valueOf(item.getPropertyPriceMax()));
        // When the unit contains "ft" the raw area is kept. Any other unit is multiplied by 9
        // after longValue drops the fraction, so a minimum of 120.5 is reported as 1080.
        if (item.getMeasuringUnit().toLowerCase().contains("ft")) {
            attributes.put("minArea", String.valueOf(item.getAreaMinInMeasuringUnit()));
            attributes.put("maxArea", String.valueOf(item.getAreaMaxInMeasuringUnit()));
        } else {
            attributes.put("minArea", String.valueOf(item.getAreaMinInMeasuringUnit().longValue() * 9L));
            attributes.put("maxArea", String.valueOf(item.getAreaMaxInMeasuringUnit().longValue() * 9L));
        }
        attributes.put("localities", item.getLocality());
        attributes.put("rank", rank);
        attributes.put("propertyTypes", AppMethods.getPropertyTypes_searchExact(item.getListings()));
        attributes.put("bhk", AppMethods.getBhkValues_searchExact(item.getListings()));

        MixPanelUtil.trackEvent("Click on Project Card", attributes);
        SnowPlowUtil.trackUnstructuredEvent("card_click", attributes, mActivity);

    }


    /**
     * Opens the post-requirement screen and reports the click with position + 1 as its slot.
     */
    private void setupViewHolderPR(final ViewHolderPostRequirements holder, final int position) {

        holder.btnPostRequirement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mActivity.startActivity(new Intent(mActivity, PostRequirements.class));

                SnowPlowUtil.trackPostRequirementClick_snowplow("SRP",mActivity,position+1);

            }
        });

    }


    /**
     * Looks up the card's child views once for each inflated layout. mItem and rank are set on
     * every bind and read by the click listeners.
     */
    class SRPViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        ImageView ivCardBg;
        RobotoRegularTextView tvProjectName, tvProjectLocation, tvBuilderName, btnGetTruePrice, tvProjectBhk;
        RobotoBoldTextView tvProjectPrice;
        TextView btnImages, btnCallBuilder;
        View btnCallBuilderIcon;
        ImageView ibShortlist, verifiedListing;
        Result mItem;
        String rank;

        SRPViewHolder(View view) {
            super(view);
            mView = view;

            ivCardBg = (ImageView) mView.findViewById(R.id.project_image);

            tvProjectName = (RobotoRegularTextView) mView.findViewById(R.id.tvProjectName);
            tvProjectPrice = (RobotoBoldTextView) mView.findViewById(R.id.tvProjectPrice);
            tvProjectLocation = (RobotoRegularTextView) mView.findViewById(R.id.tvProjectLocation);
            tvProjectBhk = (RobotoRegularTextView) mView.findViewById(R.id.tvProjectBhk);
            tvBuilderName = (RobotoRegularTextView) mView.findViewById(R.id.tvBuilderName);
            btnGetTruePrice = (RobotoRegularTextView) mView.findViewById(R.id.btnGetTruePrice);
            // The lookup is cast to RobotoButton and stored as a TextView, so the layout view must
            // be a RobotoButton.
            btnImages = (RobotoButton) mView.findViewById(R.id.btnImages);
            btnCallBuilder = (TextView) mView.findViewById(R.id.SRP_cardCallBuilder);
            btnCallBuilderIcon = mView.findViewById(R.id.SRP_cardCallBuilder_icon);
            ibShortlist = (ImageView) mView.findViewById(R.id.ibShortlist);
            verifiedListing = (ImageView) mView.findViewById(R.id.verified_listing);
        }

        @Override
        public String toString() {
            return super.toString() + " '";
        }
    }



    /**
     * Holder for the Space spacer, which has nothing to bind.
     */
    class ViewHolderBlankCard extends RecyclerView.ViewHolder {



        ViewHolderBlankCard(View view) {
            super(view);

        }
    }


    /**
     * Holder for the post-requirement card; only its button is wired, in setupViewHolderPR.
     */
    class ViewHolderPostRequirements extends RecyclerView.ViewHolder {
        final View mView;
        RobotoButton btnPostRequirement;

        ViewHolderPostRequirements(View view) {
            super(view);

            mView = view;

            btnPostRequirement = (RobotoButton) mView.findViewById(R.id.btnPostRequirement);

        }


        @Override
        public String toString() {
            return super.toString() + " '";
        }
    }


    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Sends the add request asynchronously. Only a body whose response string is exactly "true"
     * counts as success: the bookmark is then saved locally, the icon on the given holder is
     * filled, and the dashboard tab count is refreshed when the context is MyDashboardActivity. A
     * missing body, any other string or a network failure only shows the error toast.
     */
    public void addToShortList(final Context context, final PropertyDetail propertyDetail, final SRPViewHolder holder) {

        String public_key = Preferences.GetApiPublicKey(context);

        AppController.RestClient().addToShortlist(public_key, propertyDetail.getListingId()).enqueue(new retrofit2.Callback<ApiResponse<String>>() {
            @Override
            public void onResponse(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {

                if (response == null || response.body() == null || response.body().getResponse() == null) {
                    AppMethods.toastMessage(context, context.getString(R.string.shortlist_exception));
                    return;
                }

                String response_string = response.body().getResponse();


                if (response_string != null && response_string.equals("true")) {
                    AppMethods.toastMessage(context, context.getString(R.string.shortlist_success));
                    BookmarkedItem.addFavouriteProperty(propertyDetail.getListingId(), propertyDetail, context);
                    holder.ibShortlist.setImageResource(R.drawable.shortlist);

                    if (context instanceof MyDashboardActivity)
                        ((MyDashboardActivity) context).updateTabItemCount();
                } else {
                    AppMethods.toastMessage(context, context.getString(R.string.shortlist_exception));
                }

            }

            @Override
            public void onFailure(Call<ApiResponse<String>> call, Throwable t) {
                AppMethods.toastMessage(context, context.getString(R.string.shortlist_exception));
            }
        });
    }

    /**
     * Sends the removal request asynchronously, with the same success rule as addToShortList. A
     * null response string reaches the error toast through the equals check rather than the first
     * guard.
     */
    public void removeFromShortList(final Context context, final String listingId, final SRPViewHolder holder) {

        String public_key = Preferences.GetApiPublicKey(context);

        AppController.RestClient().removeFromShortlist(public_key, listingId).enqueue(new retrofit2.Callback<ApiResponse<String>>() {
            @Override
            public void onResponse(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {

                if (response == null || response.body() == null) {
                    AppMethods.toastMessage(context, context.getString(R.string.shortlist_exception));
                    return;
                }

                String response_string = response.body().getResponse();

                if (response_string != null && response_string.equals("true")) {
                    AppMethods.toastMessage(context, context.getString(R.string.unshortlist_success));
                    BookmarkedItem.deleteBookmarkedProperty(listingId, context);

                    holder.ibShortlist.setImageResource(R.drawable.icon_shortlist_outline);

                    if (context instanceof MyDashboardActivity)
                        ((MyDashboardActivity) context).updateTabItemCount();

                } else {
                    AppMethods.toastMessage(context, context.getString(R.string.shortlist_exception));
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<String>> call, Throwable t) {
                AppMethods.toastMessage(context, context.getString(R.string.shortlist_exception));
            }
        });


    }

    /**
     * Sent to MixPanel only, with the possession date converted by SnowPlowUtil.
     */
    private void trackGetTruePriceClick_snowplow(Result mItem, String rank) {

        final Map<String, String> attributes = new HashMap<>();

        attributes.put("rank", rank);
        attributes.put("eventType", "click_on_get_true_price");
        attributes.put("widgetName", "SRP_MAP");
        attributes.put("bhk", AppMethods.getBhkValues_searchExact(mItem.getListings()));
        attributes.put("propertyTypes", AppMethods.getPropertyTypes_searchExact(mItem.getListings()));
        attributes.put("pageType", "SRP");
        attributes.put("localities", mItem.getLocality());
        attributes.put("listingId", String.valueOf(mItem.getListingIdInt()));
        attributes.put("possessionDate",   SnowPlowUtil.getPossessionDate(mItem.getPossessionDate()));

        MixPanelUtil.trackEvent("Click on Project Card Get TP Link", attributes);
    }


    /**
     * Extends the shortlist attributes with the contact type, mapped through AppConstant's contact
     * type table, and the stored dnd and white-list values.
     */
    public Map<String, String> getTrackingAttributes_ContactFlow(Result mItem, String rank, String contactType) {

        Map<String, String> trackingAttributes = getTrackingAttributes_Shortlist(mItem, rank);

        trackingAttributes.put("contactType", AppConstant.getContactTypeMap().get(contactType));
        trackingAttributes.put("dndStatus", Preferences.GetKeyValue(mActivity, "dndStatus"));
        trackingAttributes.put("whiteListStatus", Preferences.GetKeyValue(mActivity, "whiteListStatus"));

        return trackingAttributes;
    }

    /**
     * Shared base for shortlist and contact tracking. Unlike trackItemClick_Snowplow, it uses
     * pageType "Map search" and adds the possession date but not bhk.
     */
    public Map<String, String> getTrackingAttributes_Shortlist(Result mItem, String rank) {

        Map<String, String> attributes = new HashMap<>();

        // Any exception stops the filling, and the map returns with only the keys set so far, so
        // callers must allow for missing keys.
        try {
            attributes.put("pageType", "Map search");
            attributes.put("widgetName", "SRP_MAP");
            attributes.put("listingId", String.valueOf(mItem.getListingIdInt()));
            attributes.put("minPrice", String.valueOf(mItem.getPropertyPriceMin()));
            attributes.put("maxPrice", String.valueOf(mItem.getPropertyPriceMax()));
            if (mItem.getMeasuringUnit().toLowerCase().contains("ft")) {
                attributes.put("minArea", String.valueOf(mItem.getAreaMinInMeasuringUnit()));
                attributes.put("maxArea", String.valueOf(mItem.getAreaMaxInMeasuringUnit()));
            } else {
                attributes.put("minArea", String.valueOf(mItem.getAreaMinInMeasuringUnit().longValue() * 9L));
                attributes.put("maxArea", String.valueOf(mItem.getAreaMaxInMeasuringUnit().longValue() * 9L));
            }
            attributes.put("localities", mItem.getLocality());
            attributes.put("rank", rank);
            attributes.put("possessionDate", SnowPlowUtil.getPossessionDate(mItem.getPossessionDate()));
            attributes.put("propertyTypes", AppMethods.getPropertyTypes_searchExact(mItem.getListings()));
        } catch (Exception e) {
            //silently fail
        }

        return attributes;
    }

    /**
     * Decodes cached bytes on a new thread and applies the bitmap on the UI thread only if the
     * view's tag still equals the tag read at call time. A failed decode falls back to
     * downloadAndSetImage under the same tag check, so an unreadable cache entry leads to a fresh
     * download.
     */
    private void loadImageFromCache(ImageView ivImage, byte[] imgByte, String url) {

        final String imageUrl = url;
        final byte[] imgByt = imgByte;
        final ImageView ivImg = ivImage;
        // Captured before the thread starts, while the tag still holds this bind's position.
        final String boundTag = String.valueOf(ivImage.getTag());

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bmp = RafUtil.getImage(imgByt);

                if (bmp != null && mActivity != null) {

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!boundTag.equals(String.valueOf(ivImg.getTag()))) return;
                                ivImg.animate().cancel();
                                ivImg.setRotation(0);
                                ivImg.setScaleType(ImageView.ScaleType.FIT_XY);
                                ivImg.setImageBitmap(bmp);
                                // Clearing the tag marks the view as filled, so any other load
                                // still pending for this view fails its tag check and is dropped.
                                ivImg.setTag("");

                                findParentAndScrollToBottom(ivImg);
                            } catch (Exception e) {

                            }
                        }
                    });
                } else {
                    if (mActivity != null)
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (boundTag.equals(String.valueOf(ivImg.getTag())))
                                        downloadAndSetImage(ivImg, imageUrl);
                                } catch (Exception e) {

                                }
                            }
                        });
                }
            }
        });
        t.start();

    }

    /**
     * Shows a spinning refresh drawable and fetches the image on an AsyncTask. On success it stops
     * the spin, applies the bitmap if the view is still bound to the same tag, and stores the
     * bytes in SQLite on another thread. It also schedules one prefetch step through
     * cacheNextImage.
     */
    private void downloadAndSetImage(final ImageView imageView, final String imageUrl) {
        cacheNextImage();

        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.img_refresh);

        imageView.animate().setDuration(3 * 60 * 1000); // 3 minutes
        // Both calls configure the view's single animator, so the 45000-degree turn, 125 full
        // rotations, runs over the three-minute duration set above.
        imageView.animate().rotationBy(15 * 3000).setInterpolator(new LinearInterpolator()).start();

        final String boundTag = String.valueOf(imageView.getTag());

        new AsyncTask<Void,Void, Bitmap>(){
            @Override
            protected Bitmap doInBackground(Void... params) {
                URL url;
                Bitmap bmp = null;
                InputStream is = null;
                try {
                    // Spaces are percent-encoded before the URL is built; all other characters are
                    // used as given.
                    url = new URL(imageUrl.replace(" ", "%20"));
                    is = url.openConnection().getInputStream();
                    // Decode failures, network errors and OutOfMemoryError all return null, which
                    // leaves the spinner running until its animation ends and caches nothing.
                    bmp = RafUtil.normalizeImageDimension(BitmapFactory.decodeStream(is),450);
                }catch (OutOfMemoryError e){

                } catch (Exception e) {
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                }
                return bmp;
            }

            @Override
            protected void onPostExecute(final Bitmap result) {
                if (result != null){
                    imageView.animate().cancel();
                    imageView.setRotation(0);

                    // The bitmap is applied only if the view still shows the card it was started
                    // for. It is cached either way.
                    if(boundTag.equals(String.valueOf(imageView.getTag()))) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageBitmap(result);
                        imageView.setTag("");
                        findParentAndScrollToBottom(imageView);
                    }

                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SQLiteHelper.insertImage(mActivity,RafUtil.getBytes(result), imageUrl);
                        }

                    });
                    t.start();
                }
            }
        }.execute();

    }

    /**
     * Scrolls to the bottom only when the image's great-grandparent is a ScrollView. Each level is
     * null-checked, so a detached view does nothing.
     */
    public  void findParentAndScrollToBottom(ImageView projectImage) {
        if(projectImage!=null){
            if(projectImage.getParent()!=null){
                if(projectImage.getParent().getParent()!=null){
                    if(projectImage.getParent().getParent().getParent()!=null){
                        if(projectImage.getParent().getParent().getParent() instanceof ScrollView)
                            ((ScrollView)projectImage.getParent().getParent().getParent()).fullScroll(View.FOCUS_DOWN);
                    }
                }
            }
        }
    }


}
