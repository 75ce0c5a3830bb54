/*
 * Binds a list of unit summaries into RecyclerView rows. Each row shows a floor-plan thumbnail, a
 * price, area and bedroom labels, and optionally a TruePrice button. The constructor stores
 * listing-level data once. onBindViewHolder reads the Summary at each position, chooses a plot or
 * non-plot layout, and wires two click handlers that open GalleryActivity and FinalPriceActivity
 * with extras from the summary, the shared floorPlans list and the PropertyDetail. Thumbnails load
 * on an AsyncTask, and the ImageView tag ensures a recycled row only accepts the image for the URL
 * it last asked for. Logged-out users get the prepared intent routed through the listener's
 * getLogin instead of starting the activity.
 */
package com.belrilio.features.search;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrilio.R;
import com.belrilio.features.properties.Document;
import com.belrilio.features.properties.FinalPriceActivity;
import com.belrilio.features.properties.GalleryActivity;
import com.belrilio.features.properties.PropertyDetail;
import com.belrilio.features.properties.Summary;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.utils.AppMethods;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RafUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The row count comes from the itemCount field rather than from the list's size, so the two can be
 * set independently.
 */
public class TruePriceAdapter extends RecyclerView.Adapter<TruePriceAdapter.ViewHolder> {
    /**
     * The constructor replaces this with the caller's list reference; every position used in
     * binding and in the click handlers indexes into it.
     */
    private List<Summary> truePriceList = new ArrayList<>();
    public String listingLocality = "";
    public long listingMinPrice = 0;
    public long listingMaxPrice = 0;
    public long listingPossessionDate = 0;
    public boolean moreFlag = false;
    private FragmentActivity mActivity;
    /**
     * Set from items.size() in the constructor and changed only by setItemCount; getItemCount
     * returns it unchanged.
     */
    private int itemCount;
    /**
     * Compared against "default" and "estimate" while binding. Because equals is called on it, it
     * must be non-null for a bind to complete.
     */
    private String template;
    private String priceBreakUpTemplate;
    private boolean showPriceBreakUp;
    private String listingName;
    public int layoutType;
    private String minArea;
    private String maxArea;
    private String source;
    private int listingId;
    private TruePriceFragmentListener mListener;
    /**
     * Owned by the adapter and never cleared, so the list it sends depends on which rows have been
     * bound so far, in binding order.
     */
    private ArrayList<String> floorPlans = new ArrayList<>();
    /**
     * Written only by the gallery click handler, and recomputed on every click before it is sent,
     * so sharing it across rows carries no state between clicks.
     */
    private int floorPlanIndex = 0;
    /**
     * Compared case-insensitively with a string resource to choose between the carpet-area and
     * built-up-area labels. The constructor always overwrites this default.
     */
    private String areaType = "BOTH";
    private int showAgreeMentValue = 0;
    private PropertyDetail mpropertyDetail;
    private int tabPosition;
    /**
     * When true, the price views and the button are hidden whatever showPriceBreakUp and template
     * say.
     */
    private boolean hidePrice = false;
    private String packageDisplayName = "";

