/*
 * Robolectric tests for the podcast pages and the player ribbon. They cover how the podcast list
 * puts LAW episodes in a side column and filters by fight style, search, the LAW page, and the
 * player's play, pause, seek, browse, collapse, expand, error and recreate behaviour. The stub
 * posts' titles are kept as constants, with OTHERS and LAWS as the main and side columns of the
 * unfiltered page. waitColumns is the main point of waiting: it polls the two-column RecyclerView
 * until its item count matches and each laid-out cell sits in the expected column. Playback is
 * faked with ShadowMediaPlayer: registerPodcast sets the podcast URL's duration and an optional
 * error before anything plays, and each test that plays ends with leave.
 */
package com.draleza.tablet;

import android.app.Activity;
import android.app.Instrumentation;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.draleza.stubs.StubServer;
import com.draleza.tablet.DualDataGridLayoutManager.CellType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static com.draleza.tablet.AppTestSupport.idle;
import static com.draleza.tablet.AppTestSupport.texts;
import static com.draleza.tablet.AppTestSupport.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class PodcastJobsTest {
    private static final String MMA = "The MMA Hour of Power, Ep. 45";
    private static final String MMA_44 = "The MMA Hour of Power, Ep. 44";
    private static final String BOXING = "Boxing Beat, Ep. 18: Ortiz vs. Lee preview";
    private static final String WRESTLING = "Wrestling Weekly, Ep. 7";
    private static final String THAI = "Muay Thai Talk, Ep. 3";
    private static final String LAW_212 = "LAW Episode 212: Steel vs. Rowan fallout";
    private static final String LAW_211 = "LAW Episode 211";
    /**
     * waitColumns checks only membership and the total count, so the order of these lists does not
     * matter.
     */
    private static final List<String> OTHERS = asList(BOXING, MMA, MMA_44, THAI, WRESTLING);
    private static final List<String> LAWS = asList(LAW_211, LAW_212);
    private static final List<String> NONE = Collections.emptyList();

    @Test
    public void podcastsPageSplitsLawAndFiltersByStyle() {
        MainActivity main = openPodcasts();
        assertEquals("podcasts - ALL", header(main, R.id.main_header));
        assertEquals("law", header(main, R.id.side_header));

        View bar = main.getFragmentManager().findFragmentByTag("nav").getView();
        // Style buttons are found by tag inside the view of the "nav" fragment. The LAW filter
        // empties the main column and renames the side header.
        bar.findViewWithTag("LAW").performClick();
        waitColumns(main, NONE, LAWS);
        assertEquals("live-audio-wrestling", header(main, R.id.side_header));

        bar.findViewWithTag("MMA").performClick();
        waitColumns(main, asList(MMA, MMA_44), NONE);
        cell(main, MMA_44); // the last post of a one-column list is drawn too
        assertEquals("MMA", header(main, R.id.main_header));

        // The all-styles action restores both columns and both headers.
        bar.findViewById(R.id.action_all_styles).performClick();
        waitColumns(main, OTHERS, LAWS);
        assertEquals("podcasts - ALL", header(main, R.id.main_header));
        assertEquals("law", header(main, R.id.side_header));
    }

    @Test
    public void podcastSearchListsMatchesAndKeepsTheTerm() {
        MainActivity main = openPodcasts();
        // Rowan Smith matches one MMA episode in the main column and LAW 212 in the side column.
        search(main, "Rowan Smith");
        waitColumns(main, asList(MMA), asList(LAW_212));
        assertEquals("Search Results: Rowan Smith ", header(main, R.id.search_result_header));
        main.findViewById(R.id.action_all_styles).performClick();
        waitColumns(main, OTHERS, LAWS);
        assertEquals("podcasts - ALL", header(main, R.id.main_header));

        // Going to LAW and back to Podcasts rebuilds the search field, and its first suggestion
        // must be the term just searched.
        AppTestSupport.clickNav(main, "LAW");
        AppTestSupport.clickNav(main, "Podcasts");
        AutoCompleteTextView field = (AutoCompleteTextView) main.findViewById(R.id.stream_search);
        assertEquals("Rowan Smith", field.getAdapter().getItem(0));
    }

    @Test
    public void emptySearchTermIsIgnored() {
        MainActivity main = openPodcasts();
        // The search helper does not idle after submitting, so the idle here lets an empty
        // submission finish before the checks.
        search(main, "");
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.search_result_header).getVisibility());
        assertEquals("podcasts - ALL", header(main, R.id.main_header));
    }

    @Test
    public void podcastCellOpensPlayerOnlyWhileClosedAndGoesSuperMiniBesideShrunkNav() {
        registerPodcast(180000, null);
        MainActivity main = openPodcasts();
        // Tapping the cell itself opens the full player, whose second text is the episode's title.
        cell(main, MMA).performClick();
        idle();
        View ribbon = main.findViewById(R.id.fragment_ribbon);
        assertEquals(MMA, texts(ribbon).get(1));

        // After a collapse and one second of the looper clock, the ribbon shows only "Open" and is
        // as wide as the nav bar.
        ribbon.findViewById(R.id.collapse_btn).performClick();
        play(1);
        assertEquals(asList("Open"), texts(ribbon));
        assertEquals(main.findViewById(R.id.nav_bar).getWidth(), ribbon.getWidth());
        // Back changes the ribbon to the mini form, which shows the title and "Open player".
        main.onBackPressed();
        play(1);
        assertEquals(asList(MMA, "Open player"), texts(ribbon));

        waitColumns(main, OTHERS, LAWS);
        // While the player is open, tapping another cell does not switch the episode, so the title
        // stays MMA.
        cell(main, BOXING).performClick();
        idle();
        assertEquals(MMA, ((TextView) ribbon.findViewById(R.id.title)).getText().toString());
        leave(main);
    }

    @Test
    public void lawPageShowsPodcastsBesideOtherLawPosts() {
        MainActivity main = open("LAW");
        waitColumns(main, LAWS, asList("LAW goes live this Friday", "LAW studio: Jake Rowan speaks"));
        assertEquals("podcasts", header(main, R.id.main_header));
        assertEquals("others", header(main, R.id.side_header));
    }

    @Test
    public void playerPlaysSeeksBrowsesCollapsesAndExpands() {
        // Three hours is 10800000 ms, so half of the bar is 5400000 ms, shown as 1:30:00.
        List<ShadowMediaPlayer> players = registerPodcast(3 * 3600000, null);
        MainActivity main = openPodcasts();
        // The floating play button starts playback at once, from the podcast URL.
        cell(main, MMA).findViewById(R.id.floating_play_btn).performClick();
        idle();
        View ribbon = main.findViewById(R.id.fragment_ribbon);
        assertEquals(asList("More episodes", MMA, "00:00"), texts(ribbon));
        ShadowMediaPlayer player = players.get(0);
        assertEquals(podcastUrl(), player.getDataSource());
        assertEquals(State.STARTED, player.getState());

        ribbon.findViewById(R.id.play_pause_btn).performClick();
        assertEquals(State.PAUSED, player.getState());
        ribbon.findViewById(R.id.play_pause_btn).performClick();
        assertEquals(State.STARTED, player.getState());

        View bar = ribbon.findViewById(R.id.progress_bar);
        // A tap in the middle of the bar seeks to half the duration.
        tap(bar, bar.getWidth() / 2);
        idle();
        assertEquals(asList("More episodes", MMA, "1:30:00"), texts(ribbon));
        assertEquals(5400000, player.getCurrentPositionRaw());
        // Pressing play again on the same episode's cell puts the thumb back near the start. A tap
        // on the thumb without moving must then leave the position under 1000 ms.
        cell(main, MMA).findViewById(R.id.floating_play_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(bar, bar.getPaddingLeft()); // on the thumb, near the start, not moved
        idle();
        assertTrue(player.getCurrentPositionRaw() < 1000);

        // Browse lists the episodes under a "Back to player" caption. Child 1 of podcast_list is
        // BOXING, which then plays in the same player.
        ribbon.findViewById(R.id.browse_btn).performClick();
        idle();
        assertEquals(asList("Back to player", MMA, BOXING, WRESTLING, THAI, MMA_44), texts(ribbon));
        ((RecyclerView) ribbon.findViewById(R.id.podcast_list)).getChildAt(1).performClick();
        idle();
        assertEquals(asList("More episodes", BOXING, "00:00"), texts(ribbon));
        assertEquals(State.STARTED, player.getState());

        // Collapsed, the ribbon is as wide as the nav bar; expanded, it is as wide as the window's
        // decor view.
        ribbon.findViewById(R.id.collapse_btn).performClick();
        play(1);
        assertEquals(asList(BOXING, "Open player"), texts(ribbon));
        assertEquals(main.findViewById(R.id.nav_bar).getWidth(), ribbon.getWidth());
        ribbon.findViewById(R.id.expand_btn).performClick();
        play(1);
        assertEquals(BOXING, texts(ribbon).get(1));
        assertEquals(main.getWindow().getDecorView().getWidth(), ribbon.getWidth());

        leave(main);
        // Destroying the activity ends the player.
        assertEquals(State.END, player.getState());
    }

    /** At 800 dp the full player's title is wider than its wrapper and scrolls. */
    @Test
    @Config(qualifiers = "w800dp-h500dp-land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bufferingPutsTheScrolledTitleBackInPlace() {
        registerPodcast(180000, null);
        MainActivity main = openPodcasts();
        // Eight seconds of playback let the long BOXING title scroll away from its start. Starting
        // another episode must put it back at x 0 at once and keep it there 500 ms later.
        cell(main, BOXING).findViewById(R.id.floating_play_btn).performClick();
        play(8);
        View title = main.findViewById(R.id.fragment_ribbon).findViewById(R.id.title);
        assertNotEquals(0f, title.getX(), 0);
        cell(main, MMA).findViewById(R.id.floating_play_btn).performClick();
        assertEquals(0f, title.getX(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0f, title.getX(), 0);
        leave(main);
    }

    @Test
    public void recreatedMiniPlayerKeepsTheSpacerInStep() {
        registerPodcast(180000, null);
        MainActivity main = openPodcasts();
        cell(main, MMA).findViewById(R.id.floating_play_btn).performClick();
        idle();
        // Collapse to the mini player and then recreate. The new MainActivity is found among the
        // activities in the resumed stage.
        main.findViewById(R.id.collapse_btn).performClick();
        play(1);
        main.recreate();
        idle();
        Activity now = null;
        for (Activity shown : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (shown instanceof MainActivity) now = shown;
        }
        View mini = ((ViewGroup) now.findViewById(R.id.fragment_ribbon)).getChildAt(0);
        // After recreate, the spacer must be as tall as the mini player.
        assertEquals(mini.getHeight(), now.findViewById(R.id.podcast_player_spacing).getHeight());
        leave(now);
    }

    @Test
    public void playbackErrorShowsToastAndClosesPlayer() {
        // The error is scheduled 1000 ms into playback, and two seconds of clock go past it.
        registerPodcast(180000, 1000);
        MainActivity main = openPodcasts();
        cell(main, MMA).findViewById(R.id.floating_play_btn).performClick();
        play(2);
        assertEquals("Error occurred playing podcast", ShadowToast.getTextOfLatestToast());
        ViewGroup ribbon = (ViewGroup) main.findViewById(R.id.fragment_ribbon);
        // The error empties the ribbon.
        assertEquals(0, ribbon.getChildCount());

        // A later play still opens the player, and for a LAW episode the first text is "LAW".
        cell(main, LAW_212).findViewById(R.id.floating_play_btn).performClick();
        idle();
        assertEquals(asList("LAW", "More episodes", LAW_212, "00:00"), texts(ribbon));
        leave(main);
    }

    /** Registers the podcast's media info, as the device would have it, and collects the players made. */
    private static List<ShadowMediaPlayer> registerPodcast(int duration, Integer errorAt) {
        // The second argument is the preparation delay, here 0 ms.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(duration, 0);
        if (errorAt != null) {
            info.scheduleErrorAtOffset(errorAt, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
        // The info is keyed by the podcast URL's DataSource, so any player given that URL uses it.
        ShadowMediaPlayer.addMediaInfo(podcastUrl(), info);
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener is set on ShadowMediaPlayer itself, and the list fills as the app creates
        // players, so tests read it after playback has started.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        return players;
    }

    /** Touches the view at x, halfway down, and lifts without moving. */
    private static void tap(View view, int x) {
        // Down and up share the same time and point, so the view sees a tap with no drag.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2, 0));
        }
    }

    /** Lets the given seconds pass on the main looper's clock (playback, animations). */
    private static void play(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Every podcast post of stubs/ has this podcast_url. */
    private static DataSource podcastUrl() {
        return DataSource.toDataSource(StubServer.start().url("/media/podcast.mp3"));
    }

    /**
     * Leaves the app as the system would, destroying the activity. The player keeps its pending
     * audio report in a static until it is released, so a test that played must leave.
     */
    private static void leave(Activity main) {
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Pause, stop and destroy run in the order the system uses.
        host.callActivityOnPause(main);
        host.callActivityOnStop(main);
        host.callActivityOnDestroy(main);
    }

    private static MainActivity open(String caption) {
        MainActivity main = AppTestSupport.launch();
        AppTestSupport.waitForRows(main, R.id.nav_list, 8);
        AppTestSupport.clickNav(main, caption);
        return main;
    }

    private static MainActivity openPodcasts() {
        MainActivity main = open("Podcasts");
        // Waits for the full unfiltered split, so every test starts from OTHERS and LAWS.
        waitColumns(main, OTHERS, LAWS);
        return main;
    }

    private static void search(Activity main, String term) {
        main.findViewById(R.id.search_btn).performClick();
        idle();
        AutoCompleteTextView field = (AutoCompleteTextView) main.findViewById(R.id.stream_search);
        field.setText(term);
        // Unlike the Home tests' helper, this one does not idle after submitting, so callers wait
        // through waitColumns or idle.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String header(Activity main, int id) {
        // Takes the first text found under the view.
        return texts(main.findViewById(id)).get(0);
    }

    private static View cell(Activity main, String title) {
        return row(main, R.id.dual_data_content, title);
    }

    /** The shown row of the list that shows the text. */
    private static View row(Activity main, int listId, String text) {
        RecyclerView list = (RecyclerView) main.findViewById(listId);
        // Only the children that are laid out are searched, so a title off screen ends in an
        // AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Waits until the list holds as many posts as given and each shown cell is in its column (the
     * list shows only the cells that fit on screen).
     */
    private static void waitColumns(final Activity main, final List<String> mainTitles, final List<String> sideTitles) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) main.findViewById(R.id.dual_data_content);
                // The start value requires a visible list with laid-out children and the full item
                // count, for example 5 + 2 = 7 for OTHERS and LAWS.
                boolean placed = list.getVisibility() == View.VISIBLE && list.getChildCount() > 0
                        && list.getAdapter().getItemCount() == mainTitles.size() + sideTitles.size();
                for (int i = 0; i < list.getChildCount(); i++) {
                    View cell = list.getChildAt(i);
                    CellType type = ((DualDataGridLayoutManager.LayoutParams) cell.getLayoutParams()).getType();
                    // A cell belongs to the side column when its LayoutParams type is SideCell or
                    // SideHeaderCell.
                    boolean side = type == CellType.SideCell || type == CellType.SideHeaderCell;
                    String title = ((TextView) cell.findViewById(R.id.title)).getText().toString();
                    // Once any cell is out of place, &= keeps the result false for this poll.
                    placed &= (side ? sideTitles : mainTitles).contains(title);
                }
                return placed;
            }
        });
    }
}
