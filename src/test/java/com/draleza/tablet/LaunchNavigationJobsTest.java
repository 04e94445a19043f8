/*
 * Robolectric tests for starting the app and moving around MainActivity. They cover
 * LauncherActivity's offline prompt and its repeated connectivity checks, the first sync of
 * configuration into the database, the side navigation's pages, intents that open a fight or a TV
 * show, and how a relaunch reconciles rows that were changed locally. Tests start the app through
 * AppTestSupport.launch, drive it by clicking nav rows or delivering intents, and then check which
 * fragment sits under the tags "filter", "overview", "nav", "dialog" and "detail". Connectivity is
 * faked through the shadow ConnectivityManager: goOffline clears the active network and hands back
 * the previous one so that a test can restore it.
 */
package com.draleza.tablet;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.draleza.stubs.StubServer;
import com.draleza.tablet.Common.ParcelableStreamObj;
import com.draleza.tablet.DatabaseObjects.CategoryDao;
import com.draleza.tablet.DatabaseObjects.ContentDao;
import com.draleza.tablet.DatabaseObjects.DataManager;
import com.draleza.tablet.DatabaseObjects.FightStyleDao;
import com.draleza.tablet.DatabaseObjects.NotificationOffsetDao;
import com.draleza.tablet.DatabaseObjects.StreamDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class LaunchNavigationJobsTest {

    @Test
    public void launchOfflineShowsDialogAndChecksAgain() {
        // The online NetworkInfo is kept so the test can bring the network back later on.
        NetworkInfo online = goOffline();
        final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Dialog dialog = AppTestSupport.waitFor(new Callable<Dialog>() {
            @Override
            public Dialog call() {
                return ShadowDialog.getLatestDialog();
            }
        });
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        // The prompt text is the no_internet_prompt string, and pressing back just dismisses it.
        assertEquals(launcher.getString(R.string.no_internet_prompt), message.getText().toString());
        dialog.onBackPressed();
        AppTestSupport.idle();
        assertFalse(dialog.isShowing());

        // The timer checks again 15 s after the first check: still offline, it says so again.
        final Dialog first = dialog;
        dialog = AppTestSupport.waitFor(new Callable<Dialog>() {
            @Override
            public Dialog call() {
                // The wait yields a dialog only once it differs from the first one, so it matches
                // the prompt raised by the next check.
                return ShadowDialog.getLatestDialog() != first ? ShadowDialog.getLatestDialog() : null;
            }
        });
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertFalse(dialog.isShowing());

        // and goes on checking
        shadowOf(connectivity()).setActiveNetworkInfo(online);
        // getNextStartedActivity yields null until something is started, so this wait ends once a
        // check made after the network returns has started MainActivity.
        Intent next = AppTestSupport.waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(launcher).getNextStartedActivity();
            }
        });
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void launcherLeftWhileOfflineChecksNoMore() {
        NetworkInfo online = goOffline();
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        // The launcher is destroyed while the app is still offline, and restoring the network
        // afterwards must start nothing.
        controller.pause().stop().destroy();
        shadowOf(connectivity()).setActiveNetworkInfo(online);
        for (int i = 0; i < 10; i++) { // the first check would come after 1 s
            AppTestSupport.idle();
        }
        // After ten idle passes, no activity start has been recorded.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void launchOnlineSyncsConfigAndOpensMain() {
        MainActivity main = AppTestSupport.launch();
        RecyclerView nav = AppTestSupport.waitForRows(main, R.id.nav_list, 8);
        List<String> captions = AppTestSupport.texts(nav);
        assertEquals("Home", captions.get(0));
        assertEquals("Shop", captions.get(7));

        // The first sync leaves only the ALL stream in the database. The nav fragment shows it,
        // and Home's content fragment is a StreamFragment.
        List<ParcelableStreamObj> streams = StreamDao.getStreamsFromDb();
        assertEquals(1, streams.size());
        assertEquals("ALL", streams.get(0).getName());
        assertTrue(AppTestSupport.texts(fragment(main, "nav").getView()).contains("ALL"));
        assertTrue(fragment(main, "filter") instanceof StreamFragment);
        // These are the row counts of the synced tables. Of the three notification offsets only
        // one is active, and its offset is 300.
        assertEquals(11, DataManager.sharedInstance().fetchAllEntitiesWithName(CategoryDao.TABLE_NAME, null).size());
        assertEquals(3, ContentDao.getContentFeedNamesFromDb().size());
        assertEquals(5, FightStyleDao.getFightStyleStringList().size());
        assertEquals(3, NotificationOffsetDao.getAllOffsets().size());
        assertEquals(1, NotificationOffsetDao.getActiveOffsets().size());
        assertEquals(300, NotificationOffsetDao.getActiveOffsets().get(0).getOffset());
    }

    @Test
    public void navOpensEachPageAndDetailShrinksNav() {
        MainActivity main = AppTestSupport.launch();
        RecyclerView nav = AppTestSupport.waitForRows(main, R.id.nav_list, 8);
        // Per row: the content pane's fragment, its tag, the top bar's (or News' dialog) fragment.
        Object[][] pages = {
                {StreamFragment.class, "filter", DynamicTopNavigationFragment.class},
                {SingleStreamFragment.class, "overview", NewsOptionsDialogFragment.class},
                {FightListingFragment.class, "filter", TopNavigationFragment.class},
                {LawFeedFragment.class, "filter", MainActivity.LawOptionsFragment.class},
                {TVFragment.class, "filter", TVOptionsFragment.class},
                {PodcastFeedsFragment.class, "filter", TopNavigationFragment.class},
                {SingleStreamFragment.class, "overview", null},
                {WebBrowserFragment.class, "overview", null}};
        // n runs from 1 to 8 and i = n % 8, so rows 1 to 7 are visited first and row 0 last. Home
        // is therefore reached from another page rather than tapped again, which would keep the
        // same fragment.
        for (int n = 1; n <= pages.length; n++) {
            int i = n % pages.length;
            click(nav, i);
            assertTrue("row " + i, ((Class<?>) pages[i][0]).isInstance(fragment(main, (String) pages[i][1])));
            if (pages[i][2] != null) {
                // Row 1 shows its options as a fragment under "dialog", and the other rows show
                // theirs under "nav". Rows 6 and 7 have no bar to check.
                Fragment bar = fragment(main, i == 1 ? "dialog" : "nav");
                assertTrue("row " + i, ((Class<?>) pages[i][2]).isInstance(bar));
            }
            if (i == 7) {
                // The promotion row's WebView must have loaded /promo/shop.html from the stub
                // server.
                WebView web = (WebView) fragment(main, "overview").getView().findViewById(R.id.webview);
                assertEquals(StubServer.start().url("/promo/shop.html"), shadowOf(web).getLastLoadedUrl());
            }
        }

        View bar = main.findViewById(R.id.nav_bar);
        // Opening the post in the second content row puts a ViewArticleFragment under "detail" and
        // narrows the nav bar to side_nav_small_width. Back removes it and restores
        // side_nav_width.
        AppTestSupport.waitForRows(main, R.id.dual_data_content, 2).findViewHolderForAdapterPosition(1)
                .itemView.performClick();
        // The width is read only after the delayed work has run.
        animate();
        assertTrue(fragment(main, "detail") instanceof ViewArticleFragment);
        assertEquals(main.getResources().getDimensionPixelSize(R.dimen.side_nav_small_width), bar.getWidth());
        main.onBackPressed();
        animate();
        assertNull(fragment(main, "detail"));
        assertTrue(fragment(main, "filter").isVisible());
        assertEquals(main.getResources().getDimensionPixelSize(R.dimen.side_nav_width), bar.getWidth());
    }

    @Test
    public void intentOpensFightOrTvShow() {
        // The intent goes through LauncherActivity with the type SHOW_FIGHT and the ID 301.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class);
        intent.putExtra(MainActivity.ACTION_SHOW_TYPE, MainActivity.SHOW_FIGHT);
        intent.putExtra(MainActivity.ACTION_SHOW_ID, 301);
        final MainActivity main = AppTestSupport.launch(intent);
        RecyclerView nav = AppTestSupport.waitForRows(main, R.id.nav_list, 8);
        assertTrue(fragment(main, "detail") instanceof ViewFightEventFragment);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppTestSupport.texts(fragment(main, "detail").getView()).contains("Fight Night: Smith vs. Jones");
            }
        });
        // The fight page selects nav row 2 and shrinks the nav, and back then leaves the fight
        // listing under "filter".
        assertEquals(2, selectedRow(nav));
        assertTrue(main.isNavShrunk());
        main.onBackPressed();
        assertTrue(fragment(main, "filter") instanceof FightListingFragment);

        // An intent delivered to the running activity opens the TV page with a TVModalFragment
        // dialog for show 41, and selects row 4.
        main.onNewIntent(new Intent().putExtra(MainActivity.ACTION_SHOW_TYPE, MainActivity.SHOW_TV_SHOW)
                .putExtra(MainActivity.ACTION_SHOW_ID, 41).putExtra(MainActivity.ACTION_SHOW_EXTRA, "Arena Live"));
        AppTestSupport.idle();
        assertTrue(fragment(main, "filter") instanceof TVFragment);
        assertTrue(fragment(main, "dialog") instanceof TVModalFragment);
        assertEquals(4, selectedRow(nav));
    }

    @Test
    public void relaunchKeepsMatchingRowsAndDropsStaleOnes() {
        // A first launch syncs everything; the edits made below stand for local changes that the
        // next launch must reconcile.
        AppTestSupport.launch();
        // This category is not part of the synced data, and the count of 11 after relaunch shows
        // that it was dropped.
        CategoryDao stale = new CategoryDao();
        stale.setSlug("old");
        stale.setTitle("Old");
        stale.setDescription("");
        stale.saveToDb();
        // The first offset is deactivated and renamed, the second activated and the third deleted,
        // and a fourth new offset of 60 is added.
        List<NotificationOffsetDao> offsets = NotificationOffsetDao.getAllOffsets();
        offsets.get(0).setActive(false);
        offsets.get(0).setTitle("renamed");
        offsets.get(0).saveToDb();
        offsets.get(1).setActive(true);
        offsets.get(1).saveToDb();
        offsets.get(2).delete();
        new NotificationOffsetDao("1 minute before", 60, true).saveToDb();

        // After the relaunch there are 3 offsets again, the first carries its synced title, the
        // third has offset 3600, and the one active offset has 900.
        AppTestSupport.launch();
        List<CategoryDao> categories = DataManager.sharedInstance().fetchAllEntitiesWithName(CategoryDao.TABLE_NAME, null);
        assertEquals(11, categories.size());
        assertEquals(1, StreamDao.getStreamsFromDb().size());
        assertEquals(3, ContentDao.getContentFeedNamesFromDb().size());
        assertEquals(5, FightStyleDao.getFightStyleStringList().size());
        offsets = NotificationOffsetDao.getAllOffsets();
        assertEquals(3, offsets.size());
        assertEquals("5 minutes before", offsets.get(0).getTitle());
        assertEquals(3600, offsets.get(2).getOffset());
        assertEquals(1, NotificationOffsetDao.getActiveOffsets().size());
        assertEquals(900, NotificationOffsetDao.getActiveOffsets().get(0).getOffset());
    }

    @Test
    public void tappingTheCurrentItemAgain() {
        MainActivity main = AppTestSupport.launch();
        RecyclerView nav = AppTestSupport.waitForRows(main, R.id.nav_list, 8);
        Fragment home = fragment(main, "filter");
        // Tapping Home while Home is shown keeps the same fragment instance.
        click(nav, 0);
        assertSame(home, fragment(main, "filter"));

        // Tapping News again after its options dialog was dismissed keeps the same News page and
        // shows the options once more.
        click(nav, 1);
        Fragment news = fragment(main, "overview");
        ((NewsOptionsDialogFragment) fragment(main, "dialog")).dismiss();
        click(nav, 1);
        assertSame(news, fragment(main, "overview"));
        assertTrue(fragment(main, "dialog") instanceof NewsOptionsDialogFragment);

        // Tapping the promotion row again replaces its WebBrowserFragment with a new instance.
        click(nav, 7);
        Fragment promotion = fragment(main, "overview");
        click(nav, 7);
        assertNotSame(promotion, fragment(main, "overview"));
        assertTrue(fragment(main, "overview") instanceof WebBrowserFragment);
    }

    @Test
    public void intentWithoutKnownTypeOpensNothing() {
        MainActivity main = AppTestSupport.launch();
        Fragment home = fragment(main, "filter");
        // Neither an intent with no type nor one with type 3 changes the page, opens a detail or
        // dialog, or shrinks the nav.
        main.onNewIntent(new Intent());
        main.onNewIntent(new Intent().putExtra(MainActivity.ACTION_SHOW_TYPE, 3).putExtra(MainActivity.ACTION_SHOW_ID, 301));
        AppTestSupport.idle();
        assertSame(home, fragment(main, "filter"));
        assertNull(fragment(main, "detail"));
        assertNull(fragment(main, "dialog"));
        assertFalse(main.isNavShrunk());
    }

    private static Fragment fragment(MainActivity main, String tag) {
        // Pending commits are run first, so that a fragment added by the last click or intent can
        // be found by its tag.
        main.getFragmentManager().executePendingTransactions();
        return main.getFragmentManager().findFragmentByTag(tag);
    }

    private static void click(RecyclerView nav, int row) {
        // The row must be laid out, since findViewHolderForAdapterPosition only finds holders that
        // are bound.
        nav.findViewHolderForAdapterPosition(row).itemView.performClick();
        AppTestSupport.idle();
    }

    /** The one selected row of the nav; -1 if none is, -2 if several are. */
    private static int selectedRow(RecyclerView nav) {
        // Only the children that are laid out are checked. With rows 2 and 4 both selected, the
        // first sets 2 and the second turns the result into -2, and it stays -2 because it no
        // longer equals -1.
        int selected = -1;
        for (int i = 0; i < nav.getChildCount(); i++) {
            if (nav.getChildAt(i).isSelected()) {
                selected = selected == -1 ? nav.getChildAdapterPosition(nav.getChildAt(i)) : -2;
            }
        }
        return selected;
    }

    /** Lets the nav's width animation run to its end. */
    /** Starts stubs/ and takes the network away; returns the network to give back. */
    private static NetworkInfo goOffline() {
        AppTestSupport.startServer();
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        // A null active network is how the shadow reports that there is no connection.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        return online;
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static void animate() {
        // Advances the main looper's clock by 500 ms so that delayed work, such as the nav's width
        // change, completes before the test idles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppTestSupport.idle();
    }
}
