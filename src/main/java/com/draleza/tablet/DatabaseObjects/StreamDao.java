/*
 * Models one stream row (a name and a notification flag) together with in-memory lists of fighter
 * names, content entries and fight style entries that are stored as link rows keyed by the
 * stream's id. saveToDb first deletes that id's existing link rows, then saves the stream row
 * through BaseDao, then writes one link row per list entry using getId() as it stands after the
 * save. delete clears the link rows before removing the stream row. The static helpers read
 * streams and their linked content and fight style ids back out, and cloneStream builds an unsaved
 * copy from explicit id lists.
 */
package com.draleza.tablet.DatabaseObjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.draleza.tablet.Common.ParcelableStreamObj;

import java.util.ArrayList;
import java.util.List;

public class StreamDao extends BaseDao {
    /**
     * Returned by getTag and used as the log tag in saveToDb.
     */
    private static final String TAG = StreamDao.class.getSimpleName();
    public static final String TABLE_NAME = "StreamTable";
    private String mStreamName;
    private boolean shouldReceiveNotifications;
    /**
     * The lists start empty; the name constructor replaces the content and fight style lists
     * through commonInit, and the setters replace or refill them.
     */
    private List<String> mFighters = new ArrayList<String>();
    private List<ContentDao> mContents = new ArrayList<ContentDao>();
    private List<FightStyleDao> mFightStyles = new ArrayList<FightStyleDao>();

    /**
     * Column names for StreamTable, shared by createTable, includeValuesToSave and loadFromCursor.
     */
    private static class StreamDaoDbKeys {
        static final String NAME = "name";
        static final String SHOULD_NOTIFY = "should_notify";
    }

    /**
     * Leaves the name null, the flag false and all three lists empty; cloneStream starts from this
     * constructor and fills the fields itself.
     */
    public StreamDao() {
    }

    /**
     * New streams start with notifications off, and commonInit preloads the content and fight
     * style lists with whatever is fetched from their tables using a null filter.
     */
    public StreamDao(String name) {
        commonInit(name, false);
    }

    private void commonInit(String name, boolean shouldReceiveNotifications) {
        mStreamName = name;
        this.shouldReceiveNotifications = shouldReceiveNotifications;
        mFightStyles = DataManager.sharedInstance().fetchAllEntitiesWithName(FightStyleDao.TABLE_NAME, null);
        mContents = DataManager.sharedInstance().fetchAllEntitiesWithName(ContentDao.TABLE_NAME, null);
    }

    public String getStreamName() {
        return mStreamName;
    }

    public boolean shouldReceiveNotifications() {
        return shouldReceiveNotifications;
    }

    public void setStreamName(final String streamName) {
        this.mStreamName = streamName;
    }

    public void setShouldReceiveNotifications(final boolean shouldReceiveNotifications) {
        this.shouldReceiveNotifications = shouldReceiveNotifications;
    }

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to it show up here
     * and in the next saveToDb.
     */
    public void setFighters(final List<String> pFighters) {
        mFighters = pFighters;
    }

    /**
     * Empties the current list in place, then does one lookup per id; for example ids [3, 5] run
     * the filters "database_id = 3" and "database_id = 5" and add the two results in that order.
     */
    public void setFightStyles(final List<Integer> pFightStylesIDs) {
        mFightStyles.clear();
        for (int id : pFightStylesIDs) {
            FightStyleDao dao = (FightStyleDao) DataManager.sharedInstance().fetchEntityName(FightStyleDao.TABLE_NAME, "database_id = " + id);
            mFightStyles.add(dao);
        }
    }

    /**
     * Same pattern as setFightStyles, but the ids are looked up in the content table.
     */
    public void setContentTypes(final List<Integer> pContentTypeIDs) {
        mContents.clear();
        for (int id : pContentTypeIDs) {
            ContentDao dao = (ContentDao) DataManager.sharedInstance().fetchEntityName(ContentDao.TABLE_NAME, "database_id = " + id);
            mContents.add(dao);
        }
    }

