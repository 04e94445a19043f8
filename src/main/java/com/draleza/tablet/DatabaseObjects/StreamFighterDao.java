/*
 * Stores one fighter name linked to a stream id as a row of StreamFighterTable. StreamDao.saveToDb
 * creates one of these per fighter name after its own row is saved, and deleteOldStreamContent
 * removes them by stream id. getFighterNamesFromDb reads the names for a stream back out.
 */
package com.draleza.tablet.DatabaseObjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class StreamFighterDao extends BaseDao {

    private static final String TAG = StreamFighterDao.class.getSimpleName();
    public static final String TABLE_NAME = "StreamFighterTable";
    /**
     * Holds the database id of the owning stream row, which is written to the streamId column.
     */
    private int streamId;
    private String fighterName;

    /**
     * Public so that StreamDao can build streamId filters when it deletes fighter rows.
     */
    public static class StreamFighterDbKeys {
        public static final String STREAM_ID = "streamId";
        public static final String FIGHTER_NAME = "name";
    }

    public StreamFighterDao() {

    }

    public StreamFighterDao(final int streamId, final String fighterName) {
        this.streamId = streamId;
        this.fighterName = fighterName;
    }

    public int getStreamId() {
        return streamId;
    }

    public String getFighterName() {
        return fighterName;
    }

    public void setStreamId(final int streamId) {
        this.streamId = streamId;
    }

    public void setFighterName(final String name) {
        fighterName = name;
    }

    /**
     * Builds a filter such as "streamId = 4" and returns the stored names in the order the rows
     * come back. Duplicate names are kept, and no other table is read.
     */
    public static ArrayList<String> getFighterNamesFromDb(final int pStreamID) {
        final ArrayList<StreamFighterDao> fighterDaos = DataManager.sharedInstance().fetchAllEntitiesWithName
                (TABLE_NAME, StreamFighterDbKeys.STREAM_ID + " = " + pStreamID);
        ArrayList<String> fighterNames = new ArrayList<String>();
        for (final StreamFighterDao fighter : fighterDaos) {
            fighterNames.add(fighter.getFighterName());
        }
        return fighterNames;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }


    @Override
    protected void includeValuesToSave(final ContentValues values) {
        // Base class values first, then the owning stream id and the fighter name.
        super.includeValuesToSave(values);
        values.put(StreamFighterDbKeys.STREAM_ID, streamId);
        values.put(StreamFighterDbKeys.FIGHTER_NAME, fighterName);
    }

    @Override
    public void loadFromCursor(final Cursor cursor) {
        // Uses the BaseDao helpers getIntOrZero and getStringOrNull to read the two columns after
        // the base fields are loaded.
        super.loadFromCursor(cursor);
        streamId = getIntOrZero(cursor, StreamFighterDbKeys.STREAM_ID);
        fighterName = getStringOrNull(cursor, StreamFighterDbKeys.FIGHTER_NAME);
    }

    /**
     * The name column has no not null constraint, unlike the name column of StreamTable; the
     * streamId reference to StreamTable cascades on delete only when SQLite foreign keys are
     * enabled.
     */
    public static void createTable(final SQLiteDatabase db) {
        db.execSQL("create table " + TABLE_NAME + " ("
                + "database_id integer primary key autoincrement, "
                + StreamFighterDbKeys.STREAM_ID + " integer REFERENCES " + StreamDao.TABLE_NAME + " ON DELETE CASCADE, "
                + StreamFighterDbKeys.FIGHTER_NAME + " text"
                + ");");
    }
}
