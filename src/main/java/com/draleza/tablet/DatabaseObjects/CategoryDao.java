/*
 * Stores categories in CategoryTable, built either from a Category model or from a cursor row, and
 * saved through BaseDao with slug, title, description and parent id columns. Titles are kept raw
 * and decoded only when read, and equality and hashing use the id together with that decoded
 * title. getValidCategories filters the whole table in memory, and createTable and clearTable work
 * on a database handed in by the caller.
 */
package com.draleza.tablet.DatabaseObjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;

import com.draleza.tablet.DataExtra.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryDao extends BaseDao {
    private static final String TAG = CategoryDao.class.getSimpleName();
    public static final String TABLE_NAME = "CategoryTable";
    private String mSlug;
    private String mTitle;
    private String mDescription;
    /**
     * Defaults to 0, which getValidCategories treats as having no parent.
     */
    private int mParentId = 0;

    public CategoryDao(){}

    public CategoryDao(Category category) {
        // The category's own id becomes the row id. Because it is positive it is written into
        // database_id on save, so the row with that id is updated if present and otherwise
        // inserted under that id.
        this.id = category.getId();
        mSlug = category.getSlug();
        mTitle = category.getTitle();
        mDescription = category.getDescription();
        mParentId = category.getParent();
    }

    public int getCategoryID() {
        return id;
    }

    public String getSlug() {
        return mSlug;
    }

    /**
     * Titles are stored raw and HTML-decoded on read. For example, a stored "A &amp; B" is
     * returned as "A & B".
     */
    public String getTitle() {
        return Html.fromHtml(mTitle).toString();
    }

    public String getDescription() {
        return mDescription;
    }

    public int getParentId() {
        return mParentId;
    }

    public void setSlug(String slug) {
        this.mSlug = slug;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public void setParentId(int parentId) {
        this.mParentId = parentId;
    }

    /**
     * Loads every row, then keeps those whose description is not the empty string and whose parent
     * id is non-zero. A null description passes the first check.
     */
    public static List<CategoryDao> getValidCategories() {
        List<CategoryDao> allCategories = DataManager.sharedInstance().fetchAllEntitiesWithName(TABLE_NAME, null);
        List<CategoryDao> validCategories = new ArrayList<>();

        for (CategoryDao dao : allCategories) {
            if (!"".equals(dao.getDescription()) && dao.getParentId() != 0) {
                validCategories.add(dao);
            }
        }
        return validCategories;
    }

    /**
     * Shadows BaseDao.TableFields inside this class, so the id column has to be named through
     * BaseDao.TableFields.ID.
     */
    public static class TableFields {
        public static final String SLUG = "slug";
        public static final String TITLE = "title";
        public static final String DESCRIPTION = "description";
        public static final String PARENT_ID = "parentId";
    }

    public static void createTable(SQLiteDatabase db) {
        // Title is unique and not null, so inserting a second category with an existing title
        // fails: db.insert returns -1 and saveToDb reports false. Slug and description are also
        // required, so saving with either of them null fails the same way.
        final String TABLE_CREATE="create table "+ TABLE_NAME +" (" + BaseDao.TableFields.ID + " integer primary key autoincrement, " +
                TableFields.SLUG + " text not null, " +
                TableFields.TITLE + " text unique not null, " +
                TableFields.DESCRIPTION + " text not null, " +
                TableFields.PARENT_ID + " integer not null, " +
                "UNIQUE (" + TableFields.TITLE + "));";

        db.execSQL(TABLE_CREATE);
    }

    public static void clearTable(SQLiteDatabase db) {
        String sql = "delete from " + CategoryDao.TABLE_NAME;
        db.execSQL(sql);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected void includeValuesToSave(ContentValues values) {
        values.put(TableFields.SLUG, mSlug);
        values.put(TableFields.TITLE, mTitle);
        values.put(TableFields.DESCRIPTION, mDescription);
        values.put(TableFields.PARENT_ID, mParentId);

        super.includeValuesToSave(values);
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        // Unlike the getStringOrNull and getIntOrZero helpers, these reads go to the cursor
        // directly, so a missing column is not caught here.
        super.loadFromCursor(cursor);

        setSlug(cursor.getString(cursor.getColumnIndex(TableFields.SLUG)));
        setTitle(cursor.getString(cursor.getColumnIndex(TableFields.TITLE)));
        setDescription(cursor.getString(cursor.getColumnIndex(TableFields.DESCRIPTION)));
        setParentId(cursor.getInt(cursor.getColumnIndex(TableFields.PARENT_ID)));
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public boolean equals(Object object) {
        boolean sameSame = false;
        // Requires an exact class match, so an instance of a subclass is never equal to a
        // CategoryDao.
        if (object != null && object.getClass() == CategoryDao.class) {
            CategoryDao dao = (CategoryDao) object;
            boolean retVal = true;
            retVal = retVal & (this.getId() == dao.getId());
            // Compares decoded titles, so two raw titles that decode to the same text count as
            // equal.
            retVal = retVal & (this.getTitle().equals(dao.getTitle()));

            sameSame = retVal;
        }
        return sameSame;
    }

    @Override
    public int hashCode() {
        // from the same fields as equals
        return 31 * getId() + getTitle().hashCode();
    }

}
