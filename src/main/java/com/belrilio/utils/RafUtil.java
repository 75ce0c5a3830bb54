/*
 * Static helpers for Android screens: scrolling to nested views, one shared loading dialog, screen
 * size and density lookups, bitmap encoding, decoding and downscaling, lenient integer parsing,
 * and a similar-listing flow. getSimilarProperty sends an asynchronous request, and its callback
 * either starts ListingRecoActivity for the best-scoring result or falls back to showThankYouPage.
 * Shared static state links the calls: getWindowSize fills the screen-size fields that
 * getScreenWidth reuses, showLoadingDialog and closeLoadingDialog work on the same loadingDialog,
 * and showThankYouPage replaces the public dialog field. The dialog helpers catch their own
 * exceptions and print them instead of throwing.
 */
package com.belrilio.utils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilio.AppController;
import com.belrilio.R;
import com.belrilio.features.homescreen.left_drawer.NavigationDrawer;
import com.belrilio.features.properties.ListingRecoActivity;
import com.belrilio.features.shared.models.ListingBuilder;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;
import com.belrilio.network.pojo.ResponseBody.contact.SellerDetails;
import com.belrilio.network.pojo.ResponseBody.searchExact.Listing;
import com.belrilio.network.pojo.ResponseBody.searchExact.Result;
import com.belrilio.network.pojo.ResponseBody.searchExact.SearchExactApi;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RafUtil {

    /**
     * Cached display width in pixels, set only by getWindowSize; 0 means it has not been measured
     * yet, and getScreenWidth relies on that.
     */
    public static int SCREEN_WIDTH;
    /**
     * Cached display height, written alongside SCREEN_WIDTH by getWindowSize.
     */
    private static int SCREEN_HEIGHT;
    /**
     * Density override read by getDeviceDensity; while it is 0 the density is computed from
     * DisplayMetrics.
     */
    private static int DEVICE_DENSITY;

    /**
     * The thank-you dialog currently on screen, or null after it is dismissed; showThankYouPage
     * replaces it on each call.
     */
    public static Dialog dialog;
    /**
     * The single loading dialog shared by showLoadingDialog and closeLoadingDialog, so at most one
     * of them is tracked at a time.
     */
    private static ProgressDialog loadingDialog;
    public static NavigationDrawer mNavDrawer;


    /**
     * Animates the scroll view so the target view's top sits buffer pixels below the visible top,
     * over 450 ms; e.g. a child 800 px down with a buffer of 100 scrolls to scrollY 700.
     */
    public static void scrollToView(final NestedScrollView parent, final View view, final float buffer) {
        Point childOffset = new Point();
        // Starts the climb at the view's own parent so the view's own left/top are the first
        // offsets added.
        getDeepChildOffset(parent, view.getParent(), view, childOffset);

        // Animating the "scrollY" property goes through setScrollY, so the scroll is smooth rather
        // than a jump.
        ObjectAnimator animator = ObjectAnimator.ofInt(parent, "scrollY", (int) (childOffset.y - buffer));
        animator.setDuration(450);

        animator.start();
    }
    /**
     * Walks up from child, adding each level's left/top into accumulatedOffset, until it reaches
     * mainParent; the result is the child's position inside mainParent's content. The caller must
     * pass a zeroed Point, because values are added, not assigned.
     */
    public static void getDeepChildOffset(final ViewGroup mainParent, final ViewParent parent, final View child, final Point accumulatedOffset) {
        ViewGroup parentGroup = (ViewGroup) parent;

        accumulatedOffset.x += child.getLeft();
        accumulatedOffset.y += child.getTop();

        // Stop once the current parent is the scroll container; its own left/top must not be
        // added, since the offset is measured inside it.
        if (parentGroup.equals(mainParent)) {
            return;
        }
        getDeepChildOffset(mainParent, parentGroup.getParent(), parentGroup, accumulatedOffset);
    }

    /**
     * Shows a non-cancelable, indeterminate progress dialog with the given message. Any loading
     * dialog still showing is dismissed first, so repeated calls replace the dialog instead of
     * stacking them. The context must be an Activity; any other context throws ClassCastException,
     * which is caught and printed, so no dialog appears.
     */
    public static void showLoadingDialog(String loadingMessage, Context context) {
        try {
            // A finishing Activity can no longer show a window, so nothing is shown in that case.
            if (!((Activity) context).isFinishing()) {
                if (loadingDialog == null)
                    loadingDialog = new ProgressDialog(new ContextWrapper(context), R.style.AppCompatAlertDialogStyle);
                else if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Whatever branch ran above, a fresh dialog is built from the given context so it
                // belongs to the current Activity.
                loadingDialog = null;
                loadingDialog = new ProgressDialog(new ContextWrapper(context), R.style.AppCompatAlertDialogStyle);
                loadingDialog.setIndeterminate(true);
                loadingDialog.setMessage(loadingMessage);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dismisses the shared loading dialog if it is showing and clears the reference. A null
     * context or a finishing Activity leaves the dialog untouched, and a non-Activity context
     * throws a ClassCastException that is caught.
     */
    public static void closeLoadingDialog(Context context) {
        try {
            if (context != null) {
                // Make sure that the context is still valid
                if (!((Activity) context).isFinishing()) {
                    // Dismiss it
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Measures the display into a new Point and caches both dimensions in the static fields, which
     * later getScreenWidth calls return without touching the display.
     */
    public static Point getWindowSize(Display display) {
        Point size = new Point();
        display.getSize(size);
        SCREEN_WIDTH = size.x;
        SCREEN_HEIGHT = size.y;
        return size;
    }

    /**
     * Formats a bedroom count without a trailing ".0": 3.0 gives "3" because 3*10 equals 30.0,
     * while 2.5 gives "2.5" because 20 differs from 25.0. A null input gives an empty string.
     */
    public static String getBHKString(Double d_bhk) {
        String bhk = "";
        if (d_bhk != null) {
            double v = d_bhk;
            int intValue = (int) v;
            if (intValue * 10 == v * 10)
                bhk = String.valueOf(intValue);
            else
                bhk = String.valueOf(v);
        }

        return bhk;
    }

    /**
     * Returns the URL unchanged; density plays no part in the result.
     */
    public static String getAppropriateImageUrl(String url, int density) {
        return url;
    }


    public static int getScreenWidth(Display display) {
        // Returns the cached width when one was measured, otherwise measures the display, which
        // also fills the cache.
        return (SCREEN_WIDTH > 0) ? SCREEN_WIDTH : getWindowSize(display).x;
    }

    /**
     * Sums getY() of the view and each ancestor below the root view, giving the view's vertical
     * position relative to the root view. The parent chain must reach the root view, since each
     * step casts the parent to View.
     */
    public static float getRelativeY(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getY();
        else
            return myView.getY()
                    + RafUtil.getRelativeY((View) myView.getParent());
    }

    /**
     * Encodes the bitmap as JPEG at quality 100. Returns null if encoding throws or runs out of
     * memory, after asking for a garbage collection.
     */
    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] byteArray = null;
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byteArray = stream.toByteArray();
        } catch (Exception | OutOfMemoryError e) {
            System.gc();
        }
        return byteArray;
    }

    /**
     * Same as getBytes but with PNG, which is lossless, so the quality argument has no effect on
     * the pixels.
     */
    public static byte[] getBytesFromPng(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] byteArray = null;
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byteArray = stream.toByteArray();
        } catch (Exception | OutOfMemoryError e) {
            System.gc();
        }
        return byteArray;
    }

    /**
     * Whitespace-only strings count as empty, so "  " returns true.
     */
    public static boolean isNullOrEmpty(String value) {
        return (value == null || value.trim().isEmpty());
    }

    /**
     * Decodes JPEG/PNG bytes into a Bitmap. Returns null if the bytes cannot be decoded, if memory
     * runs out, or if the array is null, because image.length throws and that exception is caught.
     */
    public static Bitmap getImage(byte[] image) {

        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        } catch (Exception | OutOfMemoryError e) {
            System.gc();
        }

        return bitmap;
    }

    /**
     * Downscales a bitmap so that its larger side is at most IMAGE_MAX_SIZE, using a power-of-two
     * sample size. It returns null for a null input or on any failure, and a bitmap already within
     * the limit is re-decoded at sample size 1.
     */
    public static Bitmap normalizeImageDimension(Bitmap bmp, int IMAGE_MAX_SIZE) {

        Bitmap scaledBitmap = null;
        if (bmp == null)
            return scaledBitmap;

        ByteArrayOutputStream stream;
        try {
            stream = new ByteArrayOutputStream();
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth/outHeight without allocating pixels, so the size
            // can be checked cheaply.
            o.inJustDecodeBounds = true;


            bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream
                    .toByteArray().length, o);

            int scale = 1;
            int perfectScale = 1;
            // Worked example: a 3000x2000 image with a limit of 1024 gives ln(1024/3000)/ln(0.5) ≈
            // 1.55, ceil 2, so the scale is 4 and the image decodes at 750x500. For 2048 on a side
            // the quotient is exactly 1, so the scale is 2 and the side becomes 1024.
            if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
                perfectScale = (int) Math.pow(
                        2,
                        (int) Math.ceil(Math.log(IMAGE_MAX_SIZE
                                / (double) Math.max(o.outHeight, o.outWidth))
								/ Math.log(0.5)));
            }
            /* power-of-two sample size that brings the larger side
            down to at most IMAGE_MAX_SIZE, at some cost in quality
			*/
            scale = perfectScale;

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // The real decode uses the chosen sample size, so the downscaling happens during
            // decoding and the full-size copy is never allocated.
            o2.inSampleSize = scale;

            bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            scaledBitmap = BitmapFactory.decodeByteArray(stream.toByteArray(),
                    0, stream.toByteArray().length, o2);

        } catch (OutOfMemoryError | Exception e) {

        } finally {
            // Runs on success and on failure, because several large byte arrays were just created.
            System.gc();
        }

        return scaledBitmap;

    }

    // No-op logger
    public static void log(String tag, String message) {
    }


    // Same as normalizeImageDimension, but compressing as PNG

    public static Bitmap normalizePNG_ImageDimension(Bitmap bmp, int IMAGE_MAX_SIZE) {

        // Returns null for a null input, the same as the JPEG version.
        Bitmap scaledBitmap = null;
        if (bmp == null)
            return scaledBitmap;

        ByteArrayOutputStream stream;
        try {
            stream = new ByteArrayOutputStream();
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream
                    .toByteArray().length, o);

            int scale = 1;
            int perfectScale = 1;
            // Same power-of-two rule as the JPEG version; PNG keeps transparency, which JPEG would
            // drop.
            if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
                perfectScale = (int) Math.pow(
                        2,
                        (int) Math.ceil(Math.log(IMAGE_MAX_SIZE
                                / (double) Math.max(o.outHeight, o.outWidth))
                                / Math.log(0.5)));
            }
            /* power-of-two sample size that brings the larger side
			down to at most IMAGE_MAX_SIZE, at some cost in quality
			*/
            scale = perfectScale;

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;

            // The same PNG data is encoded again before the sampled decode.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            scaledBitmap = BitmapFactory.decodeByteArray(stream.toByteArray(),
                    0, stream.toByteArray().length, o2);

        } catch (OutOfMemoryError | Exception e) {

        } finally {
            System.gc();
        }

        return scaledBitmap;

    }
    /**
     * Returns density in dpi: the DisplayMetrics scale factor times 160, e.g. a factor of 2.0
     * gives 320, unless DEVICE_DENSITY holds a non-zero override.
     */
    public static int getDeviceDensity(Resources resources) {
        int density = 0;
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        density = (DEVICE_DENSITY == 0) ? (int) (displayMetrics.density * 160f)
                : DEVICE_DENSITY;
        return density;
    }



    /* This method generate Listing reco Api */

    public static void getSimilarProperty(String listingId, final Activity mActivity, final ArrayList<ListingBuilder> mListingBuilder, final String source) {
        // Query options: the source listing, at most 8 results, 8 paid results, and the
        // calling-queue id stored in preferences.
        Map<String, String> options = new ArrayMap<>();
        options.put("listingId", listingId);
        options.put("limit", "8");
        options.put("paidLimit", "8");
        String callingQueueId = Preferences.GetCallingQueueId(mActivity);
        options.put("callingQueueId", callingQueueId);
        Call<SearchExactApi> call = AppController.RestClient().getSimilarProperty("YOUR_API_KEY", options);
        // Asynchronous request: this method returns at once, and the work below runs in the
        // Retrofit callback once a response or failure arrives.
        call.enqueue(new Callback<SearchExactApi>() {
            @Override
            public void onResponse(Call<SearchExactApi> call, Response<SearchExactApi> response) {
                SearchExactApi searchExactApiResponse = response.body();
                int size = 0;
                Double firstResult = 0.0;
                int pos = 0;
                // A non-success HTTP response has a null body, so it goes to the else branch along
                // with a missing message or result list.
                if (searchExactApiResponse != null && searchExactApiResponse.getMessage() != null && searchExactApiResponse.getMessage().getResult() != null) {
                    size = searchExactApiResponse.getMessage().getResult().size();
                    List<Result> searchResultList = searchExactApiResponse.getMessage().getResult();
                    // Each result's score comes from its first listing, so results whose listings
                    // list is null or empty are skipped.
                    for (int i = 0; i < size; i++) {
                        if (searchResultList.get(i).getListings() != null && !searchResultList.get(i).getListings().isEmpty()) {
                            // Maps the first listing's sortAlgoScore onto a 50-centred scale: a
                            // score of 0.4 gives 70, 1.0 gives 100 and 0 gives 50.
                            Double roundOffScore = ((Double) searchResultList.get(i).getListings().get(0).getSortAlgoScore() * 50) + 50;
                            // Strict comparison keeps the earliest result on ties. firstResult
                            // starts at 0, so when no score exceeds 0 the index stays 0, and the
                            // threshold below then sends the flow to the thank-you page.
                            if (roundOffScore > firstResult) {
                                firstResult = roundOffScore;
                                pos = i;
                            }
                        }
                    }
                    // Only a recommendation scoring at least 70 (sortAlgoScore ≥ 0.4) opens the
                    // recommendation screen; anything lower shows the thank-you page.
                    if (firstResult >= 70) {
                        try {
                            Result firstListReco = searchExactApiResponse.getMessage().getResult().get(pos);
                            ArrayList<ListingBuilder> listingBuilderArrayList = new ArrayList<>();
                            // Entry 0 is the listing the user was viewing and entry 1 is the
                            // recommended one; mListingBuilder must hold at least one item,
                            // otherwise the exception is caught and no screen opens.
                            ListingBuilder parentLisitngBuilder = new ListingBuilder();
                            parentLisitngBuilder.setListingAddress(mListingBuilder.get(0).getListingAddress());
                            parentLisitngBuilder.setListingName(mListingBuilder.get(0).getListingName());
                            parentLisitngBuilder.setBuilderName(mListingBuilder.get(0).getBuilderName());
                            listingBuilderArrayList.add(parentLisitngBuilder);

                            ListingBuilder listingBuilder = new ListingBuilder();
                            listingBuilder.setBuilderName(firstListReco.getBuilderName());
                            listingBuilder.setListingName(firstListReco.getListingName());
                            listingBuilderArrayList.add(listingBuilder);

                            Intent mListingIntent = new Intent(mActivity, ListingRecoActivity.class);
                            mListingIntent.putExtra("property_image_reference", firstListReco.getPropertyImageReference());
                            mListingIntent.putExtra("max_score", firstResult);
                            mListingIntent.putExtra("possessionDate", firstListReco.getPossessionDate());
                            mListingIntent.putExtra("source", source);
                            mListingIntent.putExtra("listingName", firstListReco.getListingName());
                            // Property type is taken from the first listing of the chosen result,
                            // the same listing that supplied the score.
                            Integer propertyType = firstListReco.getListings().get(0).getPropertyType();
                            mListingIntent.putExtra("propertyType", propertyType);
                            mListingIntent.putExtra("parent_listing_name", listingBuilderArrayList.get(0).getListingName());
                            mListingIntent.putExtra("parent_listing_id", listingId);
                            mListingIntent.putParcelableArrayListExtra("listingBuilder", listingBuilderArrayList);
                            mListingIntent.putExtra("minArea", firstListReco.getAreaMin());
                            mListingIntent.putExtra("maxArea", firstListReco.getAreaMax());
                            mListingIntent.putExtra("minBhk", firstListReco.getMinBhk());
                            mListingIntent.putExtra("maxBhk", firstListReco.getMaxBhk());
                            mListingIntent.putExtra("listingIdint", firstListReco.getListingIdInt());
                            mListingIntent.putExtra("measuringUnit", firstListReco.getMeasuringUnit());
                            mListingIntent.putExtra("minPrice", firstListReco.getPropertyPriceMin());
                            mListingIntent.putExtra("maxPrice", firstListReco.getPropertyPriceMax());
                            mListingIntent.putExtra("locality", firstListReco.getLocality());
                            mListingIntent.putExtra("address_line", firstListReco.getLocality());
                            mListingIntent.putExtra("package_display_name", firstListReco.getPackageDisplayName());

                            ArrayList<Double> bedrooomArrayList = new ArrayList<>();
                            // Collects each listing's bedroom count as a Double; a non-numeric
                            // value throws NumberFormatException, which skips startActivity
                            // through the catch below.
                            for (int i = 0; i < firstListReco.getListings().size(); i++) {
                                if (firstListReco.getListings().get(i).getNoOfBedrooms() != null && !firstListReco.getListings().get(i).getNoOfBedrooms().isEmpty()) {
                                    Double bedroomDouble = Double.parseDouble(firstListReco.getListings().get(i).getNoOfBedrooms());
                                    bedrooomArrayList.add(bedroomDouble);
                                }
                            }
                            mListingIntent.putExtra("bedrooms", bedrooomArrayList);
                            mActivity.startActivity(mListingIntent);
                        } catch (Exception e) {
                            System.out.println("Exception e " + e.getMessage());
                        }
                    } else {
                        // The fallback shows one seller, read from shared preferences, with the
                        // non-advisory wording.
                        ArrayList<SellerDetails> sellerDetailsList = new ArrayList<>();
                        SellerDetails sellerDetails = Preferences.getSellerInfoFromSharedPreference(mActivity, "seller_detail_info");
                        sellerDetailsList.add(sellerDetails);
                        showThankYouPage(mActivity, mListingBuilder, sellerDetailsList, false);
                    }
                } else {
                    System.out.println("Listing Reco Api is null");
                }
            }

            @Override
            public void onFailure(Call<SearchExactApi> call, Throwable t) {
                // A network or parsing failure only prints a message; no dialog or screen is
                // shown.
                System.out.println("Listing Reco Api Is failed");
            }
        });
    }

    /**
     * Returns -99 when the text is null or not an integer, e.g. "12a" gives -99 and "42" gives 42.
     */
    public static int getInteger(String text) {
        int n = -99;
        try {
            n = Integer.parseInt(text);
        } catch (Exception e) {

        }
        return n;
    }

    /**
     * Like getInteger, but returns null instead of -99 when parsing fails.
     */
    public static Integer getIntegerFromString(String text) {
        int n = -99;
        Integer wrappedInt = null;
        try {
            n = Integer.parseInt(text);
            wrappedInt = Integer.valueOf(n);

        } catch (Exception e) {

        }
        return wrappedInt;
    }

    /**
     * Shows a full-screen thank-you dialog with one inflated row per seller. isHba switches the
     * button label and the row text. With one seller the call-to-action button dials that seller;
     * with several the button is hidden and each row's number becomes a tappable link. When isHba
     * is false, listingBuilder needs at least as many entries as sellerDetailList, since row i
     * reads listingBuilder.get(i).
     */
    public static void showThankYouPage(final Activity mActivity, final ArrayList<ListingBuilder> listingBuilder, final ArrayList<SellerDetails> sellerDetailList, boolean isHba) {
        try {
            // Replaces the shared static dialog; it is cleared again when this dialog is dismissed.
            dialog = new Dialog(mActivity, R.style.MaterialDialogSheet);
            // A final local copy lets the listeners act on this exact dialog even after the static
            // field has been replaced.
            final Dialog shownDialog = dialog;
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    // Identity check so that dismissing an older dialog does not clear a newer one
                    // that has already replaced it in the field.
                    if (dialog == shownDialog) {
                        dialog = null;
                    }
                }
            });
            dialog.setContentView(R.layout.rl_thank_you_page);
            dialog.show();
            final LinearLayout parentLayout = (LinearLayout) dialog.findViewById(R.id.rl_earlier_properties_container);
            RobotoButton contactButton = (RobotoButton) dialog.findViewById(R.id.bt_cta);
            RelativeLayout backImageRelativeLayout = (RelativeLayout) dialog.findViewById(R.id.rl_back_images);

            // Tapping the back area dismisses this dialog, which triggers the dismiss listener
            // above.
            backImageRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shownDialog.dismiss();
                }
            });
            LayoutInflater inflater = mActivity.getLayoutInflater();
            if (isHba) {
                contactButton.setText("Contact Advisory");
            } else {
                contactButton.setText("Contact Builder");
            }
            String city = Preferences.GetSelectedCity(mActivity);
            // One row per seller: the description is HTML, so Html.fromHtml renders the bold tags,
            // and listing and builder names are inserted as-is.
            for (int i = 0; i < sellerDetailList.size(); i++) {
                View childView = inflater.inflate(R.layout.rl_property_list_child, parentLayout, false);
                String description;
                if (!isHba) {
                    description = "Your interest in <b>" +
                            listingBuilder.get(i).getListingName() +
                            "</b> in <b>" +
                            city +
                            "</b> has been communicated to the <b>" +
                            listingBuilder.get(i).getBuilderName() +
                            "</b>. You should hear from their office soon .";
                } else {
                    description = "You should be hearing from your designated <b> Brightnest home expert </b> soon. We will get the best deals for your home!";
                }
                TextView personName = (TextView) childView.findViewById(R.id.tv_seller_name);
                TextView personNumber = (TextView) childView.findViewById(R.id.tv_seller_phone_number);
                RobotoRegularTextView contactDetailTextView = (RobotoRegularTextView) childView.findViewById(R.id.tv_contact_detail);
                contactDetailTextView.setText(Html.fromHtml(description));
                personName.setText(sellerDetailList.get(i).getSellerName());
                // Numbers become underlined, tappable dialer links only when several sellers are
                // listed; a single seller's number stays plain text because the button dials it.
                if (sellerDetailList.size() > 1) {
                    if (sellerDetailList.get(i).getSellerMobile() != null && !sellerDetailList.get(i).getSellerMobile().isEmpty()) {
                        personNumber.setText(sellerDetailList.get(i).getSellerMobile());
                        personNumber.setClickable(true);
                        personNumber.setMovementMethod(LinkMovementMethod.getInstance());
                        personNumber.setPaintFlags(personNumber.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        personNumber.setTextColor(mActivity.getResources().getColor(R.color.green_100));
                        final String phoneNumber = sellerDetailList.get(i).getSellerMobile();
                        personNumber.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppMethods.openDialerIntentWithPhoneNumber(mActivity, phoneNumber);
                            }
                        });
                        personNumber.setText(Html.fromHtml(sellerDetailList.get(i).getSellerMobile()));
                    } else {
                        personNumber.setText(sellerDetailList.get(i).getSellerMobile());
                    }
                } else {
                    personNumber.setText(sellerDetailList.get(i).getSellerMobile());
                }
                parentLayout.addView(childView);
            }
            // With several sellers there is no single number for the button to call, so it is
            // hidden.
            if (sellerDetailList.size() > 1) {
                dialog.findViewById(R.id.bt_cta).setVisibility(View.GONE);
            } else {
                dialog.findViewById(R.id.bt_cta).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phoneNumber = null;
                        if (sellerDetailList != null && sellerDetailList.size() > 0) {
                            // Takes the first non-empty mobile number; if none is found,
                            // phoneNumber holds the last value seen, which may be null or empty.
                            for (int i = 0; i < sellerDetailList.size(); i++) {
                                phoneNumber = sellerDetailList.get(i).getSellerMobile();
                                if (phoneNumber != null && !phoneNumber.isEmpty()) {
                                    break;
                                }
                            }
                        }
                        AppMethods.openDialerIntentWithPhoneNumber(mActivity, phoneNumber);
                        shownDialog.dismiss();
                    }
                });
            }
        } catch (Exception e) {
            System.out.println("Exception in thank you page " + e.getMessage());
        }
    }
}
