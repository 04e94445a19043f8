/*
 * Robolectric tests of the tablet's TV screen on a 1280dp by 800dp landscape screen. Each test
 * starts with openTv, which launches the app, taps the "TV" entry and waits until all 144 schedule
 * rows are bound. The tests then use the day arrows, the region buttons, the time-zone list and
 * the show dialog's air-date switches. The helpers read the results back: cells binds every
 * adapter row to get all cell texts, and shift and waitForCell poll through AppTestSupport.waitFor
 * while advancing the main looper. Saved reminders are checked through NotificationDao, and alarms
 * as a change from a count taken before the test acts.
 */
package com.draleza.tablet;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draleza.tablet.DatabaseObjects.NotificationDao;
import com.draleza.tablet.Support.FnConfig;
import com.draleza.tablet.Views.StyledSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class TvJobsTest {

    @Test
    public void gridShowsThreeDaysMovesADayScrollsToTonightAndOpensAShow() {
        MainActivity main = openTv();
        assertEquals("Yesterday, |Today, |Tomorrow, ", prefixes(main));
        // Today's header background must be the configured red colour from FnConfig.
        assertEquals(FnConfig.getColour(R.string.cRed, main),
                ((ColorDrawable) main.findViewById(R.id.title_today).getBackground()).getColor());
        assertDaysFromMidnight(main);
        // A cell counts as airing now when its text begins with "ON NOW ". Exactly one of the 144
        // cells may carry it.
        int onNow = 0;
        for (String cell : cells(main)) {
            onNow += cell.startsWith("ON NOW ") ? 1 : 0;
        }
        assertEquals(1, onNow);

        // After one step forward, the old middle day heads the first column and the new third
        // header has no relative name, so its part of the string is empty.
        shift(main, R.id.action_next);
        assertEquals("Today, |Tomorrow, |", prefixes(main));
        // Stepping back restores the original three names, so ‹ undoes ›.
        shift(main, R.id.action_prev);
        assertEquals("Yesterday, |Today, |Tomorrow, ", prefixes(main));

        RecyclerView list = (RecyclerView) main.findViewById(R.id.schedule_listing);
        main.findViewById(R.id.action_tonight).performClick();
        // Three seconds of looper time lets any scrolling that Tonight starts finish before
        // positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // 143 is the last of the 144 rows, so Tonight brings the bottom of the grid into view.
        assertEquals(143, ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition());
        // The time legend must follow the grid: its scrollY equals the list's vertical scroll
        // offset in pixels.
        assertEquals(list.computeVerticalScrollOffset(), main.findViewById(R.id.scrollable_legend).getScrollY());

        // Tapping the last attached child must add a TVModalFragment under the "dialog" tag, the
        // tag the dialog helper looks up.
        list.getChildAt(list.getChildCount() - 1).performClick();
        AppTestSupport.idle();
        assertTrue(main.getFragmentManager().findFragmentByTag("dialog") instanceof TVModalFragment);
    }

    @Test
    public void regionTogglesFetchThatRegionsSchedule() {
        MainActivity main = openTv();
        // The 11:00 to 13:00 UTC slot is where this show sits in the listing the grid opens with,
        // and that listing is checked below as the NA one.
        String na = slot("Knockout Replay", 11 * 60, 13 * 60);
        assertTrue(has(main, na));
        assertChosenRegion(main, R.id.action_na, R.id.action_intl);
        main.findViewById(R.id.action_na).performClick(); // already shown: no fetch
        // A loading indicator that stays hidden is how the test sees that no new request started.
        assertTrue(main.findViewById(R.id.loading_indicator_container).getVisibility() != View.VISIBLE);
        assertChosenRegion(main, R.id.action_na, R.id.action_intl);

        main.findViewById(R.id.action_intl).performClick();
        // waitForCell polls until the show appears at its other slot, 9:30 to 11:00 UTC.
        waitForCell(main, slot("Knockout Replay", 9 * 60 + 30, 11 * 60));
        // The first region's airing must be gone, so the new schedule replaced the grid instead of
        // being merged into it.
        assertFalse(has(main, na));
        assertChosenRegion(main, R.id.action_intl, R.id.action_na);
        main.findViewById(R.id.action_na).performClick();
        waitForCell(main, na);
        assertChosenRegion(main, R.id.action_na, R.id.action_intl);
    }

    /** Only the region whose schedule shows is drawn red. */
    private static void assertChosenRegion(MainActivity main, int chosen, int other) {
        // The chosen button's background must resolve to exactly this colour value.
        int red = main.getResources().getColor(R.color.red);
        assertEquals(red, drawnColour(main.findViewById(chosen)));
        assertTrue(red != drawnColour(main.findViewById(other)));
    }

    private static int drawnColour(View view) {
        // getCurrent gives the drawable a state-list background is showing for the view's present
        // state. Any drawable that is not a plain colour reads as 0.
        Drawable drawn = view.getBackground().getCurrent();
        return drawn instanceof ColorDrawable ? ((ColorDrawable) drawn).getColor() : 0;
    }

    @Test
    public void timeZoneChoiceReLaysTheGridInThatZone() {
        MainActivity main = openTv();
        // Row 0 of the zone list is expected to be EST, and the spinner's text shows the chosen
        // zone's name.
        pickZone(main, 0);
        assertEquals("EST", text(main, R.id.spinner_timezone));
        // In EST the 11:00 UTC airing reads 6:00 AM to 8:00 AM, five hours earlier. It is written
        // out literally rather than built with slot.
        waitForCell(main, "Knockout Replay 6:00 AM - 8:00 AM");
        // Row 4 must bring back the rendering that slot gives for 11:00 to 13:00 UTC in the
        // device's zone.
        pickZone(main, 4);
        waitForCell(main, slot("Knockout Replay", 11 * 60, 13 * 60));
    }

    @Test
    public void showDetailSavesChosenAirDatesWithAlarmsAndShowsThemWhenReopened() {
        MainActivity main = openTv();
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // Alarms that already exist are the baseline, so only the change is asserted.
        int before = shadowOf(alarms).getScheduledAlarms().size();
        List<StyledSwitch> dates = openShow(main, 41);
        assertTrue(AppTestSupport.texts(dialog(main).findViewById(R.id.root))
                .containsAll(Arrays.asList("Arena Live", "Nightly news and highlights.")));
        // More than three dates are needed so that indexes 0 to 2 exist.
        assertTrue(dates.size() > 3);
        dates.get(1).performClick();
        dates.get(2).performClick();
        close(main);
        // After closing, there must be one saved reminder and one new alarm for each of the two
        // checked dates.
        assertEquals(2, NotificationDao.getNotificationDaoByShow(41).size());
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size() - before);

        // Reopening must restore the switches from the saved reminders: the first stays off, the
        // second and third are on.
        dates = openShow(main, 41);
        assertFalse(dates.get(0).isChecked());
        assertTrue(dates.get(1).isChecked() && dates.get(2).isChecked());
        close(main);

        // a show the server no longer has: closing its dialog, which never loaded, keeps its reminder
        new NotificationDao(99, NotificationDao.NotificationType.SHOW, "Gone", System.currentTimeMillis() + 3600000, "Gone").saveToDb();
        // onNewIntent is called directly with the show type, id and title extras, which opens the
        // dialog for show 99 without a tap on the grid.
        main.onNewIntent(new Intent().putExtra(MainActivity.ACTION_SHOW_TYPE, MainActivity.SHOW_TV_SHOW)
                .putExtra(MainActivity.ACTION_SHOW_ID, 99).putExtra(MainActivity.ACTION_SHOW_EXTRA, "Gone"));
        AppTestSupport.idle();
        close(main);
        // Exactly one reminder remains, the one saved above.
        assertEquals(1, NotificationDao.getNotificationDaoByShow(99).size());
    }

    @Test
    public void showDetailRecreatedBeforeItCameInFetchesItAgain() {
        // Only the intent of an opened TV screen is reused; a second activity is built from it.
        Intent intent = openTv().getIntent();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        controller.get().onNewIntent(new Intent().putExtra(MainActivity.ACTION_SHOW_TYPE, MainActivity.SHOW_TV_SHOW)
                .putExtra(MainActivity.ACTION_SHOW_ID, 41).putExtra(MainActivity.ACTION_SHOW_EXTRA, "Arena Live"));
        // The dialog fragment is committed at once, so it exists before recreate while its show
        // details are still being fetched.
        controller.get().getFragmentManager().executePendingTransactions();
        // After the activity is rebuilt, switches must find more than three dates, so the restored
        // dialog loaded show 41 again.
        controller.recreate();
        assertTrue(switches(controller.get()).size() > 3);
    }

    @Test
    public void daysPastThePublishedScheduleShowEmptyRowsAndTheArrowsStillWork() {
        MainActivity main = openTv();
        // listings reach two weeks ahead: the last day shown now ends early
        for (int day = 0; day < 13; day++) {
            shift(main, R.id.action_next);
        }
        // The grid keeps all 144 rows even where the last day's listing stops early.
        assertEquals(144, cells(main).size());
        // then fetches come back empty
        View empty = main.findViewById(R.id.empty_state);
        // At most ten more › taps are tried, each with a second of looper time and an idle. The
        // loop stops as soon as the empty-state view shows.
        for (int i = 0; i < 10 && empty.getVisibility() != View.VISIBLE; i++) {
            main.findViewById(R.id.action_next).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            AppTestSupport.idle();
        }
        assertEquals(View.VISIBLE, empty.getVisibility());
        // the empty fetch kept the days shown, one back is where they are
        main.findViewById(R.id.action_prev).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shift(main, R.id.action_prev);
    }

    @Test
    public void movingPastTheLoadedWindowFetchesAgainAndTapsWhileSlidingAreIgnored() {
        MainActivity main = openTv();
        String today = text(main, R.id.title_today);
        // A bare click followed at once by shift: the second › arrives while the first slide runs
        // and must be ignored, so the pair moves the days by one, not two.
        main.findViewById(R.id.action_next).performClick();
        shift(main, R.id.action_next);
        assertEquals(today, text(main, R.id.title_yesterday));
        // the third › and the second ‹ go past the loaded window
        for (int id : new int[] {R.id.action_next, R.id.action_next, R.id.action_prev, R.id.action_prev}) {
            shift(main, id);
            assertDaysFromMidnight(main);
        }
        // The four steps balance out, ending one day after the start.
        assertEquals(today, text(main, R.id.title_yesterday));
    }

    @Test
    public void allSwitchSetsEveryDateAndTurningItOffSavesNothing() {
        MainActivity main = openTv();
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        int before = shadowOf(alarms).getScheduledAlarms().size();
        List<StyledSwitch> dates = openShow(main, 41);
        // Turning on the all switch must check every date switch in the dialog.
        allSwitch(main).performClick();
        for (StyledSwitch date : dates) {
            assertTrue(date.isChecked());
        }
        close(main);
        assertEquals(dates.size(), NotificationDao.getNotificationDaoByShow(41).size());

        dates = openShow(main, 41);
        // When every date was saved, the reopened dialog starts with the all switch on.
        assertTrue(allSwitch(main).isChecked());
        // Unchecking any single date turns the all switch off.
        dates.get(0).performClick();
        assertFalse(allSwitch(main).isChecked());
        // Turning the all switch on and then off must clear every date, including ones that were
        // checked before.
        allSwitch(main).performClick();
        allSwitch(main).performClick();
        assertFalse(dates.get(1).isChecked());
        close(main);
        assertEquals(0, NotificationDao.getNotificationDaoByShow(41).size());
        // The alarm count returns to the baseline, so the alarms set earlier were cancelled.
        assertEquals(before, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void showWithNoAirDatesSaysSoAndSavesNothing() {
        final MainActivity main = openTv();
        main.onNewIntent(new Intent().putExtra(MainActivity.ACTION_SHOW_TYPE, MainActivity.SHOW_TV_SHOW)
                .putExtra(MainActivity.ACTION_SHOW_ID, 48).putExtra(MainActivity.ACTION_SHOW_EXTRA, "Off-Air Special"));
        // The callable returns null until the dialog's no-air-times title is visible, so waitFor
        // keeps polling.
        final Dialog dialog = AppTestSupport.waitFor(new Callable<Dialog>() {
            @Override
            public Dialog call() {
                Dialog shown = dialog(main);
                return shown.findViewById(R.id.title_no_air_times).getVisibility() == View.VISIBLE ? shown : null;
            }
        });
        // The air-time container holds no rows.
        assertEquals(0, ((ViewGroup) dialog.findViewById(R.id.switch_air_times)).getChildCount());
        close(main);
        assertEquals(0, NotificationDao.getNotificationDaoByShow(48).size());
    }

    private static MainActivity openTv() {
        MainActivity main = AppTestSupport.launch();
        AppTestSupport.clickNav(main, "TV");
        // Waiting for all 144 rows makes sure the first schedule has been bound before any test
        // reads the grid.
        AppTestSupport.waitForRows(main, R.id.schedule_listing, 144);
        return main;
    }

    /** The three day headers without their dates, e.g. "Yesterday, |Today, |Tomorrow, ". */
    private static String prefixes(MainActivity main) {
        // The pattern deletes an upper-case word, a space, digits, a space and one more word,
        // which is the form the header dates are expected to take.
        return (text(main, R.id.title_yesterday) + "|" + text(main, R.id.title_today) + "|"
                + text(main, R.id.title_tomorrow)).replaceAll("[A-Z]+ \\d+ \\w+", "");
    }

    /** Clicks ‹ or › and waits until the slide has run and the grid shows the new days. */
    private static void shift(final MainActivity main, int id) {
        // The today header is read before the click. The wait ends once it differs, so a click
        // that moves nothing never satisfies the condition.
        final String before = text(main, R.id.title_today);
        main.findViewById(id).performClick();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll grants 500 ms of main-looper time so the slide animation can advance.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return !before.equals(text(main, R.id.title_today));
            }
        });
    }

    /** What each of the grid's 144 cells shows, row by row: "title time - time" or "". */
    private static List<String> cells(MainActivity main) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.schedule_listing);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Every row is bound into a fresh holder instead of read from the list's children, so
            // rows scrolled off screen are included too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // A cell's texts are joined with single spaces, giving forms like "title 6:00 AM -
            // 8:00 AM".
            out.add(TextUtils.join(" ", AppTestSupport.texts(holder.itemView)));
        }
        return out;
    }

    /** "title h:mm AM - h:mm PM" for an airing at these minutes of the UTC day, in the device's zone. */
    private static String slot(String title, int from, int to) {
        // The formatter uses the JVM's default time zone, the same zone the grid's times are
        // checked against.
        SimpleDateFormat format = new SimpleDateFormat("h:mm aa");
        // Rounding down to a multiple of 86,400,000 ms gives the start of the current UTC day; for
        // example, from = 11 * 60 adds 660 minutes, which is 11:00 UTC.
        long day = System.currentTimeMillis() / 86400000L * 86400000L;
        return title + " " + format.format(new Date(day + from * 60000L)) + " - " + format.format(new Date(day + to * 60000L));
    }

    private static boolean has(MainActivity main, String cell) {
        for (String text : cells(main)) {
            // contains rather than equals, so a cell with an "ON NOW " prefix still matches.
            if (text.contains(cell)) {
                return true;
            }
        }
        return false;
    }

    private static void waitForCell(final MainActivity main, final String cell) {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return has(main, cell);
            }
        });
    }

    /** Opens the time-zone list from the top bar and picks the row at this position. */
    private static void pickZone(MainActivity main, int row) {
        main.findViewById(R.id.action_timezone).performClick();
        // The zone list is taken as the most recent dialog Robolectric recorded.
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        // A null view is passed, and the row is given as both position and id.
        list.getListView().performItemClick(null, row, row);
        AppTestSupport.idle();
    }

    /** Scrolls the grid to a cell of the show, taps it and waits for its dialog's air-date switches. */
    private static List<StyledSwitch> openShow(final MainActivity main, int showId) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.schedule_listing);
        // The grid is scrolled to its top, then down 100 pixels at a time for at most 50 steps,
        // until an attached child has the show id as its view id.
        list.scrollBy(0, -100000);
        for (int i = 0; i < 50 && list.findViewById(showId) == null; i++) {
            list.scrollBy(0, 100);
        }
        list.findViewById(showId).performClick();
        return switches(main);
    }

    /** Waits for the shown dialog's air-date switches. */
    private static List<StyledSwitch> switches(final MainActivity main) {
        return AppTestSupport.waitFor(new Callable<List<StyledSwitch>>() {
            @Override
            public List<StyledSwitch> call() {
                // The air-time container holds rows of StyledSwitch children, which are flattened
                // in row order.
                ViewGroup rows = (ViewGroup) dialog(main).findViewById(R.id.switch_air_times);
                List<StyledSwitch> out = new ArrayList<>();
                for (int i = 0; i < rows.getChildCount(); i++) {
                    ViewGroup row = (ViewGroup) rows.getChildAt(i);
                    for (int j = 0; j < row.getChildCount(); j++) {
                        out.add((StyledSwitch) row.getChildAt(j));
                    }
                }
                // An empty list becomes null so that waitFor keeps polling until the dates are in.
                return out.isEmpty() ? null : out;
            }
        });
    }

    private static Dialog dialog(MainActivity main) {
        // The show dialog is found through its DialogFragment under the "dialog" tag.
        return ((DialogFragment) main.getFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    private static void close(MainActivity main) {
        dialog(main).findViewById(R.id.action_close).performClick();
        // Idling lets the work posted by closing run before the next assertion.
        AppTestSupport.idle();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Each of the three days' columns starts with a show at midnight. */
    private static void assertDaysFromMidnight(MainActivity main) {
        List<String> cells = cells(main);
        assertEquals(144, cells.size());
        // The first three cells form the first row, one per day column, so each must start at
        // 12:00 AM.
        for (int column = 0; column < 3; column++) {
            assertTrue(cells.get(column), cells.get(column).contains(" 12:00 AM - "));
        }
    }

    private static StyledSwitch allSwitch(MainActivity main) {
        return (StyledSwitch) dialog(main).findViewById(R.id.action_toggle_notification);
    }
}
