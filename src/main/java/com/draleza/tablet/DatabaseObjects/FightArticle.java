/*
 * Serves both as a Gson model for an article feed response, with status, counts, posts and query
 * fields, and as a row in FightArticleTable. A row stores the first post's fields next to the
 * response status and counts, and reading a row rebuilds a single Post from those columns.
 * Category ids are stored as a comma-joined string. Static helpers look an article up by post id,
 * either synchronously or through an AsyncTask callback, and purge rows whose post reports itself
 * expired.
 */
package com.draleza.tablet.DatabaseObjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.draleza.tablet.Common.ActivityUtils;
import com.draleza.tablet.DataExtra.Post;
import com.draleza.tablet.DataExtra.Query;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FightArticle extends BaseDao {
    private static final String TAG = FightArticle.class.getSimpleName();
    public static final String TABLE_NAME = "FightArticleTable";
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("count")
    @Expose
    private Integer count;
    @SerializedName("count_total")
    @Expose
    private Integer countTotal;
    /**
     * Starts as an empty list rather than null, so includeValuesToSave and loadFromCursor can use
     * it without a null check.
     */
    @SerializedName("posts")
    @Expose
    private List<Post> posts = new ArrayList<Post>();
    @Expose
    @SerializedName("query")
    private Query query;

    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public Integer getCount() {
        return count;
    }
    public void setCount(Integer count) {
        this.count = count;
    }
    public Integer getCountTotal() {
        return countTotal;
    }
    public void setCountTotal(Integer countTotal) {
        this.countTotal = countTotal;
    }
    public List<Post> getPosts() {
        return posts;
    }
    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }
    public Query getQuery() { return query; }
    public void setQuery(Query query) { this.query = query; }

    public String getTableName() {
        return TABLE_NAME;
    }
    public String getTag() {
        return TAG;
    }
    /**
     * Stores only posts.get(0); any other posts are dropped, and with an empty list only the
     * status and counts are written. The first post's category id list must be non-null, since
     * listToString iterates over it.
     */
    protected void includeValuesToSave(ContentValues values) {
        super.includeValuesToSave(values);

        values.put(FightArticleDbKeys.STATUS, status);
        values.put(FightArticleDbKeys.COUNT, count);
        values.put(FightArticleDbKeys.COUNT_TOTAL, countTotal);

        if ( posts.size() > 0 ) {
            values.put(FightArticleDbKeys.POST_ID, posts.get(0).getId());
            values.put(FightArticleDbKeys.TITLE, posts.get(0).getTitle());
            values.put(FightArticleDbKeys.TYPE, posts.get(0).getType());
            values.put(FightArticleDbKeys.ABSTRACT, posts.get(0).getAbstractString());
            values.put(FightArticleDbKeys.PODCAST_URL, posts.get(0).getPodcastUrl());
            values.put(FightArticleDbKeys.VIDEO_URL, posts.get(0).getVideoUrl());
            values.put(FightArticleDbKeys.PUBLISHED, posts.get(0).getPublished());
            values.put(FightArticleDbKeys.PUBLISHED_TIMESTAMP, posts.get(0).getPublishedTimestamp());
            values.put(FightArticleDbKeys.PUBLISHED_TIMESTAMP_GMT, posts.get(0).getPublishedTimestampGmt());
            values.put(FightArticleDbKeys.BODY, posts.get(0).getBody());
            values.put(FightArticleDbKeys.AUTHOR, posts.get(0).getAuthor());

            values.put(FightArticleDbKeys.CATEGORIES, listToString(posts.get(0).getCategoryIds()));
        }
    }

    /* ---- Fetch static - sync ---- */
    public static FightArticle getFightArticleFromDb(int postId) {
        // Matches on the post_id column, not database_id, and returns the first matching row or
        // null. For example, post id 42 queries post_id=42.
        FightArticle retVal = null;
        ArrayList<FightArticle> foundItems = DataManager.sharedInstance().fetchAllEntitiesWithName(FightArticle.TABLE_NAME, FightArticleDbKeys.POST_ID + "=" + postId);
        if ( foundItems.size() > 0 )
            retVal = foundItems.get(0);

        return retVal;
    }

    /* ---- Fetch static - async - callback ---- */
    public interface FightArticleCallback {
        public void response(FightArticle fight);
    }
    /**
     * Runs the lookup on the AsyncTask thread pool and fires the callback on the UI thread from
     * onPostExecute. The callback receives null when no row matches.
     */
    public static void getFightArticleAsync(final int postId, final FightArticleCallback callback) {
        new AsyncTask<Void, Void, FightArticle>() {
            @Override
            protected FightArticle doInBackground(Void... params) {
                return getFightArticleFromDb(postId);
            }

            @Override
            protected void onPostExecute(FightArticle fight) {
                super.onPostExecute(fight);
                callback.response(fight);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
    }


    /**
     * Appends one rebuilt Post instead of replacing the list. A model fresh from createFreshObject
     * therefore ends up with exactly one post, while loading twice into the same object leaves
     * two.
     */
    public void loadFromCursor(Cursor cursor) {
        super.loadFromCursor(cursor);

        status = getStringOrNull(cursor, FightArticleDbKeys.STATUS);
        count = getIntOrZero(cursor, FightArticleDbKeys.COUNT);
        countTotal = getIntOrZero(cursor, FightArticleDbKeys.COUNT_TOTAL);

        Post singlePost = new Post();
        singlePost.setId(getIntOrZero(cursor, FightArticleDbKeys.POST_ID));
        singlePost.setAuthor(getStringOrNull(cursor, FightArticleDbKeys.AUTHOR));
        singlePost.setTitle(getStringOrNull(cursor, FightArticleDbKeys.TITLE));
        singlePost.setType(getStringOrNull(cursor, FightArticleDbKeys.TYPE));
        singlePost.setPodcastUrl(getStringOrNull(cursor, FightArticleDbKeys.PODCAST_URL));
        singlePost.setVideoUrl(getStringOrNull(cursor, FightArticleDbKeys.VIDEO_URL));
        singlePost.setAbstractString(getStringOrNull(cursor, FightArticleDbKeys.ABSTRACT));
        singlePost.setBody(getStringOrNull(cursor, FightArticleDbKeys.BODY));
        singlePost.setPublished(getStringOrNull(cursor, FightArticleDbKeys.PUBLISHED));
        singlePost.setPublishedTimestamp(getIntOrZero(cursor, FightArticleDbKeys.PUBLISHED_TIMESTAMP));
        singlePost.setPublishedTimestampGmt(getIntOrZero(cursor, FightArticleDbKeys.PUBLISHED_TIMESTAMP_GMT));

        // A null categories column gives an empty list.
        List<Integer> categories = stringToList(getStringOrNull(cursor, FightArticleDbKeys.CATEGORIES));
        singlePost.setCategoryIds(categories);

        posts.add(singlePost);
    }

    private static class FightArticleDbKeys {
        static final String STATUS = "status";
        static final String COUNT = "count";
        static final String COUNT_TOTAL = "count_total";

        static final String POST_ID = "post_id";
        static final String TITLE = "title";
        static final String TYPE = "type";
        static final String PODCAST_URL = "podcast_url";
        static final String VIDEO_URL = "video_url";
        static final String PUBLISHED = "published";
        static final String PUBLISHED_TIMESTAMP = "published_timestamp";
        static final String PUBLISHED_TIMESTAMP_GMT = "published_timestamp_gmt";
        static final String BODY = "body";
        static final String CATEGORIES = "categories";
        static final String AUTHOR = "author";
        static final String ABSTRACT = "abstract";
    }

    /**
     * Splits on commas and skips empty pieces, so "3,7," gives [3, 7], and null or "" gives an
     * empty list. A non-numeric piece throws NumberFormatException.
     */
    private List<Integer> stringToList(String in){
        List<Integer> categoryIds = new ArrayList<Integer>();

        if (in != null) {
            String[] pieces = in.split(",");
            for (String s : pieces) {
                if (!"".equals(s)) {
                    categoryIds.add(Integer.parseInt(s));
                }
            }
        }
        return categoryIds;
    }
    /**
     * Each id is followed by a comma, so [3, 7] becomes "3,7," and an empty list becomes "".
     * stringToList reads both back to the same lists.
     */
    private String listToString(List<Integer> list) {
        String result = "";
        for (Integer i : list) {
            result += i+",";
        }
        Log.d("filter", "String list = " + result);
        return result;
    }

    /**
     * Loads every article and, whenever Post.isExpired reports true, deletes by that post's id.
     * All rows sharing that post id are removed together.
     */
    public static void deleteOldArticles() {
        List<FightArticle> allArticles = DataManager.sharedInstance().fetchAllEntitiesWithName(FightArticle.TABLE_NAME, null);

        for (FightArticle article : allArticles) {
            // Rows loaded through loadFromCursor always carry one post, so get(0) has an element
            // here.
            Post post = article.getPosts().get(0);
            ActivityUtils.printToLog(FightArticle.class, "Post=" + post.getId() + ", type=" + post.getType() + ", published=" + post.getPublishedTimestampGmt());
            if (post.isExpired()) {
                DataManager.sharedInstance().deleteFromDB(FightArticle.TABLE_NAME, FightArticleDbKeys.POST_ID + "=" + post.getId(), null);
            }
        }
    }

    public static void createTable(SQLiteDatabase db) {
        // Every column except the id is nullable, and post_id has no unique constraint, so several
        // rows can hold the same post.
        final String DB_CREATE_ARTICLE = "create table " + TABLE_NAME + " (" + BaseDao.TableFields.ID + " integer primary key autoincrement, " +
            FightArticleDbKeys.STATUS + " text," +
            FightArticleDbKeys.COUNT + " integer," +
            FightArticleDbKeys.COUNT_TOTAL + " integer," +
            FightArticleDbKeys.POST_ID + " integer," +
            FightArticleDbKeys.TITLE + " text," +
            FightArticleDbKeys.TYPE + " text," +
            FightArticleDbKeys.PODCAST_URL + " text," +
            FightArticleDbKeys.VIDEO_URL + " text," +
            FightArticleDbKeys.PUBLISHED + " text," +
            FightArticleDbKeys.PUBLISHED_TIMESTAMP + " integer," +
            FightArticleDbKeys.PUBLISHED_TIMESTAMP_GMT + " integer," +
            FightArticleDbKeys.BODY + " text," +
            FightArticleDbKeys.CATEGORIES + " text," +
            FightArticleDbKeys.AUTHOR + " text," +
            FightArticleDbKeys.ABSTRACT + " text" +
            ");";

        db.execSQL(DB_CREATE_ARTICLE);
    }
}
