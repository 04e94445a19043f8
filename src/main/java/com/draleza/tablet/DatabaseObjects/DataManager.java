/*
 * Owns the app's SQLite database as a process-wide singleton. It gives the DAO classes generic
 * insert, update, delete and query helpers that work on table names and raw WHERE fragments.
 * Queries turn rows back into DAO objects: createFreshObject picks the model class from the table
 * name, and each model reads its own columns from the cursor. Schema creation, the upgrade from
 * version 1 to 2 and bulk clearing of content tables also live here. initializeSharedInstance must
 * run before any DAO calls sharedInstance, which returns null until then.
 */
package com.draleza.tablet.DatabaseObjects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DataManager extends SQLiteOpenHelper {
    private static final String TAG = DataManager.class.getSimpleName();
    private static final String DATABASE_NAME = "draleza.db";
    private static final int DATABASE_VERSION = 2;

    private static DataManager sInstance = null;
    /**
     * Only the first call creates the helper; later calls with another Context are ignored.
     */
    public static void initializeSharedInstance( Context ctx ) {
        if ( sInstance == null )
            sInstance = new DataManager(ctx);
    }

    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // SQLite leaves foreign-key enforcement off for each connection, so it is turned on every
        // time the database opens.
        db.setForeignKeyConstraintsEnabled(true);
    }

    public static DataManager sharedInstance() {
        return sInstance;
    }

                    /* ---------------------- DB Common Methods --------------------------- */
    protected int updateOrInsertIntoDB(String tableName, String predicateString, ContentValues values)
    {
        // Returns 0 after an update, the new row id after an insert, and -1 if the insert fails. A
        // null or empty predicate always inserts, and so does a predicate that matches no row.
        SQLiteDatabase db = getWritableDatabase();
        int retVal = 0;
        if (predicateString != null && predicateString.length() > 0 && existsField(tableName, predicateString)) {
            // The count of updated rows is not returned.
            db.update(tableName, values, predicateString, null);
            retVal = 0;
        } else {
            long idValue = db.insert(tableName, null, values);
            retVal = (int)idValue;
        }

        return retVal;
    }

    protected boolean deleteFromDB(String tableName, String where, String[] whereObj) {
        SQLiteDatabase db = getWritableDatabase();
        // True only when at least one row was removed.
        return db.delete(tableName, where, whereObj) > 0;
    }

    public <T> ArrayList<T> fetchAllEntitiesWithName(String tableName, String predicateString) {
        return fetchAllEntitiesWithName(tableName, predicateString, null);
    }
    /**
     * The predicate and order strings are appended to the SQL verbatim, so callers pass complete
     * SQL fragments. T is an unchecked cast, so the caller must use the type that
     * createFreshObject builds for that table. A table it does not know yields null, which fails
     * at loadFromCursor.
     */
    public <T> ArrayList<T> fetchAllEntitiesWithName(String tableName, String predicateString, String orderString) {
        ArrayList<T> retVal = new ArrayList<T>();

        String SQLQUERY = "SELECT *" + " FROM " + tableName +
                (predicateString == null || predicateString.isEmpty() ? "" : " WHERE " + predicateString) +
                (orderString == null || orderString.isEmpty() ? "" : " ORDER BY " + orderString);

        Cursor cursor = getReadableDatabase().rawQuery(SQLQUERY, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Each row gets its own fresh model, so the loaded objects share no state.
                    BaseDao freshModel = createFreshObject(tableName);
                    freshModel.loadFromCursor(cursor);
                    retVal.add((T) freshModel);
                } while(cursor.moveToNext());
            }
            cursor.close();
        }
        return retVal;
    }

    /**
     * Returns the first matching entity, or null if none matches.
     */
    public <T> T fetchEntityName(String tableName, String predicateString) {
        T retVal = null;
        ArrayList<T> allEntities = fetchAllEntitiesWithName(tableName, predicateString);
        if ( allEntities.size() > 0 )
            retVal = allEntities.get(0);
        return retVal;
    }

    /**
     * The predicate must not be null, since its length is read. An empty predicate checks whether
     * the table has any rows at all.
     */
    public boolean existsField(String tableName, String predicateString) {
        boolean retVal = false;

        String SQLQUERY = "SELECT *" + " FROM " + tableName +
                (predicateString.length() > 0 ? " WHERE " + predicateString : "");

        Log.d("filter", SQLQUERY);
        Cursor cursor = getReadableDatabase().rawQuery(SQLQUERY, null);
        retVal = (cursor.getCount() > 0);
        cursor.close();

        return retVal;
    }

                    /* ---------------------- SQLiteOpenHelper Callbacks --------------------------- */
    public DataManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION );
    }

    /**
     * Creates every table on a fresh install. A table added here also needs a matching case in
     * createFreshObject before fetchAllEntitiesWithName can read it.
     */
    public void onCreate(SQLiteDatabase database) {
        FightArticle.createTable(database);
        SearchSuggestionsDao.createTable(database);
        NotificationOffsetDao.createTable(database);
        NotificationDao.createTable(database);
        CategoryDao.createTable(database);
        ContentDao.createTable(database);
        FightStyleDao.createTable(database);
        StreamDao.createTable(database);
        StreamContentTypeDao.createTable(database);
        StreamFightStyleDao.createTable(database);
        StreamFighterDao.createTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases at version 1 get the extra column added to NotificationTable. Fresh installs
        // run onCreate instead of this method.
        if ( oldVersion < 2 ) {
            String alter = "ALTER TABLE NotificationTable ADD extra text";
            db.execSQL(alter);
        }
    }

    /**
     * Maps a table name to an empty model of the matching DAO class; unknown names return null.
     */
    BaseDao createFreshObject(String tableName) {
        BaseDao retVal = null;
        switch(tableName) {
            case FightArticle.TABLE_NAME:
                retVal = new FightArticle();
                break;
            case SearchSuggestionsDao.TABLE_NAME:
                retVal = new SearchSuggestionsDao();
                break;
            case NotificationOffsetDao.TABLE_NAME:
                retVal = new NotificationOffsetDao();
                break;
            case NotificationDao.TABLE_NAME:
                retVal = new NotificationDao();
                break;
            case CategoryDao.TABLE_NAME:
                retVal = new CategoryDao();
                break;
            case ContentDao.TABLE_NAME:
                retVal = new ContentDao();
                break;
            case FightStyleDao.TABLE_NAME:
                retVal = new FightStyleDao();
                break;
            case StreamDao.TABLE_NAME:
                retVal = new StreamDao();
                break;
            case StreamContentTypeDao.TABLE_NAME:
                retVal = new StreamContentTypeDao();
                break;
            case StreamFightStyleDao.TABLE_NAME:
                retVal = new StreamFightStyleDao();
                break;
            case StreamFighterDao.TABLE_NAME:
                retVal = new StreamFighterDao();
                break;
            default:
                break;
        }

        return retVal;
    }

    /**
     * Empties the stream link tables first, then the streams, categories, fight styles, content
     * types and articles tables. The search suggestion, notification and notification offset
     * tables are left untouched.
     */
    public void clearAllTable(SQLiteDatabase database) {

        String sql = "delete from " + StreamContentTypeDao.TABLE_NAME;
        database.execSQL(sql);

        sql = "delete from " + StreamFighterDao.TABLE_NAME;
        database.execSQL(sql);

        sql = "delete from " + StreamFightStyleDao.TABLE_NAME;
        database.execSQL(sql);

        sql = "delete from " + StreamDao.TABLE_NAME;
        database.execSQL(sql);

        CategoryDao.clearTable(database);

        sql = "delete from " + FightStyleDao.TABLE_NAME;
        database.execSQL(sql);

        sql = "delete from " +ContentDao.TABLE_NAME;
        database.execSQL(sql);

        sql = "delete from " + FightArticle.TABLE_NAME;
        database.execSQL(sql);
    }
}
