/*
 * Base class for rows saved through the shared DataManager. Each subclass supplies its table name,
 * log tag and column values, while this class keeps the row id and builds the save, insert and
 * delete calls around it. Saving gathers columns through includeValuesToSave, which subclasses
 * extend before or after calling super; loading goes the other way through loadFromCursor. The id
 * is 0 for a model never saved, takes the new row id after a first insert, and is set to -1 after
 * a successful delete.
 */
package com.draleza.tablet.DatabaseObjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

public abstract class BaseDao {
    /**
     * Row id held in the database_id column. Only values above 0 are written on save, so at 0 or
     * -1 the database assigns a new id.
     */
    protected int id;

    public static class TableFields {
        public static final String ID = "database_id";
    }

    public abstract String getTableName();

    public abstract String getTag();

    /**
     * Builds the WHERE fragment for one row; for example, id 5 gives database_id='5'.
     */
    public static String getPredicateStringForID(int id_Input) {
        return TableFields.ID + "=\'" + id_Input + "\'";
    }
    protected final String getPredicateString() {
        return getPredicateStringForID(id);
    }

    /**
     * Only a positive id is written, so an unsaved or deleted model is inserted under an
     * autoincremented id instead of reusing 0 or -1.
     */
    protected void includeValuesToSave(ContentValues values) {
        if (id > 0)
            values.put(TableFields.ID, id);
    }

    public void loadFromCursor(Cursor cursor) {
        id = getIntOrZero(cursor, TableFields.ID);
    }

    public int getId() { return id; }

    /**
     * Calls updateOrInsertIntoDB with a predicate on the current id. A result of -2 counts as
     * success, and a positive result different from the current id is a newly inserted row whose
     * id is adopted. Every other result, or any exception, returns false.
     */
    public boolean saveToDb() {
        boolean retVal = false;
        try {
            ContentValues values = new ContentValues();
            includeValuesToSave(values);

            int result = DataManager.sharedInstance().updateOrInsertIntoDB(getTableName(), getPredicateString(), values);
            if (result == -2)
                retVal = true;
            else if (result > 0 && result != id) { // We successfully saved a new model and assigned it a new ID.
                id = result;
                retVal = true;
            } else
                retVal = false;
        } catch (Exception e) {
            Log.e(getTag(), "Exception caught in saveToDb with message : " + e);
            retVal = false;
        }
        return retVal;
    }

    /**
     * Runs saveToDb on the AsyncTask thread pool and drops its result, so callers get no success
     * signal and no ordering against other saves.
     */
    public void saveToDbAsync() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                saveToDb();
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
    }

    /**
     * Inserts straight into the given database rather than through the shared DataManager, and
     * never updates. Returns true only when insert gives a row id above 0, and leaves the model's
     * id unchanged.
     */
    protected boolean initialSave(SQLiteDatabase db) {
        boolean retVal = false;

        try {
            ContentValues values = new ContentValues();
            includeValuesToSave(values);

            long idValue = db.insert(getTableName(), null, values);
            if (idValue > 0) {
                retVal = true;
            } else
                retVal = false;
         } catch (Exception e) {
            Log.e(getTag(), "Exception caught in saveToDb with message : " + e);
            retVal = false;
        }
        return retVal;
    }

    public boolean delete() {
        boolean retVal = false;
        try {
            retVal = DataManager.sharedInstance().deleteFromDB(getTableName(), getPredicateString(), null);
        } catch (Exception e) {
            Log.e(getTag(), "Exception caught in delete with message : " + e);
            retVal = false;
        }
        // Setting the id to -1 keeps a later saveToDb from writing the old id, so the row is
        // inserted again as a new one.
        if ( retVal )
            id = -1;

        return retVal;
    }

    protected String getStringOrNull(Cursor cursor, String columnName) {
        String retVal = null;
        try {
            retVal = cursor.getString(cursor.getColumnIndex(columnName));
        } catch(Exception e) {  }

        return retVal;
    }

    /**
     * Any exception from the column lookup or read, such as for a column the cursor lacks, yields
     * 0; getStringOrNull and getBoolean fall back the same way to null and false.
     */
    protected int getIntOrZero(Cursor cursor, String columnName) {
        int retVal = 0;
        try {
            retVal = cursor.getInt(cursor.getColumnIndex(columnName));
        } catch(Exception e) {  }

        return retVal;
    }

    protected boolean getBoolean(Cursor cursor, String columnName) {
        boolean retVal = false;
        try {
            retVal = intToBoolean(cursor.getInt(cursor.getColumnIndex(columnName)));
        } catch(Exception e) {  }

        return retVal;
    }

    protected int booleanToInt(boolean bool) {  return bool ? 1 : 0; }
    protected boolean intToBoolean(int integer) { return integer != 0; }
}
