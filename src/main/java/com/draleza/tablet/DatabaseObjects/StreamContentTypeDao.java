/*
 * Links streams to content entries, one row per pair of stream id and content id, with each column
 * referencing its table and deleting on cascade. getContentTypesFromDb gathers a stream's link
 * rows, looks up each content id in ContentDao's table and collects that entry's API feed name.
 * Save and load handle the two ids after the superclass's own columns.
 */
package com.draleza.tablet.DatabaseObjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class StreamContentTypeDao extends BaseDao {

    public static final String TABLE_NAME = "StreamContentTable";
    private int streamID;
    private int contentID;

    private static final String TAG = StreamContentTypeDao.class.getSimpleName();

    public StreamContentTypeDao() { }

    public StreamContentTypeDao(int streamID, int contentID) {
        this.streamID = streamID;
        this.contentID = contentID;
    }

    public int getStreamId() {
        return this.streamID;
    }

    public int getContentId() {
        return this.contentID;
    }

    public void setStreamId(int streamID) {
        this.streamID = streamID;
    }

    public void setContentId(int contentID) {
        this.contentID = contentID;
    }

    /**
     * Runs one extra query per link row. The result follows the order of the link rows and can
     * hold repeats, because nothing prevents the same content from being linked twice.
     */
    public static ArrayList<String> getContentTypesFromDb(int pStreamID) {
        ArrayList<StreamContentTypeDao> daos =
                DataManager.sharedInstance().fetchAllEntitiesWithName(TABLE_NAME, StreamContentTypeDbKeys.STREAM_ID + " = " + pStreamID);
        ArrayList<String> contentTypes = new ArrayList<>();
        for(StreamContentTypeDao media : daos) {
            int contentID = media.getContentId();
            // Matches the content row by its database_id column.
            ContentDao content = (ContentDao)DataManager.sharedInstance().fetchEntityName(ContentDao.TABLE_NAME, "database_id = "+ contentID);
            contentTypes.add(content.getApiFeedName());
        }
        return contentTypes;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    protected void includeValuesToSave(ContentValues values) {
        super.includeValuesToSave(values);
        values.put(StreamContentTypeDbKeys.STREAM_ID, streamID);
        values.put(StreamContentTypeDbKeys.CONTENT_ID, contentID);
    }

    public void loadFromCursor(Cursor cursor) {
        super.loadFromCursor(cursor);
        streamID = getIntOrZero(cursor, StreamContentTypeDbKeys.STREAM_ID);
        contentID = getIntOrZero(cursor, StreamContentTypeDbKeys.CONTENT_ID);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    public static void createTable(SQLiteDatabase db) {
        String SQL = "create table "
                + TABLE_NAME
                + " (" + TableFields.ID + " integer primary key autoincrement, "
                + StreamContentTypeDbKeys.STREAM_ID + " integer REFERENCES "+ StreamDao.TABLE_NAME + " ON DELETE CASCADE, "
                + StreamContentTypeDbKeys.CONTENT_ID + " integer REFERENCES " + ContentDao.TABLE_NAME + " ON DELETE CASCADE"
                +");";
        db.execSQL(SQL);
    }

    public static class StreamContentTypeDbKeys {
        public static final String STREAM_ID = "streamId";
        public static final String CONTENT_ID = "contentId";
    }
}
