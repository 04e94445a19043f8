/*
 * Schedules, fires and handles taps on event reminders. Each stored notification is paired with
 * each reminder offset, and scheduleNotification sets an alarm at the event time minus that
 * offset. The alarm's broadcast comes back here as ACTION_NOTIFY and is posted as a system
 * notification whose tap broadcasts ACTION_NOTIFICATION_CLICKED with the notification id. That id
 * is looked up in the database, and MainActivity or LauncherActivity is opened on the related
 * item. Which activity starts, and from which context, depends on whether an activity has
 * registered through the static listener and context.
 */
package com.draleza.tablet;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.draleza.tablet.Common.ActivityUtils;
import com.draleza.tablet.DatabaseObjects.DataManager;
import com.draleza.tablet.DatabaseObjects.NotificationDao;
import com.draleza.tablet.DatabaseObjects.NotificationOffsetDao;

import java.util.List;

/**
 * Receives notification intents and displays notification to user and gathers notifications and
 * repeat scheduled notification alarms.
 *
 */
public class NotificationPublisher extends BroadcastReceiver {
    public static final String NOTIFICATION_ID = "notification-id";
    public static final String NOTIFICATION_TITLE = "notification-title";
    public static final String NOTIFICATION_MSG = "notification-msg";
    public static final String ACTION_NOTIFY = "action-notify";

    /**
     * Serves both as the fallback id for ACTION_NOTIFY and as the fixed request code and
     * notification id of sendUpdateNotification.
     */
    private static final int NOTIFICATION_PENDING_INTENT_ID = 0;
    private static final String ACTION_NOTIFICATION_CLICKED = "com.draleza.tablet.ACTION_NOTIFICATION_CLICKED";

    public interface BackgroundUpdateListener {
        void handleNewUpdate();
    }
    /**
     * Static, so the registration lasts for the process rather than for one receiver instance. A
     * non-null listener means an activity has registered, and mActivityContext is then the context
     * used to start it.
     */
    private static BackgroundUpdateListener mBackgroundUpdateListener;
    private static Context mActivityContext;

    public NotificationPublisher() {}

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        ActivityUtils.printToLog(NotificationPublisher.class, "RE-RECEIVED");

