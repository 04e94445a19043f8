package com.draleza.tablet.Networking;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.draleza.tablet.DataStructures.ConfigListing;
import com.draleza.tablet.DataStructures.FightInfoFeed;
import com.draleza.tablet.DataStructures.FightListing;
import com.draleza.tablet.DataStructures.ModalListing;
import com.draleza.tablet.DataStructures.MonthSummary;
import com.draleza.tablet.DataStructures.PodcastListing;
import com.draleza.tablet.DataStructures.PostFeed;
import com.draleza.tablet.DataStructures.ScheduleListing;
import com.draleza.tablet.DatabaseObjects.FightArticle;
import com.draleza.tablet.R;
import com.draleza.tablet.Support.FnConfig;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Class to handle Fight Network networking needs.
 */
public class ANetworkingClass extends BaseNetworkService
{
    private static final String TAG = "ANetworkingClass";

    private static final int IS_DEV = 0;

    /**
     * Retrieves a list of posts based on the styles and/or type of Posts requested.
     *
     * @param styles   the styles we likes to request.
     * @param types    the types we'd like to request
     * @param page     the number of articles to show
     * @param callback the RestfulCallback<PostFeed> to perform action on success or failure of retrieving
     *                 resource.
     */
    public static void getFightFeed(Context context, final List<String> styles, final List<String> types,
            final int page, final RestfulCallback<PostFeed> callback)
    {
        // A new proxy is created from the shared adapter on every call; the adapter itself is
        // built once in BaseNetworkService.
        FnHelper getHelper = restAdapter.create(FnHelper.class);
        String typesString = listToString(types, false);
        String stylesString = listToString(styles, false);
        // The timestamp is written before the request is queued, so it records when a fetch was
        // started, not when one succeeded.
        saveTimestamp(context);
        // The page argument is sent as the "count" query parameter, not "page", so it sets how
        // many posts come back.
        getHelper.getFightFeed(stylesString, typesString, page, IS_DEV, callback);
    }

    /**
     * Retrieves a list of posts based on the styles and/or type of Posts requested.
     *
     * @param styles   the styles we likes to request.
     * @param types    the types we'd like to request
     * @param page     the number of articles to show
     */
    public static PostFeed getFightFeedSynchronous(Context context, final List<String> styles,
            final List<String> types,final int page)
    {
        FnHelper getHelper = restAdapter.create(FnHelper.class);
        String typesString = listToString(types, false);
        String stylesString = listToString(styles, false);
        saveTimestamp(context);
        return getHelper.getFightFeedSync(stylesString, typesString, page, IS_DEV);
    }

    /**
     * Stores the current time in default preferences under the timestamp_key string. Any failure,
     * including a null context, is swallowed so a fetch is never blocked by it.
     */
    private static void saveTimestamp(Context context)
    {
        try
        {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(context.getResources().getString(R.string.timestamp_key), System.currentTimeMillis());
            // commit() writes synchronously on the calling thread, unlike apply().
            editor.commit();

        }
        catch (Exception err){}
    }

    /**
     * Retrieves a list of posts based on the styles and/or type and including the keywords specified.
     *
     * @param styles   the styles we likes to request.
     * @param types    the types we'd like to request
     * @param keywords the keywords we'd like articles to include
     * @param page     the number of articles to show
     * @param callback the RestfulCallback<PostFeed> to perform action on success or failure of retrieving
     *                 resource.
     */
    public static void searchFightFeed(final List<String> styles, final List<String> types,
            final List<String> keywords, final int page, final RestfulCallback<PostFeed> callback)
    {
        FnHelper getHelper = restAdapter.create(FnHelper.class);
        String stylesString = listToString(styles, false);
        String typesString = listToString(types, false);
        String keywordString = listToString(keywords, true);

        // An empty or all-empty keyword list gives "", and the plain feed endpoint is used instead
        // of sending an empty keywords parameter.
        if ("".equals(keywordString))
        {
            getHelper.getFightFeed(stylesString, typesString, page, IS_DEV, callback);
        } else
        {
            getHelper.searchFightFeed(stylesString, typesString, keywordString, page, IS_DEV, callback);
        }
    }

