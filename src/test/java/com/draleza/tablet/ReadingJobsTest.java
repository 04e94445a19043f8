/*
 * Drives the tablet app's reading flows end to end under Robolectric on a landscape 1280x800 dp
 * screen: the home list, the article detail with its related list, the full-screen ad, the podcast
 * ribbon, the news and video grids, the shop web page, and keeping the shown article across pause
 * and recreation. Every test starts from home(), which clears the player's static audio report,
 * registers a stub podcast length and waits for four home rows. row() and page() poll through
 * AppTestSupport.waitFor until a row or page appears. open() calls onPageFinished itself with the
 * loaded base URL, as a real WebView would, so the app's page-finished work runs. click and touch
 * idle the main looper after each input, so posted work settles before the assertions.
 */
package com.draleza.tablet;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.draleza.stubs.StubServer;
import com.draleza.tablet.DatabaseObjects.DataManager;
import com.draleza.tablet.DatabaseObjects.FightArticle;
import com.draleza.tablet.PodcastPlayer.PodcastPlayer;
import com.draleza.tablet.Views.CustomWebView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ReadingJobsTest {

    @Test
    public void articleShowsRelatedListLoadsRelatedInPlaceAndPlaysItsPodcast() {
        MainActivity main = home();
        // Opening an episode from the home list puts the article in the "detail" fragment and
        // shrinks the side nav, and the same episode is marked selected in the related list.
        open(main, R.id.dual_data_content, "LAW Episode 212");
        Fragment article = tag(main, "detail");
        assertTrue(article instanceof ViewArticleFragment && main.isNavShrunk());
        assertTrue(row(main, R.id.article_related, "LAW Episode 212").isSelected());
        // Waits until post 5004 is stored, so the article's fetch has finished before a related
        // row is tapped.
        waitFor(() -> FightArticle.getFightArticleFromDb(5004));

        open(main, R.id.article_related, "LAW Episode 211");
        // A related row reloads the existing detail fragment in place, so the fragment instance is
        // the same one.
        assertSame(article, tag(main, "detail"));
        assertTrue(row(main, R.id.article_related, "LAW Episode 211").isSelected());
        // Calls the page's JavaScript bridge directly, as the page's play control would; the
        // ribbon must then show the related episode's title.
        js(main).playPodcast();
        waitFor(() -> shown(main, R.id.fragment_ribbon, "LAW Episode 211"));

        // Back closes the article and restores the full-width nav; row() then waits for the home
        // row again.
        click(main.findViewById(R.id.back_btn));
        assertNull(tag(main, "detail"));
        assertFalse(main.isNavShrunk());
        row(main, R.id.dual_data_content, "LAW Episode 212");
    }

    @Test
    public void everyThirdArticleLoadedShowsTheAdAndClosingReturnsToTheArticle() {
        MainActivity main = home();
        open(main, R.id.dual_data_content, "Smith vs. Jones");
        open(main, R.id.article_related, "Ortiz and Lee");
        // The ad count spans article loads: this is the second load, so no ad is shown yet.
        assertNull(ad(main));
        open(main, R.id.article_related, "Kaewsai");
        // The third load brings up the full-screen ad dialog.
        assertTrue(ad(main).getDialog().isShowing());
        click(withText(ad(main).getView(), "Close"));
        assertNull(ad(main));
        assertTrue(tag(main, "detail").isVisible());
        // After the ad closes, the detail page still holds the third article, read from the last
        // loadDataWithBaseURL call.
        assertTrue(shadowOf(articleView(main)).getLastLoadDataWithBaseURL().data.contains("Kaewsai"));
    }

    @Test
    @Config(qualifiers = "+ldpi")
    public void tappingARegisteredVideoPausesThePodcast() {
        MainActivity main = playLawPodcast();
        CustomWebView web = open(main, R.id.dual_data_content, "Ortiz vs. Lee: fight week");
        // Registers a video area through the JS bridge, as the page's script would, and idles so
        // it reaches the view before the tap.
        js(main).addVideo(16, 100, 560, 315);
        AppTestSupport.idle();
        // At density 0.75 the tap at 200 px is at 266 dp, inside the video.
        touch(web, 200, 200, false);
        assertFalse(playing(main));
    }

    @Test
    public void newsShowsTopNewsAndACategoryReloadsTheGrid() {
        MainActivity main = home();
        AppTestSupport.clickNav(main, "News");
        // News opens the category picker as the "dialog" fragment; its window x must equal the
        // side nav width within one pixel, so it sits beside the nav.
        DialogFragment categories = (DialogFragment) tag(main, "dialog");
        assertTrue(categories.getDialog().isShowing());
        assertEquals(main.getResources().getDimension(R.dimen.side_nav_width),
                categories.getDialog().getWindow().getAttributes().x, 1);
        // Until a category is picked, the grid behind the picker shows top news.
        row(main, R.id.content_view, "Smith vs. Jones");
        assertNotNull(shown(main, R.id.content_header, "Top News"));

        // Picking a category dismisses the picker, so getDialog() returns null, and reloads the
        // grid with only that category's posts.
        click(withText(categories.getView(), "Boxing"));
        assertNull(categories.getDialog());
        row(main, R.id.content_view, "Ortiz and Lee");
        assertNotNull(shown(main, R.id.content_header, "Top Boxing"));
        assertNull(shown(main, R.id.content_view, "Smith vs. Jones"));
    }

    @Test
    public void videosShowsTopVideosGridOfVideoPosts() {
        MainActivity main = home();
        AppTestSupport.clickNav(main, "Videos");
        RecyclerView grid = AppTestSupport.waitForRows(main, R.id.content_view, 1);
        assertNotNull(shown(main, R.id.content_header, "Top Videos"));
        assertEquals(5, grid.getAdapter().getItemCount());
        // getChildCount counts only the cells that are laid out, so the loop checks the visible
        // cells, not all five adapter items.
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertTrue(grid.getChildAt(i).findViewById(R.id.article_cell_video_mark).isShown());
        }
    }

    @Test
    public void promotionOpensItsPageAndBackForwardFollowTheHistory() {
        MainActivity main = home();
        AppTestSupport.clickNav(main, "Shop");
        WebView web = (WebView) main.findViewById(R.id.webview);
        // The expected page URLs are built from the stub server the app loads from.
        String shop = StubServer.start().url("/promo/shop.html");
        String more = StubServer.start().url("/promo/shop-more.html");
        assertEquals(shop, shadowOf(web).getLastLoadedUrl());
        View back = main.findViewById(R.id.wv_back_btn);
        View forward = main.findViewById(R.id.wv_forward_btn);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The page loads, then its link is followed: the WebView keeps each page in its history.
        shadowOf(web).pushEntryToHistory(shop);
        client.onPageFinished(web, shop);
        // With one history entry neither button is enabled; the app refreshes them in
        // onPageFinished.
        assertFalse(back.isEnabled() || forward.isEnabled());
        // Returning false lets the WebView load the link itself, so it lands in this WebView's
        // history.
        assertFalse(client.shouldOverrideUrlLoading(web, more));
        shadowOf(web).pushEntryToHistory(more);
        client.onPageFinished(web, more);
        assertTrue(back.isEnabled() && !forward.isEnabled());

        // Back moves the shadow history; onPageFinished is called by hand so the buttons are
        // refreshed.
        click(back);
        client.onPageFinished(web, shop);
        assertEquals(shop, web.getOriginalUrl());
        assertTrue(!back.isEnabled() && forward.isEnabled());
        click(forward);
        assertEquals(more, web.getOriginalUrl());

        // The resume must reach the WebView too, checked through its shadow.
        pauseAndResume(main);
        assertTrue(shadowOf(web).wasOnResumeCalled());
    }

    @Test
    public void theShownArticleStaysAfterLeavingTheAppAndWhenTheSystemRecreatesIt() {
        MainActivity main = home();
        open(main, R.id.dual_data_content, "Smith vs. Jones");
        open(main, R.id.article_related, "Ortiz and Lee");
        // pauseAndResume keeps the views, so the same page must still be shown.
        pauseAndResume(main);
        assertTrue(page(main, "Ortiz and Lee").isShown());

        @SuppressWarnings("unchecked")
        MainActivity again = ((ActivityController<MainActivity>) ReflectionHelpers.getField(shadowOf(main), "controller"))
                .recreate().get();
        // page() waits for the recreated article view to hold the same title, and the related row
        // must be selected again.
        page(again, "Ortiz and Lee");
        assertTrue(row(again, R.id.article_related, "Ortiz and Lee").isSelected());
    }

    // ---- rules the jobs rest on ----

    @Test
    public void secondOpenOfAnArticleComesFromTheCache() {
        MainActivity main = home();
        open(main, R.id.dual_data_content, "Smith vs. Jones");
        // The first open must have stored post 5001 before back is pressed.
        waitFor(() -> FightArticle.getFightArticleFromDb(5001));
        click(main.findViewById(R.id.back_btn));
        open(main, R.id.dual_data_content, "Smith vs. Jones");
        AppTestSupport.idle();
        // After the second open there is still exactly one stored row for post 5001.
        assertEquals(1, DataManager.sharedInstance().fetchAllEntitiesWithName(FightArticle.TABLE_NAME, "post_id=5001").size());
    }

    @Test
    public void adCountdownSpansArticlesSkipsTheShownRowAndRestarts() {
        MainActivity main = home();
        open(main, R.id.dual_data_content, "Smith vs. Jones");
        // Tapping the related row of the article already shown does not count toward the ad.
        click(row(main, R.id.article_related, "Smith vs. Jones"));
        click(main.findViewById(R.id.back_btn));
        // The count goes on across back navigation: this is only the second counted load.
        open(main, R.id.dual_data_content, "Ortiz and Lee");
        assertNull(ad(main));
        // The third counted load shows the ad; dismissing it restarts the count.
        open(main, R.id.article_related, "Kaewsai");
        ad(main).dismiss();
        open(main, R.id.article_related, "Vega stops");
        open(main, R.id.article_related, "Hank Steel");
        // Two loads after the restart show no ad; the third one does.
        assertNull(ad(main));
        open(main, R.id.article_related, "Fox and Moreau");
        assertNotNull(ad(main));
    }

    @Test
    public void videoTapCountsOnlyAStillTapOnTheShownArticlesVideo() {
        MainActivity main = playLawPodcast();
        AppTestSupport.clickNav(main, "News");
        CustomWebView web = open(main, R.id.content_view, "Ortiz vs. Lee: fight week");
        js(main).addVideo(16, 100, 560, 315);
        AppTestSupport.idle();
        // With a 50 px move between down and up the touch is a drag, not a tap, so the podcast
        // keeps playing.
        touch(web, 200, 200, true);
        assertTrue(playing(main));
        // After another article is loaded, a still tap at the same spot must not pause the podcast
        // either.
        open(main, R.id.article_related, "Kaewsai");
        touch(web, 200, 200, false);
        assertTrue(playing(main));
    }

    @Test
    public void newsAgainReopensTheCategoriesAndLeavesAnOpenArticle() {
        MainActivity main = home();
        AppTestSupport.clickNav(main, "News");
        click(withText(tag(main, "dialog").getView(), "Boxing"));
        row(main, R.id.content_view, "Ortiz and Lee");
        // News again while the grid is shown reopens the picker and keeps the chosen category.
        AppTestSupport.clickNav(main, "News");
        DialogFragment again = (DialogFragment) tag(main, "dialog");
        assertTrue(again.getDialog().isShowing());
        assertNotNull(shown(main, R.id.content_header, "Top Boxing"));
        again.dismiss();

        // With an article open, News closes it, resets the grid to top news and still shows the
        // picker.
        open(main, R.id.content_view, "Ortiz and Lee");
        AppTestSupport.clickNav(main, "News");
        assertNull(tag(main, "detail"));
        row(main, R.id.content_view, "Smith vs. Jones");
        assertNotNull(shown(main, R.id.content_header, "Top News"));
        assertNotNull(tag(main, "dialog"));
    }

    // ---- helpers ----

    private static MainActivity home() {
        try { // an earlier test's activity is never destroyed: drop its player's pending audio report
            // The field is static, hence the null receiver; a missing field fails the test as an
            // AssertionError.
            Field report = PodcastPlayer.class.getDeclaredField("audioReport");
            report.setAccessible(true);
            report.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // ShadowMediaPlayer needs media info for a data source before it is prepared: the stub
        // podcast gets a 600000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StubServer.start().url("/media/podcast.mp3")),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        MainActivity main = AppTestSupport.launch();
        // Home is ready once its list shows four rows.
        AppTestSupport.waitForRows(main, R.id.dual_data_content, 4);
        return main;
    }

    private static MainActivity playLawPodcast() {
        MainActivity main = home();
        click(row(main, R.id.dual_data_content, "LAW Episode 212").findViewById(R.id.floating_play_btn));
        waitFor(() -> playing(main));
        return main;
    }

    /** The ribbon shows the pause button while a LAW podcast plays. */
    private static boolean playing(MainActivity main) {
        ImageButton button = (ImageButton) main.findViewById(R.id.fragment_ribbon).findViewById(R.id.play_pause_btn);
        // The shadow drawable records the resource it was created from, so the button's state is
        // read by resource id.
        return shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.btn_pause_law_large;
    }

    private static DialogFragment ad(MainActivity main) {
        // Idles first so a pending ad fragment transaction is committed before the lookup.
        AppTestSupport.idle();
        return (DialogFragment) tag(main, "full_screen_ad");
    }

    private static Fragment tag(MainActivity main, String tag) {
        return main.getFragmentManager().findFragmentByTag(tag);
    }

    private static <T> T waitFor(Callable<T> condition) {
        return AppTestSupport.waitFor(condition);
    }

    private static void click(View view) {
        // performClick returns false when the view has no click listener, so tapping a view
        // without a handler fails here.
        assertTrue(view.performClick());
        AppTestSupport.idle();
    }

    private static void touch(View view, float x, float y, boolean drag) {
        long now = SystemClock.uptimeMillis();
        // All three events share one down and event time and metaState 0; only the optional move
        // event, 50 px to the right, differs between a tap and a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        if (drag) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        AppTestSupport.idle();
    }

    /** The shown text view under the view whose text starts so. */
    private static View withText(View view, String text) {
        // Views that are not VISIBLE are skipped with their children, and the search returns the
        // first depth-first match, matched by prefix.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static View shown(MainActivity main, int id, String text) {
        return withText(main.findViewById(id), text);
    }

    /** Waits for the row of the shown list that holds the text. */
    private static View row(final MainActivity main, final int listId, final String text) {
        return waitFor(() -> {
            ViewGroup list = (ViewGroup) main.findViewById(listId);
            for (int i = 0; i < list.getChildCount(); i++) {
                // Rows of a list that is not shown, such as one behind another screen, do not
                // count.
                if (withText(list.getChildAt(i), text) != null && list.isShown()) return list.getChildAt(i);
            }
            return null;
        });
    }

    private static CustomWebView articleView(MainActivity main) {
        // The article WebView is the view of the fragment tagged "webview".
        return (CustomWebView) tag(main, "webview").getView();
    }

    /** Waits for the article page that holds the title. */
    private static CustomWebView page(final MainActivity main, final String title) {
        return waitFor(() -> {
            CustomWebView view = articleView(main);
            // Only HTML loaded with loadDataWithBaseURL can match.
            return shadowOf(view).getLastLoadDataWithBaseURL().data.contains(title) ? view : null;
        });
    }

    /** Leaves the app and comes back, as a pause and resume that keep the views. */
    private static void pauseAndResume(MainActivity main) {
        // Pauses the activity and its fragments through instrumentation.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // Instrumentation.callActivityOnResume would skip the fragments
        ReflectionHelpers.callInstanceMethod(main, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "test"));
        AppTestSupport.idle();
    }

    /** Taps the post's row, waits for its article page and finishes it as the WebView would. */
    private static CustomWebView open(final MainActivity main, int listId, final String title) {
        click(row(main, listId, title));
        CustomWebView web = page(main, title);
        // Passes the base URL the page was loaded with, then idles so the app's page-finished work
        // is done before the test goes on.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        AppTestSupport.idle();
        return web;
    }

    /** The page's JavaScript interface, called where the page would. */
    private static ArticleWebViewFragment.ArticleJsInterface js(MainActivity main) {
        // Returns the object the app registered with addJavascriptInterface under the name
        // "ArticleApp".
        return (ArticleWebViewFragment.ArticleJsInterface) shadowOf(articleView(main)).getJavascriptInterface("ArticleApp");
    }
}
