/*
 * Shows a full-screen, swipeable gallery of listing images passed in through the launching Intent,
 * with a button that sends a contact request for the listing. onCreate copies the image array and
 * listing attributes from the extras into fields, init wires the ViewPager adapter, page listener
 * and button, and a prefetch chain then caches images ahead of the current page one at a time.
 * Each page looks up its image bytes in the SQLite cache and either decodes them on a worker
 * thread or downloads, shows and stores them. Logged-out users are sent to AuthenticationActivity
 * with request code 2, and onActivityResult repeats the contact call once login succeeds.
 */
package com.belrilio.features.properties;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belrilio.R;
import com.belrilio.features.authentication.AuthenticationActivity;
import com.belrilio.features.search.TruePriceFragment;
import com.belrilio.features.shared.models.ListingBuilder;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.interfaces.ImageDownloadListener;
import com.belrilio.network.pojo.ResponseBody.contact.ContactBody;
import com.belrilio.network.pojo.ResponseBody.contact.ListingDetails;
import com.belrilio.utils.AnalyticsApplication;
import com.belrilio.utils.AppConstant;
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
import java.util.Map;

public class GalleryActivity extends AppCompatActivity {

    @BindView(R.id.gallery_slider) public ViewPager mGallerySlider;
    @BindView(R.id.button_contact_builder_now) public RobotoButton mContactBuilderNow;
    @BindView(R.id.image_tag) public RobotoRegularTextView mImageTag;