        if (action.equals(ACTION_NOTIFY)) {
            String title = intent.getStringExtra(NOTIFICATION_TITLE);
            String msg = intent.getStringExtra(NOTIFICATION_MSG);
            // An alarm intent without an id falls back to 0, which the click branch later ignores
            // because it acts only on ids above zero.
            int id = intent.getIntExtra(NOTIFICATION_ID, NOTIFICATION_PENDING_INTENT_ID);

            Intent notificationIntent = getNotificationIntent();
            notificationIntent.putExtra(NOTIFICATION_ID, id);

            // The request code and the notification id both come from the current time. Each fired
            // reminder therefore gets its own content intent and shows as a separate notification
            // instead of replacing the previous one.
            PendingIntent contentIntent = PendingIntent.getBroadcast(context,
                    (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            Notification notification = createNotification(context, title, msg, contentIntent);
            // This assignment replaces the builder's defaults with sound and vibration.
            // Auto-cancel is added here because this createNotification overload passes false.
            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // Send notification
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify((int) System.currentTimeMillis(), notification);
        } else if (intent.getAction().equals(ACTION_NOTIFICATION_CLICKED)) {
            int notificationId = intent.getIntExtra(NOTIFICATION_ID, -1);
            // An id of -1 (no extra) or 0 is skipped, so tapping a sendUpdateNotification
            // notification, whose intent carries no id, opens nothing.
            if (notificationId > 0) {
                // The shared data manager is set up with this context before it is queried, since
                // this branch can run from a tap when no activity is registered.
                DataManager.initializeSharedInstance(context);
                NotificationDao dao = (NotificationDao) DataManager.sharedInstance()
                        .fetchEntityName(NotificationDao.TABLE_NAME,
                                NotificationDao.getPredicateStringForID(notificationId));

                if (dao != null) {
                    Intent openPageIntent;
                    // With an activity registered, MainActivity is reused through SINGLE_TOP and
                    // started from that activity's context. Otherwise the launcher is started from
                    // the receiver context, which requires FLAG_ACTIVITY_NEW_TASK.
                    if (mBackgroundUpdateListener != null) {
                        openPageIntent = new Intent(context, MainActivity.class);
                        openPageIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    } else {
                        openPageIntent = new Intent(context, LauncherActivity.class);
                        openPageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    openPageIntent.putExtra(MainActivity.ACTION_SHOW_ID, dao.getRelatedId());
                    openPageIntent.putExtra(MainActivity.ACTION_SHOW_EXTRA, dao.getExtra());

                    // Only the FIGHT and SHOW types set a show type; any other type leaves that
                    // extra unset.
                    if (dao.getType() == NotificationDao.NotificationType.FIGHT) {
                        openPageIntent.putExtra(MainActivity.ACTION_SHOW_TYPE, MainActivity.SHOW_FIGHT);
                    } else if (dao.getType() == NotificationDao.NotificationType.SHOW) {
                        openPageIntent.putExtra(MainActivity.ACTION_SHOW_TYPE, MainActivity.SHOW_TV_SHOW);
                    }

                    if (mBackgroundUpdateListener != null) {
                        mActivityContext.startActivity(openPageIntent);
                    } else {
                        context.startActivity(openPageIntent);
                    }
                }
            }
        }
    }

    /**
     * Runs the private batch with shouldDelete true, so alarms for inactive offsets or past times
     * are cancelled while the rest are set again.
     */
    public static void reScheduleNotifications(Context context) {
        ActivityUtils.printToLog(NotificationPublisher.class, "RE-SCHEDULE");
        NotificationDao.deleteInvalidNotifications();
        List<NotificationDao> notificationList = DataManager.sharedInstance()
                .fetchAllEntitiesWithName(NotificationDao.TABLE_NAME, "");
        batchScheduleNotifications(context, notificationList, true);
    }

    /**
     * Schedules against active offsets only, after invalid notifications are deleted.
     */
    public static void batchScheduleNotifications(Context context, List<NotificationDao> notifications) {
        NotificationDao.deleteInvalidNotifications();
        batchScheduleNotifications(context, notifications, false);
    }

    /**
     * Uses every offset, so one call sets alarms for active offsets and cancels those for inactive
     * offsets or past times.
     */
    public static void scheduleNotification(Context context, NotificationDao notification) {
        NotificationDao.deleteInvalidNotifications();
        List<NotificationOffsetDao> offsets = NotificationOffsetDao.getAllOffsets();
        for (NotificationOffsetDao offset:offsets) {
            scheduleNotification(context, notification, offset);
        }
    }

    /**
     * Only alarms for active offsets are cancelled; a null list is ignored.
     */
    public static void cancelNotifications(Context context, List<NotificationDao> notificationList) {
        List<NotificationOffsetDao> offsets = NotificationOffsetDao.getActiveOffsets();
        if (notificationList != null) {
            for (NotificationDao dao:notificationList) {
                cancelNotification(context, dao, offsets);
            }
        }
    }

    public static void cancelNotification(Context context, NotificationDao notification) {
        List<NotificationOffsetDao> offsets = NotificationOffsetDao.getActiveOffsets();
        cancelNotification(context, notification, offsets);
    }

    // Simple notification
    public static void sendUpdateNotification(Context context, String title, String msg) {
        Intent intent = getNotificationIntent();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                NOTIFICATION_PENDING_INTENT_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification n = createNotification(context, title, msg, pendingIntent, true);

        // Fire notification with simple id
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(NOTIFICATION_PENDING_INTENT_ID, n);
    }

    /**
     * An implicit broadcast carrying only the click action; callers add the notification id
     * themselves.
     */
    public static Intent getNotificationIntent() {
        return new Intent(ACTION_NOTIFICATION_CLICKED);
    }
    private static Notification createNotification(Context context, String title, String msg,
                                                   PendingIntent intent) {
        return createNotification(context, title, msg, intent, false);
    }
    private static Notification createNotification(Context context, String title, String msg,
                                  PendingIntent intent, boolean shouldAutoCancel) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText(msg);
        builder.setSmallIcon(R.drawable.img_logo_small);
        builder.setCategory(Notification.CATEGORY_EVENT);
        builder.setContentIntent(intent);
        builder.setAutoCancel(shouldAutoCancel);
        return builder.build();
    }

    /**
     * shouldDelete picks all offsets instead of only the active ones, so inactive offsets reach
     * the cancel branch of scheduleNotification. For example, 3 notifications with 2 offsets give
     * 6 alarms set or cancelled.
     */
    private static void batchScheduleNotifications(Context context, List<NotificationDao> notifications,
                                                 boolean shouldDelete) {
        List<NotificationOffsetDao> offsets;
        if (shouldDelete) {
            // Update always creates or deletes many alarms. Therefore, if for example an
            // Offset is set to inactive, then its reference still needs to be taken into account.
            offsets = NotificationOffsetDao.getAllOffsets();
        } else {
            offsets = NotificationOffsetDao.getActiveOffsets();
        }

        for (NotificationDao notification : notifications) {
            for (NotificationOffsetDao offset : offsets) {
                // Schedule future notifications
                scheduleNotification(context, notification, offset);
            }
        }
    }

    private static PendingIntent createUpdateNotificationIntent(Context context, NotificationDao
            notification, NotificationOffsetDao offset) {
        String msg = context.getString(R.string.notification_show_msg, offset.getTitle(),
                notification.getTypeString());

        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        notificationIntent.putExtra(NOTIFICATION_TITLE, notification.getTitle());
        notificationIntent.putExtra(NOTIFICATION_MSG, msg);
        notificationIntent.putExtra(NOTIFICATION_ID, notification.getId());
        notificationIntent.setAction(ACTION_NOTIFY);

        // The request code comes from genUniqueId over the notification and offset ids, and
        // FLAG_UPDATE_CURRENT refreshes the extras in place. Rebuilding the same pair therefore
        // yields a PendingIntent that matches the scheduled alarm, which cancellation depends on.
        return PendingIntent.getBroadcast(context, genUniqueId(notification.getId(),
                offset.getId()), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /*
     * Generate unique id from (x,y) coordinates.
     */
    private static int genUniqueId(long x, long y) {
        // Cantor pairing, which maps distinct non-negative pairs to distinct values before the int
        // cast. For example, x 3 and y 2 give 5 * 6 / 2 + 2 = 17, while x 2 and y 3 give 18.
        return (int) ((x + y) * (x + y + 1) / 2 + y);
    }

    private static void scheduleNotification(Context context, NotificationDao notification,
                                             NotificationOffsetDao offset) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = createUpdateNotificationIntent(context, notification, offset);
        // The offset is in seconds and the timestamp in milliseconds. A timestamp of 10,000,000
        // with a 600-second offset fires at 9,400,000.
        long time = notification.getTimeStamp() - offset.getOffset() * 1000L;

        // Destroy alarm if we should not use it
        if (!offset.isActive() || time <= System.currentTimeMillis()) {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        } else {
            // Update, else Create
            ActivityUtils.printToLog(NotificationPublisher.class,
                    "Create notification " + offset.getTitle());
            // From KitKat on, set() may be deferred by the system, so setExact keeps reminders at
            // their time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            }
        }
    }

    private static void cancelNotification(Context context, NotificationDao notification,
                                           List<NotificationOffsetDao> offsets) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (NotificationOffsetDao offset:offsets) {
            PendingIntent pendingIntent = createUpdateNotificationIntent(context, notification, offset);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    /**
     * Called by an activity that is showing. The context passed in is the one later used to start
     * MainActivity after a tap.
     */
    public static void registerBackgroundUpdateListener(
            BackgroundUpdateListener backgroundUpdateListener, Context context) {
        mBackgroundUpdateListener = backgroundUpdateListener;
        mActivityContext = context;
    }

    /**
     * After this, taps open LauncherActivity in a new task.
     */
    public static void unregisterBackgroundUpdateListener() {
        mBackgroundUpdateListener = null;
        mActivityContext = null;
    }
}
