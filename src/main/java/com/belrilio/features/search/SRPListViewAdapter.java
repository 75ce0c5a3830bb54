/*
 * Binds search results to RecyclerView rows, turning each Result into a project card with name,
 * builder, price, BHK or area summary and cover image, and rendering view type 1 as a
 * post-requirement card. Cover images come from the SQLite image store when present and are
 * downloaded otherwise. Each download also starts cacheNextImage, which pre-fetches upcoming cards
 * one step at a time through imageDownloadListener. currentDisplayIndex is shared by binding and
 * pre-caching. Card clicks open detail, price-breakup or login screens, call the shortlist,
 * contact and calling-queue endpoints, and send MixPanel and SnowPlow events.
 */
package com.belrilio.features.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilio.AppController;
import com.belrilio.R;
import com.belrilio.features.authentication.AuthenticationActivity;
import com.belrilio.features.profile.MyDashboardActivity;
import com.belrilio.features.properties.FinalPriceActivity;
import com.belrilio.features.properties.PropertyDetail;
import com.belrilio.features.properties.PropertyDetailActivity;
import com.belrilio.features.shared.models.BookmarkedItem;
import com.belrilio.features.shared.models.ListingBuilder;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.interfaces.GetListingInfoListener;
import com.belrilio.interfaces.ImageDownloadListener;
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

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Row count comes from itemCount rather than from srpList, so positions past the end of srpList
 * render as post-requirement cards.
 */
