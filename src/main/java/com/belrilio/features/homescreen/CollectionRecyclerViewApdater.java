/*
 * Shows collection tiles, each with a name and an image; tapping a tile records an analytics event
 * and opens ProjectListActivity for that collection. On each bind the image is looked up in SQLite
 * by its density-adjusted URL. Cached bytes are decoded on a background thread; otherwise an
 * AsyncTask downloads the image behind a spinning cog and then stores it in SQLite on another
 * thread. The view's tag holds the bound position, so a result that arrives after the view is
 * rebound or already filled is dropped. Each download also schedules cacheNextImage, which
 * prefetches images just past the furthest bound position, and the download listener chains
 * further prefetches.
 */
package com.belrilio.features.homescreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrilio.R;
import com.belrilio.features.shared.views.text.RobotoBoldTextView;
import com.belrilio.interfaces.ImageDownloadListener;
import com.belrilio.network.pojo.ResponseBody.CollectionApiResult;
import com.belrilio.network.pojo.ResponseBody.searchExact.Result;
import com.belrilio.utils.MixPanelUtil;
import com.belrilio.utils.NetworkUtil;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RafUtil;
import com.belrilio.utils.SQLiteHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionRecyclerViewApdater extends RecyclerView.Adapter<CollectionRecyclerViewApdater.ViewHolder> {

    private ArrayList<CollectionApiResult> collectionApiResults = new ArrayList<>();
    /**
     * The item count is taken once from the list size in the constructor, so later changes to the
     * list do not change getItemCount.
     */
    private int mCount;
    private Activity mActivity;
    /**
     * currentDisplayIndex is the highest position bound so far. currentCacheIndex is the last
     * position considered for prefetching.
     */
    private int currentDisplayIndex, currentCacheIndex;
    ImageDownloadListener imageDownloadListener;
    /**
     * The delay, in milliseconds, before each prefetch step runs on the main thread.
     */
    long waitTime = 901;
    public List<Result> srpResults = new ArrayList<Result>();
    private int numFound = 0;

    public CollectionRecyclerViewApdater(Activity activity, ArrayList<CollectionApiResult> collectionApiResults) {
        mActivity = activity;
        this.collectionApiResults = collectionApiResults;
        mCount = collectionApiResults.size();
        initializeImageCaching();


    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_holder_collection, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Taking the max means scrolling back up never lowers the prefetch window.
        currentDisplayIndex = Math.max(currentDisplayIndex, position);
        holder.collectionTextView.setText(collectionApiResults.get(position).getName());
        holder.collectionApiResult = collectionApiResults.get(position);
        String image = holder.collectionApiResult.getImageUrl();
        if (image != null && !image.isEmpty()) {
            String url = RafUtil.getAppropriateImageUrl(image.trim(), RafUtil.getDeviceDensity(mActivity.getResources()));
            holder.collectionImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The position tag lets a finished download check which item the view shows. An empty
            // tag means no image is to be set.
            holder.collectionImageView.setTag(String.valueOf(position));
            // The cache is keyed by the adjusted URL, the same key the download path uses when it
            // inserts bytes.
            byte imgBytes[] = SQLiteHelper.getImageFromDB(mActivity, url);
            if (imgBytes == null) {
                downloadAndSetImage(holder.collectionImageView, url);
            } else {
                loadImageFromCache(holder.collectionImageView, imgBytes, url);
            }
        } else {
            // A recycled view may still be spinning the cog or showing an earlier image, so both
            // are reset. The empty tag makes any pending load for the old position miss its tag
            // match.
            holder.collectionImageView.animate().cancel();
            holder.collectionImageView.setRotation(0);
            holder.collectionImageView.setImageDrawable(null);
            holder.collectionImageView.setTag("");
        }

        // The listener reads holder.collectionApiResult when it is clicked, so it always acts on
        // the item currently bound to the holder.
        final View.OnClickListener itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<String, String> properties = new HashMap<>();
                properties.put("isCollections", "true");
                properties.put("event_city", Preferences.GetSelectedCity(mActivity));
                properties.put("event_page_type", "home");
                properties.put("user_cq_id", Preferences.GetCallingQueueId(mActivity));
                MixPanelUtil.trackEvent("Search Done",properties);
                showCollectionLisitngs(holder.collectionApiResult.getSlug(), holder.collectionApiResult.getName());
            }
        };
        holder.collectionRelativeLayout.setOnClickListener(itemClickListener);
    }

    /**
     * Caches the row's views. collectionApiResult is replaced on each bind and read by the click
     * listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        ImageView collectionImageView;
        RobotoBoldTextView collectionTextView;
        RelativeLayout collectionRelativeLayout;
        CollectionApiResult collectionApiResult;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView;
            collectionImageView = mView.findViewById(R.id.iv_collection);
            collectionTextView = mView.findViewById(R.id.tv_collection);
            collectionRelativeLayout = mView.findViewById(R.id.rl_collection);
        }
    }

    /**
     * The listing screen receives the collection slug and name, plus an item type that selects
     * collection listings.
     */
    public void showCollectionLisitngs(String collection_slug, String collection_name) {
        Intent ProjectListActivity1 = new Intent(mActivity, ProjectListActivity.class);
        ProjectListActivity1.putExtra("Item Type", "collection_listing_category");
        ProjectListActivity1.putExtra("collection_slug", collection_slug);
        ProjectListActivity1.putExtra("collection_name", collection_name);
        mActivity.startActivity(ProjectListActivity1);

    }

    /**
     * Captures the view's tag, then decodes the bytes off the UI thread. If decoding succeeds, the
     * bitmap is shown only when the tag is unchanged. If decoding yields null, the image is
     * downloaded again, also only when the tag is unchanged. For example, a load requested with
     * tag "4" for a view rebound to position 7 (tag "7") is skipped.
     */
    private void loadImageFromCache(ImageView ivImage, final byte imgByte[], String url) {
        final ImageView imageView = ivImage;
        final String _url = url;
        final String requestedTag = String.valueOf(ivImage.getTag());
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {


                final Bitmap bmp = RafUtil.getImage(imgByte);
                if (bmp != null && mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                if (!requestedTag.equals(String.valueOf(imageView.getTag()))) {
                                    return;
                                }
                                imageView.animate().cancel();
                                imageView.setRotation(0);
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                imageView.setImageBitmap(bmp);
                                // Clearing the tag makes any later result for the same position
                                // fail its tag check, so it cannot replace this image.
                                imageView.setTag("");
                            } catch (Exception ex) {
                            }
                        }
                    });
                } else if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!requestedTag.equals(String.valueOf(imageView.getTag()))) {
                                    return;
                                }
                                downloadAndSetImage(imageView, _url);
                            } catch (Exception ex) {

                            }
                        }
                    });
                }
            }
        });

        t.start();

    }


    @Override
    public int getItemCount() {
        return mCount;
    }

    /**
     * Prefetching starts at position 1. The listener chains one more prefetch step each time a
     * background cache download finishes.
     */
    private void initializeImageCaching() {
        currentCacheIndex = 1;
        imageDownloadListener = new ImageDownloadListener() {
            @Override
            public void onTaskFinished() {
                cacheNextImage();
            }
        };
    }

    private void downloadAndSetImage(ImageView imageView, String _url) {
        // Each download also schedules one prefetch step.
        cacheNextImage();
        final ImageView v = imageView;
        final String url = _url;
        final String requestedTag = String.valueOf(imageView.getTag());
        v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        v.setImageResource(R.drawable.cog);
        // The cog turns 45000 degrees in 180000 ms, which is 125 turns at 1.44 s each.
        v.animate().setDuration(180000);
        v.animate().rotationBy(45000).setInterpolator(new LinearInterpolator()).start();
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bmp = null;
                try {

                    // Only spaces are percent-encoded; other characters pass through unchanged.
                    final URL imageUrl = new URL(url.replace(" ", "%20"));
                    final URLConnection con = imageUrl.openConnection();
                    try {
                        final InputStream is = con.getInputStream();
                        try {
                            // If decoding fails or any exception is thrown before it, bmp stays
                            // null, which onPostExecute treats as a failed download.
                            bmp = BitmapFactory.decodeStream(is);
                        } finally {
                            is.close();
                        }
                    } finally {
                        // The finally blocks close the stream and disconnect the connection even
                        // when decoding throws.
                        if (con instanceof HttpURLConnection) {
                            ((HttpURLConnection) con).disconnect();
                        }
                    }
                    bmp = RafUtil.normalizeImageDimension(bmp, 450);

                } catch (OutOfMemoryError e) {


                } catch (Exception e) {

                }

                return bmp;
            }

            @Override
            protected void onPostExecute(final Bitmap result) {
                if (result != null) {

                    String sTag = String.valueOf(v.getTag());
                    // An empty tag means the view already holds a finished image or has no image
                    // to load, so the new bitmap is not shown.
                    if (!sTag.isEmpty()) {
                        // The bitmap is shown only if the view still shows the position it was
                        // requested for.
                        if (sTag.equals(requestedTag)) {
                            v.animate().cancel();
                            v.setRotation(0);
                            v.setScaleType(ImageView.ScaleType.FIT_XY);
                            v.setImageBitmap(result);
                            v.setTag("");
                        }

                    }

                    // The bytes are stored whether or not the bitmap was shown, so the next bind
                    // of this URL finds them in SQLite.
                    Thread t = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // offloaded the db task to a separate thread
                            SQLiteHelper.insertImage(mActivity, RafUtil.getBytes(result), url);
                        }
                    });

                    t.start();


                } else if (String.valueOf(v.getTag()).equals(requestedTag)) {
                    v.setImageResource(R.drawable.default_image);
                    v.animate().cancel();
                    v.setRotation(0);
                    v.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }
        }.execute();
    }

    /**
     * After waitTime on the main thread, moves currentCacheIndex forward and prefetches that
     * item's image if it lies within the list and fewer than 9 places past the furthest bound
     * position. For example, with display 3 and cache 2, the index becomes 4, and 4 < 12, so the
     * image at 4 is fetched. If the cache index is already 11, it becomes 12, and nothing is
     * fetched.
     */
    public void cacheNextImage() {
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The index moves forward by at least one on every call, so repeated calls
                    // walk ahead and never fetch the same position twice.
                    currentCacheIndex = Math.max(currentCacheIndex + 1, currentDisplayIndex + 1);
                    if (currentCacheIndex < collectionApiResults.size() && currentCacheIndex < currentDisplayIndex + 9) {
                        // An item with a null URL is skipped. No download starts, so the listener
                        // does not chain another step from this call.
                        if (collectionApiResults.get(currentCacheIndex).getImageUrl() != null) {
                            String url = RafUtil.getAppropriateImageUrl(collectionApiResults.get(currentCacheIndex).getImageUrl().trim(), RafUtil.getDeviceDensity(mActivity.getResources()));
                            NetworkUtil.downloadAndCacheImage(url, mActivity, imageDownloadListener);
                        }

                    }
                } catch (Exception ex) {
                    RafUtil.log("Oops", "error while trying to cache image");
                }


            }
        }, waitTime);

    }

}
