package com.draleza.tablet;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The app's Application (android:name in the manifest); AnalyticsReporter sends every report
 * through its tracker.
 */
public class AnalyticsApplication extends Application {
    /**
     * Placeholder property id: the real one is not part of this build, so hits go nowhere.
     */
    private static final String TRACKING_ID = "UA-00000000-0";

    private Tracker mTracker;

    /**
     * The tracker is made on first use and kept for the life of the process.
     */
    public synchronized Tracker getDefaultTracker() {
        // Synchronized, so callers on different threads share one tracker rather than each
        // creating one.
        if (mTracker == null) {
            // getInstance gets the Application, which lives as long as the tracker.
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(TRACKING_ID);
        }
        return mTracker;
    }
}
