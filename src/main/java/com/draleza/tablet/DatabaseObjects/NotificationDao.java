/*
 * Stores scheduled notifications, each tied to a show or fight id and tagged by type, with a
 * title, a millisecond timestamp and optional extra text. The type is written as its enum ordinal
 * and read back through getNotificationType, so the constant order SHOW, FIGHT must keep matching
 * the stored 0 and 1. Static helpers build where clauses that combine the related id with that
 * ordinal, to fetch or delete one show's or one fight's notifications. A sweep removes rows whose
 * timestamp is three days or more in the past.
 */
package com.draleza.tablet.DatabaseObjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class NotificationDao extends BaseDao {

    public static final String TABLE_NAME = "NotificationTable";
    private static final String TAG = NotificationDao.class.getSimpleName();
    /**
     * Three days is 259,200,000 ms, and rows at or before now minus this value count as invalid.
     */
    private static final long INVALID_NOTIFICATION_TIME_OFFSET = TimeUnit.DAYS.toMillis(3);

    /**
     * The ordinal is what gets persisted, so reordering or inserting constants would change the
     * meaning of rows already stored.
     */
    public enum NotificationType {
        SHOW,
        FIGHT
    }

    public static class TableFields {
        public static final String FIGHTSHOW_ID = "fight_show_id";
        public static final String TIMESTAMP = "datetime";
        public static final String TYPE = "type";
        public static final String TITLE = "title";
        public static final String EXTRA = "extra";
    }

    /**
     * Holds either a show id or a fight id in the same column, and only mType tells which one it
     * is.
     */
    private int mRelatedId;
    private NotificationType mType;
    private String mTitle;
    private long mTimeStamp;
    private String mExtra;

    public NotificationDao() {}

    public NotificationDao(int relatedId, NotificationType type, String title, long timeStamp, String extra) {
        mRelatedId = relatedId;
        mType = type;
        mTitle = title;
        mTimeStamp = timeStamp;
        mExtra = extra;
    }

    public int getRelatedId() {
        return mRelatedId;
    }

    public NotificationType getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public String getExtra() {
        return mExtra;
    }

    public void setRelatedId(int relatedId) { mRelatedId = relatedId; }
    public void setType(NotificationType type) { mType = type; }
    /**
     * Maps a stored integer back to the enum, and any value other than 0 or 1 falls back to SHOW.
     */
    public void setType(int type) { mType = getNotificationType(type); }
    public void setTitle(String title) { mTitle = title; }
    public void setTimeStamp(long timeStamp) { mTimeStamp = timeStamp; }
    public void setExtra(String extra) { mExtra = extra; }

    /**
     * Returns the lowercase label for the current type.
     */
    public String getTypeString() {
        String type = "show";
        switch (mType) {
            case SHOW: type = "show"; break;
            case FIGHT: type = "fight"; break;
        }
        return type;
    }

    public static void createTable(SQLiteDatabase db) {
        String SQL = "create table " + TABLE_NAME
                + " ( " + BaseDao.TableFields.ID         + " integer primary key autoincrement, "
                        + TableFields.FIGHTSHOW_ID       + " integer not null, "
                        + TableFields.TYPE               + " integer not null, "
                        + TableFields.TITLE              + " text not null, "
                        + TableFields.TIMESTAMP          + " long not null, "
                        + TableFields.EXTRA              + " text"
                        + ");";
        db.execSQL(SQL);
    }

    public static void clearTable(SQLiteDatabase db) {
        db.execSQL("delete from " + TABLE_NAME);
    }

    public static List<NotificationDao> getNotificationDaoByShow(int showId) {
        int iType = NotificationType.SHOW.ordinal();
        // For example, showId 12 gives "fight_show_id = 12 AND type = 0", so a fight with the same
        // numeric id is not matched.
        String where = TableFields.FIGHTSHOW_ID + " = " + showId + " AND " + TableFields.TYPE + " = " + iType;
        return DataManager.sharedInstance().fetchAllEntitiesWithName(TABLE_NAME, where);
    }

    /**
     * Unlike the show lookup, this returns a single entity from fetchEntityName, cast to
     * NotificationDao, rather than a list.
     */
    public static NotificationDao getNotificationDaoByFight(int fightId) {
        int iType = NotificationType.FIGHT.ordinal();
        // For example, fightId 7 gives "fight_show_id = 7 AND type = 1".
        String where = TableFields.FIGHTSHOW_ID + " = " + fightId + " AND " + TableFields.TYPE + " = " + iType;
        return (NotificationDao) DataManager.sharedInstance().fetchEntityName(TABLE_NAME, where);
    }

    public static boolean deleteNotificationByShow(int showId) {
        int iType = NotificationType.SHOW.ordinal();
        String where = TableFields.FIGHTSHOW_ID + " = " + showId + " AND " + TableFields.TYPE + " = " + iType;
        return DataManager.sharedInstance().deleteFromDB(
            TABLE_NAME,
            where,
            null
        );
    }

    public static boolean deleteNotificationByFight(int fightId) {
        int iType = NotificationType.FIGHT.ordinal();
        String where = TableFields.FIGHTSHOW_ID + " = " + fightId + " AND " + TableFields.TYPE + " = " + iType;
        return DataManager.sharedInstance().deleteFromDB(
            TABLE_NAME,
            where,
            null
        );
    }

    public static boolean deleteInvalidNotifications() {
        // For example, if now is 1,000,000,000,000 the cutoff is 999,740,800,000, and a timestamp
        // equal to the cutoff is deleted too.
        String where = TableFields.TIMESTAMP + " <= " + (System.currentTimeMillis() - INVALID_NOTIFICATION_TIME_OFFSET);
        return DataManager.sharedInstance().deleteFromDB(TABLE_NAME, where, null);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected void includeValuesToSave(ContentValues values) {
        values.put(TableFields.FIGHTSHOW_ID, mRelatedId);
        values.put(TableFields.TYPE, mType.ordinal());
        values.put(TableFields.TITLE, mTitle);
        values.put(TableFields.TIMESTAMP, mTimeStamp);
        values.put(TableFields.EXTRA, mExtra);
        super.includeValuesToSave(values);
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        super.loadFromCursor(cursor);
        // Each column is located by name, so the order of reads does not matter. The type goes
        // through setType(int) so the stored ordinal becomes an enum again.
        setRelatedId(cursor.getInt(cursor.getColumnIndex(TableFields.FIGHTSHOW_ID)));
        setType(cursor.getInt(cursor.getColumnIndex(TableFields.TYPE)));
        setTitle(cursor.getString(cursor.getColumnIndex(TableFields.TITLE)));
        setTimeStamp(cursor.getLong(cursor.getColumnIndex(TableFields.TIMESTAMP)));
        setExtra(cursor.getString(cursor.getColumnIndex(TableFields.EXTRA)));
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * The cases mirror the enum ordinals 0 and 1, and this is the only place stored integers
     * become types.
     */
    private NotificationType getNotificationType(int type) {
        NotificationType result = NotificationType.SHOW;
        switch (type) {
            case 0: result = NotificationType.SHOW; break;
            case 1: result = NotificationType.FIGHT; break;
        }
        return result;
    }
}
