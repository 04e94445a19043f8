/*
 * Schedules a repeating wall-clock alarm whose broadcast this receiver handles by starting the
 * BackgroundFetcher service. startBackgroundFetching sets the first fire one interval from now,
 * and isTest switches the interval from four hours to ten seconds.
 */
package com.draleza.tablet;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class FetchBroadcastHandler extends BroadcastReceiver {

    private static final String TAG = "PullScheduler";
    private static final String ACTION_PULL_UPDATE = "com.draleza.tablet.ACTION_PULL_UPDATE";
    /**
     * 4 * 60 * 60 * 1000 = 14,400,000 ms, which is four hours. The test interval
     * is 10,000 ms.
     */
    private static final int INTERVAL_FOUR_HOURS = 4 * 60 * 60 * 1000;
    private static final int INTERVAL_TEN_SECONDS = 10000;
    private static final int ALARM_ID = 94848;

    private static boolean isTest = false;

    public static void startBackgroundFetching(Context context) {
        Calendar cal = Calendar.getInstance();

        cal.add(Calendar.MILLISECOND, getInterval());

        Intent alarmIntent = new Intent(ACTION_PULL_UPDATE);
        // FLAG_CANCEL_CURRENT with a fixed request code replaces any earlier pending intent, so
        // repeated calls keep one alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                ALARM_ID, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device; the alarm fires once the device is awake.
        alarmManager.setRepeating(AlarmManager.RTC,
                cal.getTimeInMillis(),
                getInterval(),
                pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the pull-update action starts the fetch.
        if (intent.getAction().equals(ACTION_PULL_UPDATE)) {

            Intent backgroundService = new Intent(context,
                    BackgroundFetcher.class);
            context.startService(backgroundService);
        }
    }

    private static int getInterval() {
        return  isTest ? INTERVAL_TEN_SECONDS : INTERVAL_FOUR_HOURS;
    }

    public static boolean isTest() {
        return isTest;
    }
}
