/*
 * Remembers search terms per page tag, so each tag keeps its own list of past searches.
 * getSearchListFromDb fetches one tag's rows and returns only their terms. saveToDb checks that
 * list first and skips the insert when the term is already there, and the table's unique
 * constraint on (text, tag) enforces the same rule.
 */
package com.draleza.tablet.DatabaseObjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class SearchSuggestionsDao extends BaseDao {

    public static final String TABLE_NAME = "SearchSuggestionTable";

    private String searchTerm;
    private String pageID;
    private static final String TAG = SearchSuggestionsDao.class.getSimpleName();

    public SearchSuggestionsDao() { }

    /**
     * Note the argument order: the tag comes first, then the search term.
     */
    public SearchSuggestionsDao(String tag, String search) {
        pageID = tag;
        searchTerm = search;
    }

    public String getSearchString() {
        return searchTerm;
    }

    public String getSearchTag() {
        return pageID;
    }

    public void setSearchString(String searched) {
        this.searchTerm = searched;
    }

    public void setSearchTag(String tag) {
        this.pageID = tag;
    }

    public static ArrayList<String> getSearchListFromDb(String tag) {
        // Double any quotes so the tag cannot break out of the quoted literal
        String safeTag = String.valueOf(tag).replace("\"", "\"\"");
        ArrayList<SearchSuggestionsDao> searches =
                DataManager.sharedInstance().fetchAllEntitiesWithName(TABLE_NAME, SearchDatabaseDbKeys.PAGE_ID + "=" + "\"" + safeTag + "\"");
        ArrayList<String> searchTerms = new ArrayList<>(searches.size());
        for(SearchSuggestionsDao item : searches) {
            searchTerms.add(item.getSearchString());
        }
        return searchTerms;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    protected void includeValuesToSave(ContentValues values) {
        super.includeValuesToSave(values);
        values.put(SearchDatabaseDbKeys.SEARCH_TERM, searchTerm);
        values.put(SearchDatabaseDbKeys.PAGE_ID, pageID);
    }

    public void loadFromCursor(Cursor cursor) {
        super.loadFromCursor(cursor);
        pageID = getStringOrNull(cursor, SearchDatabaseDbKeys.PAGE_ID);
        searchTerm = getStringOrNull(cursor, SearchDatabaseDbKeys.SEARCH_TERM);
    }

    @Override
    public boolean saveToDb() {
        // The check is an exact, case-sensitive match through List.contains. For example, with tag
        // "home" already holding "boxing", saving "boxing" returns false and writes nothing, while
        // "Boxing" goes on to the superclass save.
        ArrayList<String> searchTerms = getSearchListFromDb(pageID);
        //If already saved we return
        if(searchTerms.contains(searchTerm)) {
            return false;
        }
        //Otherwise we save it
        return super.saveToDb();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    public static void createTable(SQLiteDatabase db) {
        // The uniqueness applies to the pair of columns, so the same term can be stored once under
        // each different tag.
        String SQL = "create table " + TABLE_NAME
                + " (" + TableFields.ID            + " integer primary key autoincrement, "
                + SearchDatabaseDbKeys.PAGE_ID     + " text, "
                + SearchDatabaseDbKeys.SEARCH_TERM + " text, "
                + "CONSTRAINT uc_SearchTag UNIQUE ("
                    + SearchDatabaseDbKeys.SEARCH_TERM + ", "
                    + SearchDatabaseDbKeys.PAGE_ID
                + ")"
                +");";
        db.execSQL(SQL);

    }

    /**
     * Column names are "text" for the term and "tag" for the page, and these are the names
     * createTable declares.
     */
    private static class SearchDatabaseDbKeys {
        static final String SEARCH_TERM = "text";
        static final String PAGE_ID = "tag";
    }
}