    /**
     * Retrieves a synchronous list of posts based on the styles and/or type and including the keywords specified.
     *
     * @param styles   the styles we likes to request.
     * @param types    the types we'd like to request
     * @param keywords the keywords we'd like articles to include
     * @param page     the number of articles to show
     */
    public static PostFeed searchFightFeedSync(final List<String> styles, final List<String> types,
            final List<String> keywords, final int page)
    {
        FnHelper getHelper = restAdapter.create(FnHelper.class);
        String stylesString = listToString(styles, false);
        String typesString = listToString(types, false);
        String keywordString = listToString(keywords, true);

        // Same fallback as searchFightFeed: with no keywords the unfiltered synchronous feed is
        // returned.
        return "".equals(keywordString) ? getHelper.getFightFeedSync(stylesString, typesString, page, IS_DEV) :
                getHelper.searchFightFeedSync(stylesString, typesString, keywordString, page, IS_DEV);
    }

    /**
     * Retrieves a list of posts based on the type and including the keywords specified.
     *
     * @param types    the types we'd like to request
     * @param keywords the keywords we'd like articles to include
     * @param page     the number of posts to show
     * @param callback the RestfulCallback<PostFeed> to perform action on success or failure of retrieving
     *                 resource.
     */
    public static void searchFightFeed(final List<String> types, final List<String> keywords, final int page,
            final RestfulCallback<PostFeed> callback)
    {
        FnHelper getHelper = restAdapter.create(FnHelper.class);
        String typesString = listToString(types, false);
        String keywordString = listToString(keywords, true);

        // Unlike the other search overloads, there is no empty-keyword fallback here; an empty
        // keywords parameter is sent as is.
        getHelper.searchFightFeed(typesString, keywordString, page, IS_DEV, callback);
    }

    /**
     * Retrieves a list of fights surrounding the given timestamp.
     *
     * @param timeStamp        the timestamp that posts are requesting surrounding
     * @param areRetrievingMax bool to determine whether we are retrieving the dates >=or<= the timeStamp passed
     * @param callback         the RestfulCallback<FightListing> to perform action on success or failure of retrieving
     *                         resource.
     */
    public static void getFightListing(final long timeStamp, final boolean areRetrievingMax,
            final boolean featured, final int page, final String style, final RestfulCallback<FightListing> callback)
    {
        FnHelper getHelper = restAdapter.create(FnHelper.class);
        //return a filtered listing, if no fight style selected, return a regular listing
        int featuredInt = featured ? 1 : 0;
        // The server's dir parameter takes 1 for dates at or after the timestamp and -1 for at or
        // before.
        int directionInt = (areRetrievingMax) ? 1 : -1;
        // A null or empty style selects the overload without fight_style.
        if (style != null && !style.isEmpty()) {
            // 30 is the fixed count of fights per page; page selects which block of 30.
            getHelper.getFightListing(timeStamp, directionInt, style, 30, featuredInt, page, IS_DEV, callback);
        } else {
            getHelper.getFightListing(timeStamp, directionInt, 30, featuredInt, page, IS_DEV, callback);
        }
    }

    /**
     * Retrieves a list of fights surrounding the given timestamp and including the keywords specified.
     *
     * @param timeStamp        the timeStamp reference we're trying to obtain surrounding posts to
     * @param areRetrievingMax bool to determine whether we are retrieving the dates >=or<= the timeStamp passed
     * @param page             the page of listings to show
     * @param callback         the RestfulCallback<FightListing> to perform action on success or failure of retrieving
     *                         resource.
     */
    public static void searchFightListing(final long timeStamp, final boolean areRetrievingMax,
            final boolean featured, final int page, final List<String> keywords,
            final RestfulCallback<FightListing> callback)
    {
        FnHelper getHelper = restAdapter.create(FnHelper.class);
        int featuredInt = featured ? 1 : 0;
        int directionInt = (areRetrievingMax) ? 1 : -1;
        String keywordString = listToString(keywords, true);
        // Keywords are quoted, so ["a b","c"] is sent as "a b","c". An empty list sends
        // keywords="" with no fallback.
        getHelper.searchFightListing(timeStamp, directionInt, keywordString, 30, featuredInt, page, IS_DEV, callback);
    }

    /**
     * Retrieve the data for the bounds of a single calendar month.
     *
     * @param month    the month of which we want data
     * @param year     the year
     * @param callback the RestfulCallback<MonthSummary> to perform action on success or failure of retrieving
     *                 resource.
     */
    public static void getMonthSummary(int month, int year, final RestfulCallback<MonthSummary> callback)
    {
        FnHelper getHelper = restAdapter.create(FnHelper.class);
        getHelper.getMonthSummary(month, year, IS_DEV, callback);
    }

