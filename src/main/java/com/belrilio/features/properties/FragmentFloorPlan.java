/*
 * Shows one floor plan as a fragment: its image, carpet area and number of available units, with a
 * tap opening the full property gallery. newInstance packs three strings into the arguments,
 * onCreate parses them, and onViewCreated fills the bound views and loads the image. The image is
 * looked up in a SQLite byte cache first; on a miss or a failed decode it is downloaded on a
 * background task, shown, and written back to the cache under the same URL. A tap reads the
 * hosting PropertyDetailActivity's property detail, starts GalleryActivity at this plan's position
 * and then records an analytics event.
 */
package com.belrilio.features.properties;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belrilio.R;
import com.belrilio.features.shared.views.text.RobotoBoldTextView;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.utils.DateUtils;
import com.belrilio.utils.MixPanelUtil;
import com.belrilio.utils.RafUtil;
import com.belrilio.utils.SQLiteHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class FragmentFloorPlan extends Fragment implements View.OnClickListener {


    @BindView(R.id.floor_plan_image)
    ImageView mFloorPlanImage;
    @BindView(R.id.floor_carpet_area_tv)
    RobotoBoldTextView mFloorCarpetArea;
    @BindView(R.id.floor_available_units_tv)
    RobotoRegularTextView mFloorAvailableUnit;
    /**
     * Keeps the raw image URL from the arguments; onViewCreated trims it before loading, while
     * onClick compares the untrimmed value against gallery references.
     */
    public String floorPlanImageUrl;
    private int mAvailableUnit;
    private String mCarpetArea;

    public FragmentFloorPlan() {
        //Required empty constructor
    }

    /**
     * All three values travel as strings; availableUnits must hold a decimal integer because
     * onCreate parses it, e.g. "3" becomes 3 while "" or null throws NumberFormatException.
     */
    public static FragmentFloorPlan newInstance(String imageUrl, String availableUnits, String carpetArea) {
        FragmentFloorPlan fragmentFloorPlan = new FragmentFloorPlan();
        Bundle bundle = new Bundle();
        bundle.putString("image_url", imageUrl);
        bundle.putString("available_unit", availableUnits);
        bundle.putString("carpet_area", carpetArea);
        fragmentFloorPlan.setArguments(bundle);
        return fragmentFloorPlan;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: 0 units and null strings.
        if (getArguments() != null) {
            floorPlanImageUrl = getArguments().getString("image_url");
            mAvailableUnit = Integer.parseInt(getArguments().getString("available_unit"));
            mCarpetArea = getArguments().getString("carpet_area");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_floor_plan, container, false);
        ButterKnife.bind(this, v);
        // The fragment itself handles the image tap; onClick dispatches on the view id.
        mFloorPlanImage.setOnClickListener(this);
        return v;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Zero or a negative count hides both the value and its label view, e.g. 0 units shows no
        // availability row at all.
        if (mAvailableUnit > 0) {
            mFloorAvailableUnit.setText(String.valueOf(mAvailableUnit));
        } else {
            mFloorAvailableUnit.setVisibility(View.GONE);
            view.findViewById(R.id.floor_availble_unit).setVisibility(View.GONE);
        }
        // A null or empty area, or any value whose lowercase form contains "na" (such as "NA"),
        // hides both the area text and its layout; any other value is shown as given.
        if (mCarpetArea == null || mCarpetArea.isEmpty() || mCarpetArea.toLowerCase().contains("na")) {
            mFloorCarpetArea.setVisibility(View.GONE);
            view.findViewById(R.id.carpet_area_layout).setVisibility(View.GONE);
        } else {
            mFloorCarpetArea.setText(mCarpetArea);
        }
        // The trimmed URL and the device density go through RafUtil.getAppropriateImageUrl; the
        // returned URL serves as both the cache key and the download address, which keeps lookups
        // and later inserts consistent.
        String imageUrl = RafUtil.getAppropriateImageUrl(floorPlanImageUrl.trim(), RafUtil.getDeviceDensity(getResources()));
        mFloorPlanImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The cache lookup runs on the UI thread; a hit decodes off-thread, a miss goes straight
        // to download.
        byte[] imgBytes = SQLiteHelper.getImageFromDB(getContext(), imageUrl);
        if (imgBytes == null) {
            downloadAndSetImage(mFloorPlanImage, imageUrl);
        } else {
            loadImageFromCache(mFloorPlanImage, imgBytes, imageUrl);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.floor_plan_image:
                Intent galleryIntent = new Intent(getContext(), GalleryActivity.class);
                // Requires the host activity to be a PropertyDetailActivity; any other host makes
                // this cast throw ClassCastException.
                final PropertyDetail propertyDetail = ((PropertyDetailActivity) getActivity()).mPropertyDetail;
                galleryIntent.putExtra("minPrice", propertyDetail.getMinPrice());
                galleryIntent.putExtra("maxPrice", propertyDetail.getMaxPrice());
                galleryIntent.putExtra("minAreaInMeasuringUnit", propertyDetail.getmMinAreaInMeasuringUnit());
                galleryIntent.putExtra("maxAreaInMeasuringUnit", propertyDetail.getmMaxAreaInMeasuringUnit());
                galleryIntent.putExtra("minPricePerUnit", propertyDetail.getmMinPricePerUnit());
                galleryIntent.putExtra("maxPricePerUnit", propertyDetail.getmMaxPricePerUnit());
                galleryIntent.putExtra("listingIntId", propertyDetail.getmListingIdInt());
                galleryIntent.putExtra("listingId", propertyDetail.getListingId());
                galleryIntent.putExtra("possessionDate", propertyDetail.getPossessionDate());
                galleryIntent.putExtra("measuringUnit", propertyDetail.getMeasuringUnit());
                galleryIntent.putExtra("projectName", propertyDetail.getProjectName());
                galleryIntent.putExtra("builderName", propertyDetail.getBuilderName());
                galleryIntent.putExtra("locality", propertyDetail.getLocality());
                galleryIntent.putExtra("address_line", propertyDetail.getAddressLine1());

                // Falls back to the property's documents when it has no gallery images, so the
                // gallery receives one array or the other.
                Document[] galleryImages = propertyDetail.getmGalleryImages();
                if (galleryImages == null || galleryImages.length == 0) {
                    galleryImages = propertyDetail.getDocuments();
                }
                galleryIntent.putExtra("galleryImages", galleryImages);
                // Picks the first image whose reference equals this plan's URL, defaulting to 0;
                // e.g. references [a, b, c] with URL b give index 1, and no match opens at the
                // first image.
                int selectedPosition = 0;
                for (int i = 0; i < galleryImages.length; i++) {
                    if(galleryImages[i].getReference().equals(floorPlanImageUrl)) {
                        selectedPosition = i;
                        break;
                    }
                }
                galleryIntent.putExtra("selectedImageIndex", selectedPosition);
                startActivity(galleryIntent);
                // Tracking runs after the gallery has been started, so a failure while tracking
                // cannot stop navigation.
                trackFloorPlanClickOnMixPanel();
                break;
        }
    }

    /**
     * Builds the event parameters from the same property detail as onClick; any exception,
     * including a failed cast or date conversion, is caught and only its message is logged.
     */
    private void trackFloorPlanClickOnMixPanel() {
        try {
            PropertyDetail propertyDetail = ((PropertyDetailActivity) getActivity()).mPropertyDetail;
            Map<String, String> params = new HashMap<>();
            params.put("projectName", propertyDetail.getProjectName());
            params.put("mCarpetArea", mCarpetArea);
            params.put("minPrice", String.valueOf(propertyDetail.getMinPrice()));
            params.put("maxPrice", String.valueOf(propertyDetail.getMaxPrice()));
            params.put("minAreaInMeasuringUnit", String.valueOf(propertyDetail.getmMinAreaInMeasuringUnit()));
            params.put("maxAreaInMeasuringUnit", String.valueOf(propertyDetail.getmMaxAreaInMeasuringUnit()));
            params.put("minPricePerUnit", String.valueOf(propertyDetail.getmMinPricePerUnit()));
            params.put("maxPricePerUnit", String.valueOf(propertyDetail.getmMaxPricePerUnit()));
            params.put("listingIntId", propertyDetail.getmListingIdInt());
            params.put("listingId", propertyDetail.getListingId());
            params.put("localities", propertyDetail.getLocality());
            params.put("possessionDate", String.valueOf(DateUtils.getPossessionStringFromDate(DateUtils.getDateFromMillis(propertyDetail.getPossessionDate()))));
            params.put("measuringUnit", propertyDetail.getMeasuringUnit());
            params.put("projectName", propertyDetail.getProjectName());
            MixPanelUtil.trackEvent("Click on Floor Plan Card", params);
        } catch (Exception e) {
            RafUtil.log("xxx", e.getMessage());
        }
    }

    /**
     * Decodes cached bytes on a new thread so the UI thread is not blocked by bitmap decoding.
     */
    private void loadImageFromCache(final ImageView ivImage, final byte[] imgByte, final String url) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bmp = RafUtil.getImage(imgByte);
                // The bitmap is shown only if decoding worked and the fragment is still attached;
                // if either check fails, the else branch falls back to a fresh download.
                if (bmp != null && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                ivImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                ivImage.setImageBitmap(bmp);
                            } catch (Exception ignored) {
                            }

                        }
                    });
                } else {
                    // The download is posted to the view's handler because downloadAndSetImage
                    // changes the view and starts an AsyncTask, both of which must happen on the
                    // UI thread.
                    ivImage.post(new Runnable() {
                        public void run() {
                            downloadAndSetImage(ivImage, url);
                        }
                    });
                }
            }
        });
        t.start();
    }

    /**
     * Shows a placeholder at once, then fetches and decodes the image in doInBackground and
     * displays it in onPostExecute on the UI thread.
     */
    private void downloadAndSetImage(final ImageView imageView, final String imageUrl) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.placeholder_square);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap result = null;
                InputStream in = null;
                try {
                    // Spaces are replaced with %20 so URLs containing spaces still parse and open,
                    // e.g. "plan a.jpg" becomes "plan%20a.jpg".
                    URL galleryImageViewURL = new URL(imageUrl.replace(" ", "%20"));
                    in = galleryImageViewURL.openConnection().getInputStream();
                    Bitmap temp= BitmapFactory.decodeStream(in);
                    // Every failure, including OutOfMemoryError while decoding, leaves the result
                    // null, so the placeholder simply stays in place.
                    result = RafUtil.normalizeImageDimension(temp, 450);
                } catch (OutOfMemoryError | Exception ignored) {
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(final Bitmap result) {
                // Nothing is shown or cached when the result is null.
                if (result != null) {
                    if (imageView != null) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imageView.setImageBitmap(result);
                    }
                    // The downloaded bitmap is stored on its own thread under the same URL, so the
                    // next onViewCreated for this plan finds it in the cache.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SQLiteHelper.insertImage(getContext(), RafUtil.getBytes(result), imageUrl);
                        }
                    });
                    t.start();
                }

            }
        }.execute();
    }
}