    /**
     * Stores every argument as given. items must be non-null because its size is read here.
     */
    public TruePriceAdapter(FragmentActivity activity, String areaType, List<Summary> items, String truePriceTemplate, String pricebkUpTemplate, int showAgreementValue, boolean showPriceBreakup, String listingName,
                            int layoutType, String listingLocality, long listingMinPrice, long listingMaxPrice, String minArea,
                            String maxArea, long listingPossessionDate, String source, int listingId, TruePriceFragmentListener mListener, boolean moreFlag, PropertyDetail propertyDetail, int tabPosition, boolean hidePrice, String packageDisplayName) {
        this.mActivity = activity;
        this.areaType = areaType;
        this.showAgreeMentValue = showAgreementValue;
        truePriceList = items;
        this.itemCount = items.size();
        this.template = truePriceTemplate;
        this.packageDisplayName = packageDisplayName;
        this.priceBreakUpTemplate = pricebkUpTemplate;
        this.showPriceBreakUp = showPriceBreakup;
        this.listingName = listingName;
        this.layoutType = layoutType;
        this.moreFlag = moreFlag;
        this.listingLocality = listingLocality;
        this.listingMinPrice = listingMinPrice;
        this.listingMaxPrice = listingMaxPrice;
        this.minArea = minArea;
        this.maxArea = maxArea;
        this.listingPossessionDate = listingPossessionDate;
        this.source = source;
        this.listingId = listingId;
        this.mListener = mListener;
        this.mpropertyDetail = propertyDetail;
        this.tabPosition = tabPosition;
        this.hidePrice = hidePrice;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the returned view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(2131493077, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Any exception in the bind, such as an unparsable land area or a null measuring unit, is
        // printed and the remaining steps are skipped, so the row can keep views and listeners
        // from its previous binding.
        try {


            double pricePerUnitArea;
            Double Area;
            double finalPrice;
            String measuringUnit = truePriceList.get(position).getMeasuringUnit();

            // property type 6 is a plot
            if (truePriceList.get(position).getPropertyType() == 6) {
                // INVISIBLE keeps the space of the hidden views so the row layout does not shift,
                // while the price divider is removed entirely with GONE.
                holder.carpetAreaTextView.setVisibility(View.INVISIBLE);
                holder.priceTextView.setVisibility(View.INVISIBLE);
                holder.plotDeviderView.setVisibility(View.VISIBLE);
                holder.bhkTextView.setVisibility(View.INVISIBLE);
                holder.priceDeviderView.setVisibility(View.GONE);
                // The land area is a string parsed to a double; a non-numeric value throws here.
                // Display truncates it, e.g. "1200.75" with unit "SQFT" shows "1200sqft".
                Double PlotArea = Double.parseDouble(truePriceList.get(position).getlandAreaInMeasuringUnit());
                holder.builtUpTextView.setText(String.valueOf(PlotArea.intValue()) + measuringUnit.toLowerCase());
                holder.builtUpTextView.setVisibility(View.VISIBLE);
                // Precedence is hidePrice first, then showPriceBreakUp, then template; only the
                // last branch can show the button, and never for the "default" template.
                if (hidePrice) {
                    holder.plotDeviderView.setVisibility(View.GONE);
                    holder.truePriceButton.setVisibility(View.GONE);
                    holder.plotPriceTextView.setVisibility(View.GONE);

                } else if (!showPriceBreakUp) {
                    holder.plotDeviderView.setVisibility(View.VISIBLE);
                    holder.truePriceButton.setVisibility(View.GONE);
                    holder.plotPriceTextView.setVisibility(View.VISIBLE);

                } else {
                    holder.plotPriceTextView.setVisibility(View.VISIBLE);
                    if (template.equals("default")) {
                        holder.truePriceButton.setVisibility(View.GONE);
                    } else {
                        holder.truePriceButton.setVisibility(View.VISIBLE);
                        holder.truePriceButton.setText("  Get TruePrice®  ");
                    }
                }


                String show_price;
                // With "estimate", the price is rate times plot area, e.g. 2500 × 1200 = 3000000
                // before AppMethods formats it after the rupee sign; any other template shows the
                // summary's final price.
                if (template.equals("estimate")) {
                    pricePerUnitArea = truePriceList.get(position).getPricePerUnitArea();
                    double base_price = (pricePerUnitArea * PlotArea);
                    show_price = "\u20B9" + AppMethods.GetAmountStringWithDecimal(base_price);
                } else {
                    finalPrice = truePriceList.get(position).getFinalPrice();
                    show_price = "\u20B9" + AppMethods.GetAmountStringWithDecimal(finalPrice);
                }
                if (show_price != null) {
                    holder.plotPriceTextView.setText(show_price);
                    // Adds 30 pixels of bottom padding below the plot price.
                    holder.plotPriceTextView.setPadding(0, 0, 0, 30);
                }
            } else {
                holder.priceDeviderView.setVisibility(View.VISIBLE);
                holder.plotPriceTextView.setVisibility(View.GONE);
                holder.plotDeviderView.setVisibility(View.GONE);
                // The null check uses getBedroom while the label uses getBedRoom; e.g. a value of
                // 3 shows "3 BHK".
                if (truePriceList.get(position).getBedroom() != null) {
                    holder.bhkTextView.setVisibility(View.VISIBLE);
                    holder.bhkTextView.setText(String.valueOf(truePriceList.get(position).getBedRoom()) + " BHK");
                } else {
                    holder.bhkTextView.setVisibility(View.GONE);
                }


                pricePerUnitArea = truePriceList.get(position).getPricePerUnitArea();
                // Area is a boxed Double, so a null area throws when it is unboxed in the
                // multiplication or the zero comparison below.
                Area = truePriceList.get(position).getArea();

                if (hidePrice) {
                    holder.truePriceButton.setVisibility(View.GONE);
                    holder.priceDeviderView.setVisibility(View.GONE);
                    holder.priceTextView.setVisibility(View.GONE);
                } else if (!showPriceBreakUp) {
                    holder.truePriceButton.setVisibility(View.GONE);
                    holder.priceDeviderView.setVisibility(View.VISIBLE);
                    holder.priceTextView.setVisibility(View.VISIBLE);
                } else {
                    holder.priceTextView.setVisibility(View.VISIBLE);
                    if (template.equals("default")) {
                        holder.truePriceButton.setVisibility(View.GONE);
                    } else {
                        holder.truePriceButton.setVisibility(View.VISIBLE);
                        holder.truePriceButton.setText("  Get TruePrice®  ");
                    }

                }


                String show_price;
                // For example, a rate of 5000 and an area of 1150.0 give 5750000.0 before
                // formatting.
                if (template.equals("estimate")) {
                    double base_price = (pricePerUnitArea * Area);
                    show_price = "\u20B9" + AppMethods.GetAmountStringWithDecimal(base_price);
                } else {
                    finalPrice = truePriceList.get(position).getFinalPrice();
                    show_price = "\u20B9" + AppMethods.GetAmountStringWithDecimal(finalPrice);
                }


                if (show_price != null) {
                    holder.priceTextView.setText(show_price);
                } else {
                    holder.priceTextView.setVisibility(View.GONE);
                }

                // A match with the resource string shows the carpet area and hides the built-up
                // label; any other value shows the built-up area instead.
                if (areaType.equalsIgnoreCase(mActivity.getResources().getString(2131755075))) {
                    String carpertArea = truePriceList.get(position).getCarpetArea();


                    if (carpertArea != null) {
                        holder.carpetAreaTextView.setVisibility(View.VISIBLE);
                        // The carpet area is appended as the raw string, e.g. "980" with unit
                        // "SQFT" shows "Carpet Area: 980sqft".
                        holder.carpetAreaTextView.setText("Carpet Area: " + truePriceList.get(position).getCarpetArea() + measuringUnit.toLowerCase());
                    } else {
                        holder.carpetAreaTextView.setVisibility(View.INVISIBLE);
                    }
                    holder.builtUpTextView.setVisibility(View.INVISIBLE);
                } else {
                    Area = truePriceList.get(position).getArea();
                    // The comparison unboxes Area; zero hides the label. Otherwise the area is
                    // truncated, e.g. 1150.6 shows "Built Up Area: 1150sqft".
                    if (Area != 0) {
                        holder.builtUpTextView.setVisibility(View.VISIBLE);
                        holder.builtUpTextView.setText("Built Up Area: " + Area.intValue() + measuringUnit.toLowerCase());
                    } else {
                        holder.builtUpTextView.setVisibility(View.INVISIBLE);
                    }
                    holder.carpetAreaTextView.setVisibility(View.INVISIBLE);
                }
            }

            // Only the first floor plan of a unit is shown. A bind adds it to floorPlans unless it
            // is already there, and that whole list is sent with the TruePrice intent as "floorPlansList".
            String[] floorPlan = truePriceList.get(position).getFloorPlans();
            if (floorPlan != null && floorPlan.length > 0) {
                if (!floorPlans.contains(floorPlan[0])) {
                    floorPlans.add(floorPlan[0]);
                }
                downloadAndSetImage(holder.truePriceImageView, floorPlan[0]);
            } else {
                // Clearing the tag makes any download still pending for this recycled view fail
                // its tag check in onPostExecute, so the placeholder set here is not overwritten.
                holder.truePriceImageView.setTag(null);
                holder.truePriceImageView.setBackgroundColor(mActivity.getResources().getColor(2131099676));
                holder.truePriceImageView.setImageResource(2131230938);
            }
            // Both handlers capture the bind's position and read the list at click time, so they
            // use whatever entry sits at that position when tapped.
            holder.truePriceImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent gallery = new Intent(mActivity, GalleryActivity.class);
                    String[] floorPlan = truePriceList.get(position).getFloorPlans();
                    String bhk = truePriceList.get(position).getBedroom();
                    int propertyType = truePriceList.get(position).getPropertyType();
                    // mpropertyDetail must be non-null; it supplies the gallery images and every
                    // gallery extra except bhk and listingIntId.
                    Document[] galleryImages = mpropertyDetail.getmGalleryImages();
                    floorPlanIndex = 0;

                    // find the gallery position of this unit's floor plan
                    if (galleryImages != null && galleryImages.length > 0) {
                        if (floorPlan != null && floorPlan.length > 0) {
                            // The index is reset on every click, so it stays 0 when the gallery
                            // is empty, this unit has no floor plan, or no gallery image matches.
                            floorPlanIndex = 0;
                            // This is a linear search by reference. With gallery references [a, b,
                            // c] and floor plan b, the index is 1; with no match, the loop ends at
                            // 3 and is reset to 0.
                            while (floorPlanIndex < galleryImages.length) {
                                if (floorPlan[0].equals(galleryImages[floorPlanIndex].getReference())) {
                                    break;
                                }
                                floorPlanIndex++;
                            }
                            if (floorPlanIndex == galleryImages.length) {
                                floorPlanIndex = 0;
                            }
                        }
                    }

                    // When there are no gallery images, the property's documents are sent instead,
                    // and the index stays 0.
                    if (galleryImages == null || galleryImages.length == 0) {
                        galleryImages = mpropertyDetail.getDocuments();
                    }
                    gallery.putExtra("listingIntId", String.valueOf(listingId));
                    gallery.putExtra("bhk", bhk);
                    gallery.putExtra("galleryImages", galleryImages);
                    gallery.putExtra("floorPlanReference", floorPlanIndex);
                    gallery.putExtra("projectName", mpropertyDetail.getProjectName());
                    gallery.putExtra("builderName", mpropertyDetail.getBuilderName());
                    gallery.putExtra("address_line", mpropertyDetail.getAddressLine1());
                    gallery.putExtra("propertyType", AppMethods.getProperTypeName(propertyType));
                    mActivity.startActivity(gallery);
                }
            });