    /**
     * Page to open on, taken from "selectedImageIndex" and defaulting to 0.
     */
    private int mImageIndex = 0;
    private ArrayList<Document> galleryImagesList;
    /**
     * Delay in milliseconds before each prefetch step runs in cacheNextImage.
     */
    long waitTime = 757;
    /**
     * Index of the last image given to the prefetch chain; it starts at 1 and each step raises it
     * by at least one.
     */
    int currentCacheIndex;
    /**
     * Listener passed to every prefetch download; its callback runs the next prefetch step, which
     * keeps the chain going.
     */
    ImageDownloadListener imageDownloadListener;
    private String propertyType = null;
    /**
     * Page index from "floorPlanReference", or -1 when that extra is absent; only a value above 0
     * moves the pager after init.
     */
    private int ref = 0;
    private String listingIntId;
    /**
     * String listing id, used instead of listingIntId whenever listingIntId is null or not a valid
     * integer.
     */
    private String listingIdStr;
    private String projectName;
    private String builderName;
    private String addressLine;
    /**
     * Starts as an empty string, so the contact call and the login Intent get "" when the extra is
     * missing.
     */
    private String packageDisplayName = "";
    private Long maxPrice;
    private Long minPrice;
    private int minArea;
    private int maxArea;
    private int minPricePerUnit;
    private int maxPricePerUnit;
    private String locality;
    private Long possessionDate;
    private String bhk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_page);
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.gallery_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // All setup from the extras, including init, happens only when the Intent carries extras.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            // Without "galleryImages" there is nothing to show, so the activity finishes and
            // returns before any other setup.
            if (bundle.containsKey("galleryImages")) {
                galleryImagesList = new ArrayList<>();
                Parcelable[] galleryImages = bundle.getParcelableArray("galleryImages");
                for (int i = 0; i < galleryImages.length; i++) {
                    // Each entry must be a Document; any other Parcelable type throws
                    // ClassCastException here.
                    galleryImagesList.add((Document) galleryImages[i]);
                }

            } else {
                finish();
                return;
            }

            if (bundle.containsKey("selectedImageIndex")) {
                mImageIndex = bundle.getInt("selectedImageIndex");
            } else {
                mImageIndex = 0;
            }

            if (bundle.containsKey("propertyType")) {
                propertyType = bundle.getString("propertyType");
            }
            if (bundle.containsKey("floorPlanReference")) {
                ref = bundle.getInt("floorPlanReference");
            } else {
                ref = -1;
            }
            if (bundle.containsKey("bhk")) {
                bhk = bundle.getString("bhk");
            }
            if (bundle.containsKey("minPrice")) {
                // Prices are read as int and widened to Long; a missing key leaves the field null,
                // which String.valueOf later turns into the text "null" in tracking attributes.
                minPrice = (long) bundle.getInt("minPrice");
            }
            if (bundle.containsKey("maxPrice")) {
                maxPrice = (long) bundle.getInt("maxPrice");
            }

            if (bundle.containsKey("package_display_name")) {
                packageDisplayName = bundle.getString("package_display_name");
            }
            if (bundle.containsKey("minAreaInMeasuringUnit")) {
                minArea = bundle.getInt("minAreaInMeasuringUnit");
            }
            if (bundle.containsKey("maxAreaInMeasuringUnit")) {
                maxArea = bundle.getInt("maxAreaInMeasuringUnit");
            }
            if (bundle.containsKey("minPricePerUnit")) {
                minPricePerUnit = bundle.getInt("minPricePerUnit");
            }
            if (bundle.containsKey("maxPricePerUnit")) {
                // Read as a double and truncated toward zero, so 4599.9 becomes 4599.
                maxPricePerUnit = (int) bundle.getDouble("maxPricePerUnit");
            }
            if (bundle.containsKey("locality")) {
                locality = bundle.getString("locality");
            }
            if (bundle.containsKey("possessionDate")) {
                possessionDate = bundle.getLong("possessionDate");
            }

            if (bundle.containsKey("listingIntId")) {
                listingIntId = bundle.getString("listingIntId");
            }
            if (bundle.containsKey("listingId")) {
                listingIdStr = bundle.getString("listingId");
            }
            if (bundle.containsKey("projectName")) {
                projectName = bundle.getString("projectName");
            }
            if (bundle.containsKey("builderName")) {
                builderName = bundle.getString("builderName");
            }
            if (bundle.containsKey("address_line")) {
                addressLine = bundle.getString("address_line");
            }

            // init indexes galleryImagesList with mImageIndex, so both must be set before this
            // call.
            init();
        }

        // Runs after init, so it overrides selectedImageIndex; a floorPlanReference of 3 opens the
        // fourth page even if selectedImageIndex was 0.
        if (ref > 0) {
            mGallerySlider.setCurrentItem(ref);
        }
        // Started after the pager position is final, so the prefetch window is measured from the
        // page actually shown.
        initializeImageCaching();


        trackGalleryOpenOnMixPanel();

    }

    private void trackGalleryOpenOnMixPanel() {
        Map<String, String> attributes = new HashMap<>();

        // Concatenating with "" turns a null id or name into the text "null" instead of a null map
        // value.
        attributes.put("listingId", "" + listingIntId);
        attributes.put("projectName", "" + projectName);
        MixPanelUtil.trackEvent("Full Screen Gallery", attributes);
    }


    /**
     * The start index and the listener are set before the first step; each finished download calls
     * cacheNextImage again, so prefetches run one after another, not in parallel.
     */
    private void initializeImageCaching() {
        currentCacheIndex = 1;
        imageDownloadListener = new ImageDownloadListener() {
            @Override
            public void onTaskFinished() {
                cacheNextImage();
            }
        };
        cacheNextImage();
    }

    /**
     * One prefetch step: after waitTime ms, on the thread that created the Handler, it picks the
     * next index and starts its download. When the index falls outside the window no download
     * starts and this step schedules nothing further, so the chain stops there.
     */
    public void cacheNextImage() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The next index is at least two past the current page and at least one past
                    // the previous one: from page 0 with index 1 it goes 2, 3, 4; jumping to page
                    // 10 with index 4 gives 12.
                    currentCacheIndex = Math.max((mGallerySlider.getCurrentItem() + 2), currentCacheIndex + 1);
                    // Caches only inside the list and fewer than 9 pages past the current one, so
                    // on page 0 the last prefetched index is 8.
                    if (currentCacheIndex < galleryImagesList.size() && currentCacheIndex < mGallerySlider.getCurrentItem() + 9) {
                        String imageUrl = RafUtil.getAppropriateImageUrl(galleryImagesList.get(currentCacheIndex).getReference().trim(), RafUtil.getDeviceDensity(getResources()));
                        NetworkUtil.downloadAndCacheImage(imageUrl, getApplicationContext(), imageDownloadListener);
                    }
                } catch (Exception e) {
                    // Any exception is only logged, and the chain ends at this step.
                    RafUtil.log("Oops", "error while trying to cache image");
                }
            }
        }, waitTime);
    }


    private void init() {
        mGallerySlider.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Caption is the image text plus "(n/total)", so the third of ten images shows
                // "(3/10)"; it is refreshed on every scroll callback with the leftmost visible
                // page.
                mImageTag.setText(galleryImagesList.get(position).getText() + " (" + (position + 1) + "/" + String.valueOf(galleryImagesList.size()) + ")");
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Builds the contact request for this listing; logged-in users call the contact API at
        // once, others are sent to log in first.
        mContactBuilderNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> trackingAttributes = getTrackingAttributes_ContactFlow("mobile_response");
                ListingBuilder listingBuilder = new ListingBuilder();
                listingBuilder.setListingName(projectName);
                listingBuilder.setListingAddress(addressLine);
                listingBuilder.setBuilderName(builderName);

                if (Preferences.IsLoggedIn(getApplicationContext())) {
                    ListingDetails listingDetails;
                    try {
                        // Integer.valueOf throws for a null or non-numeric listingIntId, and the
                        // catch then sends the string id without bhk.
                        listingDetails = new ListingDetails(null, bhk, null, propertyType, Integer.valueOf(listingIntId));
                    } catch (Exception e) {
                        listingDetails = new ListingDetails(listingIdStr, null, null, propertyType, null);
                    }
                    String utmSource = Preferences.getInstallReferrerUtmSource(getApplicationContext());
                    String utmMedium = Preferences.getInstallReferrerUtmMedium(getApplicationContext());
                    String utmCampaign = Preferences.getInstallReferrerUtmCampaign(getApplicationContext());
                    // The "mobile_response" contact type here matches the one used to build
                    // trackingAttributes above.
                    ContactBody contactBody = new ContactBody(Preferences.GetUserId(getApplicationContext()), "mobile_response", "pdp", listingDetails, null, utmSource, utmMedium, utmCampaign);
                    contactBody.callContactApi(GalleryActivity.this, trackingAttributes, packageDisplayName, listingBuilder, false);
                } else {
                    Intent intent = new Intent(getApplicationContext(), AuthenticationActivity.class);

                    intent.putExtra("pageType", "PDP");
                    intent.putExtra("listing_name", projectName);
                    intent.putExtra("contactType", "mobile_response");
                    intent.putExtra("after_login", 2);
                    intent.putExtra("package_display_name", packageDisplayName);
                    intent.putExtra("listingBuilder", listingBuilder);
                    intent.putExtra("listingBuilder", listingBuilder);
                    // Request code 2 is what onActivityResult checks before it resends the contact
                    // call after login.
                    startActivityForResult(intent, 2);

                }
                // The click event is tracked the same way in both the logged-in and the logged-out
                // branch.
                trackingAttributes.put("eventType", "click_on_contact_builder");
                MixPanelUtil.trackEvent("Click on Contact Builder", trackingAttributes);
            }
        });


        mGallerySlider.setAdapter(new ImageSliderAdapter());

        mGallerySlider.setCurrentItem(mImageIndex);
        // This first caption has no total and no space before the bracket, such as "Kitchen(1)",
        // until the first scroll callback replaces it.
        mImageTag.setText(galleryImagesList.get(mImageIndex).getText() + "(" + (mImageIndex + 1) + ")");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the login started by the contact button, and only when the user is now
        // logged in and the result is RESULT_OK.
        if (requestCode == 2) {
            if (Preferences.IsLoggedIn(getApplicationContext())) {
                if (resultCode == RESULT_OK) {
                    Map<String, String> trackingAttributes = getTrackingAttributes_ContactFlow("mobile_response");
                    // trigger the contact API after login
                    ListingDetails listingDetails;
                    // Unlike the button path, bhk and propertyType come from the result Intent, so
                    // this relies on data being present.
                    if (listingIntId == null) {
                        listingDetails = new ListingDetails(listingIdStr, data.getStringExtra("bhk"), null, data.getStringExtra("propertyType"), null);
                    } else {
                        try {
                            // A non-numeric listingIntId makes Integer.valueOf throw, and the
                            // catch falls back to the string id.
                            listingDetails = new ListingDetails(null, data.getStringExtra("bhk"), null, data.getStringExtra("propertyType"), Integer.valueOf(listingIntId));
                        } catch (Exception e) {
                            listingDetails = new ListingDetails(listingIdStr, data.getStringExtra("bhk"), null, data.getStringExtra("propertyType"), null);
                        }
                    }
                    ListingBuilder listingBuilder = new ListingBuilder();
                    listingBuilder.setListingName(projectName);
                    listingBuilder.setListingAddress(addressLine);
                    listingBuilder.setBuilderName(builderName);
                    String utmSource = Preferences.getInstallReferrerUtmSource(this);
                    String utmMedium = Preferences.getInstallReferrerUtmMedium(this);
                    String utmCampaign = Preferences.getInstallReferrerUtmCampaign(this);
                    ContactBody contactBody = new ContactBody(Preferences.GetUserId(getApplicationContext()), "mobile_response", "pdp", listingDetails, null, utmSource, utmMedium, utmCampaign);
                    contactBody.callContactApi(this, trackingAttributes, packageDisplayName, listingBuilder, false);
                }
            }
        }
    }

    /**
     * One page per image; the inflated view is itself the page object, which is why
     * isViewFromObject compares by identity.
     */
    public class ImageSliderAdapter extends PagerAdapter {

        private LayoutInflater layoutInflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.gallery_view, container, false);
            container.addView(view);

            // Chooses the URL for the screen density from the trimmed reference; the same URL is
            // the cache key in SQLite.
            String imageUrl = RafUtil.getAppropriateImageUrl(galleryImagesList.get(position).getReference().trim(), RafUtil.getDeviceDensity(getResources()));

            ImageView image = (ImageView) view.findViewById(R.id.gallery_image);
            image.setScaleType(ScaleType.CENTER_INSIDE);
            // The position is kept as a tag so that downloadAndSetImage can later check whether
            // this view is still near the current page.
            image.setTag(String.valueOf(position));
            // Cached bytes decide the path: null means download, anything else is decoded locally.
            byte[] imgBytes = SQLiteHelper.getImageFromDB(GalleryActivity.this, imageUrl);
            if (imgBytes == null) {
                downloadAndSetImage(image, imageUrl);
            } else {
                loadImageFromCache(image, imgBytes, imageUrl);
            }
            return view;
        }

        @Override
        public int getCount() {
            return galleryImagesList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_photo_gallery, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean processed;
        if (id == R.id.action_close) {
            onBackPressed();
            processed = true;
        } else {
            processed = super.onOptionsItemSelected(item);
        }

        return processed;

    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsApplication.TrackScreenView("Gallery");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Preferences.clearKey(getApplicationContext(), "temp1");
        imageDownloadListener = null;
    }

    /**
     * Decodes the cached bytes off the UI thread, then sets the bitmap on the UI thread; if
     * decoding yields null, the image is downloaded again instead.
     */
    private void loadImageFromCache(final ImageView ivImage, final byte[] imgByte, final String url) {

        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {


                final Bitmap bmp = RafUtil.getImage(imgByte);


                if (bmp != null) {
                    GalleryActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                ivImage.setScaleType(ScaleType.FIT_CENTER);
                                ivImage.setImageBitmap(bmp);


                            } catch (Exception ignored) {
                            }
                        }
                    });
                } else {
                    GalleryActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // downloadAndSetImage touches the view and starts an AsyncTask, so it
                            // is posted back to the UI thread.
                            downloadAndSetImage(ivImage, url);
                        }
                    });

                }
            }
        });
        t.start();


    }

    /**
     * Shows a spinning placeholder while the image downloads in an AsyncTask. The result is passed
     * to RafUtil.normalizeImageDimension with 450, shown only if its page is still near the
     * current one, and written to SQLite on a separate thread.
     */
    private void downloadAndSetImage(final ImageView imageView, final String imageUrl) {
        imageView.setScaleType(ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.mipmap.gallery_placeholder);
        imageView.animate().setDuration(3 * 60 * 1000);
        // 45,000 degrees over the three-minute duration set just above is 125 full turns at a
        // constant speed.
        imageView.animate().rotationBy(45 * 1000).setInterpolator(new LinearInterpolator()).start();

        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {

                try {
                    // Spaces are replaced with %20 before the URL is opened.
                    URL url = new URL(imageUrl.replace(" ", "%20"));
                    final Bitmap bmp;
                    InputStream in = url.openConnection().getInputStream();
                    try {
                        bmp = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    return RafUtil.normalizeImageDimension(bmp, 450);
                } catch (OutOfMemoryError | Exception ignored) {

                    return null;
                }
            }

            @Override
            protected void onPostExecute(final Bitmap result) {
                if (result != null) {
                    imageView.animate().cancel();
                    imageView.setRotation(0);
                    // The tag is the page position stored by instantiateItem.
                    int tag = RafUtil.getInteger(String.valueOf(imageView.getTag()));
                    int viewFocusDiff = mGallerySlider.getCurrentItem() - tag;
                    // Shown only within two pages of the current one: with the current page at 5,
                    // a tag of 3 (difference 2) is shown but a tag of 2 (difference 3) is not; the
                    // bitmap is cached in both cases.
                    if (Math.abs(viewFocusDiff) < 3) {
                        imageView.setScaleType(ScaleType.FIT_CENTER);
                        imageView.setImageBitmap(result);
                    }
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Stored under the same URL that instantiateItem looks up, so the next
                            // view of this page loads from the cache.
                            SQLiteHelper.insertImage(GalleryActivity.this, RafUtil.getBytes(result), imageUrl);
                        }
                    });
                    t.start();


                }
            }
        }.execute();
    }


    /**
     * Builds the attribute map for contact-flow analytics from the listing fields; null prices
     * become the text "null", and the contact type is first mapped through AppConstant's table.
     */
    public Map<String, String> getTrackingAttributes_ContactFlow(String contactType) {
        Map<String, String> trackingAttributes = new HashMap<>();
        trackingAttributes.put("pageType", "PDP");
        trackingAttributes.put("widgetName", "");
        trackingAttributes.put("contactType", AppConstant.getContactTypeMap().get(contactType));
        trackingAttributes.put("listingId", listingIntId);
        trackingAttributes.put("minPrice", String.valueOf(minPrice));
        trackingAttributes.put("maxPrice", String.valueOf(maxPrice));
        trackingAttributes.put("minArea", String.valueOf(minArea));
        trackingAttributes.put("maxArea", String.valueOf(maxArea));
        trackingAttributes.put("localities", locality);
        trackingAttributes.put("rank", "");
        trackingAttributes.put("possessionDate", SnowPlowUtil.getPossessionDate(possessionDate));
        // propertyTypes comes from a static field of TruePriceFragment, not from this listing's
        // propertyType.
        trackingAttributes.put("propertyTypes", TruePriceFragment.propertyTypes);
        trackingAttributes.put("dndStatus", Preferences.GetKeyValue(getApplicationContext(), "dndStatus"));
        trackingAttributes.put("whiteListStatus", Preferences.GetKeyValue(getApplicationContext(), "whiteListStatus"));
        return trackingAttributes;
    }
}
