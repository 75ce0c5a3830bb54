/*
 * Keeps the user's shortlisted properties in step between the server and a local SQLite table.
 * addToBookmarks and removeFromBookmarks call the REST shortlist endpoints and, only when the
 * server answers "true", update the local table through addFavouriteProperty or
 * deleteBookmarkedProperty. Those two also write the refreshBookmark preference, "1" after an add
 * and "-1" after a delete. saveBookmarkedItems replaces the whole local table from a server result
 * list on a background thread, and instances are just id and name pairs handed to the bulk insert.
 */
package com.belrilio.features.shared.models;

import android.content.Context;
import android.widget.Toast;

import com.belrilio.AppController;
import com.belrilio.features.homescreen.HomeActivity;
import com.belrilio.features.properties.PropertyDetail;
import com.belrilio.network.pojo.ResponseBody.ApiResponse;
import com.belrilio.network.pojo.ResponseBody.searchExact.Result;
import com.belrilio.utils.Preferences;
import com.belrilio.utils.RafUtil;
import com.belrilio.utils.SQLiteHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookmarkedItem {
    private String listingId;
    private String listingName;

    /**
     * Any exception from the SQLite lookup is logged under the tag "shortlist" and reported as not
     * bookmarked, so callers never see the failure.
     */
    public static boolean isPropertyBookmarked(String listingId, Context context) {
        try {
            return SQLiteHelper.checkIfPropertyIsBookMarked(context, listingId);
        } catch (Exception e) {
            RafUtil.log("shortlist", e.getMessage());
        }
        return false;
    }

    public static void deleteBookmarkedProperty(String listingId, Context context) {
        SQLiteHelper.deleteListingFromBookmarked(context, listingId);
        Preferences.SaveKeyValue(context, "refreshBookmark", "-1");
    }

    /**
     * A null context stores nothing and sets no flags; a null propertyDetail still inserts the
     * row, with a null name. rightMenuDot is set to "1" on every add, while deletes leave it
     * unchanged.
     */
    public static void addFavouriteProperty(String listingId, PropertyDetail propertyDetail, Context context) {
        String listingName;
        if (context != null) {
            if (propertyDetail != null) {
                listingName = propertyDetail.getProjectName();
            } else {
                listingName = null;
            }
            SQLiteHelper.insertBookmarkedItem(context, listingId, listingName);
            Preferences.SaveKeyValue(context, "refreshBookmark", "1");
            Preferences.SaveKeyValue(context, "rightMenuDot", "1");
        }
    }

    public static int getFavPropertiesCount(Context context) {
        return SQLiteHelper.getBookmarkedCount(context);
    }

    /**
     * Returns at once; the clear and the insert run later on a new thread, so a count read right
     * after this call may still reflect the old table. A null results list throws inside that
     * thread after the table has already been cleared.
     */
    public static void saveBookmarkedItems(final Context context, final List<Result> results) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Clearing first makes the table match the given list instead of adding to earlier
                // rows.
                BookmarkedItem.clearBookmarkedItems(context);
                List<BookmarkedItem> bookmarkedItemList = new ArrayList<>();
                for (Result item : results) {
                    BookmarkedItem bookmarkedItem = new BookmarkedItem();
                    bookmarkedItem.setListingId(item.getListingId());
                    bookmarkedItem.setListingName(item.getListingName());
                    bookmarkedItemList.add(bookmarkedItem);
                }

                SQLiteHelper.bulkInsertBookmarkedItems(context, bookmarkedItemList);
            }
        });
        t.start();
    }

    public static void clearBookmarkedItems(Context context) {
        SQLiteHelper.clearBookmarkedTable(context);
    }

    public static void addToBookmarks(final Context context, final PropertyDetail propertyDetail) {
        // propertyDetail must be non-null, because its listing id is read here before any request
        // is made.
        String public_key = Preferences.GetApiPublicKey(context);
        AppController.RestClient().addToShortlist(public_key, propertyDetail.getListingId()).enqueue(new Callback<ApiResponse<String>>() {
            // Retrofit on Android runs these callbacks on the main thread, where Toast can be
            // shown.
            @Override
            public void onResponse(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {
                // The local table changes only when the HTTP call succeeds and the body's response
                // string is exactly "true"; any other value or an HTTP error shows a toast and
                // leaves local state alone.
                if (response.isSuccessful()) {
                    String shortlistStatus = response.body().getResponse();
                    if (shortlistStatus != null && shortlistStatus.equals("true")) {
                        Toast.makeText(context, "Property Shortlisted", Toast.LENGTH_LONG).show();
                        BookmarkedItem.addFavouriteProperty(propertyDetail.getListingId(), propertyDetail, context);
                        if (context instanceof HomeActivity) {

                        }
                    } else {
                        Toast.makeText(context, "Something went wrong..Please try later", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, "Server error..Please try later", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<String>> call, Throwable t) {
                Toast.makeText(context, "Something went wrong..Please try later", Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void removeFromBookmarks(final Context context, final String listingId) {
        String public_key = Preferences.GetApiPublicKey(context);
        AppController.RestClient().removeFromShortlist(public_key, listingId).enqueue(new Callback<ApiResponse<String>>() {
            @Override
            public void onResponse(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {
                // An HTTP error response ends here without a toast or any local change, unlike
                // addToBookmarks.
                if (response.isSuccessful()) {
                    String shortlistStatus = response.body().getResponse();
                    if (shortlistStatus != null && shortlistStatus.equals("true")) {
                        Toast.makeText(context, "Property removed from shortlisted", Toast.LENGTH_LONG).show();
                        BookmarkedItem.deleteBookmarkedProperty(listingId, context);
                        if (context instanceof HomeActivity) {

                        }
                    } else {
                        Toast.makeText(context, "Something went wrong..Please try later", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<String>> call, Throwable t) {
                Toast.makeText(context, "Something went wrong..Please try later", Toast.LENGTH_LONG).show();
            }
        });
    }

    public String getListingId() {
        return listingId;
    }

    public void setListingId(String listingId) {
        this.listingId = listingId;
    }

    public String getListingName() {
        return listingName;
    }

    public void setListingName(String listingName) {
        this.listingName = listingName;
    }
}
