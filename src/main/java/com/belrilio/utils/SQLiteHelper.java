/*
 * Stores two kinds of local data in one SQLite database: downloaded image bytes keyed by URL with
 * a last-access time, and bookmarked listings keyed by listing id. Every static method builds a
 * fresh helper from the given Context, opens the database, does one read or write and closes it
 * again, so no connection is held between calls. Errors are swallowed: reads fall back to null,
 * false or 0, and writes are silently dropped. clearOldImageCache keeps the image table bounded by
 * evicting the rows with the oldest last_access, and updateImageLastAccessDate is what keeps a
 * used image out of that eviction.
 */
package com.belrilio.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.belrilio.features.shared.models.BookmarkedItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SQLiteHelper extends SQLiteOpenHelper
{

  private static final String DB_NAME = "temp.db";
  /**
   * Raising this makes the framework call onUpgrade on existing installs, which drops and
   * recreates both tables, so cached images and bookmarks are lost.
   */
  private static final int DB_VERSION = 6;

  public SQLiteHelper(Context context)
  {

    super(context, DB_NAME, null, DB_VERSION);
  }

  public void onCreate(SQLiteDatabase database)
  {

    // The unique url column is what lets insertImage replace an existing entry instead of adding a
    // second row for the same URL; last_access holds milliseconds since the epoch.
    String sql = "create table t_imgs(" + "id integer primary key AUTOINCREMENT, " + "url text unique, "
        + "last_access integer, " + "image BLOB  );";
    database.execSQL(sql);

    // listing_id is unique, so a listing can be bookmarked at most once, and an insert for an
    // existing id replaces that row.
    String sqlBookMarkedProperty = "create table t_bookmark(" + "id integer primary key AUTOINCREMENT, " + "listing_id text unique, "
        + "listing_name TEXT  );";
    database.execSQL(sqlBookMarkedProperty);
  }

  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
  {

    // There is no migration: any version change discards both tables and rebuilds the current
    // schema through onCreate.
    database.execSQL("DROP TABLE IF EXISTS " + "t_imgs");
    database.execSQL("DROP TABLE IF EXISTS " + "t_bookmark");
    onCreate(database);
  }

  public static void insertImage(Context context, byte[] image, String url)
  {

    SQLiteHelper dbHelper = new SQLiteHelper(context);

    SQLiteDatabase database = null;

    try
    {
      database = dbHelper.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("url", url);
      values.put("image", image);
      Date date = new Date();
      values.put("last_access", date.getTime());
      // CONFLICT_REPLACE deletes any row with the same url and inserts a new one, so the image and
      // its access time are overwritten and the row gets a new id.
      database.insertWithOnConflict("t_imgs", null, values,
          SQLiteDatabase.CONFLICT_REPLACE);
      database.close();
    }
    catch (Exception e)
    {

      // On failure the image is not stored and the caller is not told; the database is only
      // closed.
      if (database != null)
      {
        database.close();
      }
    }
    return;
  }

  public static byte[] getImageFromDB(Context context, String url)
  {
    byte[] image = null;
    SQLiteHelper dbHelper = new SQLiteHelper(context);

    SQLiteDatabase database = null;
    Cursor cursor = null;

    try
    {
      database = dbHelper.getReadableDatabase();
      // At most one row can match because url is unique, so the ordering and the limit of 1 only
      // keep the read to a single row. When nothing matches or the query throws, image stays null.
      cursor = database.query(true, "t_imgs", new String[]
      {
        "image"
      }, "url = ?", new String[]
      {
        url
      }, null, null, "id DESC", "1");
      if (cursor.moveToNext())
      {
        int colIndex = cursor.getColumnIndex("image");
        image = cursor.getBlob(colIndex);
      }

    }
    catch (Exception e)
    {

    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
      if (database != null)
      {
        database.close();
      }
    }
    return image;

  }

  public static boolean checkIfRecordExists(Context context, String url)
  {
    boolean ifExists = false;
    SQLiteHelper dbHelper = new SQLiteHelper(context);

    SQLiteDatabase database = null;
    Cursor cursor = null;

    try
    {
      database = dbHelper.getReadableDatabase();
      // If this thread already holds the database lock, the method answers false without querying;
      // the finally block still closes the database.
      if (database.isDbLockedByCurrentThread())
      {
        return false;
      }
      cursor = database.query(true, "t_imgs", new String[]
      {
        "id"
      }, "url = ?", new String[]
      {
        url
      }, null, null, "id DESC", "1");
      if (cursor.getCount() > 0)
      {
        ifExists = true;
      }

    }
    catch (Exception e)
    {

      ifExists = false;
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
      if (database != null)
      {
        database.close();
      }
    }
    return ifExists;

  }

  public static void clearOldImageCache(Context context)
  {
    SQLiteDatabase database = null;
    Cursor cursor = null;
    int imagesToDelete = 0;
    int numofentries = 0;
    String oldestImageIds = "";
    String imageCount = "";
    ArrayList<String> arrList = new ArrayList<String>();
    try
    {
      SQLiteHelper dbHelper = new SQLiteHelper(context);
      database = dbHelper.getWritableDatabase();
      // This is the cap on cached images. For example, with 400 rows, 40 are removed: the 40 with
      // the smallest last_access, that is, the least recently used.
      int allowedRecords = 360;
      numofentries = (int) DatabaseUtils.queryNumEntries(database, "t_imgs", null, null);
      if (numofentries > allowedRecords)
      {
        imagesToDelete = numofentries - allowedRecords;
        imageCount = String.valueOf(imagesToDelete);
        // Ascending order on last_access, with the surplus count as the limit, selects exactly the
        // oldest rows to evict.
        cursor = database.query(true, "t_imgs", new String[] { "id" }, null, null,
            null, null, "last_access", imageCount);
        while (cursor.moveToNext())
        {
          String id = cursor.getString(cursor.getColumnIndex("id"));
          arrList.add(id);
        }
        // The ids come from the integer primary key, so joining them gives a plain list such as 3,
        // 7, 12 for the IN clause.
        oldestImageIds = TextUtils.join(", ", arrList);
        database.execSQL(String.format("DELETE FROM t_imgs WHERE id IN (%s);", oldestImageIds));
      }
    }
    catch (Exception e)
    {
      // Do Nothing
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
      if (database != null)
      {
        if (database.isOpen())
          database.close();
      }
    }
    return;
  }

  public static void updateImageLastAccessDate(Context context, String url)
  {
    SQLiteHelper dbHelper = new SQLiteHelper(context);

    SQLiteDatabase database = null;

    try
    {
      database = dbHelper.getWritableDatabase();
      ContentValues values = new ContentValues();
      Date date = new Date();
      values.put("last_access", date.getTime());
      // Refreshing last_access moves the image to the back of the eviction order used by
      // clearOldImageCache; an unknown url updates no rows.
      database.update("t_imgs", values, "url = ?", new String[]
      {
        url
      });
      database.close();
    }
    catch (Exception e)
    {

      if (database != null)
      {
        database.close();
      }
    }
    return;
  }

  // Bookmark methods
  public static void insertBookmarkedItem(Context context, String listingId, String listingName)
  {

    SQLiteHelper dbHelper = new SQLiteHelper(context);

    SQLiteDatabase db = null;

    try
    {
      db = dbHelper.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("listing_id", listingId);
      values.put("listing_name", listingName);
      // Bookmarking a listing that is already bookmarked replaces its row, which updates the
      // stored name.
      db.insertWithOnConflict("t_bookmark", null, values, SQLiteDatabase.CONFLICT_REPLACE);
      db.close();
    }
    catch (Exception e)
    {
      if (db != null)
      {
        db.close();
      }
    }
    return;
  }

  public static void bulkInsertBookmarkedItems(Context context, List<BookmarkedItem> bookmarkedItemList)
  {

    SQLiteHelper dbHelper = new SQLiteHelper(context);

    SQLiteDatabase db = null;

    try
    {
      db = dbHelper.getWritableDatabase();
      // All items are written through one open database without a transaction, so if one insert
      // throws, earlier items stay stored and later ones are skipped.
      for (BookmarkedItem bookmarkedItem : bookmarkedItemList)
      {
        ContentValues values = new ContentValues();
        values.put("listing_id", bookmarkedItem.getListingId());
        values.put("listing_name", bookmarkedItem.getListingName());
        db.insertWithOnConflict("t_bookmark", null, values, SQLiteDatabase.CONFLICT_REPLACE);
      }
      db.close();
    }
    catch (Exception e)
    {
      if (db != null)
      {
        db.close();
      }
    }
    return;
  }

  public static boolean checkIfPropertyIsBookMarked(Context context, String listingId)
  {
    boolean ifExists = false;
    SQLiteHelper dbHelper = new SQLiteHelper(context);

    SQLiteDatabase database = null;
    Cursor cursor = null;

    try
    {
      database = dbHelper.getReadableDatabase();
      // Gives true when a row with this listing_id exists; query errors are reported as not
      // bookmarked.
      cursor = database.query(true, "t_bookmark", new String[]
      { "id" }, "listing_id = ?", new String[]
      { listingId }, null, null, "id DESC", "1");
      if (cursor.getCount() > 0)
      {
        ifExists = true;
      }
    }
    catch (Exception e)
    {

      ifExists = false;
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
      if (database != null)
      {
        database.close();
      }
    }
    return ifExists;

  }

  public static void deleteListingFromBookmarked(Context context, String listingId)
  {
    SQLiteHelper dbHelper = new SQLiteHelper(context);
    SQLiteDatabase database = null;
    try
    {
      database = dbHelper.getWritableDatabase();
      String deleteCondition = "listing_id=?";
      String[] whereArgs = new String[] { String.valueOf(listingId) };
      // Deleting an id that is not bookmarked removes nothing and raises no error.
      database.delete("t_bookmark", deleteCondition, whereArgs);
    }
    catch (Exception e)
    {
    }
    finally
    {
      if (database != null)
      {
        database.close();
      }
    }
  }

  public static void clearBookmarkedTable(Context context)
  {
    SQLiteHelper dbHelper = new SQLiteHelper(context);
    SQLiteDatabase database = null;
    try
    {
      database = dbHelper.getWritableDatabase();
      // Removes every bookmark but keeps the table, and the AUTOINCREMENT sequence is not reset,
      // so new ids keep rising.
      database.execSQL("delete from " + "t_bookmark");
    }
    catch (Exception e)
    {

    }
    finally
    {
      if (database != null)
      {
        database.close();
      }
    }
    return;
  }

  public static int getBookmarkedCount(Context context)
  {
    int recCount = 0;
    SQLiteHelper dbHelper = new SQLiteHelper(context);

    SQLiteDatabase database = null;
    try
    {
      database = dbHelper.getReadableDatabase();
      // Counts every bookmark row; an error leaves the result at 0.
      recCount = (int) DatabaseUtils.queryNumEntries(database, "t_bookmark");
    }
    catch (Exception e)
    {

    }
    finally
    {
      if (database != null)
      {
        database.close();
      }
    }
    return recCount;

  }



}
