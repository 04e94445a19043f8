/*
 * Stores content types in ContentTypesTable, each with a display name and an API feed name. A row
 * is filled either from a config stream-content entry or from a cursor row. Saving goes through
 * the inherited BaseDao path, and getContentFeedNamesFromDb reads the whole table back to list the
 * feed names.
 */
package com.draleza.tablet.DatabaseObjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.draleza.tablet.DataStructures.ConfigListing;

import java.util.ArrayList;

public class ContentDao extends BaseDao {
    public static final String TABLE_NAME = "ContentTypesTable";
    private static final String TAG = ContentDao.class.getSimpleName();

    private String displayName;
    private String apiFeedName;

    public ContentDao() {}

    /**
     * Sets only the id, which is enough for BaseDao.delete or an id predicate but leaves both
     * names null.
     */
    public ContentDao(int contentId) {
        this.id = contentId;
    }

    /**
     * Sets no id, so it stays 0 and a first save inserts a new row.
     */
    public ContentDao(ConfigListing.StreamContent content) {
        Log.d(TAG, "Adding ContentDao -> " + content.getDisplay());
        this.displayName = content.getDisplay();
        this.apiFeedName = content.getApiFeed();
    }

    public String getDisplayName() { return displayName; }
    public String getApiFeedName() { return apiFeedName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public void setApiFeedName(String apiFeedName) { this.apiFeedName = apiFeedName; }

    public String getTableName() { return TABLE_NAME; }
    public String getTag() { return TAG; }
    protected void includeValuesToSave(ContentValues values) {
        super.includeValuesToSave(values);

        values.put(ContentDaoDbKeys.DISPLAY_NAME, displayName);
        values.put( ContentDaoDbKeys.FEED_NAME, apiFeedName);
    }

    public void loadFromCursor(Cursor cursor) {
        super.loadFromCursor(cursor);

        // Missing columns leave these fields null instead of throwing.
        displayName = getStringOrNull(cursor, ContentDaoDbKeys.DISPLAY_NAME);
        apiFeedName = getStringOrNull(cursor, ContentDaoDbKeys.FEED_NAME);
    }

    public static void createTable(SQLiteDatabase db) {
        // Display names must be unique, so a second insert with a name already stored fails.
        // Neither name may be null on insert.
        final String TABLE_CREATE="create table "+ TABLE_NAME +" (" + BaseDao.TableFields.ID + " integer primary key autoincrement, " +
                ContentDaoDbKeys.DISPLAY_NAME + " text unique not null, " +
                ContentDaoDbKeys.FEED_NAME + " text not null);";

        db.execSQL(TABLE_CREATE);
    }

    /**
     * Feed names come back in the order the table query returns rows; an empty table gives an
     * empty list.
     */
    public static ArrayList<String> getContentFeedNamesFromDb() {
        ArrayList<ContentDao> contentDaos = DataManager.sharedInstance().fetchAllEntitiesWithName(ContentDao.TABLE_NAME, null);
        ArrayList<String> retVal = new ArrayList<>();
        for ( ContentDao content : contentDaos )
            retVal.add(content.getApiFeedName());
        return retVal;
    }

    /**
     * Package-private constants, so only classes in this package can name these columns.
     */
    public static class ContentDaoDbKeys {
        static final String DISPLAY_NAME = "name";
        static final String FEED_NAME = "feed";
    }
}
