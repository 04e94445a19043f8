/*
 * Runs the launch screen: it checks connectivity and either fetches the remote config at once or
 * polls every 15 seconds, showing a no-connection dialog while still offline. Once the config
 * arrives, a background task syncs categories and content types into the local database, prunes
 * old articles, makes sure an "ALL" stream exists and initialises FnConfig. It keeps the screen up
 * for at least one second from onCreate, then starts MainActivity with the extras of the launching
 * intent. The connectivity and dialog flags are static, so they are shared across instances.
 */
package com.draleza.tablet;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;

import com.draleza.tablet.Common.ActivityUtils;
import com.draleza.tablet.DataExtra.Category;
import com.draleza.tablet.DataStructures.ConfigListing;
import com.draleza.tablet.DatabaseObjects.CategoryDao;
import com.draleza.tablet.DatabaseObjects.ContentDao;
import com.draleza.tablet.DatabaseObjects.DataManager;
import com.draleza.tablet.DatabaseObjects.FightArticle;
import com.draleza.tablet.DatabaseObjects.StreamDao;
import com.draleza.tablet.Networking.ANetworkingClass;
import com.draleza.tablet.Networking.RestfulCallback;
import com.draleza.tablet.Support.BaseActivity;
import com.draleza.tablet.Support.FnConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Response;

public class LauncherActivity extends BaseActivity {

    private Intent mOpenIntent;
    /**
     * Holds the result of the latest connectivity check.
     */
    private static boolean hasInternet;
    private long mStartTime;
    /**
     * Stops each poll from opening another dialog while one is up; it is cleared on OK, on
     * dismissal and in onDestroy.
     */
    private static boolean isShowingDialog = false;
    /**
     * In seconds; the timer period is 1000 * 15 = 15000 ms.
     */
    private static final int PROMPT_FREQUENCY = 15;

    /**
     * In milliseconds, counted from mStartTime.
     */
    private static final int MIN_WAIT_TIME = 1000;
    /**
     * Its thread runs NetworkTask; it is cancelled once online or when the activity is destroyed,
     * and a cancelled Timer cannot be scheduled again.
     */
    Timer networkTimer = new Timer();
    private static final int LOAD_DELAY = 1000;

    public class NetworkTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer thread, so it only posts a message; the check and the dialog then
            // run on the main thread where the handler was made.
            networkHandler.sendEmptyMessage(0);
        }

    }

    Handler networkHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hasInternet = ActivityUtils.isNetworkAvailable(getApplicationContext());
            if (!hasInternet) {
                if (!isShowingDialog) {
                    showNoConnectionDialog();
                }
            } else {
                // Stopping the timer first means no later poll can fetch the config a second time.
                networkTimer.cancel();
                fetchConfig();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        mStartTime = System.currentTimeMillis();

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.loading_view);
        // The spinner appears only if the screen is still up after one second.
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        }, LOAD_DELAY);

        // Stored in the static field, which the handler also overwrites.
        hasInternet = ActivityUtils.isNetworkAvailable(this);

        if (hasInternet) {
            fetchConfig();
        } else {
            // First retry after 1000 ms, then every 15000 ms until a check finds a network.
            networkTimer.schedule(new NetworkTask(), LOAD_DELAY, 1000 * PROMPT_FREQUENCY);
        }

        mOpenIntent = new Intent(this, MainActivity.class);
        Intent intent = getIntent();
        if (intent != null) {
            // Copies the launching intent's extras so that MainActivity receives them.
            mOpenIntent.putExtras(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the offline retries, and the dialog they may show, end with this activity
        networkTimer.cancel();
        isShowingDialog = false;
    }

    private void fetchConfig() {
        // Only a successful answer is handled; it moves the setup work off the main thread.
        ANetworkingClass.getConfig(new RestfulCallback<ConfigListing>() {
            @Override
            public void success(ConfigListing configListing, Response response) {
                new InitializeAppTask().execute(configListing);
            }
        });
    }

    private void launchMainActivity() {
        startActivity(mOpenIntent);
    }

    /**
     * Database work runs in doInBackground; MainActivity is started from onPostExecute on the main
     * thread.
     */
    private class InitializeAppTask extends AsyncTask<ConfigListing, Void, Void> {

        @Override
        protected Void doInBackground(ConfigListing... configListings) {
            // Populate data
            loadCategories(configListings[0].getCategories());
            loadContentTypes(configListings[0].getStreamContents());
            FightArticle.deleteOldArticles();

            // An empty stream table gets a single "ALL" stream, so at least one stream exists.
            if(StreamDao.getStreamsFromDb().size() == 0){
                StreamDao allStream = new StreamDao("ALL");
                allStream.saveToDb();
            }

            // Handle Configuration
            FnConfig.init(configListings[0]);

            // Keep the splash screen up for at least MIN_WAIT_TIME
            if (System.currentTimeMillis() < mStartTime + MIN_WAIT_TIME) {
                while (System.currentTimeMillis() < mStartTime + MIN_WAIT_TIME) {
                    try {
                        Thread.sleep(MIN_WAIT_TIME / 2);
                    } catch (Exception e) {
                        return null;
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            ActivityUtils.printToLog(LauncherActivity.class, "LAUNCHING MAIN ACTIVITY");
            launchMainActivity();
        }

        private void loadContentTypes(List<ConfigListing.StreamContent> pContents) {
            // Stored entries are matched on display name only; existing ones are never removed.
            ArrayList<ContentDao> existing = DataManager.sharedInstance().fetchAllEntitiesWithName(ContentDao.TABLE_NAME, "");
            ArrayList<String> contentNames = new ArrayList<>();
            for (ContentDao dao : existing) {
                contentNames.add(dao.getDisplayName());
            }

            for (ConfigListing.StreamContent content : pContents) {
                if (!contentNames.contains(content.getDisplay())) {
                    ContentDao dao = new ContentDao(content);
                    dao.saveToDb();
                }
            }
        }

        /**
         * Syncs stored categories with the config by id, e.g. stored 1,2 and incoming 2,3 delete 1
         * and save 3. Matched entries are removed from the passed list itself, so only new ones
         * are left to save. A null list changes nothing.
         */
        private void loadCategories(List<Category> categories) {
            if (categories != null) {
                List<CategoryDao> existing = DataManager.sharedInstance().fetchAllEntitiesWithName(CategoryDao.TABLE_NAME, "");
                List<CategoryDao> removeList = new ArrayList<>();

                for (CategoryDao storedCategory : existing) {
                    boolean found = false;

                    for (int i = 0; i < categories.size(); i++) {
                        Category newCategory = categories.get(i);
                        if (storedCategory.getId() == newCategory.getId()) {
                            // The loop breaks right after removing, so the index shift never skips
                            // an element.
                            categories.remove(i);
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        removeList.add(storedCategory);
                    }
                }

                for (CategoryDao storedCategory : removeList) {
                    storedCategory.delete();
                }

                for (Category category : categories) {
                    CategoryDao dao = new CategoryDao(category);
                    dao.saveToDb();
                }
            }
        }
    }

    private void showNoConnectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.no_intenet_title);
        builder.setMessage(R.string.no_internet_prompt);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                isShowingDialog = false;
            }
        });
        // Back or a tap outside closes it too, and the next check may show it again
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                isShowingDialog = false;
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        // The flag is set once the dialog is showing; the OK and dismiss handlers clear it.
        isShowingDialog = true;
    }

}