public class SRPListViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructors assign the caller's list here directly, so later changes to that list show
     * up at the next bind. getItemCount does not follow them until setItemCount is called.
     */
    public List<Result> srpList = new ArrayList<>();
    /**
     * Created in initializeImageCaching and passed to every pre-cache download, so each finished
     * download calls cacheNextImage again and the chain moves one position forward.
     */
    public ImageDownloadListener imageDownloadListener;
    /**
     * Position most recently chosen for pre-caching; it starts at 1 and cacheNextImage only ever
     * raises it.
     */
    int currentCacheIndex;
    /**
     * Highest position bound so far, by either card type; cacheNextImage uses it as the lower edge
     * of its look-ahead window.
     */
    int currentDisplayIndex;
    /**
     * Delay in milliseconds before each pre-cache step runs on the main looper, which spaces the
     * chained downloads apart.
     */
    long waitTime = 751;
    private String source = "";
    /**
     * Selected property type codes, stored as numeric strings that Integer.parseInt turns into
     * display names for the position-0 header.
     */
    ArrayList<String> current_property_types = new ArrayList<>();
    /**
     * Selected localities, joined with commas for the header; when none are set, the saved
     * selected city is used instead.
     */
    ArrayList<String> currentLocalities = new ArrayList<>();
    /**
     * Selected BHK values; they only affect the header text on position 0.
     */
    ArrayList<String> current_bhks = new ArrayList<>();
    /**
     * Result count shown in the position-0 header; while it is null, the count header stays
     * hidden.
     */
    public Integer mNumProjectsCount;
    private Activity mActivity;
    /**
     * Value returned by getItemCount; it is set from items.size() at construction and changes only
     * through setItemCount.
     */
    private int itemCount;
    /**
     * When non-null, hides the count header on a search card at position 0.
     */
    private String listingIds = null;
    /**
     * When set, position 0 of a search card shows this name instead of the count header.
     */
    private String collectionName = null;
    /**
     * Receives the price-breakup intent when the user is not logged in; it may be null, and then
     * that click does nothing.
     */
    SrpFinalPriceLogin mListener;

    private boolean isFromDeepLinking;

    /**
     * Plain constructor; a null item list gives a count of zero, and no filters, listener or
     * header name are set.
     */
    public SRPListViewAdapter(Activity activity, List<Result> items, String source) {
        mActivity = activity;
        srpList = items;
        this.source = source;
        if (items != null) {
            itemCount = items.size();
        }else{
            itemCount = 0;
        }
        initializeImageCaching();
    }

    /**
     * Same as the plain constructor, but also sets the collection name that replaces the count
     * header on position 0.
     */
    public SRPListViewAdapter(Activity activity, List<Result> items, String source, String collectionName) {
        mActivity = activity;
        srpList = items;
        this.source = source;
        if (items != null) {
            itemCount = items.size();
        }else{
            itemCount = 0;
        }
        this.collectionName = collectionName;
        initializeImageCaching();
    }

    /**
     * Constructor used with active search filters; it stores the filter lists, the login callback
     * and listingIds, which together control the position-0 header and the price-breakup login
     * path.
     */
    public SRPListViewAdapter(Activity activity, List<Result> items, String source, ArrayList<String> property_types, ArrayList<String> localities, ArrayList<String> selectedBHK, SrpFinalPriceLogin mListener, boolean isFromDeepLinking, String listingIds) {
        mActivity = activity;
        srpList = items;
        this.source = source;
        this.current_property_types = property_types;
        this.currentLocalities = localities;
        this.current_bhks = selectedBHK;
        this.mListener = mListener;
        this.listingIds = listingIds;
        this.isFromDeepLinking = isFromDeepLinking;
        if (items != null) {
            itemCount = items.size();
        }else{
            itemCount = 0;
        }
        initializeImageCaching();
    }

    /**
     * Sets up the pre-cache state only; no download starts until downloadAndSetImage first calls
     * cacheNextImage.
     */
    private void initializeImageCaching() {
        // The first step computes max(1 + 1, 0 + 1) = 2, so chained pre-caching begins at position
        // 2, while positions 0 and 1 load when they are bound.
        currentCacheIndex = 1;

        imageDownloadListener = new ImageDownloadListener() {
            @Override
            public void onTaskFinished() {
                cacheNextImage();
            }
        };


    }

    // Pre-caches the image of the next card, staying within a few positions ahead of the displayed one
    public void cacheNextImage() {


        try {
            // Posting to the main looper runs every step on the UI thread, whichever thread the
            // download callback came from, so the index fields are only changed on that thread.
            Handler h = new Handler(Looper.getMainLooper());
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The index moves forward by at least one and never falls behind the
                        // displayed card. Example: with cache index 3 and display index 10, the
                        // next target is 11.
                        currentCacheIndex = Math.max(currentCacheIndex + 1, currentDisplayIndex + 1);

                        // The chain stops at the end of the list, at a card with no image
                        // reference, or eight positions past the display index. With display 10 it
                        // fetches up to 18 and stops at 19. It then restarts only when a later
                        // bind calls downloadAndSetImage.
                        if (currentCacheIndex < srpList.size()
                                && srpList.get(currentCacheIndex).getPropertyImageReference() != null
                                && currentCacheIndex < (currentDisplayIndex + 9)) {
                            // The URL is built with the same trim and density rule the binding
                            // code uses, so it names the same image file the card will ask for.
                            String imageUrl = RafUtil.getAppropriateImageUrl(srpList.get(currentCacheIndex).getPropertyImageReference().trim(), RafUtil.getDeviceDensity(mActivity.getResources()));
                            // imageDownloadListener is passed so that onTaskFinished schedules the
                            // following step.
                            NetworkUtil.downloadAndCacheImage(imageUrl, mActivity, imageDownloadListener);
                        }
                    }catch (Exception e){
                        RafUtil.log("Oops","error while trying to cache image");

                    }

                }
            }, waitTime);
        } catch (Exception e) {
            RafUtil.log("test",e.getMessage());
        }



    }

    /**
     * View type 0 inflates the project card; any other type inflates the post-requirement card.
     * This matches the two values getItemViewType returns.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.srp_list_item, parent, false);
            viewHolder = new SRPViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_requirement_card, parent, false);
            viewHolder = new ViewHolderPostRequirements(view);
        }
        return viewHolder;
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Dispatches on the holder's own view type, which getItemViewType decided, so the casts below
     * match the holder that onCreateViewHolder built.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        switch (holder.getItemViewType()) {
            case 1:
                ViewHolderPostRequirements vh2 = (ViewHolderPostRequirements) holder;
                setupViewHolderPR(vh2, position);
                break;
            default:
                SRPViewHolder vhd = (SRPViewHolder) holder;
                setupViewHolderSrp(vhd, position);
                break;
        }
    }

    /**
     * Every piece of view state is set on each call, because recycled views keep the content and
     * listeners of their previous card. A NullPointerException anywhere ends binding at that
     * point, leaving the rest of the card as it was.
     */
    private void setupViewHolderSrp(final SRPViewHolder holder, final int position) {
        try {
            // currentDisplayIndex only grows. After scrolling down to position 20 and back to 5 it
            // stays 20, which drives the pre-cache window.
            currentDisplayIndex = Math.max(currentDisplayIndex, position);

            // Builds the locality text by joining with commas, so ["A", "B"] becomes "A,B".
            String locality = "";
            if (currentLocalities != null && currentLocalities.size() > 0) {
                for (int i = 0; i < currentLocalities.size(); i++) {
                    if (i == currentLocalities.size() - 1) {
                        locality = locality + currentLocalities.get(i);
                    } else {
                        locality = locality + currentLocalities.get(i) + ",";
                    }
                }

            } else {
                locality = Preferences.GetSelectedCity(mActivity);
            }
            // Adds the suffix only after the last value, so ["2", "3"] becomes "2,3BHK"; with no
            // selection the text stays empty.
            String bhk = "";
            if (current_bhks != null && current_bhks.size() > 0) {
                for (int i = 0; i < current_bhks.size(); i++) {
                    if (i == current_bhks.size() - 1) {
                        bhk = bhk + current_bhks.get(i) + "BHK";
                    } else {
                        bhk = bhk + current_bhks.get(i) + ",";
                    }
                }
            }

            TextView tvNumProjects = (TextView) holder.mView.findViewById(R.id.tv_num_projects);
            // The header can only show on position 0, and the collection name takes precedence
            // over the count. In every other case it is set to GONE so that a recycled first card
            // does not keep showing it.
            if (position == 0 && collectionName != null) {
                tvNumProjects.setVisibility(View.VISIBLE);
                tvNumProjects.setText(collectionName);
            } else if (position == 0 && mNumProjectsCount != null && listingIds == null) {
                tvNumProjects.setVisibility(View.VISIBLE);
                // Type names are listed only when one to three types are selected; four or more
                // fall back to the generic "projects" wording. Example: count 12, bhk "2BHK", one
                // type, locality "X" gives "12 2BHK <type name> for sale in X".
                if (current_property_types != null && current_property_types.size() > 0 && current_property_types.size() < 4) {
                    String propertyType = "";
                    for (int i = 0; i < current_property_types.size(); i++) {
                        String property = AppMethods.getProperTypeName(Integer.parseInt(current_property_types.get(i)));
                        if (i == current_property_types.size() - 1) {
                            propertyType = propertyType + property;
                        } else {
                            propertyType = propertyType + property + ",";
                        }
                    }
                    tvNumProjects.setText(String.format("%s %s %s for sale in %s", String.valueOf(mNumProjectsCount), bhk, propertyType, locality));
                } else {
                    tvNumProjects.setText(String.format("%s %s projects in %s", String.valueOf(mNumProjectsCount), bhk, locality));
                }

            } else {
                tvNumProjects.setVisibility(View.GONE);
            }


            // The Result is stored on the holder so the click listeners read the card's current
            // item and rank when they fire.
            holder.mItem = srpList.get(position);
            // Rank skips one position for every ten items
            int rank = (position + 1);
            if (rank >= 10) {
                // Worked values: position 8 gives rank 9, position 9 gives 10 - 1 = 9, and
                // position 19 gives 20 - 2 = 18.
                rank = rank - (rank / 10);
            }
            holder.rank = String.valueOf(rank);
            final String project_name = holder.mItem.getListingName();
            holder.tvProjectName.setText(project_name);
            final String builder_name = holder.mItem.getBuilderName();
            holder.tvBuilderName.setText(builder_name);


            // The price and the breakup button appear only when hidePrice is false; otherwise the
            // card shows the request text and hides the button.
            if (holder.mItem.getHidePrice() == Boolean.FALSE) {
                String minPriceString = AppMethods.GetAmountDisplayString(holder.mItem.getPropertyPriceMin());
                String maxPriceString = AppMethods.GetAmountDisplayString(holder.mItem.getPropertyPriceMax());
                String price;
                // Min and max are compared after formatting, so two amounts that format to the
                // same string show as one price rather than a range.
                if (minPriceString.equals(maxPriceString)) {
                    price = minPriceString;
                } else {
                    price = minPriceString + " - " + maxPriceString;
                }
                holder.tvProjectPrice.setText(price);

                holder.btnGetTruePrice.setVisibility(View.VISIBLE);
                if (!holder.mItem.isShowPriceBreakUp()) {
                    holder.btnGetTruePrice.setVisibility(View.GONE);
                } else {
                    holder.btnGetTruePrice.setVisibility(View.VISIBLE);
                    holder.btnGetTruePrice.setText(mActivity.getString(R.string.see_price_breakup));
                }
            } else {
                holder.btnGetTruePrice.setVisibility(View.GONE);
                holder.tvProjectPrice.setText("Price on Request");
            }

            String location = holder.mItem.getLocality();
            holder.tvProjectLocation.setText(location);

            // getPropertyData returns "type#!#min#!#max", so the split always yields three parts:
            // the type name and the two BHK strings.
            String[] propertyData = getPropertyData(holder.mItem).split("#!#");
            String property_type = propertyData[0];
            String bhk_min, bhk_max, measuringUnit;
            // Plots have no bedrooms, so the item's area range and measuring unit take the place
            // of the BHK range.
            if (property_type.equals("Plot")) {
                bhk_min = String.valueOf(holder.mItem.getAreaMinInMeasuringUnit());
                bhk_max = String.valueOf(holder.mItem.getAreaMaxInMeasuringUnit());
                measuringUnit = " " + holder.mItem.getMeasuringUnit();
            } else {
                bhk_min = propertyData[1];
                bhk_max = propertyData[2];
                measuringUnit = " BHK";
            }
            // Makes the label plural: "Apartment" with min and max 2 and 3 becomes "2 - 3 BHK
            // Apartments", and equal values give "2 BHK Apartments".
            property_type = " " + property_type + "s";
            if (bhk_min.equals(bhk_max)) {
                holder.tvProjectBhk.setText(bhk_min + measuringUnit + property_type);
            } else {
                holder.tvProjectBhk.setText(bhk_min + " - " + bhk_max + measuringUnit + property_type);
            }


            String image = holder.mItem.getPropertyImageReference();
            String numImages = "";

            // The images button shows the image count, or is left empty when the count is null.
            if (holder.mItem.getNoOfImages() != null) {
                numImages = holder.mItem.getNoOfImages().toString();
            }

            holder.btnImages.setText(numImages);
            // Opens the detail screen with request code 16. A calling-queue ID is requested first
            // whenever the response-generated flag is not set.
            holder.btnImages.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent propertyDetailIntent = new Intent(mActivity, PropertyDetailActivity.class);
                    propertyDetailIntent.putExtra("listingId", holder.mItem.getListingId());
                    propertyDetailIntent.putExtra("package_display_name", holder.mItem.getPackageDisplayName());
                    propertyDetailIntent.putExtra("listing_id_int", holder.mItem.getListingIdInt());
                    if (!Preferences.isResponseGeneratedFlag(mActivity)) {
                        generateCallingQueueID(holder.mItem.getListingId(), holder.mItem.getCity(), holder.mItem.getLocality());
                    }
                    mActivity.startActivityForResult(propertyDetailIntent, 16);
                    trackItemClick_Snowplow("Camera icon", holder.mItem, holder.rank);
                }
            });

            // The heart reflects the local bookmark store at bind time; the shortlist callbacks
            // change it later only when the server confirms.
            if (BookmarkedItem.isPropertyBookmarked(holder.mItem.getListingId(), mActivity)) {
                holder.ibShortlist.setImageResource(R.drawable.shortlist_heart);
            } else {
                holder.ibShortlist.setImageResource(R.drawable.un_shortlisted);
            }

            // The verified badge is shown only when the package display name is non-empty.
            if (holder.mItem.getPackageDisplayName() != null && !holder.mItem.getPackageDisplayName().isEmpty()) {
                holder.verifiedListing.setVisibility(View.VISIBLE);
            } else {
                holder.verifiedListing.setVisibility(View.GONE);
            }



            // The position tag is set before either loader starts, because each loader captures it
            // as boundTag. Cached bytes are decoded off the UI thread; a cache miss goes straight
            // to a download.
            if (image != null && !image.isEmpty()) {
                String url = RafUtil.getAppropriateImageUrl(image.trim(), RafUtil.getDeviceDensity(mActivity.getResources()));
                holder.ivCardBg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // The position tag is read back when the download finishes, to decide whether this
                // view still shows the same card.
                holder.ivCardBg.setTag(String.valueOf(position));
                byte[] imgBytes = SQLiteHelper.getImageFromDB(mActivity, url);
                if (imgBytes == null) {
                    downloadAndSetImage(holder.ivCardBg, url);
                } else {
                    loadImageFromCache(holder.ivCardBg, imgBytes, url);
                }

            } else {
                // Setting the tag to "" means any loader still pending for this view's previous
                // card sees a different tag and drops its result. The placeholder spinner is also
                // stopped and its rotation reset.
                holder.ivCardBg.setTag("");
                holder.ivCardBg.animate().cancel();
                holder.ivCardBg.setRotation(0f);
                holder.ivCardBg.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.ivCardBg.setImageResource(R.drawable.no_image_found);
            }
            // A single listener serves the card, the labels and the image. The clicked view's tag
            // names the area for tracking, but the image is recognised by its id because its tag
            // holds the position or "".
            OnClickListener itemClick = new OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent propertyDetailIntent = new Intent(mActivity, PropertyDetailActivity.class);

                    propertyDetailIntent.putExtra("listingId", holder.mItem.getListingId());
                    propertyDetailIntent.putExtra("listing_id_int", holder.mItem.getListingIdInt());
                    if (!Preferences.isResponseGeneratedFlag(mActivity)) {
                        generateCallingQueueID(holder.mItem.getListingId(), holder.mItem.getCity(), holder.mItem.getLocality());
                    }
                    propertyDetailIntent.putExtra("package_display_name", holder.mItem.getPackageDisplayName());
                    mActivity.startActivityForResult(propertyDetailIntent, 16);
                    if (v.getId() == R.id.iv_card_bg) {
                        trackItemClick_Snowplow("image::project picture", holder.mItem, holder.rank);
                    } else {
                        trackItemClick_Snowplow(String.valueOf(v.getTag()), holder.mItem, holder.rank);
                    }

                }
            };
            // These tags are tracking labels, read back by itemClick when one of these views is
            // clicked.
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

            // Logged-in users toggle the shortlist through the API, and the heart only changes
            // when the server replies "true". Logged-out users are sent to login with request code
            // 5 instead.
            holder.ibShortlist.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The attribute map is built once before branching, so each path adds its own
                    // eventType to the same map before sending it.
                    Map<String, String> spAttributesMap = getTrackingAttributes_Shortlist(holder.mItem, holder.rank);
                    if (Preferences.IsLoggedIn(mActivity)) {
                        if (BookmarkedItem.isPropertyBookmarked(holder.mItem.getListingId(), mActivity)) {
                            removeFromShortList(holder.mItem.getListingId(), holder);
                            spAttributesMap.put("eventType", "click_on_de-shortlist");
                            MixPanelUtil.trackEvent("De-shortlist", spAttributesMap);
                            SnowPlowUtil.trackUnstructuredEvent("listing_generic_event", spAttributesMap, mActivity);
                        } else {
                            PropertyDetail propertyObject = new PropertyDetail();
                            propertyObject.setListingId(holder.mItem.getListingId());
                            propertyObject.setProjectName(holder.mItem.getListingName());
                            propertyObject.setCity(holder.mItem.getCity());
                            addToShortList(mActivity, propertyObject, holder);
                            // The dashboard count is refreshed here, right after the request is
                            // sent, and again in addToShortList when the server confirms.
                            if (mActivity instanceof MyDashboardActivity) {
                                ((MyDashboardActivity) mActivity).updateTabItemCount();
                            }
                            spAttributesMap.put("eventType", "click_on_shortlist");
                            MixPanelUtil.trackEvent("Shortlist", spAttributesMap);
                            SnowPlowUtil.trackUnstructuredEvent("listing_generic_event", spAttributesMap, mActivity);
                        }
                    } else {
                        // A shortlist click event is tracked before login, even though nothing is
                        // added yet.
                        spAttributesMap.put("eventType", "click_on_shortlist");
                        MixPanelUtil.trackEvent("Shortlist", spAttributesMap);

                        Intent intent = new Intent(mActivity, AuthenticationActivity.class);
                        intent.putExtra("pageType", source + ": List view");
                        intent.putExtra("listing_name", project_name);
                        intent.putExtra("after_login", 5);
                        mActivity.startActivityForResult(intent, 5);
                    }
                }
            });

            // Fetches the listing info first and shows a loading dialog until the callback closes
            // it. The callback then either calls the contact API or, for logged-out users, opens
            // login with request code 2, carrying the fetched data so the contact can finish
            // afterwards.
            OnClickListener call_builder = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GetListingInfoListener getListingInfoListener = new GetListingInfoListener() {
                        @Override
                        public void onTaskFinished(final String data) {
                            RafUtil.closeLoadingDialog(mActivity);
                            ListingBuilder listingBuilder = new ListingBuilder();
                            listingBuilder.setBuilderName(holder.mItem.getBuilderName());
                            listingBuilder.setListingName(holder.mItem.getListingName());
                            listingBuilder.setListingAddress(holder.mItem.getLandmark());

                                final Map<String, String> spAttributesMap = getTrackingAttributes_ContactFlow(holder.mItem, holder.rank, "mobile_response");
                                if (Preferences.IsLoggedIn(mActivity)) {

                                    // The numeric listing id is read back from the tracking map,
                                    // where getTrackingAttributes_Shortlist stored it as
                                    // String.valueOf(getListingIdInt()).
                                    final ListingDetails listingDetails = new ListingDetails(null, null, null, Integer.valueOf(spAttributesMap.get("listingId")));
                                    String installReferrerUtmSource = Preferences.getInstallReferrerUtmSource(mActivity);
                                    String installReferrerUtmMedium = Preferences.getInstallReferrerUtmMedium(mActivity);
                                    String installReferrerUtmCampaign = Preferences.getInstallReferrerUtmCampaign(mActivity);
                                    MixPanelUtil.trackPreferenceSelected("HOME", "Default", null, null, null);
                                    final ContactBody contactBody = new ContactBody(Preferences.GetUserId(mActivity), "mobile_response", "srp", listingDetails, null, installReferrerUtmSource, installReferrerUtmMedium, installReferrerUtmCampaign);
                                    ArrayList<ListingBuilder> builderList = new ArrayList<>();
                                    builderList.add(listingBuilder);
                                    String listingId = holder.mItem.getListingIdInt().toString();
                                    contactBody.callContactApi(mActivity, spAttributesMap, holder.mItem.getPackageDisplayName(), builderList, false, null, listingId);
                                } else {
                                    Intent intent = new Intent(mActivity, AuthenticationActivity.class);
                                    intent.putExtra("pageType", "SRP");
                                    intent.putExtra("listing_name", project_name);
                                    intent.putExtra("contactType", "mobile_response");
                                    intent.putExtra("listingId", String.valueOf(holder.mItem.getListingIdInt()));
                                    intent.putExtra("listingBuilder", listingBuilder);
                                    intent.putExtra("sp_attributes", spAttributesMap.toString());
                                    intent.putExtra("package_display_name", holder.mItem.getPackageDisplayName());
                                    intent.putExtra("listingBuilder", listingBuilder);
                                    intent.putExtra("after_login", 2);
                                    // The raw listing-info string from the callback goes to the
                                    // login screen, so it does not have to be fetched again after
                                    // login.
                                    intent.putExtra("listingInfo", data);
                                    mActivity.startActivityForResult(intent, 2);
                                }
                                spAttributesMap.put("eventType", "click_on_contact_builder");
                                MixPanelUtil.trackEvent("Click on Contact Builder", spAttributesMap);
                        }
                    };
                    AppMethods.getListingInfo_default(String.valueOf(holder.mItem.getListingIdInt()), mActivity, getListingInfoListener);
                    RafUtil.showLoadingDialog("Loading..",mActivity);
                }
            };
            // The text button and the icon share one handler, so both start the same contact flow.
            holder.btnCallBuilder.setOnClickListener(call_builder);
            holder.btnCallBuilderIcon.setOnClickListener(call_builder);


            // Builds the price-breakup intent from the card's data. Logged-in users go straight
            // there and the click is tracked; otherwise the intent is handed to mListener with
            // code 3, so the host can start it after login.
            holder.btnGetTruePrice.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent true_price_intent = new Intent(mActivity, FinalPriceActivity.class);

                    true_price_intent.putExtra("listingId", holder.mItem.getListingIdInt());
                    true_price_intent.putExtra("package_display_name", holder.mItem.getPackageDisplayName());
                    true_price_intent.putExtra("project_locality", holder.mItem.getLocality());

                    true_price_intent.putExtra("project_min_price", holder.mItem.getPropertyPriceMin());
                    true_price_intent.putExtra("builderName", holder.mItem.getBuilderName());
                    true_price_intent.putExtra("address_line", holder.mItem.getLandmark());
                    true_price_intent.putExtra("project_max_price", holder.mItem.getPropertyPriceMax());

                    true_price_intent.putExtra("project_min_area", holder.mItem.getAreaMinInMeasuringUnit());
                    true_price_intent.putExtra("project_max_area", holder.mItem.getAreaMaxInMeasuringUnit());
                    true_price_intent.putExtra("project_possession_date", holder.mItem.getPossessionDate());
                    true_price_intent.putExtra("source", source);
                    true_price_intent.putExtra("watsAppShareUrl", holder.mItem.getUrl());
                    true_price_intent.putExtra("layoutType", 1);

                    if (Preferences.IsLoggedIn(mActivity)) {
                        mActivity.startActivity(true_price_intent);
                        trackGetTruePriceClick_snowplow(holder.mItem, holder.rank);
                    } else {
                        if (mListener != null)
                            mListener.getLogin(3, true_price_intent);
                    }
                }
            });


        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the listing, city, locality and user contact details to the calling-queue endpoint and
     * saves the returned integer as the calling-queue ID. It needs a mobile number: the saved one
     * when logged in, otherwise the pre-registration number. If neither exists, it returns without
     * a request.
     */
    public void generateCallingQueueID(String listingID, String city, String locality) {
        Map<String, Object> dataMap = new ArrayMap<>();
        dataMap.put("city", city);
        dataMap.put("locality", locality);
        dataMap.put("listingId", listingID);
        String MobileNumberBeforeRegistration = Preferences.GetMobileNumberBeforeRegistration(mActivity);
        String mobile, countryCode;
        if (Preferences.IsLoggedIn(mActivity)) {
            mobile = Preferences.GetMobileNumber(mActivity);
            countryCode = Preferences.GetCountryCode(mActivity);
        } else if (MobileNumberBeforeRegistration == null || MobileNumberBeforeRegistration.isEmpty()) {
            return;
        } else {
            mobile = MobileNumberBeforeRegistration;
            countryCode = Preferences.getCountryCodeBeforeRegistration(mActivity);
        }
        String name = Preferences.GetUserName(mActivity);
        String email = Preferences.GetUserEmail(mActivity);

        dataMap.put("countryCode", countryCode);
        dataMap.put("unencryptedMobile", mobile);
        dataMap.put("name", name);
        dataMap.put("unencryptedEmail", email);

        String installReferrerUtmSource = Preferences.getInstallReferrerUtmSource(mActivity);
        String installReferrerUtmMedium = Preferences.getInstallReferrerUtmMedium(mActivity);
        String installReferrerUtmCampaign = Preferences.getInstallReferrerUtmCampaign(mActivity);

        // The install-referrer UTM values are added only when non-empty, so absent values leave
        // their keys out of the body.
        if (installReferrerUtmSource != null && !installReferrerUtmSource.isEmpty()) {
            dataMap.put("externalSource", installReferrerUtmSource);
        }
        if (installReferrerUtmMedium != null && !installReferrerUtmMedium.isEmpty()) {
            dataMap.put("externalMedium", installReferrerUtmMedium);
        }
        if (installReferrerUtmCampaign != null && !installReferrerUtmCampaign.isEmpty()) {
            dataMap.put("externalCampaign", installReferrerUtmCampaign);
        }

        RequestBody jsonObject = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(dataMap).toString());

        AppController.RestClient().sendToCallingQueue("YOUR_CALLING_QUEUE_KEY", jsonObject).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any response other than a successful 200 with a body is ignored, and the stored
                // ID stays as it was.
                if (response == null || response.body() == null || !response.isSuccessful() || response.code() != 200) {
                    if (response.code() == 401) {

                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // A missing or non-integer "response" field throws inside the try, and the
                        // previously saved ID is kept.
                        Preferences.SaveCallingQueueId(mActivity, jsonObject.getInt("response") + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    // Picks the dominant property type (apartment > row house > villa > plot) and the BHK range
    private String getPropertyData(Result mItem) {
        // Returns "type#!#min#!#max". Type codes 1, 4, 2 and 6 are ranked in that order, and
        // bedroom counts come from non-plot listings only.
        String property_type = "";
        // Sentinel start values: if no listing has a bedroom count that parses, min stays 100 and
        // max stays -1, and both still go to RafUtil.getBHKString.
        double bhk_min = 100;
        double bhk_max = -1;
        for (Listing listing : mItem.getListings()) {
            String cur_property_type = String.valueOf(listing.getPropertyType());
            // Listings of type 6 are left out of the BHK range, and bedroom counts that do not
            // parse as numbers are skipped.
            if (!String.valueOf(cur_property_type).equals("6")) {
                double b_value;
                try {
                    b_value = Double.parseDouble(listing.getNoOfBedrooms());
                    bhk_max = Math.max(bhk_max, b_value);
                    bhk_min = Math.min(bhk_min, b_value);
                } catch (Exception e) {
                    // ignore
                }
            }

            // The result does not depend on listing order. Example: codes [6, 2, 4] go "" to "6",
            // then "2" replaces "6", then "4" replaces "2", giving "4". A "1" anywhere always
            // wins.
            if (cur_property_type.equals("1")) {
                property_type = "1";
            } else if (!property_type.equals("1") && cur_property_type.equals("4")) {
                property_type = "4";
            } else if (!property_type.equals("1") && !property_type.equals("4") && cur_property_type.equals("2")) {
                property_type = "2";
            }
            // Type 6 is chosen only while none of the higher-ranked codes has been seen.
            if (!property_type.equals("1") && !property_type.equals("4") && !property_type.equals("2") && cur_property_type.equals("6")) {
                property_type = "6";
            }

        }

        // Only codes 1, 2, 4 and 6 are ever assigned above, so the default case leaves the type as
        // "", for example when the item has no listings.
        switch (property_type) {
            case "1":
                property_type = "Apartment";
                break;
            case "4":
                property_type = "RowHouse";
                break;
            case "2":
                property_type = "Villa";

                break;
            case "6":
                property_type = "Plot";
                break;
            default:
                break;

        }

        // Both the type name and the BHK strings are trimmed before joining with the "#!#"
        // separator that setupViewHolderSrp splits on.
        String data = property_type.trim() + "#!#" + RafUtil.getBHKString(bhk_min).trim() + "#!#" + RafUtil.getBHKString(bhk_max).trim();
        return data;
    }

    /**
     * Sends one card-click event to both MixPanel and SnowPlow, carrying the clicked area, rank,
     * price and area ranges, and summaries of the listing types and BHK values.
     */
    private void trackItemClick_Snowplow(String whereClicked, com.belrilio.network.pojo.ResponseBody.searchExact.Result mItem, String rank) {
        // An empty area label becomes "project photo".
        String clickedOn = whereClicked.isEmpty() ? "project photo" : whereClicked;

        Map<String, String> spAttributesMap = new HashMap<>();
        spAttributesMap.put("pageType", "SRP");
        spAttributesMap.put("widgetName", "SRP_LIST");
        spAttributesMap.put("whereClicked", clickedOn);
        spAttributesMap.put("listingId", String.valueOf(mItem.getListingIdInt()));
        spAttributesMap.put("builderId", String.valueOf(mItem.getCompanyIdInt()));
        spAttributesMap.put("minPrice", String.valueOf(mItem.getPropertyPriceMin()));
        spAttributesMap.put("maxPrice", String.valueOf(mItem.getPropertyPriceMax()));
        // Areas are sent unchanged when the unit contains "ft" in any case; otherwise they are
        // multiplied by 9, so 100 is sent as 900.
        if(mItem.getMeasuringUnit().toLowerCase().contains("ft")) {
            spAttributesMap.put("minArea", String.valueOf(mItem.getAreaMinInMeasuringUnit()));
            spAttributesMap.put("maxArea", String.valueOf(mItem.getAreaMaxInMeasuringUnit()));
        }else{
            spAttributesMap.put("minArea", String.valueOf(mItem.getAreaMinInMeasuringUnit()*9));
            spAttributesMap.put("maxArea", String.valueOf(mItem.getAreaMaxInMeasuringUnit()*9));
        }
        spAttributesMap.put("localities", mItem.getLocality());
        spAttributesMap.put("rank", rank);
        spAttributesMap.put("propertyTypes", AppMethods.getPropertyTypes_searchExact(mItem.getListings()));
        spAttributesMap.put("bhk", AppMethods.getBhkValues_searchExact(mItem.getListings()));

        MixPanelUtil.trackEvent("Click on Project Card", spAttributesMap);
        SnowPlowUtil.trackUnstructuredEvent("card_click", spAttributesMap, mActivity);

    }


    /**
     * Binds the post-requirement card. It uses the same header text as a search card at position
     * 0, but without the collectionName and listingIds checks.
     */
    private void setupViewHolderPR(ViewHolderPostRequirements holder, final int position) {

        // Post-requirement rows also raise the display index, so they move the pre-cache window
        // too.
        currentDisplayIndex = Math.max(currentDisplayIndex, position);
        String locality = "";
        if (currentLocalities != null && currentLocalities.size() > 0) {
            for (int i = 0; i < currentLocalities.size(); i++) {
                if (i == currentLocalities.size() - 1) {
                    locality = locality + currentLocalities.get(i);
                } else {
                    locality = locality + currentLocalities.get(i) + ",";
                }
            }

        } else {
            locality = Preferences.GetSelectedCity(mActivity);
        }
        String bhk = "";
        if (current_bhks != null && current_bhks.size() > 0) {
            for (int i = 0; i < current_bhks.size(); i++) {
                if (i == current_bhks.size() - 1) {
                    bhk = bhk + current_bhks.get(i) + "BHK";
                } else {
                    bhk = bhk + current_bhks.get(i) + ",";
                }
            }
        }
        // The header is hidden on every other position so a recycled view does not keep it.
        if (position == 0 && mNumProjectsCount != null) {
            TextView tvNumProjects = (TextView) holder.mView.findViewById(R.id.tv_num_projects);
            tvNumProjects.setVisibility(View.VISIBLE);
            if (current_property_types != null && current_property_types.size() > 0 && current_property_types.size() < 4) {
                String propertyType = "";
                for (int i = 0; i < current_property_types.size(); i++) {
                    String property = AppMethods.getProperTypeName(Integer.parseInt(current_property_types.get(i)));
                    if (i == current_property_types.size() - 1) {
                        propertyType = propertyType + property;
                    } else {
                        propertyType = propertyType + property + ",";
                    }
                }
                tvNumProjects.setText(String.format("%s %s %s for sale in %s", String.valueOf(mNumProjectsCount), bhk, propertyType, locality));
            } else {
                tvNumProjects.setText(String.format("%s %s projects in %s", String.valueOf(mNumProjectsCount), bhk, locality));
            }

        } else {
            holder.mView.findViewById(R.id.tv_num_projects).setVisibility(View.GONE);
        }

        holder.btnPostRequirement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.startActivity(new Intent(mActivity, PostRequirements.class));
                // Tracking receives the 1-based position, so the first row is reported as 1.
                SnowPlowUtil.trackPostRequirementClick_snowplow("SRP",mActivity,position+1);
            }
        });
    }

    /**
     * Returns the stored count, not srpList.size(). Example: with 10 results and itemCount 11,
     * position 10 becomes a post-requirement row.
     */
    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * The caller has to set this after changing srpList and then notify the adapter; nothing here
     * calls notify.
     */
    public void setItemCount(int count) {
        this.itemCount = count;
    }

    /**
     * Replaces the selected types used by the header; the new text appears only when position 0 is
     * bound again.
     */
    public void upDatePropertyTpe(ArrayList<String> property_types) {
        current_property_types = property_types;

    }

    /**
     * Replaces the header's localities; this takes effect at the next bind of position 0.
     */
    public void updateLocalities(ArrayList<String> localitites) {
        currentLocalities = localitites;

    }

    /**
     * Replaces the header's BHK selection; this takes effect at the next bind of position 0.
     */
    public void updateCurrentBhk(ArrayList<String> bhk) {
        current_bhks = bhk;

    }

    /**
     * Adds a listing through the API. Only a response string equal to "true" counts as success; it
     * then shows a toast, saves the bookmark locally, fills the heart on the given holder and
     * refreshes the dashboard count.
     */
    public void addToShortList(final Context context, final PropertyDetail property, final SRPViewHolder holder) {

        String public_key = Preferences.GetApiPublicKey(context);
        AppController.RestClient()
                .addToShortlist(public_key, property.getListingId())
                .enqueue(new Callback<ApiResponse<String>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {
                        String s = null;
                        // A missing response, body or response string all lead to the same error
                        // toast.
                        if (response != null && response.body() != null && response.body().getResponse() != null) {
                            s = response.body().getResponse();

                            if (s != null && s.equals("true")) {
                                AppMethods.toastMessage(context, context.getString(R.string.property_added_to_shortlist));
                                BookmarkedItem.addFavouriteProperty(property.getListingId(), property, context);
                                holder.ibShortlist.setImageResource(R.drawable.shortlist_heart);
                                if (context instanceof MyDashboardActivity) {
                                    ((MyDashboardActivity) context).updateTabItemCount();
                                }
                            } else {
                                AppMethods.toastMessage(context, context.getString(R.string.shortlist_error));
                            }
                        } else {
                            AppMethods.toastMessage(context, context.getString(R.string.shortlist_error));
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<String>> call, Throwable t) {
                        AppMethods.toastMessage(context, context.getString(R.string.shortlist_error));
                    }
                });
    }


    /**
     * Mirror of addToShortList: on a "true" response it deletes the local bookmark, empties the
     * heart and refreshes the dashboard count; any other outcome shows the error toast.
     */
    public void removeFromShortList(final String listingId, final SRPViewHolder holder) {

        String public_key = Preferences.GetApiPublicKey(mActivity);
        AppController.RestClient()
                .removeFromShortlist(public_key, listingId)
                .enqueue(new Callback<ApiResponse<String>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {
                        String s = null;
                        if (response != null && response.body() != null) {
                            s = response.body().getResponse();
                        }
                        if (s != null && s.equals("true")) {
                            AppMethods.toastMessage(mActivity, mActivity.getString(R.string.removed_from_shortlist));
                            BookmarkedItem.deleteBookmarkedProperty(listingId, mActivity);
                            holder.ibShortlist.setImageResource(R.drawable.un_shortlisted);
                            if (mActivity instanceof MyDashboardActivity) {
                                ((MyDashboardActivity) mActivity).updateTabItemCount();
                            }
                        } else {
                            AppMethods.toastMessage(mActivity, mActivity.getString(R.string.shortlist_error));
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<String>> call, Throwable t) {
                        AppMethods.toastMessage(mActivity, mActivity.getString(R.string.shortlist_error));
                    }
                });
    }


    /**
     * Looks up the card's child views once per inflated view. mItem and rank are reset on each
     * bind, and the listeners read them.
     */
    class SRPViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        ImageView ivCardBg;
        TextView tvProjectName;
        TextView tvProjectPrice;
        TextView tvProjectLocation;
        TextView tvProjectBhk;
        TextView tvBuilderName;
        TextView btnGetTruePrice;
        TextView btnImages;
        ImageView ibShortlist;
        ImageView verifiedListing;
        View btnCallBuilderIcon;
        TextView btnCallBuilder;
        /**
         * The Result currently bound to this card; listeners read it when they fire.
         */
        Result mItem;
        /**
         * Display rank as text, computed during binding and sent with the tracking events.
         */
        String rank;

        SRPViewHolder(View view) {
            super(view);
            mView = view;
            ivCardBg = (ImageView) mView.findViewById(R.id.iv_card_bg);
            tvProjectName = (TextView) mView.findViewById(R.id.tv_project_name);
            tvProjectPrice = (TextView) mView.findViewById(R.id.tv_project_price);
            tvProjectLocation = (TextView) mView.findViewById(R.id.tv_project_location);
            tvProjectBhk = (TextView) mView.findViewById(R.id.tv_project_bhk);
            tvBuilderName = (TextView) mView.findViewById(R.id.tv_builder_name);
            btnGetTruePrice = (TextView) mView.findViewById(R.id.btn_get_true_price);
            btnImages = (RobotoButton) mView.findViewById(R.id.btn_images);
            ibShortlist = (ImageView) mView.findViewById(R.id.ib_shortlist);
            verifiedListing = (ImageView) mView.findViewById(R.id.verifiedListing);
            btnCallBuilderIcon = mView.findViewById(R.id.btn_call_builder_icon);
            btnCallBuilder = (TextView) mView.findViewById(R.id.btn_call_builder);

        }

        @Override
        public String toString() {
            return super.toString() + " '";
        }
    }

    /**
     * Holds the post-requirement card view and its button; the button gets a new listener on every
     * bind.
     */
    class ViewHolderPostRequirements extends RecyclerView.ViewHolder {
        final View mView;
        RobotoButton btnPostRequirement;

        ViewHolderPostRequirements(View view) {
            super(view);
            mView = view;
            btnPostRequirement = (RobotoButton) mView.findViewById(R.id.btn_post_requirement);
        }

        @Override
        public String toString() {
            return super.toString() + " '";
        }
    }

    /**
     * Host callback for actions that need a login first; afterLogin is the code to pass on (3 for
     * price breakup), and intent is the screen to open afterwards.
     */
    public interface SrpFinalPriceLogin {
        void getLogin(int afterLogin, Intent intent);
    }

    /**
     * Returns 1 for positions past the end of srpList and for items whose additional properties
     * contain the value "post_requirement" under any key; all others get 0.
     */
    @Override
    public int getItemViewType(int position) {


        if (position >= srpList.size()) {
            return 1;
        } else if (srpList.get(position).getAdditionalProperties().containsValue("post_requirement")) {
            return 1;
        } else {
            return 0;
        }

    }

    /**
     * Despite its name, this sends only a MixPanel event, with rank, BHK, types, locality, listing
     * id and possession date.
     */
    private void trackGetTruePriceClick_snowplow(com.belrilio.network.pojo.ResponseBody.searchExact.Result mItem, String rank) {
        Map<String, String> spAttributesMap = new HashMap<>();
        spAttributesMap.put("eventType", "click_on_get_true_price");
        spAttributesMap.put("rank", rank);
        spAttributesMap.put("widgetName", "SRP_LIST");
        spAttributesMap.put("bhk", AppMethods.getBhkValues_searchExact(mItem.getListings()));
        spAttributesMap.put("propertyTypes", AppMethods.getPropertyTypes_searchExact(mItem.getListings()));
        spAttributesMap.put("pageType", "SRP");
        spAttributesMap.put("localities", mItem.getLocality());
        spAttributesMap.put("listingId", String.valueOf(mItem.getListingIdInt()));
        spAttributesMap.put("possessionDate", SnowPlowUtil.getPossessionDate(mItem.getPossessionDate()));
        MixPanelUtil.trackEvent("Click on Project Card Get TP Link", spAttributesMap);
    }

    /**
     * Extends the shortlist attributes with the mapped contact type and the stored dnd and
     * whitelist status values.
     */
    public Map<String, String> getTrackingAttributes_ContactFlow(com.belrilio.network.pojo.ResponseBody.searchExact.Result mItem, String rank, String contactType) {
        Map<String, String> spAttributesMap;
        spAttributesMap = getTrackingAttributes_Shortlist(mItem, rank);
        spAttributesMap.put("contactType", AppConstant.getContactTypeMap().get(contactType));
        spAttributesMap.put("dndStatus", Preferences.GetKeyValue(mActivity, "dndStatus"));
        spAttributesMap.put("whiteListStatus", Preferences.GetKeyValue(mActivity, "whiteListStatus"));
        return spAttributesMap;
    }

    /**
     * Fields are added in order inside one try, so an exception returns a partial map. Example: a
     * null measuring unit leaves only pageType, widgetName, listingId, minPrice and maxPrice.
     */
    public Map<String, String> getTrackingAttributes_Shortlist(com.belrilio.network.pojo.ResponseBody.searchExact.Result mItem, String rank) {
        Map<String, String> spAttributesMap = new HashMap<>();
        try {
            spAttributesMap.put("pageType", "SRP");
            spAttributesMap.put("widgetName", "SRP_LIST");
            spAttributesMap.put("listingId", String.valueOf(mItem.getListingIdInt()));
            spAttributesMap.put("minPrice", String.valueOf(mItem.getPropertyPriceMin()));
            spAttributesMap.put("maxPrice", String.valueOf(mItem.getPropertyPriceMax()));
            if(mItem.getMeasuringUnit().toLowerCase().contains("ft")) {
                spAttributesMap.put("minArea", String.valueOf(mItem.getAreaMinInMeasuringUnit()));
                spAttributesMap.put("maxArea", String.valueOf(mItem.getAreaMaxInMeasuringUnit()));
            }else{
                spAttributesMap.put("minArea", String.valueOf(mItem.getAreaMinInMeasuringUnit()*9));
                spAttributesMap.put("maxArea", String.valueOf(mItem.getAreaMaxInMeasuringUnit()*9));
            }
            spAttributesMap.put("localities", mItem.getLocality());
            spAttributesMap.put("rank", rank);
            spAttributesMap.put("possessionDate", SnowPlowUtil.getPossessionDate(mItem.getPossessionDate()));
            spAttributesMap.put("propertyTypes", AppMethods.getPropertyTypes_searchExact(mItem.getListings()));
        } catch (Exception e) {

        }
        return spAttributesMap;
    }


    /**
     * Decodes the cached bytes on a new thread and applies the bitmap on the UI thread, only if
     * the view still has the tag captured at the start. If decoding gives null, it falls back to a
     * download under the same check.
     */
    private void loadImageFromCache(final ImageView ivImage, final byte[] imgByte, final String url) {
        // The tag is captured when the call is made, before the thread starts, so a later rebind
        // is detected by comparison.
        final Object boundTag = ivImage.getTag();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bmp = RafUtil.getImage(imgByte);
                if (bmp != null && mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Returns early when the view has been rebound to another card
                                // while decoding.
                                if (!String.valueOf(boundTag).equals(String.valueOf(ivImage.getTag()))) {
                                    return;
                                }
                                ivImage.animate().cancel();
                                ivImage.setRotation(0f);
                                ivImage.setScaleType(ImageView.ScaleType.FIT_XY);
                                ivImage.setImageBitmap(bmp);
                                // Clearing the tag makes any other pending loader for this view,
                                // whose captured tag was a position, drop its result.
                                ivImage.setTag("");
                            } catch (Exception e) {
                            }
                        }
                    });
                } else {
                    // When the activity is gone, a failed decode does nothing further.
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (String.valueOf(boundTag).equals(String.valueOf(ivImage.getTag())))
                                        downloadAndSetImage(ivImage, url);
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
     * Shows a spinning placeholder, downloads the bitmap in an AsyncTask and stores it in SQLite
     * under the same URL that binding looks up. The bitmap is displayed only if the view's tag
     * still matches the one captured here.
     */
    private void downloadAndSetImage(final ImageView imageView, final String _url) {
        // Captured before the tag can change, so onPostExecute can tell whether the view still
        // shows the card it was started for.
        final Object boundTag = imageView.getTag();
        // Each bind-time download also moves the pre-cache chain forward.
        cacheNextImage();
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.raf_rotating);

        // 45000 degrees over 180000 ms is 125 turns in three minutes, enough that the placeholder
        // keeps spinning for any usual download time.
        imageView.animate().setDuration(180000);
        imageView.animate().rotationBy(45000f).setInterpolator(new LinearInterpolator()).start();

        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... nothing) {
                Bitmap bmp = null;

                try {
                    // Only spaces are escaped before the URL is built; other characters go through
                    // unchanged.
                    URL url = new URL(_url.replace(" ", "%20"));
                    InputStream in = url.openConnection().getInputStream();
                    try {
                        bmp = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    // Any exception or OutOfMemoryError leaves the result null, and onPostExecute
                    // then shows the no-image drawable.
                    bmp = RafUtil.normalizeImageDimension(bmp, 450);
                } catch (OutOfMemoryError | Exception ignored) {
                }
                return bmp;
            }

            @Override
            protected void onPostExecute(final Bitmap result) {
                // The spinner is stopped whatever the view is now bound to. The bitmap is still
                // saved even when the view has moved on, so a later bind finds it in the cache.
                if (mActivity != null && !mActivity.isFinishing() && result != null) {
                    imageView.animate().cancel();
                    imageView.setRotation(0f);
                    // Only show the bitmap if the view is still bound to the same card
                    if (String.valueOf(boundTag).equals(String.valueOf(imageView.getTag()))) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageBitmap(result);
                        imageView.setTag("");
                    }
                    // The write to SQLite runs on its own thread to keep it off the UI thread.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SQLiteHelper.insertImage(mActivity, RafUtil.getBytes(result), _url);
                        }
                    });
                    t.start();
                } else {
                    // On failure or when the activity is finishing, the spinner stops, and the
                    // no-image drawable is shown only if the view is still bound to the same card.
                    imageView.animate().cancel();
                    imageView.setRotation(0f);
                    if (String.valueOf(boundTag).equals(String.valueOf(imageView.getTag()))) {
                        imageView.setImageResource(R.drawable.no_image_found);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                }

            }
        }.execute();
    }
}
