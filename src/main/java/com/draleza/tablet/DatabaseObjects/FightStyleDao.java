/*
 * Maps rows of the fight-style table, which has an autoincrement database_id and a unique,
 * non-null name, to objects that each hold one style name. Static helpers go through the shared
 * DataManager to read every row, either as objects or as a plain list of names. Another helper
 * clears all rows except one. On save and load, the superclass handles its own columns first, and
 * then this class adds or reads the name column.
 */
package com.draleza.tablet.DatabaseObjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class FightStyleDao extends BaseDao {

    /**
     * Returned by getTableName and passed to every static query, so saves, fetches and deletes all
     * target the same table.
     */
    public static final String TABLE_NAME = "FightStyleTable";
    private String styleName;
    private static final String TAG = FightStyleDao.class.getSimpleName();

    public FightStyleDao() {}

    /**
     * Sets only the id, so styleName stays null until loadFromCursor or setFightStyle fills it.
     */
    public FightStyleDao(int id) {
        this.id = id;
    }

    public FightStyleDao(String fightStyle) {
        styleName = fightStyle;
    }

    public String getFightStyle() {
        return styleName;
    }

    public void setFightStyle(String fightStyle) {
        this.styleName = fightStyle;
    }

    public static List<FightStyleDao> getAllFightStyles() {
        return DataManager.sharedInstance().fetchAllEntitiesWithName(TABLE_NAME, null);
    }

    /**
     * Uses the same fetch as getAllFightStyles, where a null where clause means every row. The
     * list is presized to the row count and keeps the order in which rows were returned.
     */
    public static ArrayList<String> getFightStyleStringList() {
        ArrayList<FightStyleDao> styles =
                DataManager.sharedInstance().fetchAllEntitiesWithName(TABLE_NAME, null);
        ArrayList<String> fightStyles = new ArrayList<>(styles.size());
        for(FightStyleDao style : styles) {
            fightStyles.add(style.getFightStyle());
        }
        return fightStyles;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Superclass columns go in first, then the name under the "name" key, which is the column
     * declared in createTable.
     */
    protected void includeValuesToSave(ContentValues values) {
        super.includeValuesToSave(values);
        values.put(FightStyleDbKeys.STYLE_NAME, styleName);
    }

    public void loadFromCursor(Cursor cursor) {
        super.loadFromCursor(cursor);
        styleName = getStringOrNull(cursor, FightStyleDbKeys.STYLE_NAME);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    public static void createTable(SQLiteDatabase db) {
        // The name column rejects nulls and duplicate names at the database level.
        String SQL = "create table "
                + TABLE_NAME
                +" (database_id integer primary key autoincrement, name text unique not null);";
        db.execSQL(SQL);
    }

    public static boolean clearTable() {
        // Deletes every row except the one named "all"
        return DataManager.sharedInstance().deleteFromDB(TABLE_NAME, "name != ?", new String[]{"all"});
    }

    /**
     * Only an object of exactly this class can match, so subclasses never compare equal. Both the
     * id and the name must match: ids 3 and 3 with names "boxing" and "boxing" give true, while
     * the same names with ids 3 and 4 give false.
     */
    @Override
    public boolean equals(Object o) {
        boolean retVal = false;
        if (o != null) {
            Class oClass = o.getClass();
            if (oClass == FightStyleDao.class) {
                FightStyleDao fStyle = (FightStyleDao) o;
                int idi = getId(), idj = fStyle.getId();
                retVal = (idi == idj);
                retVal &= getFightStyle().equals(fStyle.getFightStyle());
            }
        }
        return retVal;
    }

    public static class FightStyleDbKeys {
        static final String STYLE_NAME = "name";
    }
}
