package com.draleza.tablet;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.draleza.tablet.Common.ParcelableStreamObj;
import com.draleza.tablet.DataExtra.Post;
import com.draleza.tablet.DataStructures.PostFeed;
import com.draleza.tablet.DatabaseObjects.DataManager;
import com.draleza.tablet.DatabaseObjects.StreamContentTypeDao;
import com.draleza.tablet.DatabaseObjects.StreamDao;
import com.draleza.tablet.DatabaseObjects.StreamFightStyleDao;
import com.draleza.tablet.DatabaseObjects.StreamFighterDao;
import com.draleza.tablet.Networking.ANetworkingClass;
import com.draleza.tablet.Support.FnConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.RetrofitError;

/**
 * Started by FetchBroadcastHandler on its repeating alarm. On its worker thread it fetches the feed
 * of every stream with notifications on and posts one update notification when any of them has
 * posts newer than the last fetch. IntentService stops itself once the intent is handled.
 */
public class BackgroundFetcher extends IntentService {
    private static final String TAG = BackgroundFetcher.class.getSimpleName();

    public BackgroundFetcher() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The process may be cold, with no activity having opened the database yet.
        DataManager.initializeSharedInstance(this);

        // Read before fetching: getFightFeedSynchronous overwrites it with the time of this fetch.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // It is 0 when no fetch has been recorded, so on the first run every post counts as new.
        long lastFetch = preferences.getLong(getString(R.string.timestamp_key), 0);

        // A post can match several streams, so new posts are counted once by id.
        Set<Integer> newPostIds = new HashSet<Integer>();
        List<String> streamNames = new ArrayList<String>();

        for (ParcelableStreamObj stream : StreamDao.getStreamsFromDb()) {
            if (!stream.shouldReceiveNotifications()) continue;

            List<String> styles = StreamFightStyleDao.getStyleNamesFromDb(stream.getID());
            List<String> types = StreamContentTypeDao.getContentTypesFromDb(stream.getID());
            List<String> fighters = StreamFighterDao.getFighterNamesFromDb(stream.getID());

            // Same choice as StreamFragment.loadStream: a search only when the stream has fighters.
            PostFeed feed;
            try {
                if (fighters.isEmpty()) {
                    feed = ANetworkingClass.getFightFeedSynchronous(this, styles, types, FnConfig.FEED_COUNT);
                } else {
                    feed = ANetworkingClass.searchFightFeedSync(styles, types, fighters, FnConfig.FEED_COUNT);
                }
            } catch (RetrofitError e) {
                // A stream that fails is logged and skipped; the other streams are still checked.
                Log.e(TAG, "Fetching stream " + stream.getName() + " failed: " + e);
                continue;
            }

            boolean streamHasNew = false;
            if (feed != null) {
                for (Post post : feed.getPosts()) {
                    // The feed gives seconds, the preference holds milliseconds.
                    if (post.getPublishedTimestampGmt() * 1000L > lastFetch) {
                        // A post already counted for another stream adds nothing to the total but
                        // still marks this stream.
                        newPostIds.add(post.getId());
                        streamHasNew = true;
                    }
                }
            }
            if (streamHasNew) {
                streamNames.add(stream.getName());
            }
        }

        // No notification is posted when nothing is new.
        if (!newPostIds.isEmpty()) {
            // Three posts over two streams give "3 new posts in Heavy, Local"; one post takes the
            // singular. Names follow database order.
            String msg = newPostIds.size() + (newPostIds.size() == 1 ? " new post in " : " new posts in ")
                    + TextUtils.join(", ", streamNames);
            NotificationPublisher.sendUpdateNotification(this, "New posts", msg);
        }
    }
}
