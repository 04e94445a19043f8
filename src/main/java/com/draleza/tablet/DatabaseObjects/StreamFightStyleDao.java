/*
 * Stores one link between a stream id and a fight style id as a row of StreamFightStyleTable.
 * includeValuesToSave writes the two ids, loadFromCursor reads them back, and getStyleNamesFromDb
 * turns a stream's links into fight style names. StreamDao creates these rows in saveToDb, deletes
 * them by stream id and reads their ids in getFightStyleIdsFromDb.
 */
package com.draleza.tablet.DatabaseObjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class StreamFightStyleDao extends BaseDao {
    private static final String TAG = StreamFightStyleDao.class.getSimpleName();
    public static final String TABLE_NAME = "StreamFightStyleTable";
    private int mStreamId;
    private int mFightStyleId;

    /**
     * Public so that StreamDao can build streamId filters against this table.
     */
    public static class StreamFightStyleDbKeys {
        public static final String STREAM_ID = "streamId";
        public static final String FIGHT_ID = "fightId";
    }

    public StreamFightStyleDao() {
    }

    /**
     * Builds an unsaved link; StreamDao passes its own id and each fight style's id.
     */
    public StreamFightStyleDao(final int streamId, final int fightId) {
        mStreamId = streamId;
        mFightStyleId = fightId;
    }

    public int getStreamId() {
        return mStreamId;
    }

    public int getFightStyleId() {
        return mFightStyleId;
    }

    public void setStreamId(final int streamId) {
        this.mStreamId = streamId;
    }

    public void setFightStyleId(final int fightId) {
        mFightStyleId = fightId;
    }

    /**
     * Does one fight style lookup per link row and adds that style's name in link order; for
     * example links to styles 2 and 7 run "database_id = 2" and then "database_id = 7" and return
     * two names.
     */
    public static ArrayList<String> getStyleNamesFromDb(final int pStreamID) {
        final ArrayList<StreamFightStyleDao> daos = DataManager.sharedInstance().fetchAllEntitiesWithName
                (TABLE_NAME, StreamFightStyleDbKeys.STREAM_ID + " = " + pStreamID);

        ArrayList<String> fightStyles = new ArrayList<String>();
        for (final StreamFightStyleDao style : daos) {
            final int styleID = style.getFightStyleId();
            final FightStyleDao fightStyle = (FightStyleDao) DataManager.sharedInstance()
                    .fetchEntityName(FightStyleDao.TABLE_NAME, "database_id = " + styleID);
            fightStyles.add(fightStyle.getFightStyle());
        }
        return fightStyles;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected void includeValuesToSave(final ContentValues values) {
        // The two id columns are put before the base class adds its own values.
        values.put(StreamFightStyleDbKeys.STREAM_ID, mStreamId);
        values.put(StreamFightStyleDbKeys.FIGHT_ID, mFightStyleId);
        super.includeValuesToSave(values);
    }

    @Override
    public void loadFromCursor(final Cursor cursor) {
        // Reads the ids by looking up each column index by name, so the cursor must include both
        // columns.
        super.loadFromCursor(cursor);
        setStreamId(cursor.getInt(cursor.getColumnIndex(StreamFightStyleDbKeys.STREAM_ID)));
        setFightStyleId(cursor.getInt(cursor.getColumnIndex(StreamFightStyleDbKeys.FIGHT_ID)));

    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * In SQLite the ON DELETE CASCADE clauses delete link rows automatically only when foreign key
     * enforcement is enabled on the connection.
     */
    public static void createTable(final SQLiteDatabase db) {

        db.execSQL("create table " + TABLE_NAME + " ("
                + "database_id integer primary key autoincrement, "
                + StreamFightStyleDbKeys.STREAM_ID + " integer REFERENCES "
                + StreamDao.TABLE_NAME + " ON DELETE CASCADE, "
                + StreamFightStyleDbKeys.FIGHT_ID + " integer REFERENCES FightStyleTable ON DELETE CASCADE" + ");");
    }
}
