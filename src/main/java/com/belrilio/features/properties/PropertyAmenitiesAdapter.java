/*
 * Backs a list of amenity rows, each showing a name rendered from HTML and an icon loaded from a
 * URL. Icon bytes found in the SQLite cache are decoded on a new thread. Otherwise the icon is
 * downloaded in an AsyncTask, scaled, shown, and inserted into the cache on another thread. Each
 * image view is tagged with its URL, and a loaded bitmap is applied only if the tag still matches,
 * so a recycled row does not show another row's icon. If cached bytes fail to decode, the icon is
 * downloaded again.
 */
package com.belrilio.features.properties;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belrilio.R;
import com.belrilio.features.shared.models.Amenity;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.utils.RafUtil;
import com.belrilio.utils.SQLiteHelper;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class PropertyAmenitiesAdapter extends BaseAdapter {

    private Activity mActivity;
    private List<Amenity> mAmenities;

    public PropertyAmenitiesAdapter(Activity context, List<Amenity> amenities) {
        mAmenities = amenities;
        mActivity = context;
    }

    @Override
    public int getCount() {
        return mAmenities.size();
    }

    @Override
    public Amenity getItem(int i) {
        return mAmenities.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        try {
            // Reuses the recycled row view when one is given, and inflates a new one only
            // otherwise.
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.amenity_item, null);
            }

            ImageView amenityIcon = (ImageView) view.findViewById(R.id.ivAmenity);
            RobotoRegularTextView amenityName = (RobotoRegularTextView) view.findViewById(R.id.tvAmenityName);
            // Clearing the old image and tag first makes a recycled row blank until its own icon
            // arrives, and stops loads still pending for the old URL from applying.
            amenityIcon.setImageDrawable(null);
            amenityIcon.setTag(null);

            amenityName.setText(Html.fromHtml(mAmenities.get(i).getAmenityName()));
            String url = mAmenities.get(i).getAmenityImageUrl();

            // A null or empty URL leaves the row without an icon.
            if (url != null && !url.isEmpty()) {
                url = url.trim();
                amenityIcon.setTag(url);
                //load image from db
                byte[] imgBytes = SQLiteHelper.getImageFromDB(mActivity, url);
                if (imgBytes == null) {
                    /*no image in db -so download image*/
                    downloadAndSetImage(amenityIcon, url);

                } else {
                    /*set image from cache*/
                    loadImageFromCache(amenityIcon, imgBytes, url);
                }
            }

        } catch (Exception e) {
        }
        return view;
    }


    /**
     * Decodes off the UI thread and posts the bitmap back through the activity, applying it only
     * if the view still carries this URL.
     */
    private void loadImageFromCache(final ImageView ivImage, final byte[] imgByte, final String url) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bmp;
                bmp = RafUtil.getImage(imgByte);
                if (bmp != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (url.equals(ivImage.getTag())) {
                                    ivImage.setImageBitmap(bmp);
                                }

                            } catch (Exception e) {

                            }
                        }
                    });
                    // The last-access date is recorded only after a successful decode.
                    SQLiteHelper.updateImageLastAccessDate(mActivity, url);
                } else {
                    //Error reading from cache so redownload
                    downloadAndSetImage(ivImage, url);
                }
            }
        });
        t.start();

    }

    /**
     * @param imageView - to set the downloaded image
     * @param _url      - url of the image to be downloaded
     */
    private void downloadAndSetImage(final ImageView imageView, final String _url) {

        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {

                Bitmap bmp = null;
                URL url;

                try {
                    // Spaces are encoded as %20 before the URL is parsed; other characters pass
                    // through unchanged.
                    url = new URL(_url.replace(" ", "%20"));
                    InputStream in = url.openConnection().getInputStream();
                    try {
                        bmp = RafUtil.normalizePNG_ImageDimension(BitmapFactory.decodeStream(in), 72);
                    } finally {
                        in.close();
                    }

                } catch (OutOfMemoryError | Exception e) {
                    //OOM or download failure
                }

                return bmp;
            }

            @Override
            protected void onPostExecute(final Bitmap result) {

                if (result != null) {
                    if (imageView != null && _url.equals(imageView.getTag())) {
                        imageView.setImageBitmap(result);
                    }
                    //save image to db
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SQLiteHelper.insertImage(mActivity, RafUtil.getBytesFromPng(result), _url);
                        }
                    });
                    t.start();
                }

            }
        }.execute();
    }
}
