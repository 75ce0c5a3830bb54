/*
 * Binds featured builder rows, loading each logo either from the SQLite image cache or from the
 * network, and prefetching a few logos ahead of the rows shown. onBindViewHolder tags the logo
 * view with its list index. It then either decodes cached bytes on a worker thread or downloads
 * the logo behind a spinning loader. Each async path writes to the view only while the tag still
 * matches, so a recycled view never gets a stale logo, and it clears the tag once the image is
 * set. Each download also schedules cacheNextImage, and imageDownloadListener's onTaskFinished
 * calls cacheNextImage again.
 */
package com.belrilio.features.homescreen.featured_builder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.belrilio.R;
import com.belrilio.features.search.SRPActivity;
import com.belrilio.features.shared.models.FeaturedBuilder;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.interfaces.ImageDownloadListener;
import com.belrilio.utils.NetworkUtil;
import com.belrilio.utils.RafUtil;
import com.belrilio.utils.SQLiteHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FeaturedBuildersRecyclerViewAdapter extends RecyclerView.Adapter<FeaturedBuildersRecyclerViewAdapter.ViewHolder> {

    private final FeaturedBuildersSection.FeaturedBuildersListener mListener;
    private Activity mActivity;
    private List<FeaturedBuilder> featuredBuilderList;
    /**
     * Reported by getItemCount and changed only through setItemCount, separately from the list
     * size; positions past the list size wrap around in onBindViewHolder.
     */
    private int itemCount;
    /**
     * currentDisplayIndex is the highest list index bound so far and never decreases;
     * currentCacheIndex is the last index cacheNextImage considered for prefetching.
     */
    private int currentCacheIndex, currentDisplayIndex;
    /**
     * Delay in milliseconds that each cacheNextImage run waits before it starts.
     */
    long waitTime = 1611;
    ImageDownloadListener imageDownloadListener;


    /**
     * The adapter keeps the caller's list itself, so builders added to it later are seen at bind
     * time, while itemCount stays at the initial size until setItemCount; _list must be non-null.
     */
    public FeaturedBuildersRecyclerViewAdapter(Activity act, List<FeaturedBuilder> _list, FeaturedBuildersSection.FeaturedBuildersListener listener) {
        featuredBuilderList = new ArrayList<>();
        mActivity = act;
        featuredBuilderList = _list;
        mListener = listener;
        itemCount = _list.size();
        initializeImageCaching();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_featured_builders, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // With 8 builders, position 10 binds index 2; the list must be non-empty at bind time,
        // since % by zero throws ArithmeticException, which the catch below does not handle.
        final int i = position%featuredBuilderList.size(); //resetting position after reaching last element
        currentDisplayIndex = Math.max(currentDisplayIndex, i);
        holder.mItem = featuredBuilderList.get(i);

        try {
            String builder_title = holder.mItem.getBuilderName();
            int live_projects = holder.mItem.getNoOfActiveListings();
            String logo_url = holder.mItem.getBuilderLogo();
            final byte[] imgBytes;

            // Clears the recycled view's old logo so it doesn't show while the new one loads.
            holder.ivBuilderLogo.setImageResource(0);
            if (logo_url != null) logo_url = logo_url.trim();
            if (logo_url != null && !logo_url.isEmpty()) {
                // The tag holds the list index, which onPostExecute compares with the tag its
                // download started with. An empty tag marks a view that already got its image.
                holder.ivBuilderLogo.setTag(String.valueOf(i));
                // The lookup key is the trimmed URL, the same string downloadAndSetImage later
                // stores the bytes under.
                imgBytes = SQLiteHelper.getImageFromDB(mActivity, logo_url);
                if (imgBytes == null)
                    downloadAndSetImage(holder.ivBuilderLogo, logo_url);
                else
                    loadImageFromCache(holder.ivBuilderLogo, imgBytes, logo_url);
            } else {
                // An empty tag makes any pending load for this view's previous item see a
                // mismatch, and cancelling the animation stops a loader still spinning from that
                // load.
                holder.ivBuilderLogo.setTag("");
                holder.ivBuilderLogo.animate().cancel();
                holder.ivBuilderLogo.setRotation(0f);
            }


            holder.tvBuilderTitle.setText(builder_title);
            // For example, 12 gives "12 Live Projects".
            holder.tvLiveProjects.setText(String.format("%s Live Projects", String.valueOf(live_projects)));

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads holder.mItem when clicked, so a recycled holder opens its current
                    // builder rather than the one bound when the listener was created.
                    String builder_name = holder.mItem.getBuilderName();

                    Intent intent = new Intent(mActivity, SRPActivity.class);
                    intent.putExtra("builderName", builder_name);
                    mActivity.startActivityForResult(intent, 111);
                }
            });

        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * @param count - total number of items in the recycler view
     */
    public void setItemCount(int count) {
        itemCount = count;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        ImageView ivBuilderLogo;
        RobotoRegularTextView tvBuilderTitle;
        RobotoRegularTextView tvLiveProjects;
        FeaturedBuilder mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            ivBuilderLogo = (ImageView) mView.findViewById(R.id.iv_builder_logo);
            tvBuilderTitle = (RobotoRegularTextView) mView.findViewById(R.id.tv_builder_title);
            tvLiveProjects = (RobotoRegularTextView) mView.findViewById(R.id.tv_live_projects);

        }

        @Override
        public String toString() {
            return super.toString() + " '";
        }
    }


    /**
     * Decodes the cached bytes off the UI thread and posts the result back. requestTag is captured
     * now so the post can tell whether the view was rebound in the meantime.
     */
    private void loadImageFromCache(final ImageView ivImage, final byte[] imgByte, final String url) {
        final String requestTag = String.valueOf(ivImage.getTag());
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                final Bitmap bmp = RafUtil.getImage(imgByte);
                if (bmp != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A changed tag means the view now shows another item or already
                                // got its image, so this result is dropped.
                                if (!requestTag.equals(String.valueOf(ivImage.getTag())))
                                    return;
                                ivImage.animate().cancel();
                                ivImage.setRotation(0f);
                                ivImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                ivImage.setImageBitmap(bmp);
                                // The empty tag also stops a later download callback for this
                                // view, because onPostExecute requires a non-empty tag.
                                ivImage.setTag("");

                            } catch (Exception ex) {

                            }
                        }
                    });
                } else mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!requestTag.equals(String.valueOf(ivImage.getTag())))
                            return;
                        downloadAndSetImage(ivImage, url); //By any chance if image found null, it would download and set
                    }
                });

            }
        });
        t.start();
    }

    /**
     * Triggers a prefetch and shows a spinning loader. It downloads the bitmap in an AsyncTask,
     * sets it on the UI thread if the view's tag is unchanged, and stores its bytes in SQLite
     * whether or not it was shown.
     */
    private void downloadAndSetImage(final ImageView imageView, final String _url) {
        cacheNextImage();
        // Captured before the async work so that onPostExecute can detect a rebind.
        final String startTag = String.valueOf(imageView.getTag());
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.ic_loader);
        imageView.animate().setDuration(180000); //3 minutes seems very long, we need to call cancel once the rendering complete.
        // 45000 degrees over 180000 ms is 125 full turns, or 250 degrees per second at constant
        // speed; the success and failure paths both cancel it.
        imageView.animate().rotationBy(45000).setInterpolator(new LinearInterpolator()).start();


        AsyncTask<Void, Void, Bitmap> bitmapAsyncTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                Bitmap bmp = null;
                InputStream in = null;
                try {
                    // Only spaces are escaped; any other character is used as given.
                    URL url = new URL(_url.replace(" ", "%20"));
                    RafUtil.log("url", _url);
                    in = url.openConnection().getInputStream();
                    bmp = RafUtil.normalizePNG_ImageDimension(BitmapFactory.decodeStream(in), 220);
                } catch (OutOfMemoryError | Exception ex) {

                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                    }
                }

                // bmp stays null after any caught exception or OutOfMemoryError, and onPostExecute
                // treats null as a failure.
                return bmp;
            }

            @Override
            protected void onPostExecute(final Bitmap result) {


                if (result != null) {
                    // onPostExecute runs on the UI thread, so the view can be touched here.
                    final String sTag = String.valueOf(imageView.getTag());
                    if (!sTag.isEmpty() && sTag.equals(startTag)) {

                        imageView.animate().cancel();
                        imageView.setRotation(0); //reset rotation before setting target image
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imageView.setImageBitmap(result);
                        imageView.setTag("");
                    }
                    // The bytes are cached even when the view has moved on, so a later bind of
                    // this URL finds them in SQLite.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SQLiteHelper.insertImage(mActivity, RafUtil.getBytesFromPng(result), _url);
                        }
                    });
                    t.start();

                } else if (String.valueOf(imageView.getTag()).equals(startTag)) {
                    imageView.setImageResource(R.drawable.no_image);
                    imageView.animate().cancel();
                    imageView.setRotation(0f);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }


        };
        bitmapAsyncTask.execute();
    }

    /**
     * Prefetching starts from index 1, and each finished prefetch runs cacheNextImage again
     * through onTaskFinished.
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


    public void cacheNextImage() {
        // new Handler() uses the calling thread's Looper, so cacheNextImage must be called from a
        // thread that has one, such as the UI thread.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // With currentCacheIndex 1 and currentDisplayIndex 3, the index becomes max(2,
                    // 4) = 4 and index 4 is prefetched. Later runs step to 5, 6 and 7, and stop at
                    // 8 = 3 + 5.
                    currentCacheIndex = Math.max(currentCacheIndex + 1, currentDisplayIndex + 1);


                    // The index has already advanced, so an entry whose logo is null is skipped
                    // and not retried.
                    if (currentCacheIndex < featuredBuilderList.size() && currentCacheIndex < currentDisplayIndex + 5 //cacheing few images ahead
                            && featuredBuilderList.get(currentCacheIndex).getBuilderLogo()!= null) {
                        // The URL is derived by RafUtil from the trimmed logo and the device
                        // density.
                        String url = RafUtil.getAppropriateImageUrl(featuredBuilderList.get(currentCacheIndex).getBuilderLogo().trim(), RafUtil.getDeviceDensity(mActivity.getResources()));
                        NetworkUtil.downloadAndCachePngImage(url, mActivity, imageDownloadListener);
                    }


                } catch (Exception ex) {
                    // Any failure during a prefetch is only logged, and the chain ends because no
                    // download starts.
                    RafUtil.log("Oops", "error while trying to cache image");
                }
            }
        }, waitTime);
    }
}
