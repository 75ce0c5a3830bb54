package com.belrilio.features.properties;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import butterknife.BindView;
import com.belrilio.R;
import com.belrilio.features.properties.recommendations.RecommendedProjectsFragment;
import com.belrilio.features.search.TruePriceAdapter;
import com.belrilio.features.shared.models.TruePriceUnit;
import com.belrilio.interfaces.ImageDownloadListener;
import com.belrilio.utils.AppConstant;
import com.belrilio.utils.NetworkUtil;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RafUtil;
import com.belrilio.utils.RealmUtills;
import com.belrilio.utils.SQLiteHelper;
import com.belrilio.utils.SnowPlowUtil;

import io.realm.Realm;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class PropertyDetailActivity extends AppCompatActivity implements View.OnClickListener,
        RecommendedProjectsFragment.RecommendedProjectsFragmentListener, TruePriceAdapter.TruePriceFragmentListener,
        NeighbourhoodFragment.NeighbourhoodFragmentListener,
        SimilarPropertiesFragment.SimilarPropertiesFragmentListener {
    public PropertyDetail mPropertyDetail;
    Document[] galleryImages = null;
    String packageDisplayName = "";
    ImageDownloadListener imageDownloadListener;
    private Dialog dialog;
    @BindView(R.id.gallery_slider)
    public ViewPager mGallerySlider;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Static adapter state outlives this activity, so it is reset to the first position for
        // the next screen.
        NeighbourhoodAdapter.setselectedPosition(0);
        Preferences.SaveIsInterestedInCallback(getApplicationContext(), false);

        try {
            // All TruePriceUnit rows are removed, so none remain after this screen. Unregistering
            // the receiver follows the commit in the same try, so an exception in the Realm steps
            // also skips it.
            Realm realm = RealmUtills.getRealm();
            realm.beginTransaction();
            realm.where(TruePriceUnit.class).findAll().deleteAllFromRealm();
            realm.commitTransaction();
            unregisterReceiver(onComplete);
        } catch (Exception e) {
        }
        imageDownloadListener = null;
    }

    private Intent createGalleryIntentwithExtras(int index) {
        Intent galleryIntent = new Intent(getApplicationContext(), GalleryActivity.class);
        galleryIntent.putExtra("minPrice", mPropertyDetail.getMinPrice());
        galleryIntent.putExtra("maxPrice", mPropertyDetail.getMaxPrice());
        galleryIntent.putExtra("minAreaInMeasuringUnit", mPropertyDetail.getmMinAreaInMeasuringUnit());
        galleryIntent.putExtra("maxAreaInMeasuringUnit", mPropertyDetail.getmMaxAreaInMeasuringUnit());
        galleryIntent.putExtra("minPricePerUnit", mPropertyDetail.getmMinPricePerUnit());
        galleryIntent.putExtra("maxPricePerUnit", mPropertyDetail.getmMaxPricePerUnit());
        galleryIntent.putExtra("listingIntId", mPropertyDetail.getmListingIdInt());
        galleryIntent.putExtra("listingId", mPropertyDetail.getListingId());
        galleryIntent.putExtra("locality", mPropertyDetail.getLocality());
        galleryIntent.putExtra("possessionDate", mPropertyDetail.getPossessionDate());
        galleryIntent.putExtra("measuringUnit", mPropertyDetail.getMeasuringUnit());

        galleryIntent.putExtra("package_display_name", packageDisplayName);
        if(mPropertyDetail != null && mPropertyDetail.getProjectName() != null) {
            galleryIntent.putExtra("projectName", mPropertyDetail.getProjectName());
        }
        galleryIntent.putExtra("builderName", mPropertyDetail.getBuilderName());
        galleryIntent.putExtra("address_line", mPropertyDetail.getAddressLine1());

        galleryIntent.putExtra("galleryImages", galleryImages);
        galleryIntent.putExtra("selectedImageIndex", index);
        return galleryIntent;
    }

    // Tracking Related
    long waitTime = 1433;
    /**
     * Extends the shortlist attributes with the contact type and the stored DND and whitelist
     * values.
     */
    public Map<String, String> getTrackingAttributes_ContactFlow(String contactType){
        Map<String, String> m_TrackingAttributeMap = getTrackingAttributes_Shortlist();
        // A contact type that is not in the map is stored as a null value.
        m_TrackingAttributeMap.put("contactType", AppConstant.getContactTypeMap().get(contactType));
        m_TrackingAttributeMap.put("dndStatus", Preferences.GetKeyValue(getApplicationContext(), "dndStatus"));
        m_TrackingAttributeMap.put("whiteListStatus", Preferences.GetKeyValue(getApplicationContext(), "whiteListStatus"));
        return m_TrackingAttributeMap;
    }


    public Map<String, String> getTrackingAttributes_Shortlist(){
        Map<String, String> m_TrackingAttributeMap = new HashMap<>();
        try {
            m_TrackingAttributeMap.put("pageType", "PDP");
            m_TrackingAttributeMap.put("widgetName", "");
            m_TrackingAttributeMap.put("listingId", mPropertyDetail.getmListingIdInt());
            m_TrackingAttributeMap.put("minPrice", String.valueOf( mPropertyDetail.getMinPrice() ) );
            m_TrackingAttributeMap.put("maxPrice", String.valueOf( mPropertyDetail.getMaxPrice()  ) );
            if (mPropertyDetail.getMeasuringUnit().toLowerCase().contains("ft")) {
                m_TrackingAttributeMap.put("minArea", String.valueOf(mPropertyDetail.getmMinAreaInMeasuringUnit()));
                m_TrackingAttributeMap.put("maxArea", String.valueOf(mPropertyDetail.getmMaxAreaInMeasuringUnit()));
            }
            else {
                // Units whose name lacks "ft" are multiplied by 9 before tracking, so an area of
                // 100 is sent as 900.
                m_TrackingAttributeMap.put("minArea", String.valueOf(mPropertyDetail.getmMinAreaInMeasuringUnit()*9));
                m_TrackingAttributeMap.put("maxArea", String.valueOf(mPropertyDetail.getmMaxAreaInMeasuringUnit()*9));
            }
            m_TrackingAttributeMap.put("localities", mPropertyDetail.getLocality());
            m_TrackingAttributeMap.put("rank", "");
            m_TrackingAttributeMap.put("possessionDate", SnowPlowUtil.getPossessionDate(mPropertyDetail.getPossessionDate()));
            m_TrackingAttributeMap.put("propertyTypes", get_house_type());
        } catch (Exception ex) { }
        return m_TrackingAttributeMap;
    }

    private void loadImageFromCache(final ImageView ivImage, final byte[] imgByte, final String url, final ImageView.ScaleType scaleType, final boolean isPng) {
        // Decoding runs off the UI thread; every view change is posted back through runOnUiThread.
        Thread t = new Thread(new Runnable() {
            public void run() {
                final Bitmap bmp = RafUtil.getImage(imgByte);
                if (bmp != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                            ivImage.setScaleType(scaleType);
                            ivImage.setImageBitmap(bmp);
                            }
                            catch (Exception ex){

                            }
                        }
                    });
                } else {
                    // When the cached bytes do not decode, the image is downloaded again. This is
                    // started on the UI thread because it touches the view and creates an
                    // AsyncTask there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if(isPng) {
                                    downloadAndSetPngImage(ivImage, url, scaleType);
                                }
                                else{
                                    downloadAndSetImage(ivImage, url, scaleType);
                                }
                            }
                            catch (Exception ex){

                            }
                        }
                    });
                }
            }
        });
        t.start();
    }

    private void downloadAndSetImage(final ImageView imageView, final String _url, final ImageView.ScaleType scaleType){
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.progress_circle);

        // A rotation of 45000 degrees over 180000 ms is 125 turns in three minutes, or 250 degrees
        // per second. This keeps the progress drawable spinning until a bitmap arrives.
        imageView.animate().setDuration(180000);
        imageView.animate().rotationBy(45000).setInterpolator(new LinearInterpolator()).start();

        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bmp = null;
                try {
                    // Only spaces are escaped; every other character of the URL is used as given.
                    URL url = new URL(_url.replace(" ", "%20"));
                    bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                    bmp = RafUtil.normalizeImageDimension(bmp, RafUtil.getScreenWidth(getWindowManager().getDefaultDisplay()));
                } catch (OutOfMemoryError | Exception e) {
                    bmp = null;
                }
                return bmp;
            }

            @Override
            protected void onPostExecute(final Bitmap result) {
                if (result != null) {
                    if(imageView != null) {
                        imageView.setScaleType(scaleType);
                        // The spin is stopped and the rotation reset so the loaded bitmap is not
                        // drawn at the angle where the spinner stopped.
                        imageView.animate().cancel();
                        imageView.setRotation(0);
                        imageView.setImageBitmap(result);
                        imageView.setTag("");
                    }

                    // The bitmap is written to SQLite on a separate thread under the same URL key.
                    // A later instantiateItem then finds the bytes and takes the cache path.
                    Thread t = new Thread(new Runnable() {
                        public void run() {
                            SQLiteHelper.insertImage(getApplicationContext(), RafUtil.getBytes(result), _url);
                        }
                    });
                    t.start();
                }
            }
        }.execute();
    }

    private void downloadAndSetPngImage(final ImageView imageView, final String _url, final ImageView.ScaleType scaleType){
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.progress_circle);

        imageView.animate().setDuration(180000);
        imageView.animate().rotationBy(45000).setInterpolator(new LinearInterpolator()).start();

        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bmp = null;
                try {
                    URL url = new URL(_url.replace(" ", "%20"));
                    bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                    bmp = RafUtil.normalizePNG_ImageDimension(bmp, 207);
                } catch (Exception | OutOfMemoryError e) {
                    RafUtil.log("xxx", e.getMessage());
                }
                return bmp;
            }

            @Override
            protected void onPostExecute(final Bitmap result) {
                if (result != null) {
                    imageView.setScaleType(scaleType);
                    imageView.animate().cancel();
                    imageView.setRotation(0);
                    imageView.setImageBitmap(result);

                    Thread t = new Thread(new Runnable() {
                        public void run() {
                            SQLiteHelper.insertImage(getApplicationContext(), RafUtil.getBytesFromPng(result), _url);
                        }
                    });
                    t.start();
                }
            }
        }.execute();
    }

    /**
     * Pages for mGallerySlider, one per entry in galleryImages. Each page loads from the SQLite
     * cache first and falls back to a download. Building the adapter also starts the prefetch
     * chain.
     */
    public class ImageSliderAdapter extends PagerAdapter {

        private LayoutInflater layoutInflater;
        int currentCacheIndex;

        public ImageSliderAdapter() {
            initializeImageCaching();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.activity_gallery_slider_item, container, false);

            ImageView image = (ImageView) view.findViewById(R.id.image);
            // This URL must match the one used by cacheNextImage and insertImage, because it is
            // the cache key.
            final String url = RafUtil.getAppropriateImageUrl(galleryImages[position].getReference().trim(), RafUtil.getDeviceDensity(getResources()));

            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            byte [] imgBytes = SQLiteHelper.getImageFromDB(getApplicationContext(), url);
            if(imgBytes == null)
            {
                downloadAndSetImage(image, url, ImageView.ScaleType.FIT_XY);
            }
            else {
                loadImageFromCache(image, imgBytes, url, ImageView.ScaleType.FIT_XY, false);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position becomes selectedImageIndex, so the gallery opens on the tapped
                    // image.
                    startActivity(createGalleryIntentwithExtras(position));
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return galleryImages.length;
        }



        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View)object;
            container.removeView(view);
            notifyDataSetChanged();
        }

        private void initializeImageCaching() {
            // Starting at 1 makes the first computed index at least 2. The slider itself builds
            // the current page and its neighbour through instantiateItem.
            currentCacheIndex = 1;
            imageDownloadListener = new ImageDownloadListener() {
                @Override
                public void onTaskFinished() {
                    cacheNextImage();
                }
            };
            cacheNextImage();
        }

        // Prefetches the next gallery images ahead of the current slide, one after another.
        public void cacheNextImage() {
            // A Handler made with no arguments binds to the looper of the calling thread. The
            // delay therefore runs on the thread that called cacheNextImage, and that thread must
            // have a looper.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {

                        // Each step moves at least one slide past the last prefetched index and
                        // never falls behind two ahead of the visible slide. For example, on slide
                        // 0 the chain fetches 2, 3, 4 and so on; if the user jumps to slide 5
                        // while the index is 3, the next fetch is 7.
                        currentCacheIndex = Math.max(mGallerySlider.getCurrentItem() + 2, currentCacheIndex + 1);
                        // The chain stops at the end of the gallery or once it reaches eight
                        // slides ahead of the visible one. Nothing is downloaded then, so nothing
                        // calls onTaskFinished, and cacheNextImage is only called again from the
                        // constructor or that listener.
                        if (currentCacheIndex < galleryImages.length
                                && currentCacheIndex < mGallerySlider.getCurrentItem() + 9) {
                            String url = RafUtil.getAppropriateImageUrl(galleryImages[currentCacheIndex].getReference().trim(), RafUtil.getDeviceDensity(getResources()));
                            NetworkUtil.downloadAndCacheImage(url, getApplicationContext(), imageDownloadListener);
                        }
                    } catch (Exception e) {
                        RafUtil.log("Oops", "error while trying to cache image");
                    }
                }
            }, waitTime);
        }
    }

    /**
     * A single dialog is reused. It is created and shown on the first call, and each call replaces
     * its content with the given layout and shows it again.
     */
    public Dialog getDialog(int id) {
        if(dialog == null) {
            dialog = new AlertDialog.Builder(this).show();
            dialog.setCancelable(true);
        }

        View view = getLayoutInflater().inflate(id, null, true);
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }
}