    /**
     * Passes a null filter to fetchAllEntitiesWithName and maps each stream it gets back to a
     * ParcelableStreamObj holding its id, name and notification flag, keeping the returned order.
     */
    public static List<ParcelableStreamObj> getStreamsFromDb() {
        ArrayList<StreamDao> streams = DataManager.sharedInstance().fetchAllEntitiesWithName(TABLE_NAME, null);

        final ArrayList<ParcelableStreamObj> parcelableStreams = new ArrayList<ParcelableStreamObj>();
        for (final StreamDao stream : streams) {
            parcelableStreams.add(new ParcelableStreamObj(stream.getId(), stream.getStreamName(), stream.shouldReceiveNotifications()));
        }
        return parcelableStreams;
    }

    /**
     * Builds a filter such as "streamId = 4" on the stream/fight style link table and collects
     * each link's fight style id; a null or empty result yields an empty list, never null.
     */
    public static List<Integer> getFightStyleIdsFromDb(final int pStreamID) {
        final List<StreamFightStyleDao> daos = DataManager.sharedInstance().fetchAllEntitiesWithName(StreamFightStyleDao.TABLE_NAME, StreamFightStyleDao.StreamFightStyleDbKeys.STREAM_ID + " = " + pStreamID);

        List<Integer> fightStyleIDs = new ArrayList<Integer>();
        if (daos != null && !daos.isEmpty()) {
            for (final StreamFightStyleDao style : daos) {
                fightStyleIDs.add(style.getFightStyleId());
            }
        }
        return fightStyleIDs;
    }

