/*
 * Keeps a list of named notification offsets, each with a title, a long offset value and an active
 * flag, in a table where both title and offset must be unique. Reads go through DataManager sorted
 * by ascending offset and return either all rows or only the active ones. The flag is stored as 1
 * or 0 and reads back as true only for 1. clearTable deletes every row directly on the writable
 * database.
 */
package com.draleza.tablet.DatabaseObjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class NotificationOffsetDao extends BaseDao {

    public static final String TABLE_NAME = "NotificationOffsetTable";
    private static final String TAG = NotificationOffsetDao.class.getSimpleName();
    /**
     * Both read queries share this ordering, so lists always come back with the smallest offset
     * first.
     */
    private static final String ORDERING = TableFields.OFFSET + " ASC";

    public static class TableFields {
        public static final String TITLE = "title";
        public static final String OFFSET = "offset";
        public static final String ACTIVE = "isActive";
    }

    private String mTitle;
    private long mOffset;
    private boolean mIsActive;

    public NotificationOffsetDao() {}

    /**
     * Apart from loadFromCursor, this is the only way to set the offset, because there is no
     * setter for it.
     */
    public NotificationOffsetDao(String title, long offset, boolean isActive) {
        mTitle = title;
        mOffset = offset;
        mIsActive = isActive;
    }

    public void setTitle(String title) { mTitle = title; }
    public void setActive(boolean isActive) { mIsActive = isActive; }

    public String getTitle() {
        return mTitle;
    }

    public long getOffset() {
        return mOffset;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public static void createTable(SQLiteDatabase db) {
        String SQL = "create table " + TABLE_NAME
                + " ( " + BaseDao.TableFields.ID        + " integer primary key autoincrement, "
                        + TableFields.TITLE             + " text unique not null, "
                        + TableFields.OFFSET            + " long unique not null, "
                        + TableFields.ACTIVE            + " integer not null"
                        + ");";
        db.execSQL(SQL);
    }

    public static List<NotificationOffsetDao> getAllOffsets() {
        return DataManager.sharedInstance().fetchAllEntitiesWithName(TABLE_NAME, null, ORDERING);
    }

    public static List<NotificationOffsetDao> getActiveOffsets() {
        // Matches the 1 that includeValuesToSave writes for an active offset.
        String where = TableFields.ACTIVE + " = 1";
        return DataManager.sharedInstance().fetchAllEntitiesWithName(TABLE_NAME, where, ORDERING);
    }

    public static void clearTable() {
        SQLiteDatabase db = DataManager.sharedInstance().getWritableDatabase();
        db.execSQL("delete from " + TABLE_NAME);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected void includeValuesToSave(ContentValues values) {
        values.put(TableFields.TITLE, mTitle);
        values.put(TableFields.OFFSET, mOffset);
        // Stored as an integer because the column is declared integer, not boolean.
        values.put(TableFields.ACTIVE, (mIsActive) ? 1 : 0);
        super.includeValuesToSave(values);
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        super.loadFromCursor(cursor);
        setTitle(cursor.getString(cursor.getColumnIndex(TableFields.TITLE)));
        mOffset = cursor.getLong(cursor.getColumnIndex(TableFields.OFFSET));
        // Any stored value other than 1 reads as inactive.
        setActive(cursor.getInt(cursor.getColumnIndex(TableFields.ACTIVE)) == 1);
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
