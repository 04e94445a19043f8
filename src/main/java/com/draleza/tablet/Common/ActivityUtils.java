package com.draleza.tablet.Common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.draleza.tablet.R;

/**
 * Helpers for device info, display metrics, the soft keyboard, network state and logging
 */
public class ActivityUtils {
    private static final boolean DEBUG = true;

    /**
     * Builds "appVersion, androidVersion, Manufacturer Model", for example "2.1 (14), 6.0.1,
     * Samsung SM-T810". If the package lookup fails, the version part stays "N/A".
     */
    public static String getDeviceFingerprint(Context context) {
        String appVersion = "N/A";
        String androidVersion = "" + android.os.Build.VERSION.RELEASE;
        String deviceVersion = android.os.Build.MANUFACTURER;
        // Capitalises only the first letter of the manufacturer name. An empty manufacturer string
        // makes substring(0, 1) throw.
        deviceVersion = deviceVersion.substring(0, 1).toUpperCase() + deviceVersion.substring(1) + " " + android.os.Build.MODEL;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName + " (" + pInfo.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appVersion + ", " + androidVersion + ", " + deviceVersion;
    }

    /**
     * Returns the height of display, excluding the status bar.
     * @param context the calling activity
     * @return the height of the display in pixel
     */
    public static int getDisplayHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Subtracts the status bar height from the raw metric height. For example, 1600 px minus a
        // 48 px status bar returns 1552.
        return metrics.heightPixels - getStatusBarHeight(context);
    }

    /**
     * Returns the full width of the display.
     * @param context the calling activity
     * @return the width of the display in pixel
     */
    public static int getFullDisplayWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getDisplayWidth(Context context) {
        // Usable content width, which is the full width minus the side navigation width. For
        // example, 2560 minus 300 gives 2260.
        return getFullDisplayWidth(context) - getSideNavigationWidth(context);
    }

    /**
     * Method to find the height of the status bar of an Android device, dependent on the device size
     *
     * @return the status bar height of the device
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's own dimension by name. When the identifier is absent it resolves
        // to 0, and the method then returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Method to find the width of the side navigation menu
     *
     * @return the width of the side navigation menu in pixel
     */
    public static int getSideNavigationWidth(Context context) {
        // getDimension returns a float in pixels, and the cast truncates rather than rounds it.
        return (int) context.getResources().getDimension(R.dimen.side_nav_width);
    }

    /**
     * Method to find the height of the top navigation bar of an Android device
     *
     * @return the top navigation bar height of the device
     */
    public static int getTopBarHeight(Context context) {
        return (context.getResources().getDimensionPixelSize(R.dimen.top_nav_full_height));
    }

    /**
     * Method to hide the soft keyboard Input Method Manager
     */
    public static void hideKeyboard(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view must be attached to a window. A null token gives the input method nothing to
        // hide.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Checks if the internet connection is available
     *
     * @return True if internet connection is available otherwise returns false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both a missing active network and a network that is present but not connected count as
        // unavailable.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * This function will only print in DEBUG mode
     */
    public static void printToLog(Class<?> cl, String msg) {
        // DEBUG is a compile-time true, so every call logs under the tag "FN:" plus the class's
        // simple name.
        if (DEBUG)
            Log.d("FN:" + cl.getSimpleName(), msg);
    }
}
