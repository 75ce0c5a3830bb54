/*
 * Fills a home-screen card with up to four collections fetched for the selected city, plus a
 * view-all link when there are more. The constructor looks up the four slots, wires their clicks,
 * sets up image pre-caching and starts the network call. The Retrofit callback parses the JSON
 * into collectionApiResultArrayList, stores the list in preferences and then fills the slots. Slot
 * taps and view-all taps go to the HomeActivity through ExpandAllCollections, and slot taps are
 * also logged as analytics events. Slot images download on an AsyncTask behind a spinning
 * placeholder, while cacheNextImage chains background downloads of further collection images.
 */
package com.belrilio.features.homescreen.item_view_holders;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrilio.AppController;
import com.belrilio.R;
import com.belrilio.features.homescreen.HomeActivity;
import com.belrilio.features.shared.views.text.RobotoBoldTextView;
import com.belrilio.features.shared.views.text.RobotoMediumTextView;
import com.belrilio.interfaces.ImageDownloadListener;
import com.belrilio.network.pojo.ResponseBody.CollectionApiResult;
import com.belrilio.utils.MixPanelUtil;
import com.belrilio.utils.NetworkUtil;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RafUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Created with a HomeActivity, which serves both as the context for lookups and as the receiver of
 * collection taps.
 */
public class CollectionViewHolder extends RecyclerView.ViewHolder {

    //-----VIEWs-reference----
    final View mView;
    /**
     * Used for preference, resource and analytics lookups; the same object is also stored as
     * expandAllCollections.
     */
    private final HomeActivity mActivity;
    private RelativeLayout collectionRelativeLayout1;
    private RelativeLayout collectionRelativeLayout2;
    private RelativeLayout collectionRelativeLayout3;
    private RelativeLayout collectionRelativeLayout4;
    private CardView collectionCardView1;
    private CardView collectionCardView2;
    private CardView collectionCardView3;
    private CardView collectionCardView4;
    private ImageView collectionImageView1;
    private ImageView collectionImageView2;
    private ImageView collectionImageView3;
    private ImageView collectionImageView4;
    private RobotoBoldTextView collectionTextView1;
    private RobotoBoldTextView collectionTextView2;
    private RobotoBoldTextView collectionTextView3;
    private RobotoBoldTextView collectioneTextView4;
    private RobotoMediumTextView viewAllTextView;


 /**
  * Filled only by getCollections. Positions 0 to 3 map to slots 1 to 4 for both display and
  * clicks; later entries only affect the view-all link and pre-caching.
  */
 ArrayList<CollectionApiResult> collectionApiResultArrayList = new ArrayList<>();
    private ExpandAllCollections expandAllCollections;
    public List<com.belrilio.network.pojo.ResponseBody.searchExact.Result> srpResults = new ArrayList<>();
    private int numFound =0 ;

    //------------image caching--------------
    private int currentDisplayIndex;
    /**
     * Last index handed to a pre-cache download. It starts at 1 and never decreases, and together
     * with currentDisplayIndex it bounds how far ahead images are cached.
     */
    private int currentCacheIndex;
    /**
     * Delay in milliseconds before each pre-cache step runs on the main thread.
     */
    long waitTime = 521;
    /**
     * Given to each pre-cache download; its onTaskFinished schedules the next step, which forms
     * the chain.
     */
    public ImageDownloadListener imageDownloadListener;

