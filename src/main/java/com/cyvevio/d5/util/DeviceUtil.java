package com.cyvevio.d5.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.UUID;

public class DeviceUtil {

    private static final String PREF_DEVICE_ID = "d5_device_id";

    /**
     * A device id that stays the same across launches: ANDROID_ID, or else a UUID made once and
     * kept in the default SharedPreferences.
     */
    public static String getDeviceId(Context context) {
        // ANDROID_ID can come back null or blank, hence the fallback below.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!Checking.isNullorBlank(id)) {
            return id;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        id = sp.getString(PREF_DEVICE_ID, null);
        if (Checking.isNullorBlank(id)) {
            // Made once and committed synchronously so later calls return the same id; it is lost
            // when the app's data is cleared.
            id = UUID.randomUUID().toString();
            sp.edit().putString(PREF_DEVICE_ID, id).commit();
        }
        return id;
    }

    /**
     * The app's versionName, or "" if it cannot be read.
     */
    public static String getVersion(Context context) {
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be unset, so null becomes "".
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