    /**
     * Same as getFightStyleIdsFromDb, but it reads the content link table and collects content
     * ids.
     */
    public static List<Integer> getContentTypesIdsFromDb(final int pStreamID) {
        final List<StreamContentTypeDao> daos = DataManager.sharedInstance().fetchAllEntitiesWithName(StreamContentTypeDao.TABLE_NAME, StreamContentTypeDao.StreamContentTypeDbKeys.STREAM_ID + " = " + pStreamID);
        List<Integer> contentTypeIDs = new ArrayList<Integer>();
        if (daos != null && !daos.isEmpty()) {
            for (final StreamContentTypeDao style : daos) {
                contentTypeIDs.add(style.getContentId());
            }
        }
        return contentTypeIDs;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected void includeValuesToSave(final ContentValues values) {
        super.includeValuesToSave(values);
        values.put(StreamDaoDbKeys.NAME, mStreamName);
        values.put(StreamDaoDbKeys.SHOULD_NOTIFY, booleanToInt(shouldReceiveNotifications));
    }

    @Override
    public void loadFromCursor(final Cursor cursor) {
        super.loadFromCursor(cursor);
        mStreamName = getStringOrNull(cursor, StreamDaoDbKeys.NAME);
        shouldReceiveNotifications = getBoolean(cursor, StreamDaoDbKeys.SHOULD_NOTIFY);
    }

    @Override
    public boolean saveToDb() {
        deleteOldStreamContent();
        boolean retVal = super.saveToDb();
        Log.d(TAG, "Saving stream (" + getId() + ":" + getStreamName() + ") to database.");
        if (mFighters != null) {
            for (String fighterName : mFighters) {
                StreamFighterDao streamFighter = new StreamFighterDao(getId(), fighterName);
                streamFighter.saveToDb();
            }
        }

        if (mContents != null) {
            for (ContentDao content : mContents) {
                StreamContentTypeDao streamContent = new StreamContentTypeDao(getId(), content.getId());
                streamContent.saveToDb();
            }
        }

        if (mFightStyles != null) {
            for (FightStyleDao fightStyle : mFightStyles) {
                StreamFightStyleDao streamFightStyle = new StreamFightStyleDao(getId(), fightStyle.getId());
                streamFightStyle.saveToDb();
            }
        }


        return retVal;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public boolean delete() {
        deleteOldStreamContent();
        return super.delete();
    }

    /**
     * Runs three deletes, each filtered on streamId equal to this stream's id. Because &= does not
     * short-circuit, every delete runs even after one returns false, and the result is true only
     * when all three return true.
     */
    private boolean deleteOldStreamContent() {
        boolean retVal = DataManager.sharedInstance().deleteFromDB(StreamFighterDao.TABLE_NAME, StreamFighterDao.StreamFighterDbKeys.STREAM_ID + " = " + getId(), null);

        retVal &= DataManager.sharedInstance().deleteFromDB(StreamContentTypeDao.TABLE_NAME, StreamContentTypeDao.StreamContentTypeDbKeys.STREAM_ID + " = " + getId(), null);

        retVal &= DataManager.sharedInstance().deleteFromDB(StreamFightStyleDao.TABLE_NAME, StreamFightStyleDao.StreamFightStyleDbKeys.STREAM_ID + " = " + getId(), null);

        return retVal;
    }

    /**
     * The name column is declared not null, so inserting a stream whose name is null is rejected
     * by SQLite.
     */
    public static void createTable(final SQLiteDatabase db) {
        db.execSQL("create table " + TABLE_NAME + " ("
                + "database_id integer primary key autoincrement, "
                + StreamDaoDbKeys.SHOULD_NOTIFY + " integer,"
                + StreamDaoDbKeys.NAME + " text not null"
                + ");");


    }

    /**
     * Equal only to an object of exactly this class (not a subclass) with a non-null, equal name
     * and the same flag. Fighter names must match position by position, and content and fight
     * style lists must match by id in the same order. A null name on this side makes the result
     * false, and two null lists count as matching.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o.getClass() == StreamDao.class) {
            StreamDao obj = (StreamDao) o;
            if (getStreamName() != null && getStreamName().equals(obj.getStreamName())) {
                result = true;
            } else {
                result = false;
            }

            result &= shouldReceiveNotifications() == obj.shouldReceiveNotifications();
            result &= listCheck(mFighters, obj.mFighters);
            if (result && mFighters != null) {
                // Including result in the loop condition stops the scan at the first mismatching
                // name.
                for (int i = 0; result && i < mFighters.size(); i++) {
                    result = mFighters.get(i).equals(obj.mFighters.get(i));
                }
            }
            result &= listCheck(mContents, obj.mContents);
            if (result && mContents != null) {
                // Entries are compared only by getId(), so two lists holding different objects
                // with the same ids in the same order count as equal.
                for (int i = 0; result && i < mContents.size(); i++) {
                    if (mContents.get(i).getId() == obj.mContents.get(i).getId()) {
                        result = true;
                    } else {
                        result = false;
                    }
                }
            }

            result &= listCheck(mFightStyles, obj.mFightStyles);
            if (result && mFightStyles != null) {
                for (int i = 0; result && i < mFightStyles.size(); i++) {
                    if (mFightStyles.get(i).getId() == obj.mFightStyles.get(i).getId()) {
                        result = true;
                    } else {
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * True when both lists are null, or both are non-null with the same size; element types and
     * contents are not examined here.
     */
    private <T, X> boolean listCheck(List<T> list1, List<X> list2) {
        return (list1 == null && list2 == null) || (list1 != null && list2 != null && list1.size() == list2.size());
    }

    /**
     * Clones off an unsaved version of the stream.
     * @param fighters  List of fighter names
     * @param contentIds  List of content id's
     * @param fightStyleIds List of fight style IDs
     * @return cloned stream that is not persisted
     */
    public StreamDao cloneStream(List<String> fighters, List<Integer> contentIds, List<Integer> fightStyleIds) {
        // The copy gets no id of its own and takes its lists from the arguments, not from this
        // object. The fighter list must be an ArrayList for the clone cast. Each content and fight
        // style id becomes a new ContentDao or FightStyleDao built from that id, with no database
        // lookup.
        StreamDao result = new StreamDao();
        result.setStreamName(getStreamName());
        result.setShouldReceiveNotifications(shouldReceiveNotifications());

        //Clone off cloned lists of fighter names, content, and fight styles.  Otherwise changes
        //in both objects will be affected.
        result.setFighters((List<String>) ((ArrayList) fighters).clone());

        List<ContentDao> newContent = new ArrayList<ContentDao>(contentIds.size());
        for (Integer contentId : contentIds) {
            newContent.add(new ContentDao(contentId));
        }
        result.mContents = newContent;

        List<FightStyleDao> newFightStyles = new ArrayList<FightStyleDao>(fightStyleIds.size());
        for (Integer fightStyleId : fightStyleIds) {
            newFightStyles.add(new FightStyleDao(fightStyleId));
        }
        result.mFightStyles = newFightStyles;

        return result;
    }
}