    /**
     * Retrieve the fights attached to the specified article.
     *
     * @param articleID  the article ID we are requesting fights attached to
     * @param callback the RestfulCallback<FightInfoFeed> to perform action on success or failure of retrieving
     *                 resource.
     */
    public static void getFightInfo(int articleID, final RestfulCallback<FightInfoFeed> callback)
    {
        FnHelper getHelper = restAdapter.create(FnHelper.class);
        getHelper.getFightInfo(articleID, IS_DEV, callback);
    }

    /**
     * Retrieve the specified article.
     *
     * @param articleID  the ID of the article to retrieve
     * @param callback the RestfulCallback<FightArticle> to perform action on success or failure of retrieving
     *                 resource.
     */
    public static void getFightArticle(int articleID, final RestfulCallback<FightArticle> callback)
    {
        FnHelper getHelper = restAdapter.create(FnHelper.class);
        getHelper.getFightArticle(articleID, IS_DEV, callback);
    }

    /**
     * Retrieves a list of Podcasts
     *
     * @param fightStyle the fight style of the podcasts to be populated
     * @param page     the number of articles to show
     * @param callback the RestfulCallback<PodcastListing> to perform action on success or failure of retrieving
     *                 resource.
     */
    public static void getPodcastListing(String fightStyle, final int page, final RestfulCallback<PodcastListing> callback)
    {
        FnHelper getHelper = restAdapter.create(FnHelper.class);
        // The type is fixed to "podcast"; fightStyle goes in the style parameter.
        getHelper.getPodcasts("podcast", fightStyle, page, IS_DEV, callback);
    }

    /**
     * Retrieves a list of Podcasts
     *
     * @param page     the number of articles to show
     * @param callback the RestfulCallback<PodcastListing> to perform action on success or failure of retrieving
     *                 resource.
     */
    public static void getLawListing(final int page, final RestfulCallback<PodcastListing> callback)
    {
        FnHelper getHelper = restAdapter.create(FnHelper.class);
        // Type and style are fixed strings, sent as they stand; the page value again goes in as
        // count.
        getHelper.getPodcasts("podcast, video, article", "live-audio-wrestling", page, IS_DEV, callback);
    }

    /**
     * Retrieves a list of Podcasts
     *
     * @param keywords the keywords we'd like articles to include
     * @param page     the number of podcast to show
     * @param callback the RestfulCallback<PodcastListing> to perform action on success or failure of retrieving
     *                 resource.
     */
    public static void searchPodcastListing(final List<String> keywords, final int page,
            final RestfulCallback<PodcastListing> callback)
    {
        FnHelper getHelper = restAdapter.create(FnHelper.class);
        String keywordString = listToString(keywords, true);

        getHelper.searchPodcasts("podcast", keywordString, page, IS_DEV, callback);
    }

    /**
     * Returns a list of televison shows within a certain timeframe.
     *
     * @param startEpoch Start of timeframe (Epoch time)
     * @param endEpoch End of timeframe (Epoch time)
     * @param callback the RestfulCallback<ScheduleListing> to perform action on success or failure of retrieving
     *                 resource.
     */
    public static void getScheduleListing(String region, final long startEpoch, final long endEpoch,
            final RestfulCallback<ScheduleListing> callback)
    {
        FnHelper getHelper = restAdapter.create(FnHelper.class);
        getHelper.getSchedule(region, startEpoch, endEpoch, IS_DEV, callback);
    }

    /**
     * Returns details about a particular television show
     * @param showID the ID of the televion show
     * @param callback the RestfulCallback<ModalListing> to perform action on success or failure of retrieving
     *                 resource.
     */
    public static void getShowDetail(final int showID,
            final RestfulCallback<ModalListing> callback)
    {
        FnHelper getHelper = restAdapter.create(FnHelper.class);
        getHelper.getShowDetail(showID, IS_DEV, callback);
    }

    public static void getConfig(final RestfulCallback<ConfigListing> callback)
    {
        CfHelper configHelper = configAdapter.create(CfHelper.class);
        // "1" fills the {version} path segment, giving /fn_config_android_v1.json on the config
        // endpoint.
        configHelper.getConfig(FnConfig.CONFIG_VERSION, callback);
    }

