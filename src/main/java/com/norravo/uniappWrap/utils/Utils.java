/*
 * Checks whether the app may post notifications, and opens the system screen where the user can
 * change that, falling back to the app details page.
 */
package com.norravo.uniappWrap.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

public class Utils {
    public static boolean isNotificationPermissionOpen(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens the app's notification settings screen, or its app details screen where that one is
     * missing.
     */
    public static void openNotificationPermissionSetting(Context context) {
        String pkg = context.getPackageName();
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // From Android O the settings screen reads the package from EXTRA_APP_PACKAGE; on older
        // versions the package and uid go in as plain extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, pkg);
        } else {
            intent.putExtra("app_package", pkg);
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        }
        // Needed because context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", pkg, null));
            details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(details);
        }
    }
}
