/*
 * Static helpers over Android services. One private SharedPreferences file holds plain strings,
 * AES-encrypted strings and booleans. The other helpers read the device id, network state and
 * version name, show an OK dialog, split strings and switch Bluetooth on. The encrypted save and
 * get must be given the same password, and the get side reads the stored text through the plain
 * getter before it decrypts it.
 */
package com.seltano.mobileid.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.scottyab.aescrypt.AESCrypt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

public class AndroidUtil {
    /**
     * Every save and get here uses this one file in private mode, so all callers share a single
     * namespace keyed only by the key string.
     */
    private static final String PREF_NAME = "mobileid";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String device_id(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    public static void saveStringApiVaule(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getStringApiVaule(Context context, String key) {
        // An absent key reads as the empty string, never null.
        return getPreferences(context).getString(key, "");
    }

    public static void saveStringApiVauleEnc(Context context, String key, String value, String password) {
        try {
            // Any encryption failure is only printed, and nothing is stored.
            saveStringApiVaule(context, key, AESCrypt.encrypt(password, value));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getStringApiVauleDec(Context context, String key, String password) {
        try {
            // Decrypting the empty text of a missing key, or text saved under another password,
            // throws, and the caller then gets the four-letter string "null" rather than a null
            // reference.
            return AESCrypt.decrypt(password, getStringApiVaule(context, key));
        } catch (Exception e) {
            return "null";
        }
    }

    public static void saveBooleanApiValue(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanApiValue(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static boolean is_network_setting(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static ArrayList<String> stringToken(String value, String delimiter) {
        // The delimiter is quoted, so ^ or | match literally. The limit -1 keeps trailing empty
        // fields, so "a^b^" gives ["a", "b", ""].
        return new ArrayList<>(Arrays.asList(value.split(Pattern.quote(delimiter), -1)));
    }

    @SuppressLint("MissingPermission")
    public static void bluetoothEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Nothing happens when there is no adapter or when it is already on.
        if (adapter != null && !adapter.isEnabled()) {
            adapter.enable();
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package yields the empty string instead of an exception.
            return "";
        }
    }
}
