/*
 * Exercises the settings dialog, reminder notifications, background fetch and analytics reporting
 * under Robolectric. Reminders are NotificationDao rows saved straight to the database; scheduling
 * and firing go through the shadow AlarmManager, whose alarms are picked out by the action of
 * their PendingIntent. A tapped notification is simulated by broadcasting NotificationPublisher's
 * intent with an id. fetch() fires the pull alarm, takes the service start that follows and runs
 * BackgroundFetcher's intent on the test thread. Stream notify flags and the last fetch time are
 * written directly into the database and default preferences, so each test sets its own starting
 * state.
 */
package com.draleza.tablet;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.draleza.tablet.DatabaseObjects.DataManager;
import com.draleza.tablet.DatabaseObjects.NotificationDao;
import com.draleza.tablet.DatabaseObjects.NotificationOffsetDao;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.draleza.tablet.AppTestSupport.idle;
import static com.draleza.tablet.AppTestSupport.launch;
import static com.draleza.tablet.AppTestSupport.texts;
import static com.draleza.tablet.AppTestSupport.waitFor;
import static com.draleza.tablet.AppTestSupport.waitForRows;
import static com.draleza.tablet.DatabaseObjects.NotificationDao.NotificationType.FIGHT;
import static com.draleza.tablet.DatabaseObjects.NotificationDao.NotificationType.SHOW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SettingsNotificationsJobsTest {

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Action of the periodic fetch alarm's intent, used to find that alarm among the scheduled
     * ones.
     */
    private static final String PULL = "com.draleza.tablet.ACTION_PULL_UPDATE";

    @Test
    public void intervalsAreSavedAndRemindersRescheduledOnClose() {
        MainActivity main = launch();
        NotificationDao fight = reminder(FIGHT, "Fight Night", DAY);
        NotificationPublisher.scheduleNotification(main, fight);   // as the fight's reminder switch does

        // The dialog must be laid out at the settings dialog width.
        Dialog settings = settings(main, R.id.action_notification_interval);
        assertEquals(main.getResources().getDimensionPixelSize(R.dimen.settings_dialog_wid),
                settings.getWindow().getDecorView().getWidth());
        ViewGroup intervals = (ViewGroup) settings.findViewById(R.id.detail_options_holder);
        intervals.getChildAt(2).performClick();     // 1 hour before: on
        intervals.getChildAt(0).performClick();     // 5 minutes before: off
        // Closing saves the chosen intervals and reschedules each stored reminder, leaving one
        // alarm for the one-hour offset.
        settings.findViewById(R.id.action_close).performClick();
        idle();

        List<NotificationOffsetDao> active = NotificationOffsetDao.getActiveOffsets();
        assertEquals(1, active.size());
        assertEquals("1 hour before", active.get(0).getTitle());
        List<ScheduledAlarm> alarms = alarms(main, NotificationPublisher.ACTION_NOTIFY);
        assertEquals(1, alarms.size());
        // The alarm fires one hour before the fight: a fight one day away (86,400,000 ms) triggers
        // 82,800,000 ms from now.
        assertEquals(fight.getTimeStamp() - 3600 * 1000L, alarms.get(0).triggerAtTime);
    }

    @Test
    public void lastIntervalStaysOnAndOldRemindersArePurged() {
        MainActivity main = launch();
        // A show whose time passed four days ago.
        reminder(SHOW, "Arena Live", -4 * DAY);

        Dialog settings = settings(main, R.id.action_notification_interval);
        View only = ((ViewGroup) settings.findViewById(R.id.detail_options_holder)).getChildAt(0);
        // Tapping the one active interval must leave it selected, as one interval stays on.
        only.performClick();
        assertTrue(only.isSelected());
        settings.findViewById(R.id.action_close).performClick();
        idle();

        assertEquals(1, NotificationOffsetDao.getActiveOffsets().size());
        // Closing also purges the past reminder: the table is empty and no reminder alarm is left.
        assertTrue(DataManager.sharedInstance().fetchAllEntitiesWithName(NotificationDao.TABLE_NAME, null).isEmpty());
        assertTrue(alarms(main, NotificationPublisher.ACTION_NOTIFY).isEmpty());
    }

    @Test
    public void shareWritesIconAndOffersChooser() throws Exception {
        MainActivity main = launch();
        settings(main, R.id.action_share);

        // Share writes the app icon into the cache's images folder; bytes 1 to 3 of a PNG file
        // read "PNG" in its signature.
        byte[] icon = Files.readAllBytes(new File(main.getCacheDir(), "images/fn.png").toPath());
        assertEquals("PNG", new String(icon, 1, 3, "US-ASCII"));
        Intent share = chooser(main, "Choose an app");
        // The shared stream is a FileProvider content URI for that file, so the receiving app
        // reads it through the provider.
        assertEquals("content://com.draleza.tablet.fileprovider/images/fn.png",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals("image/png", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.draleza.tablet"));
    }

    @Test
    public void feedbackMailCarriesDeviceInSubject() {
        MainActivity main = launch();
        settings(main, R.id.action_feedback);

        // The chooser wraps the mail intent; its subject carries the version name and code and
        // ends with the device model.
        Intent mail = chooser(main, "Send Email..");
        assertEquals("support@arenacast.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
        assertTrue(subject, subject.startsWith("ArenaCast App Feedback - 1.0 (1), "));
        assertTrue(subject, subject.endsWith(" " + Build.MODEL));
    }

    @Test
    public void rateSubscribeAndSocialPagesOpenTheirLinks() {
        MainActivity main = launch();
        settings(main, R.id.action_rate);
        // viewed() idles, takes the next started activity, requires ACTION_VIEW and that the
        // settings dialog has closed.
        assertEquals("https://play.google.com/store/apps/details?id=com.draleza.tablet", viewed(main));
        settings(main, R.id.action_subscribe);
        assertEquals("http://arenacast.example/subscribe/", viewed(main));

        Dialog settings = settings(main, R.id.action_visit_us);
        ((ViewGroup) settings.findViewById(R.id.detail_options_holder)).getChildAt(1).performClick();
        assertEquals("https://twitter.com/arenacast", viewed(main));
    }

    @Test
    public void reminderAlarmPostsNotificationThatAutoCancels() {
        MainActivity main = launch();
        NotificationDao fight = reminder(FIGHT, "Fight Night", DAY);
        NotificationPublisher.scheduleNotification(main, fight);
        // Fires the fight's alarm directly through the shadow, then idles so the receiver posts
        // the notification.
        fire(main, alarms(main, NotificationPublisher.ACTION_NOTIFY).get(0));

        List<Notification> posted = shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Fight Night", shadowOf(n).getContentTitle());
        // The default interval applies, since settings were not changed in this test.
        assertEquals("Your fight reminder: 5 minutes before", shadowOf(n).getContentText());
        // The content intent carries the reminder id back for the tap.
        assertEquals(fight.getId(), shadowOf(n.contentIntent).getSavedIntent().getIntExtra(NotificationPublisher.NOTIFICATION_ID, 0));
        // Masking both flags checks that auto-cancel is set and ongoing is not.
        assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & (Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT));
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
    }

    @Test
    public void tappedReminderOpensItsFightOrShow() {
        MainActivity main = launch();
        NotificationDao fight = reminder(FIGHT, "Fight Night", DAY);
        NotificationDao show = reminder(SHOW, "Arena Live", DAY);

        // While main is resumed, the fight tap starts MainActivity with show type 1; handing it to
        // onNewIntent opens the fight detail.
        tap(main, fight.getId());
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra(MainActivity.ACTION_SHOW_TYPE, -1));
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, open);
        waitFor(() -> main.getFragmentManager().findFragmentByTag("detail") instanceof ViewFightEventFragment);

        // With main paused, the show tap's start is recorded on the application and targets
        // LauncherActivity with type 2, which then opens the TV modal.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        tap(main, show.getId());
        open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra(MainActivity.ACTION_SHOW_TYPE, -1));
        MainActivity shown = launch(open);
        waitFor(() -> shown.getFragmentManager().findFragmentByTag("dialog") instanceof TVModalFragment);
    }

    @Test
    public void unknownOrMissingReminderIdOpensNothing() {
        MainActivity main = launch();
        // Both an unknown id and the missing-id default of -1 must start nothing.
        tap(main, 999);
        tap(main, -1);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void fetchAlarmStartsFetcherThatPostsUpdate() {
        MainActivity main = launch();
        notifyingStream(true);
        // A last fetch one day ago makes the stored posts count as new.
        lastFetch(main, System.currentTimeMillis() - DAY);
        // The pull alarm repeats every four hours: 4 * 60 * 60 * 1000 = 14,400,000 ms.
        assertEquals(4 * 60 * 60 * 1000L, alarms(main, PULL).get(0).interval);
        fetch(main);

        Notification update = shadowOf(main.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("New posts", shadowOf(update).getContentTitle());
        assertTrue(shadowOf(update).getContentText().toString().endsWith(" new posts in ALL"));
    }

    @Test
    public void noUpdateWithoutNewPostsOrNotifyingStream() {
        MainActivity main = launch();
        waitForRows(main, R.id.dual_data_content, 1);   // Home's fetch stored its time
        notifyingStream(true);
        // Right after Home's fetch there are no new posts, so even a notifying stream gets no
        // update.
        fetch(main);
        notifyingStream(false);
        // A last fetch of 0 would make every post new, but the stream no longer notifies.
        lastFetch(main, 0);
        fetch(main);
        assertTrue(shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void everyReportKindReachesTheTracker() {
        // Every media source reports 1000 ms, so the podcast ends within the two-second idle
        // below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity main = launch();
        RecyclerView list = waitForRows(main, R.id.dual_data_content, 1);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("LAW Episode 212: Steel vs. Rowan fallout")) {
                list.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // the podcast plays to its end
        main.onBackPressed();
        // Back from the article must bring up the overlay ad before it is tapped.
        waitFor(() -> main.findViewById(R.id.overlay_ad).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.overlay_ad).performClick();

        // AnalyticsReporter.send logs each report just before handing it to the Tracker.
        String sent = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            sent += item.msg + "\n";
        }
        // Each string is a piece of one logged report, so each kind must show up somewhere in the
        // joined log.
        for (String report : new String[] {"Views, HOME) -> Article", "(ScreenView, HOME) -> /, (LAW",
                "(Audio Interactions, HOME) -> LAW", "Interactions, HOME) -> Featured Viewed",
                "(ScreenView, HOME) -> /, (Boxing", "Views, HOME) -> Fight Viewed"}) {
            assertTrue(sent, sent.contains(report));
        }
    }

    /** A stored reminder for fight 301 or show 41 (titled by its extra), the time from now. */
    private static NotificationDao reminder(NotificationDao.NotificationType type, String extra, long fromNow) {
        // The extra is passed in two constructor positions; the time is absolute, now plus
        // fromNow.
        NotificationDao dao = new NotificationDao(type == FIGHT ? 301 : 41, type, extra, System.currentTimeMillis() + fromNow, extra);
        dao.saveToDb();
        return dao;
    }

    /** Opens Settings from the Home top bar's gear and taps one of its rows. */
    private static Dialog settings(MainActivity main, int row) {
        // The gear must open the "settings" dialog fragment before a row can be tapped.
        main.findViewById(R.id.action_settings).performClick();
        idle();
        Dialog settings = ((DialogFragment) main.getFragmentManager().findFragmentByTag("settings")).getDialog();
        settings.findViewById(row).performClick();
        return settings;
    }

    private static Intent chooser(MainActivity main, String title) {
        // The next started activity must be a chooser with that title; the intent it wraps is
        // returned.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String viewed(MainActivity main) {
        idle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertNull(main.getFragmentManager().findFragmentByTag("settings"));
        return view.getDataString();
    }

    private static List<ScheduledAlarm> alarms(Context context, String action) {
        List<ScheduledAlarm> out = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Keeps only alarms whose PendingIntent holds an intent with the given action.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                out.add(alarm);
            }
        }
        return out;
    }

    private static void fire(Context context, ScheduledAlarm alarm) {
        shadowOf(context.getSystemService(AlarmManager.class)).fireAlarm(alarm);
        idle();
    }

    private static void tap(Context context, int id) {
        context.sendBroadcast(NotificationPublisher.getNotificationIntent().putExtra(NotificationPublisher.NOTIFICATION_ID, id));
        idle();
    }

    /** The fetch alarm goes off; its receiver starts BackgroundFetcher, which runs its intent. */
    private static void fetch(Context context) {
        // Fires the first pull alarm; its receiver must start BackgroundFetcher.
        fire(context, alarms(context, PULL).get(0));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BackgroundFetcher.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the service's intent handling synchronously.
        Robolectric.buildIntentService(BackgroundFetcher.class, started).create().handleIntent();
    }

    private static void notifyingStream(boolean on) {
        // Updates every StreamTable row at once.
        DataManager.sharedInstance().getWritableDatabase().execSQL("update StreamTable set should_notify = " + (on ? 1 : 0));
    }

    private static void lastFetch(Context context, long time) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(context.getString(R.string.timestamp_key), time).commit();
    }
}
