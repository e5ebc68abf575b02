/*
 * Content provider for one SQLite table of ad-click referrers, served at authority <processed
 * bundle ID>.tutoprovider with the single path referrers. onCreate must run first: it sets the
 * authority, the URI matcher and CONTENT_URI_AD_CLICKS and opens the database, all of which query,
 * insert and delete depend on. It also starts install tracking once per process by calling
 * InstallTracker.trackAmazon. Only the referrers URI is handled, and update changes nothing.
 */
package com.seltevel.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.seltevel.events.InstallTracker;
import com.seltevel.utils.Data;

public class TutoProvider extends ContentProvider {
    /**
     * Null until onCreate runs; DataManager.setAdClick inserts rows at this URI.
     */
    public static Uri CONTENT_URI_AD_CLICKS;

    private static String PROVIDER_NAME;
    private static String URL_BASE;

    /**
     * Match code that uri_matcher returns for the referrers path.
     */
    private static final int INDEX_REFERRER = 1;

    private static UriMatcher uri_matcher;

    /**
     * Stays null if opening fails, and onCreate then returns false.
     */
    private SQLiteDatabase database;
    private static final String DATABASE_NAME = "seltevel";

    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_NAME_REFERRERS = "referrers";
    public static final String TABLE_REFERRERS_ROW_BUNDLE_ID = "bundle_id";
    public static final String TABLE_REFERRERS_ROW_PRODUCTION_APP_ID = "production_app_id";
    public static final String TABLE_REFERRERS_ROW_REFERRER = "referrer";
    public static final String TABLE_REFERRERS_ROW_TIMESTAMP = "timestamp";

    /**
     * Static, so trackAmazon is started at most once per process even if onCreate runs again.
     */
    private static boolean install_tracked = false;

    /**
     * Removes a leading "air." prefix, e.g. air.com.x becomes com.x; any other ID is returned
     * unchanged.
     */
    private String getProcessedBundleId(Context _context)
    {
        String bundle_id = Data.getBundleID(_context);
        if(bundle_id.indexOf("air.") == 0)
            return bundle_id.substring(4);
        return bundle_id;
    }

    /**
     * Creates the table on first open; a version increase drops the table with all stored clicks
     * and recreates it empty.
     */
    private static class databaseManager extends SQLiteOpenHelper {
        databaseManager(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_DB_TABLE_AD_CLICKS);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_REFERRERS);
            onCreate(db);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // An unmatched URI deletes nothing and returns 0, but observers of that URI are still
        // notified.
        int count = 0;
        switch (uri_matcher.match(uri))
        {
            case INDEX_REFERRER:
                count = database.delete(TABLE_NAME_REFERRERS, selection, selectionArgs);
                break;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is defined, so every URI is rejected.
        throw new IllegalArgumentException("Unsupported URI: "+uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLite insert returns -1 on failure, so only a positive id produces a URI, e.g.
        // .../referrers/5; every other case returns null.
        long row_id = 0;
        switch(uri_matcher.match(uri)){
            case INDEX_REFERRER:
                row_id = database.insert(TABLE_NAME_REFERRERS, null, values);
                if(row_id > 0){
                    Uri _uri = ContentUris.withAppendedId(CONTENT_URI_AD_CLICKS, row_id);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    return _uri;
                }
                break;
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        // Must match the authority that DataManager.getReferrers builds from the bundle ID,
        // including the "air." stripping.
        PROVIDER_NAME = getProcessedBundleId(getContext())+".tutoprovider";
        URL_BASE = "content://"+PROVIDER_NAME+"/";

        uri_matcher = new UriMatcher(UriMatcher.NO_MATCH);
        uri_matcher.addURI(PROVIDER_NAME, TABLE_NAME_REFERRERS, INDEX_REFERRER);

        CONTENT_URI_AD_CLICKS = Uri.parse(URL_BASE+TABLE_NAME_REFERRERS);

        try {
            databaseManager db_helper = new databaseManager(getContext());
            database = db_helper.getWritableDatabase();
        }
        catch (SQLiteException e){
        }

        if(database == null)
            return false;

        if(!install_tracked)
        {
            install_tracked = true;
            // Shared preferences are initialized before trackAmazon, which reads first-session
            // state through Data.
            Data.initSharedPreferences(getContext());
            InstallTracker.trackAmazon(getContext());
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder query_builder = new SQLiteQueryBuilder();
        // Unmatched URIs return null instead of a cursor.
        switch(uri_matcher.match(uri)){
            case INDEX_REFERRER:
                query_builder.setTables(TABLE_NAME_REFERRERS);
                break;
            default:
                return null;
        }

        Cursor cursor = query_builder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor on the URI so the notifyChange calls in insert and delete reach its
        // observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Rows are never changed; zero rows are always reported.
        return 0;
    }

    /**
     * SQLite accepts length suffixes such as TEXT (256) but does not enforce them.
     */
    private static final String CREATE_DB_TABLE_AD_CLICKS = "CREATE TABLE referrers (" +
    TABLE_REFERRERS_ROW_BUNDLE_ID+" TEXT (256)  NOT NULL, " +
    TABLE_REFERRERS_ROW_PRODUCTION_APP_ID+" INT (10)  NOT NULL, " +
    TABLE_REFERRERS_ROW_REFERRER+"  TEXT (512)  NOT NULL, " +
    TABLE_REFERRERS_ROW_TIMESTAMP+" BIGINT (15) NOT NULL);";
}
