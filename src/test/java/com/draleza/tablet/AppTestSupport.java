package com.draleza.tablet;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draleza.stubs.StubServer;
import com.draleza.tablet.DatabaseObjects.DataManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Does the host's part for the tests and the start example: starts the replacement server, launches the
 * app as a device would and waits while its HTTP answers and background tasks come in.
 */
public final class AppTestSupport {

    /**
     * Upper bound for one waitFor; a slow answer beyond this fails the test.
     */
    private static final long TIMEOUT_MS = 20000;

    private AppTestSupport() {
    }

    /** Starts stubs/ (once per JVM) and forgets the database of an earlier test. */
    public static void startServer() {
        StubServer.start();
        try {
            // Clears the DataManager singleton by reflection so the next sharedInstance opens
            // afresh. A renamed field fails loudly through the AssertionError.
            Field instance = DataManager.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Launches LauncherActivity with the given intent and follows it into MainActivity once the config is synced. */
    public static MainActivity launch(Intent intent) {
        startServer();
        // setup runs the launcher through create, start and resume, as a device would.
        final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        Intent next = waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                // Null until the launcher has started its next activity. The call also consumes
                // that intent.
                return Shadows.shadowOf(launcher).getNextStartedActivity();
            }
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Lets the first answers of MainActivity's screens arrive before the caller looks at them.
        idle();
        return main;
    }

    public static MainActivity launch() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class));
    }

    /** Idles the main looper, letting background work and HTTP answers come in, until the value is non-null and not false. */
    public static <T> T waitFor(Callable<T> condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            // Runs what is already queued on the main thread. Answers posted later from background
            // threads need the next turn of the loop.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                // An exception from the condition counts as not ready, for example a view that is
                // not inflated yet.
                T value = condition.call();
                // A Boolean false counts as not ready, so a condition may return a plain Boolean.
                if (value != null && !Boolean.FALSE.equals(value)) {
                    return value;
                }
            } catch (Exception e) {
                // not there yet
            }
            // Checked after each attempt, so a condition that is ready wins even past the
            // deadline.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles the main looper for a short while so that pending answers arrive. */
    public static void idle() {
        // A fixed 300 ms with no condition, for answers that nothing visible signals.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the recycler view has at least the given number of rows, then returns it. */
    public static RecyclerView waitForRows(final Activity activity, final int id, final int rows) {
        return waitFor(new Callable<RecyclerView>() {
            @Override
            public RecyclerView call() {
                RecyclerView list = (RecyclerView) activity.findViewById(id);
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= rows ? list : null;
            }
        });
    }

    /** Taps the side nav's row with the caption, shown or not (a shrunk nav shows icons only). */
    public static void clickNav(Activity activity, String caption) {
        ViewGroup list = waitForRows(activity, R.id.nav_list, 1);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Assumes every nav row has a TextView with id title. A row without one throws.
            if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(caption)) {
                // performClick returns false when the row has no click listener.
                if (!row.performClick()) {
                    throw new AssertionError("nav row " + caption + " did not take the tap");
                }
                idle();
                return;
            }
        }
        throw new AssertionError("no nav row " + caption);
    }

    /** Every shown text under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden view also hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so an unfilled label adds nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
