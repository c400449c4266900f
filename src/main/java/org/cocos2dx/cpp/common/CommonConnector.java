/*
 * Bridges the game engine to Android services through static methods that either forward to one
 * shared instance or act directly on the current Cocos2dxHelper activity. They dial numbers,
 * prefill SMS, open URLs and the store page, prepare a log directory and read an account name.
 * getAppConfig gathers the package name, a packed version number, a channel tag and a device
 * identifier, then passes them to the native getAppConfigResult. Methods using
 * Cocos2dxHelper.getActivity expect an activity to be set already.
 */
package org.cocos2dx.cpp.common;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxHelper;

public class CommonConnector {
    /**
     * Shared instance that the static entry points delegate to, since the native callback and
     * helpers are instance methods.
     */
    private static final CommonConnector Instance = new CommonConnector();

    /**
     * Implemented in native code and receives the collected config values; as an instance method
     * it is reached through Instance.
     */
    public native void getAppConfigResult(String packageName, int appVersion, String channel, String deviceId);

    private void getDeviceInfo() {
        Activity activity = Cocos2dxHelper.getActivity();
        String verName = "1.0";
        int verCode = 0;
        try {
            // If the package lookup throws, verName stays "1.0" and verCode stays 0.
            verName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            verCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The default 10000 is used when versionName has fewer than two dot-separated parts.
        int appVersion = 10000;
        String[] versionParts = verName.split("\\.");
        if (versionParts.length >= 2) {
            // Non-numeric parts throw NumberFormatException, which nothing here catches.
            int version = Integer.parseInt(versionParts[0]);
            int subVer = Integer.parseInt(versionParts[1]);
            // Packs major, minor and versionCode: for version 2.3 with versionCode 5, 2*10000 +
            // 3*100 + 5 = 20305. A versionCode of 100 or more spills into the minor digits.
            appVersion = (version * 10000) + (subVer * 100) + verCode;
        }
        TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = getDeviceId(activity);
        // The channel value passed on is "a".
        String channel = "a";
        String simOperator = manager.getSimOperator();
        if (simOperator != null && !simOperator.equals("45204") && !simOperator.equals("45201") && !simOperator.equals("45202") && !simOperator.equals("45205") && simOperator.equals("45203")) {
        }
        String packageName = activity.getApplicationContext().getPackageName();
        getAppConfigResult(packageName, appVersion, channel, deviceId);
    }

    /**
     * Prefers the telephony device ID and falls back to the secure-settings ANDROID_ID.
     */
    public String getDeviceId(Activity activity) {
        TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = "";
        // Without the permission the hardware ID is never read.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            deviceId = manager.getDeviceId();
        }
        // A missing permission leaves deviceId empty, so that case also takes the ANDROID_ID
        // fallback.
        return (deviceId == null || deviceId.length() == 0) ? Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID) : deviceId;
    }

    public void callNumber(String numberPhone) {
        try {
            // Strips all whitespace, so "090 123 4567" becomes "0901234567" before the tel: URI is
            // built.
            String phoneNumber = numberPhone.replaceAll("\\s", "");
            // ACTION_DIAL only opens the dialer with the number filled in, and the user still
            // places the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            Activity activity = Cocos2dxHelper.getActivity();
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    public void sendSMSMessage(String message, String phoneNumber) {
        try {
            String strippedNumber = phoneNumber.replaceAll("\\s", "");
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.putExtra("address", strippedNumber);
            smsIntent.putExtra("sms_body", message);
            // The legacy SMS MIME type together with the address and sms_body extras prefills the
            // composer.
            smsIntent.setType("vnd.android-dir/mms-sms");
            Activity activity = Cocos2dxHelper.getActivity();
            activity.startActivity(smsIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendMessage(String message, String phoneNumber) {
        Instance.sendSMSMessage(message, phoneNumber);
    }

    public static void call(String phoneNumber) {
        Instance.callNumber(phoneNumber);
    }

    /**
     * Results arrive through getAppConfigResult rather than through a return value.
     */
    public static void getAppConfig() {
        Instance.getDeviceInfo();
    }

    public static void openURL(String url) {
        Cocos2dxHelper.openURL(url);
    }

    public static String getExternalStoragePath() {
        // The path ends in GBLog under the public Documents directory and is returned even if
        // mkdirs fails.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + File.separator + "GBLog";
        File logDir = new File(path);
        if (!logDir.exists() && !logDir.isDirectory()) {
            if (logDir.mkdirs()) {
                Log.i("CreateDir", "Log directory is created");
            }
        }
        return path;
    }

    public static void openPlayStoreWithApp(String appName) {
        Activity activity = Cocos2dxHelper.getActivity();
        String urlShow = "market://details?id=" + appName;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlShow));
            // NO_HISTORY keeps the store screen out of the back stack once left, and NEW_DOCUMENT
            // opens it as a separate task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    public static String getInstalledAccountName() {
        Activity activity = Cocos2dxHelper.getActivity();
        AccountManager accountManager = AccountManager.get(activity);
        Account[] accounts = accountManager.getAccountsByType("com.google");
        // Returns the first account's name, or null when none are visible to the app.
        return accounts.length > 0 ? accounts[0].name : null;
    }
}