    //------------click initialization----------------
    View.OnClickListener collectionListingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tapped layout's id selects list index 0 to 3. The analytics event is sent on
            // every tap, but navigation happens only if the list has an entry at that index, so a
            // tap before the response arrives does nothing more.
            switch (v.getId())
            {
                case R.id.collection_relative_layout1:
                    mixPanelEvents();
                    if (collectionApiResultArrayList!=null && collectionApiResultArrayList.size()>=1){
                        expandAllCollections.showCollectionLisitngs((collectionApiResultArrayList.get(0).getSlug()), (collectionApiResultArrayList.get(0).getName()));
                    }
                    break;
                case R.id.collection_relative_layout2:
                    mixPanelEvents();
                    if (collectionApiResultArrayList!=null && collectionApiResultArrayList.size()>=2){
                        expandAllCollections.showCollectionLisitngs((collectionApiResultArrayList.get(1).getSlug()), (collectionApiResultArrayList.get(1).getName()));
                    }
                    break;
                case R.id.collection_relative_layout3:
                    mixPanelEvents();
                    if (collectionApiResultArrayList!=null && collectionApiResultArrayList.size()>=3){
                        expandAllCollections.showCollectionLisitngs((collectionApiResultArrayList.get(2).getSlug()), (collectionApiResultArrayList.get(2).getName()));
                    }
                    break;
                case R.id.collection_relative_layout4:
                    mixPanelEvents();
                    if (collectionApiResultArrayList!=null && collectionApiResultArrayList.size()>=4){
                        expandAllCollections.showCollectionLisitngs((collectionApiResultArrayList.get(3).getSlug()), (collectionApiResultArrayList.get(3).getName()));
                    }
                    break;
            }
        }
    };
    /**
     * Attached to the view-all text only when there are more than four collections.
     */
    View.OnClickListener collectionExpandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            expandAllCollections.expandAllCollection();
        }
    };

    //---------Constructor-----------
    public CollectionViewHolder(View view, HomeActivity activity) {
        super(view);
        mView = view;

        //-----initializing -view----
        collectionRelativeLayout1 = (RelativeLayout) mView.findViewById(R.id.collection_relative_layout1);
        collectionRelativeLayout2 = (RelativeLayout) mView.findViewById(R.id.collection_relative_layout2);
        collectionRelativeLayout3 = (RelativeLayout) mView.findViewById(R.id.collection_relative_layout3);
        collectionRelativeLayout4 = (RelativeLayout) mView.findViewById(R.id.collection_relative_layout4);
        collectionCardView1 = (CardView) mView.findViewById(R.id.collection_card_view1);
        collectionCardView2 = (CardView) mView.findViewById(R.id.collection_card_view2);
        collectionCardView3 = (CardView) mView.findViewById(R.id.collection_card_view3);
        collectionCardView4 = (CardView) mView.findViewById(R.id.collection_card_view4);
        //------set On Click Listener----
        collectionRelativeLayout1.setOnClickListener(collectionListingClickListener);
        collectionRelativeLayout2.setOnClickListener(collectionListingClickListener);
        collectionRelativeLayout3.setOnClickListener(collectionListingClickListener);
        collectionRelativeLayout4.setOnClickListener(collectionListingClickListener);
        //---------view's Initialization-----
        collectionImageView1 = (ImageView) mView.findViewById(R.id.collection_image_caption1);
        collectionImageView2 = (ImageView) mView.findViewById(R.id.collection_image_caption2);
        collectionImageView3 = (ImageView) mView.findViewById(R.id.collection_image_caption3);
        collectionImageView4 = (ImageView) mView.findViewById(R.id.collection_image_caption4);
        collectionTextView1 = (RobotoBoldTextView) mView.findViewById(R.id.collection_title1);
        collectionTextView2 = (RobotoBoldTextView) mView.findViewById(R.id.collection_title2);
        collectionTextView3 = (RobotoBoldTextView) mView.findViewById(R.id.collection_title3);
        collectioneTextView4 = (RobotoBoldTextView) mView.findViewById(R.id.collection_title4);
        viewAllTextView = (RobotoMediumTextView) mView.findViewById(R.id.collection_view_all);
        // interface initialization-----
        expandAllCollections = activity;
        //-----Activity initialization----
        this.mActivity = activity;

        //-----Funcation calling----
        initializeImageCaching();
        // Starts an asynchronous request, so the constructor returns before any data arrives and
        // the slots keep their layout defaults until the callback fills them.
        getCollections();

    }


    /**
     * Sends one 'Search Done' event per slot tap, marked as a collections search from the home
     * page. The selected city and the calling-queue id are read from preferences at tap time.
     */
    private void mixPanelEvents() {
        Map<String, String> properties = new HashMap<>();
        properties.put("isCollections", "true");
        properties.put("event_city", Preferences.GetSelectedCity(mActivity));
        properties.put("event_page_type", "home");
        properties.put("user_cq_id", Preferences.GetCallingQueueId(mActivity));
        MixPanelUtil.trackEvent("Search Done", properties);
    }

    private void setCollectionImageAndDescription() {
        // Only called after at least one entry was parsed, so the else branch that hides the whole
        // item is reached only with an empty list.
        if (collectionApiResultArrayList != null && collectionApiResultArrayList.size() != 0) {
            // Sizes 1 to 4 show exactly that many cards and hide the rest; the check for more than
            // four covers larger lists.
            if (collectionApiResultArrayList.size() == 1) {
                collectionCardView1.setVisibility(View.VISIBLE);
                collectionCardView2.setVisibility(View.GONE);
                collectionCardView3.setVisibility(View.GONE);
                collectionCardView4.setVisibility(View.GONE);
            }
            if (collectionApiResultArrayList.size() == 2) {
                collectionCardView1.setVisibility(View.VISIBLE);
                collectionCardView2.setVisibility(View.VISIBLE);
                collectionCardView3.setVisibility(View.GONE);
                collectionCardView4.setVisibility(View.GONE);
            }

            if (collectionApiResultArrayList.size() == 3) {
                collectionCardView1.setVisibility(View.VISIBLE);
                collectionCardView2.setVisibility(View.VISIBLE);
                collectionCardView3.setVisibility(View.VISIBLE);
                collectionCardView4.setVisibility(View.GONE);
            }
            if (collectionApiResultArrayList.size() == 4) {
                collectionCardView1.setVisibility(View.VISIBLE);
                collectionCardView2.setVisibility(View.VISIBLE);
                collectionCardView3.setVisibility(View.VISIBLE);
                collectionCardView4.setVisibility(View.VISIBLE);
            }

            // With more than four collections, all four slots and the view-all link show;
            // otherwise the link is hidden. Example: 6 collections show slots 1 to 4 plus
            // view-all, while 3 collections show slots 1 to 3 and hide slot 4 and the link.
            if (collectionApiResultArrayList.size() > 4) {
                collectionCardView1.setVisibility(View.VISIBLE);
                collectionCardView2.setVisibility(View.VISIBLE);
                collectionCardView3.setVisibility(View.VISIBLE);
                collectionCardView4.setVisibility(View.VISIBLE);

                viewAllTextView.setVisibility(View.VISIBLE);
                viewAllTextView.setOnClickListener(collectionExpandClickListener);
            } else {
                viewAllTextView.setVisibility(View.GONE);
            }

            // Iterates over the whole list, but only indexes 0 to 3 have a case, so later entries
            // are skipped. A slot whose URL is null or empty keeps its layout image and still gets
            // its name.
            for (int i = 0; i < collectionApiResultArrayList.size(); i++) {
                switch (i) {

                    case 0:
                        if (collectionApiResultArrayList.get(i).getImageUrl() != null && !collectionApiResultArrayList.get(i).getImageUrl().equals("")) {
                            collectionImageView1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            downloadAndSetImage(collectionImageView1, collectionApiResultArrayList.get(i).getImageUrl());
                        }
                        collectionTextView1.setText(collectionApiResultArrayList.get(i).getName());
                        break;
                    case 1:
                        if (collectionApiResultArrayList.get(i).getImageUrl() != null && !collectionApiResultArrayList.get(i).getImageUrl().equals("")) {

                            collectionImageView2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            downloadAndSetImage(collectionImageView2, collectionApiResultArrayList.get(i).getImageUrl());
                        }
                        collectionTextView2.setText(collectionApiResultArrayList.get(i).getName());
                        break;
                    case 2:
                        if (collectionApiResultArrayList.get(i).getImageUrl() != null && !collectionApiResultArrayList.get(i).getImageUrl().equals("")) {
                            collectionImageView3.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            downloadAndSetImage(collectionImageView3, collectionApiResultArrayList.get(i).getImageUrl());
                        }
                        collectionTextView3.setText(collectionApiResultArrayList.get(i).getName());
                        break;
                    case 3:
                        if (collectionApiResultArrayList.get(i).getImageUrl() != null && !collectionApiResultArrayList.get(i).getImageUrl().equals("")) {
                            collectionImageView4.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            downloadAndSetImage(collectionImageView4, collectionApiResultArrayList.get(i).getImageUrl());
                        }
                        collectioneTextView4.setText(collectionApiResultArrayList.get(i).getName());
                        break;
                }
            }
        } else {
            mView.setVisibility(View.GONE);
        }

    }

    /**
     * Fetches collections for the city stored in preferences and parses the raw body by hand
     * instead of using a mapped model.
     */
    private void getCollections() {
        String city_name = Preferences.GetSelectedCity(mActivity);
        Call<ResponseBody> call = AppController.RestClient().getCollections(city_name);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    if (response != null && response.body() != null) {
                        // string() consumes the body, so it is read only once here.
                        String collectionResponse = response.body().string();
                        JSONObject jsonResponse = new JSONObject(collectionResponse);
                        // Expects the shape {data:{result:[...]}}; a missing key throws
                        // JSONException, which hides the section.
                        JSONArray collectionArray = jsonResponse.getJSONObject("data").getJSONArray("result");
                        // An empty result array hides the header, the header layout and the main
                        // layout.
                        if (collectionArray != null && collectionArray.length() > 0) {
                            setCollectionVisibility(View.VISIBLE);
                            // Each entry needs string fields name, slug and imageUrl. A missing
                            // field throws and hides the section, even though earlier entries were
                            // already added and the section was already shown.
                            for (int i = 0; i < collectionArray.length(); i++) {
                                CollectionApiResult collectionApiResultTemp = new CollectionApiResult();
                                JSONObject collectionObject = collectionArray.getJSONObject(i);
                                collectionApiResultTemp.setName(collectionObject.getString("name"));
                                collectionApiResultTemp.setSlug(collectionObject.getString("slug"));
                                collectionApiResultTemp.setImageUrl(collectionObject.getString("imageUrl"));
                                collectionApiResultArrayList.add(collectionApiResultTemp);
                            }
                            // Stores the parsed list under collection_category before the slots
                            // are filled.
                            Preferences.saveCollectionsToSharedPreference(mActivity, "collection_category", collectionApiResultArrayList);
                            setCollectionImageAndDescription();
                        } else {
                            setCollectionVisibility(View.GONE);
                        }

                    } else {
                        setCollectionVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    setCollectionVisibility(View.GONE);
                    e.printStackTrace();
                } catch (IOException e) {
                    setCollectionVisibility(View.GONE);
                    e.printStackTrace();
                }

                System.out.println("Collection success api");
            }

            // A failed call only prints a message and leaves the section's visibility as the
            // layout sets it.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                System.out.println("Collection Failed Api");
            }
        });
    }

    /**
     * All three ids must exist in the item view, since the lookups here have no null checks.
     */
    private void setCollectionVisibility(int visibility) {
        mView.findViewById(R.id.collection_header).setVisibility(visibility);
        mView.findViewById(R.id.collection_header_layout).setVisibility(visibility);
        mView.findViewById(R.id.collection_main_layout).setVisibility(visibility);
    }

    /**
     * HomeActivity implements this, as the constructor assigns it to this type. It receives a
     * tapped collection's slug and name, or the request to show all collections.
     */
    public interface ExpandAllCollections {
        void showCollectionLisitngs(String collection_result_id, String collectionName);

        void expandAllCollection();
    }

    private void downloadAndSetImage(final ImageView view, final String imageUrl) {

        // Placeholder state: a fixed drawable that spins while the download runs.
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        view.setImageResource(R.drawable.moderate_image);

        // Both calls act on the view's single animator, so the 180000 ms duration applies to the
        // 45000-degree rotation. That is 125 full turns over 180 seconds, or one turn every 1.44
        // seconds.
        view.animate().setDuration(180000);
        view.animate().rotationBy((float) 45000).setInterpolator(new LinearInterpolator()).start();
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bmp = null;
                try {
                    // Spaces are the only characters escaped before the URL is built.
                    URL url = new URL(imageUrl.replace(" ", "%20"));
                    URLConnection connection = url.openConnection();
                    InputStream in = null;
                    // The stream is closed and the HTTP connection released in finally, whether
                    // decoding succeeds or throws.
                    try {
                        in = connection.getInputStream();
                        bmp = BitmapFactory.decodeStream(in);
                    } finally {
                        if (in != null) {
                            in.close();
                        }
                        if (connection instanceof HttpURLConnection) {
                            ((HttpURLConnection) connection).disconnect();
                        }
                    }

                    // The decoded bitmap, which is null if decoding failed, is passed to
                    // RafUtil.normalizeImageDimension with 450.
                    bmp = RafUtil.normalizeImageDimension(bmp, 450);
                } catch (OutOfMemoryError e) {

                } catch (Exception ignored) {

                }
                // An exception or OutOfMemoryError is swallowed, and bmp keeps its last assigned
                // value; if that is null, the not-available image is shown.
                return bmp;

            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // Runs on the main thread. The spin is cancelled and rotation reset to 0, so both
                // branches end unrotated with FIT_XY.
                if (result != null) {
                    view.animate().cancel();
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setRotation(0);
                    view.setImageBitmap(result);
                } else {
                    view.setImageResource(R.drawable.image_data_not_available);
                    view.animate().cancel();
                    view.setRotation(0);
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }
        }.execute();
    }

    /**
     * Schedules one pre-cache step on the main looper after waitTime. Each step advances
     * currentCacheIndex. If the index is inside the list, below currentDisplayIndex + 9 and has a
     * URL, a download starts, and its completion calls this method again; if no download starts,
     * the chain ends. Example: with currentDisplayIndex 0 and currentCacheIndex 1, the steps pick
     * indexes 2, 3 and so on up to 8.
     */
    public void cacheNextImage() {
        Handler h = new Handler(Looper.getMainLooper());
        // The Runnable below will be executed after the given waitTime;
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    currentCacheIndex = Math.max((currentCacheIndex + 1), (currentDisplayIndex + 1));
                    if (currentCacheIndex < collectionApiResultArrayList.size() && currentCacheIndex < (currentDisplayIndex + 9) && collectionApiResultArrayList.get(currentCacheIndex).getImageUrl() != null) {
                        // The trimmed URL is passed with the device density to
                        // RafUtil.getAppropriateImageUrl, and the returned URL is downloaded.
                        String url = RafUtil.getAppropriateImageUrl(collectionApiResultArrayList.get(currentCacheIndex).getImageUrl().trim(), RafUtil.getDeviceDensity(mActivity.getResources()));
                        NetworkUtil.downloadAndCacheImage(url, mActivity, imageDownloadListener);
                    }
                } catch (Exception e) {
                    // Any failure is logged and ends the chain, because no download is started.
                    RafUtil.log("Oops", "error while trying to cache image");
                }
            }
        }, waitTime);
    }

    /**
     * function to initialize the Image caching functionality
     */
    private void initializeImageCaching() {
        // Starting at 1 means the first step, through the max in cacheNextImage, picks index 2
        // while currentDisplayIndex is 0.
        currentCacheIndex = 1;
        imageDownloadListener = new ImageDownloadListener() {
            @Override
            public void onTaskFinished() {
                cacheNextImage();
            }
        };
    }
}