            // Builds the FinalPriceActivity intent when the button is tapped, so it reflects the
            // adapter's fields at that moment.
            holder.truePriceButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean isLogin = Preferences.IsLoggedIn(mActivity);
                    Long unitId = truePriceList.get(position).getUnitUid();
                    // The base price is sent as a string, e.g. 4500000.0 becomes "4500000.0".
                    double basePrice = truePriceList.get(position).getPrice();

                    Intent nextIntent = new Intent(mActivity, FinalPriceActivity.class);
                    nextIntent.putExtra("template", template);
                    nextIntent.putExtra("package_display_name", packageDisplayName);
                    nextIntent.putExtra("showAreaType", areaType);
                    nextIntent.putExtra("price_break_up_template", priceBreakUpTemplate);
                    nextIntent.putExtra("propertyTabPosition", tabPosition);
                    nextIntent.putExtra("listingName", listingName);
                    nextIntent.putExtra("unitId", unitId);
                    nextIntent.putExtra("basePrice", String.valueOf(basePrice));
                    String[] floorPlan = truePriceList.get(position).getFloorPlans();
                    nextIntent.putExtra("floor_plan", floorPlan);
                    String area;
                    // Plots send the land area under both "carpetArea" and "landArea". Other types
                    // send the carpet area, and their landArea is the stringified Double area,
                    // e.g. "1150.0".
                    if (truePriceList.get(position).getPropertyType() == 6) {

                        area = truePriceList.get(position).getLandArea();
                        nextIntent.putExtra("carpetArea", truePriceList.get(position).getLandArea());
                    } else {
                        area = String.valueOf(truePriceList.get(position).getArea());
                        nextIntent.putExtra("carpetArea", truePriceList.get(position).getCarpetArea());
                    }
                    nextIntent.putExtra("bhk_type", truePriceList.get(position).getBedroom());
                    nextIntent.putExtra("landArea", area);
                    nextIntent.putExtra("listingId", listingId);
                    nextIntent.putExtra("layoutType", layoutType);
                    nextIntent.putExtra("minPrice", listingMinPrice);
                    nextIntent.putExtra("maxPrice", listingMaxPrice);
                    nextIntent.putExtra("minArea", minArea);
                    nextIntent.putExtra("maxArea", maxArea);
                    nextIntent.putExtra("locality", listingLocality);
                    nextIntent.putExtra("listingName", listingName);
                    nextIntent.putExtra("possessionDate", listingPossessionDate);
                    nextIntent.putExtra("source", source);
                    nextIntent.putExtra("show_agreement_value", showAgreeMentValue);
                    nextIntent.putExtra("propertyDetail", mpropertyDetail);
                    // Sends the accumulated first floor plans of all rows bound so far, not just
                    // this unit's plan.
                    nextIntent.putExtra("floorPlansList", floorPlans);
                    nextIntent.putParcelableArrayListExtra("propertysummary", mpropertyDetail.getSummary());
                    // When logged out, the ready intent is handed to the listener with action 17
                    // and an empty view tag; starting it is left to the listener.
                    if (!isLogin) {
                        mListener.getLogin(17, "", template, nextIntent);
                    } else {
                        mActivity.startActivity(nextIntent);
                    }
                }
            });
        } catch (Exception ex) {
            System.out.println("Exception in True Price" + ex.getMessage());
        }
    }

    /**
     * Loads the image at the URL on a background thread and shows it only if the view still
     * expects that URL when loading finishes.
     */
    private void downloadAndSetImage(final ImageView imageView,
                                     final String _url) {
        // CENTER_INSIDE scales the bitmap down to fit without cropping.
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The tag marks which URL this view currently expects; later binds overwrite or clear it.
        imageView.setTag(_url);
        AsyncTask<Void, Void, Bitmap> downloadBitmapTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bmp = null;
                try {
                    // Only spaces are encoded; other characters in the URL are passed through as
                    // they are.
                    URL url = new URL(_url.replace(" ", "%20"));
                    InputStream in = url.openConnection().getInputStream();
                    try {
                        // decodeStream yields null for data it cannot decode. The finally block
                        // closes the stream whether or not decoding succeeds.
                        bmp = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    // Rescales the bitmap through RafUtil with 450 as the target dimension.
                    bmp = RafUtil.normalizeImageDimension(bmp, 450);
                } catch (OutOfMemoryError | Exception e) {
                    // on failure the placeholder image is kept
                }

                // Returns null when any step failed, and onPostExecute ignores null.
                return bmp;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // Runs on the main thread. The tag check drops results for a view that has since
                // been rebound to another URL or cleared.
                if (result != null && _url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(result);
                }
            }
        };
        // execute() queues the task on AsyncTask's default executor, so the thumbnails download
        // one after another.
        downloadBitmapTask.execute();
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Changes the row count without touching the list. A count above the list size makes the list
     * read at the start of the bind throw, and the catch there ends that bind.
     */
    public void setItemCount(int count) {
        this.itemCount = count;
    }

    /**
     * Implemented by the host to handle a required login; it receives the intent that would have
     * been started.
     */
    public interface TruePriceFragmentListener {
        void getLogin(int action, String mViewTag, String template, Intent intent);
    }

    /**
     * Looks up each row's views once per inflated view, so binds only change text, visibility and
     * listeners.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View mView;
        ImageView truePriceImageView;
        RobotoRegularTextView priceTextView;
        RobotoRegularTextView bhkTextView;
        RobotoRegularTextView carpetAreaTextView;
        RobotoRegularTextView builtUpTextView;
        RobotoButton truePriceButton;
        RobotoRegularTextView plotPriceTextView;
        View priceDeviderView;
        View plotDeviderView;

        ViewHolder(View view) {
            super(view);
            mView = view;
            truePriceImageView = (ImageView) mView.findViewById(R.id.imageView_true_price);
            priceTextView = (RobotoRegularTextView) mView.findViewById(R.id.textView_true_price_price);
            bhkTextView = (RobotoRegularTextView) mView.findViewById(R.id.true_price_bhk_textview);
            carpetAreaTextView = (RobotoRegularTextView) mView.findViewById(R.id.true_price_carpet_textview_);
            builtUpTextView = (RobotoRegularTextView) mView.findViewById(R.id.true_price_build_area_textview);
            truePriceButton = (RobotoButton) mView.findViewById(R.id.textView_true_price_getTruePrice);
            // A null transformation method shows the button text exactly as set, without the
            // button's default text transformation.
            truePriceButton.setTransformationMethod(null);
            plotPriceTextView = (RobotoRegularTextView) mView.findViewById(R.id.textview_price);
            priceDeviderView = mView.findViewById(R.id.price_deviderview);
            plotDeviderView = mView.findViewById(R.id.plot_deviderView);
        }

        @Override
        public String toString() {
            // Appends a quote mark to the default RecyclerView.ViewHolder description.
            return super.toString() + " '";
        }
    }
}