    // converts the list of strings to the packed format needed for a GET string
    private static String listToString(List<String> list, boolean quoted)
    {
        String combined = "";
        for (String str : list)
        {
            if (quoted)
            {
                combined += ("\"" + str + "\",");
            } else
            {
                combined += (str.toLowerCase() + ",");
            }
        }

        if (combined.length() > 0)
        {
            // Drops the trailing comma left by the loop; skipped for an empty list so substring
            // never gets -1.
            combined = combined.substring(0, combined.length() - 1);
        }

        return combined;
    }

    /**
     * Retrofit Interface functionality for the Fight Network API
     */
    private interface FnHelper
    {
        //****  FEED ****//
        @GET("/feed/")
        void getFightFeed(
                @Query("style") String style, @Query("type") String type, @Query("count") int count,
                @Query("dev") int dev, RestfulCallback<PostFeed> callback);

        @GET("/feed/")
        PostFeed getFightFeedSync(
                @Query("style") String style, @Query("type") String type, @Query("count") int count,
                @Query("dev") int dev);

        @GET("/feed/")
        void getPodcasts(
                @Query("type") String type, @Query("style") String style, @Query("count") int count,
                @Query("dev") int dev, RestfulCallback<PodcastListing> callback);

        @GET("/feed/")
        void searchFightFeed(
                @Query("style") String style, @Query("type") String type, @Query("keywords") String keywords,
                @Query("count") int count, @Query("dev") int dev, RestfulCallback<PostFeed> callback);

        @GET("/feed/")
        PostFeed searchFightFeedSync(
                @Query("style") String style, @Query("type") String type, @Query("keywords") String keywords,
                @Query("count") int count, @Query("dev") int dev);

        @GET("/feed/")
        void searchPodcasts(
                @Query("type") String type, @Query("keywords") String keywords, @Query("count") int count,
                @Query("dev") int dev, RestfulCallback<PodcastListing> callback);

        @GET("/feed/")
        void searchFightFeed(
                @Query("type") String type, @Query("keywords") String keywords, @Query("count") int count,
                @Query("dev") int dev, RestfulCallback<PostFeed> callback);

        //****  FIGHTS ****//
        @GET("/fightsummaries/")
        void getMonthSummary(@Query("_m") int month, @Query("_y") int year, @Query("dev") int dev,
                RestfulCallback<MonthSummary> callback);

        @GET("/fights/")
        void getFightListing(
                @Query("date") long date, @Query("dir") int direction, @Query("count") int count,
                @Query("featured") int featured, @Query("page") int page, @Query("dev") int dev,
                RestfulCallback<FightListing> callback);

        @GET("/fights/")
        void getFightListing(
                @Query("date") long date, @Query("dir") int direction, @Query("fight_style") String fightStyle,
                @Query("count") int count, @Query("featured") int featured, @Query("page") int page, @Query("dev") int dev,
                RestfulCallback<FightListing> callback);

        @GET("/fights/")
        void searchFightListing(
                @Query("date") long date, @Query("dir") int direction, @Query("keywords") String keywords,
                @Query("count") int count, @Query("featured") int featured, @Query("page") int page, @Query("dev") int dev,
                RestfulCallback<FightListing> callback);

        @GET("/fight/")
        void getFightInfo(
                @Query("id") int id, @Query("dev") int dev, RestfulCallback<FightInfoFeed> callback);

        //****  ArticlePost ****//
        @GET("/article/")
        void getFightArticle(
                @Query("ids") int id, @Query("dev") int dev, RestfulCallback<FightArticle> callback);

        //****  SCHEDULE ****//
        @GET("/schedule/")
        void getSchedule(
                @Query("region") String region, @Query("start") long startEpoch, @Query("end") long endEpoch,
                @Query("dev") int dev, RestfulCallback<ScheduleListing> callback);

        //****  Television Show Detail ****//
        @GET("/tvshow/")
        void getShowDetail(
                @Query("id") int id, @Query("dev") int dev, RestfulCallback<ModalListing> callback);
    }

    /**
     * Built from configAdapter, so these paths resolve against the config endpoint, not the feed
     * endpoint.
     */
    private interface CfHelper
    {
        //*** CONFIGURE ***//
        @GET("/fn_config_android_v{version}.json")
        void getConfig(
                @Path("version") String version, RestfulCallback<ConfigListing> callback);
    }
}
