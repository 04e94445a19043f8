/*
 * Robolectric tests that drive the fights screen of the app through its views, as a user would.
 * Each test except the last calls openFights, which launches the app through AppTestSupport and
 * taps the third nav row. The test then finds views inside fragments looked up by tag ("filter",
 * "nav", "calendar", "detail", "webview") and checks their texts, visibility, row counts, saved
 * reminders and scheduled alarms. The helpers idle the main looper until a view reaches the wanted
 * state, so each step only runs after the answer to the step before has arrived. The last test
 * calls DateUtil directly.
 */
package com.draleza.tablet;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.draleza.tablet.DatabaseObjects.DataManager;
import com.draleza.tablet.DatabaseObjects.NotificationDao;
import com.draleza.tablet.DatabaseObjects.NotificationOffsetDao;
import com.draleza.tablet.DatabaseObjects.SearchSuggestionsDao;
import com.draleza.tablet.Support.DateUtil;
import com.draleza.tablet.Views.StyledSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static com.draleza.tablet.AppTestSupport.texts;
import static com.draleza.tablet.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test runs in a 1280 by 800 dp landscape configuration, so the resources chosen by those
 * qualifiers are the ones under test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class FightsJobsTest {

    /**
     * Event titles the stub server's data is expected to contain; SHOWDOWN shows only among past
     * events.
     */
    private static final String SHOWDOWN = "Wrestling Showdown: Steel vs. Rowan";
    /**
     * Upcoming event whose fight id is 301, as the reminder tests check through the saved
     * notification's title.
     */
    private static final String FIGHT_NIGHT = "Fight Night: Smith vs. Jones";

    /**
     * Set by openFights, which each UI test calls first; find, listing and openEvent all read it.
     */
    private MainActivity mMain;

    @Test
    public void listingShowsUpcomingPastAndStylesAndOpensAnEventAgainAfterBack() {
        // The default listing shows upcoming events only, so FIGHT_NIGHT is there and SHOWDOWN is
        // checked later, under the past filter.
        openFights();
        assertTrue(texts(listing()).contains(FIGHT_NIGHT));
        RecyclerView side = (RecyclerView) find("filter", R.id.extra_list_view);
        // the calendar summary row and two of the three featured events
        assertEquals(3, side.getAdapter().getItemCount());
        // The summary row names the current month, built the same way by month(0).
        assertTrue(texts(side).contains(month(0)));

        find("filter", R.id.past_fights).performClick();
        List<String> past = texts(listing());
        assertTrue(past.contains(SHOWDOWN));
        assertFalse(past.contains(FIGHT_NIGHT));

        // Style buttons are found by their tag, which here is the style name.
        find("nav", R.id.options_holder).findViewWithTag("Boxing").performClick();
        List<String> boxing = texts(listing());
        assertTrue(boxing.contains("Boxing: Lee vs. Fox"));
        assertFalse(boxing.contains(SHOWDOWN));

        find("nav", R.id.action_all_styles).performClick();
        assertTrue(texts(listing()).contains(SHOWDOWN));
        // with a style or without, the listing asks for the production data
        assertTrue(ShadowLog.getLogsForTag("RestAdapterFN|").stream()
                .filter(l -> l.msg.startsWith("---> HTTP GET") && l.msg.contains("/fights/"))
                .allMatch(l -> l.msg.contains("dev=0")));

        // Opening the same row again after back must still fill the detail, so this catches a
        // detail that only loads on its first open.
        assertTrue(texts(openEvent(1)).contains(SHOWDOWN));
        mMain.onBackPressed();
        assertTrue(texts(openEvent(1)).contains(SHOWDOWN));
    }

    @Test
    public void searchListsMatchingEventsAndKeepsTheTermAsSuggestion() {
        openFights();
        // "Rowan" matches a single event.
        search("Rowan");
        RecyclerView list = listing();
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(list).contains("Wrestling Summer Tour"));
        // the featured side list stays as it was
        assertEquals(3, ((RecyclerView) find("filter", R.id.extra_list_view)).getAdapter().getItemCount());

        // Leaving for nav row 0 and coming back rebuilds the search field, so its suggestion can
        // only come from the stored term.
        clickNav(0);
        clickNav(2);
        listing();
        AutoCompleteTextView field = (AutoCompleteTextView) find("nav", R.id.stream_search);
        assertEquals("Rowan", field.getAdapter().getItem(0));
    }

    @Test
    public void calendarShowsStyleDotsChangesMonthAndPicksADay() {
        openFights();
        RecyclerView side = (RecyclerView) find("filter", R.id.extra_list_view);
        // Row 0 of the side list is the calendar summary row, and tapping it opens the fragment
        // tagged "calendar".
        side.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppTestSupport.idle();
        assertTrue(texts(find("calendar", R.id.legend_holder))
                .containsAll(Arrays.asList("MMA", "Boxing", "Kickboxing", "Muay Thai", "Wrestling")));

        // One month back, then two forward, ends one month ahead. The idle after each tap lets the
        // header update before the next one.
        find("calendar", R.id.cal_back).performClick();
        AppTestSupport.idle();
        assertEquals(month(-1), ((TextView) find("calendar", R.id.cal_date)).getText().toString());
        find("calendar", R.id.cal_forward).performClick();
        AppTestSupport.idle();
        find("calendar", R.id.cal_forward).performClick();
        assertEquals(month(1), ((TextView) find("calendar", R.id.cal_date)).getText().toString());
        RecyclerView grid = (RecyclerView) find("calendar", R.id.calendar_grid);
        // Returning null while the grid has no dots keeps waitFor looping until the month's events
        // are drawn.
        List<Object> dots = waitFor(() -> dots(grid).isEmpty() ? null : dots(grid));
        List<Object> styleColours = new ArrayList<>();
        // containsAll compares with equals, so the expected filters are built with the same colour
        // and mode (SRC_ATOP) that the dots use.
        for (String hex : new String[] {"#D0021B", "#4A90E2", "#F5A623", "#7ED321", "#9013FE"}) {
            styleColours.add(new PorterDuffColorFilter(Color.parseColor(hex), PorterDuff.Mode.SRC_ATOP));
        }
        assertTrue(styleColours.containsAll(dots));

        // Only visible cells count. The first text of each cell is its day number, so this taps
        // the 15th.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View day = grid.getChildAt(i);
            if (day.getVisibility() == View.VISIBLE && texts(day).get(0).equals("15")) {
                day.performClick();
            }
        }
        // from the 15th of next month on, the event three days ahead is gone
        assertFalse(texts(listing()).contains(FIGHT_NIGHT));
        // Picking a day closes the calendar, and the summary row follows the chosen month.
        assertNull(mMain.getFragmentManager().findFragmentByTag("calendar"));
        assertTrue(texts(side).contains(month(1)));
    }

    @Test
    public void detailShowsHeaderEveryBoutTheWinnerAndARelatedArticle() {
        openFights();
        // The past filter makes row 1 the SHOWDOWN event used below.
        find("filter", R.id.past_fights).performClick();
        listing();
        RecyclerView cards = openEvent(1);
        // the header, the "Main Event" card and its one bout
        assertEquals(3, cards.getAdapter().getItemCount());
        View header = cards.getChildAt(0);
        // waitFor returns as soon as the header image has a drawable, that is, once the image
        // request has been answered.
        waitFor(() -> ((ImageView) header.findViewById(R.id.fight_event_image)).getDrawable());
        assertTrue(texts(header).containsAll(Arrays.asList(SHOWDOWN, "Lakeside Center", "Chicago, IL", "Arena Channel")));
        // The reminder switch is gone for this event.
        assertEquals(View.GONE, header.findViewById(R.id.fight_notification).getVisibility());
        assertTrue(texts(cards.getChildAt(1)).contains("Main Event"));
        View bout = cards.getChildAt(2);
        assertTrue(texts(bout).containsAll(Arrays.asList("Hank Steel", "\"The Anvil\"", "45-10-0",
                "6' 4\" (193 cm)", "265 lbs (120 kg)", "Jake Rowan", "38-14-2", "240 lbs", "Submission")));
        // Only the first fighter carries the winner mark.
        assertEquals(View.VISIBLE, bout.findViewById(R.id.fighter1_win).getVisibility());
        assertEquals(View.GONE, bout.findViewById(R.id.fighter2_win).getVisibility());

        View related = ((RecyclerView) find("detail", R.id.article_related)).getChildAt(0);
        // The title is read before the tap so the HTML loaded into the web view can be matched
        // against it.
        String title = ((TextView) related.findViewById(R.id.title)).getText().toString();
        related.performClick();
        WebView web = (WebView) mMain.getFragmentManager().findFragmentByTag("webview").getView();
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains(title));
        // The shadow web view does not load pages, so the test calls onPageFinished itself to run
        // the code that reveals the article.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/");
        assertEquals(View.VISIBLE, find("detail", R.id.fight_article_container).getVisibility());
        assertEquals(View.INVISIBLE, cards.getVisibility());

        // Back swaps the views again: the article hides and the cards show.
        find("detail", R.id.back_to_fight_btn).performClick();
        assertEquals(View.GONE, find("detail", R.id.fight_article_container).getVisibility());
        assertEquals(View.VISIBLE, cards.getVisibility());

        // after the app was away and back, a related post still loads into the pane
        pauseAndResume();
        // The same related row is tapped after the pause, so the web view fragment must be found
        // and filled anew.
        related.performClick();
        WebView again = (WebView) mMain.getFragmentManager().findFragmentByTag("webview").getView();
        waitFor(() -> shadowOf(again).getLastLoadDataWithBaseURL().data.contains(title));
    }

    @Test
    public void reminderSavesOneNotificationWithItsAlarmsAndOffCancelsThem() {
        openFights();
        RecyclerView cards = openEvent(2);
        // two cards, three bouts: the Prelims bout is the last row
        assertEquals(6, cards.getAdapter().getItemCount());
        // The reminder is only checked after leaving the detail with back.
        cards.findViewById(R.id.fight_notification).performClick();
        mMain.onBackPressed();
        NotificationDao saved = NotificationDao.getNotificationDaoByFight(301);
        assertEquals(FIGHT_NIGHT, saved.getTitle());
        List<NotificationOffsetDao> active = NotificationOffsetDao.getActiveOffsets();
        List<ScheduledAlarm> alarms = reminderAlarms();
        assertEquals(active.size(), alarms.size());
        // Each alarm fires the offset's seconds before the event. For example, a timestamp of
        // 10,000,000 ms and an offset of 3600 s give 6,400,000 ms. Only the first alarm is
        // compared, with the first active offset.
        assertEquals(saved.getTimeStamp() - active.get(0).getOffset() * 1000L, alarms.get(0).getTriggerAtMs());

        // Reopening the event shows the switch still on, read back from the saved reminder.
        StyledSwitch reminder = (StyledSwitch) openEvent(2).findViewById(R.id.fight_notification);
        assertTrue(reminder.isChecked());
        reminder.performClick();
        mMain.onBackPressed();
        assertNull(NotificationDao.getNotificationDaoByFight(301));
        assertTrue(reminderAlarms().isEmpty());
    }

    @Test
    public void searchIgnoresAnEmptyTermAnswersNothingWithTheEmptyStateAndAllLeavesIt() {
        openFights();
        RecyclerView list = listing();
        // An empty term runs no search: the list stays shown and no suggestion is stored under
        // "Fights".
        search("");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(SearchSuggestionsDao.getSearchListFromDb("Fights").isEmpty());

        search("Nobody");
        assertEquals(0, listing().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, find("filter", R.id.empty_state).getVisibility());

        // "All styles" also clears the search, bringing back all 7 rows.
        find("nav", R.id.action_all_styles).performClick();
        assertEquals(7, listing().getAdapter().getItemCount());
        assertEquals(View.GONE, find("filter", R.id.empty_state).getVisibility());
    }

    @Test
    public void reminderOnThenOffSavesNothingAndAPauseDoesNotDuplicateIt() {
        openFights();
        View reminder = openEvent(2).findViewById(R.id.fight_notification);
        // Switching the reminder on and then off before a pause must leave no row behind.
        reminder.performClick();
        reminder.performClick();
        pauseAndResume();
        assertNull(NotificationDao.getNotificationDaoByFight(301));

        // Switching it on, pausing and then leaving with back must still give exactly one
        // notification row, with one alarm per active offset.
        reminder.performClick();
        pauseAndResume();
        mMain.onBackPressed();
        assertEquals(1, DataManager.sharedInstance().fetchAllEntitiesWithName(NotificationDao.TABLE_NAME, null).size());
        assertEquals(NotificationOffsetDao.getActiveOffsets().size(), reminderAlarms().size());
    }

    @Test
    public void airTimeNearMidnightShowsTheDayOfItsOwnZone() {
        // 03:30 UTC on 2 January is still 1 January in New York
        assertEquals("Jan 1 - 10:30PM", DateUtil.getFormattedMonthDateTime("2020-01-02T03:30:00+0000",
                TimeZone.getTimeZone("America/New_York")));
    }

    private void openFights() {
        mMain = AppTestSupport.launch();
        // Waiting for three nav rows makes sure position 2 has a view holder before clickNav taps
        // it.
        AppTestSupport.waitForRows(mMain, R.id.nav_list, 3);
        clickNav(2);
        listing();
    }

    /**
     * Taps by adapter position; findViewHolderForAdapterPosition gives null for a row that is not
     * laid out, which would fail here.
     */
    private void clickNav(int position) {
        RecyclerView nav = (RecyclerView) mMain.findViewById(R.id.nav_list);
        nav.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppTestSupport.idle();
    }

    /** The view with the id inside the fragment with the tag. */
    private View find(String tag, int id) {
        // A missing fragment throws here. Inside waitFor that exception counts as "not there yet"
        // rather than as a failure.
        return mMain.getFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
    }

    /** The fights list once its answer is in. */
    private RecyclerView listing() {
        // The list only turns visible once its answer is in, so visibility serves as the sign to
        // stop waiting. The idle that follows lets the rows bind.
        RecyclerView list = waitFor(() -> find("filter", R.id.fight_list_view).getVisibility() == View.VISIBLE
                ? (RecyclerView) find("filter", R.id.fight_list_view) : null);
        AppTestSupport.idle();
        return list;
    }

    /** Taps the listing's row and returns the detail's cards once the fight is in. */
    private RecyclerView openEvent(int position) {
        // The detail counts as loaded once its cards list has an adapter.
        listing().findViewHolderForAdapterPosition(position).itemView.performClick();
        RecyclerView cards = waitFor(() -> ((RecyclerView) find("detail", R.id.list_fights)).getAdapter() != null
                ? (RecyclerView) find("detail", R.id.list_fights) : null);
        AppTestSupport.idle();
        return cards;
    }

    private void search(String term) {
        // The search field is opened first. The editor action then stands in for the keyboard's
        // search key.
        find("nav", R.id.search_btn).performClick();
        TextView field = (TextView) find("nav", R.id.stream_search);
        field.setText(term);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private void pauseAndResume() {
        // The pause goes through Instrumentation, while the resume uses the activity's own
        // performResume.
        getInstrumentation().callActivityOnPause(mMain);
        // Instrumentation.callActivityOnResume would skip the fragments
        ReflectionHelpers.callInstanceMethod(mMain, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "test"));
        AppTestSupport.idle();
    }

    private List<ScheduledAlarm> reminderAlarms() {
        // Only alarms whose saved intent carries NotificationPublisher.ACTION_NOTIFY count, so any
        // other alarm the app schedules is ignored.
        return shadowOf((AlarmManager) mMain.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .filter(a -> NotificationPublisher.ACTION_NOTIFY.equals(shadowOf(a.operation).getSavedIntent().getAction()))
                .collect(Collectors.toList());
    }

    /** The colour filters of the style dots in the month grid. */
    private static List<Object> dots(RecyclerView grid) {
        // Reads only the cells the grid has laid out. Each cell's legend bar holds one dot per
        // style that has an event that day.
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup legend = (ViewGroup) grid.getChildAt(i).findViewById(R.id.legend_bar);
            for (int j = 0; j < legend.getChildCount(); j++) {
                out.add(((ImageView) legend.getChildAt(j).findViewById(R.id.circle)).getColorFilter());
            }
        }
        return out;
    }

    private static String month(int fromNow) {
        Calendar date = Calendar.getInstance();
        // Calendar.add moves the year too, so -1 in January gives December of the year before. The
        // label uses the default locale, like "MMMM yyyy" on the screen.
        date.add(Calendar.MONTH, fromNow);
        return new SimpleDateFormat("MMMM yyyy").format(date.getTime());
    }
}
