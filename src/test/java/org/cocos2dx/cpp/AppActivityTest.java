/*
 * Runs the activity under Robolectric with the two connectors' native-result methods shadowed, so
 * each result the game would receive is appended to nativeCalls as a list of its arguments. Each
 * test starts from a freshly created activity with no current Facebook token or profile, an idle
 * main looper and an empty nativeCalls. It then calls a static CommonConnector or FbConnector
 * method and checks either the intent the activity was asked to start or the recorded arguments.
 * The login helpers depend on FbConnector.login starting FacebookActivity for a result when no
 * token is current.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.cpp.common.CommonConnector;
import org.cocos2dx.cpp.facebook.FbConnector;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The shadows apply to every test here, so the shadowed result methods record their arguments and
 * never reach native code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppActivityTest.ShadowCommonConnector.class, AppActivityTest.ShadowFbConnector.class})
public class AppActivityTest {
    /** What the game's native side receives, one list of arguments a call. */
    static final List<List<Object>> nativeCalls = new ArrayList<>();

    // Records arguments as [packageName, appVersion, channel, deviceId], so in the tests below
    // index 1 is the version and index 3 the device id.
    @Implements(CommonConnector.class)
    public static class ShadowCommonConnector {
        @Implementation
        public void getAppConfigResult(String packageName, int appVersion, String channel, String deviceId) {
            nativeCalls.add(Arrays.asList(packageName, appVersion, channel, deviceId));
        }
    }

    // Records a login result as [result, token]; the token is null on a failed login.
    @Implements(FbConnector.class)
    public static class ShadowFbConnector {
        @Implementation
        public void loginFacebookResult(boolean result, String token) {
            nativeCalls.add(Arrays.asList(result, token));
        }
    }

    private AppActivity activity;

    @Before
    public void startApp() {
        activity = Robolectric.setupActivity(AppActivity.class);
        // Clearing the token and profile makes login() start FacebookActivity; with a current
        // token, login replies at once instead, as the end of the login test shows.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        // Runs whatever the setup posted to the main looper before the list is cleared, so
        // anything it sends is not counted against a test.
        shadowOf(Looper.getMainLooper()).idle();
        nativeCalls.clear();
    }

    @Test
    public void startHandsActivityToEngineAndInitialisesFacebook() {
        // The activity reaches the helper through the stub Cocos2dxActivity.onCreate, which runs
        // before the Facebook setup in AppActivity.onCreate.
        assertSame(activity, Cocos2dxHelper.getActivity());
        assertTrue(FacebookSdk.isInitialized());
        assertEquals(activity.getString(BuildUtil.getFacebookAppId()), FacebookSdk.getApplicationId());
    }

    @Test
    public void facebookAppIdIsThePlaceholderOfStringsXml() {
        assertEquals("000000000000000", activity.getString(BuildUtil.getFacebookAppId()));
    }

    @Test
    public void appConfigSendsPackageVersionChannelAndDeviceId() {
        // The second call, after versionName is set to "1", reports 10000, while the first reports
        // 10203 from the package's own versionName, so the version is read again on every call.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id");
        CommonConnector.getAppConfig();
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.game.gamebai").versionName = "1";
        CommonConnector.getAppConfig();
        assertEquals(Arrays.asList("com.game.gamebai", 10203, "a", "android-id"), nativeCalls.get(0));
        assertEquals(10000, nativeCalls.get(1).get(1));
    }

    @Test
    public void deviceIdIsTelephonyIdOnlyWithReadPhoneState() {
        // Without READ_PHONE_STATE the ANDROID_ID is sent even though a telephony id exists; once
        // the permission is granted, the telephony id "imei" replaces it.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id");
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("imei");
        CommonConnector.getAppConfig();
        shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        CommonConnector.getAppConfig();
        assertEquals("android-id", nativeCalls.get(0).get(3));
        assertEquals("imei", nativeCalls.get(1).get(3));
    }

    @Test
    public void callOpensDialerWithoutWhitespace() {
        // Both the spaces and the tab are stripped, so the dialer gets tel:0123456789.
        CommonConnector.call("0123 456\t789");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals(Uri.parse("tel:0123456789"), intent.getData());
    }

    @Test
    public void sendMessageOpensSmsComposer() {
        // The number loses its spaces in the address extra, while the body is passed unchanged.
        CommonConnector.sendMessage("hello", "0123 456 789");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("vnd.android-dir/mms-sms", intent.getType());
        assertEquals("0123456789", intent.getStringExtra("address"));
        assertEquals("hello", intent.getStringExtra("sms_body"));
    }

    @Test
    public void openURLViewsTheUrl() {
        CommonConnector.openURL("https://example.com/news");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/news"), intent.getData());
    }

    @Test
    public void externalStoragePathIsCreatedUnderDocuments() {
        File expected = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "GBLog");
        // The path is GBLog inside the public Documents folder, and the call must also create that
        // directory, which the isDirectory check confirms.
        assertEquals(expected.getPath(), CommonConnector.getExternalStoragePath());
        assertTrue(expected.isDirectory());
    }

    @Test
    public void playStoreOpensMarketDetails() {
        CommonConnector.openPlayStoreWithApp("com.example.game");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.game"), intent.getData());
        assertEquals(1074266112, intent.getFlags());
    }

    @Test
    public void installedAccountNameIsFirstGoogleAccountOrNull() {
        // An account of another type is ignored, giving null; only an account of type com.google
        // supplies the name.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("other", "com.example"));
        assertNull(CommonConnector.getInstalledAccountName());
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
        assertEquals("player@example.com", CommonConnector.getInstalledAccountName());
    }

    @Test
    public void loginSendsTokenOnSuccessFalseOnErrorNothingOnCancel() {
        // A cancelled login sends nothing to the native side.
        receiveLoginResult(Activity.RESULT_CANCELED);
        assertTrue(nativeCalls.isEmpty());
        // RESULT_OK without data counts as an error and sends [false, null].
        receiveLoginResult(Activity.RESULT_OK);
        assertEquals(Arrays.asList(false, null), nativeCalls.get(0));

        login();
        // Success is reported only after a token and profile are current and the main looper has
        // run, giving [true, "token"].
        AccessToken.setCurrentAccessToken(new AccessToken("token", FacebookSdk.getApplicationId(), "user", null, null, null, null, null, null));
        Profile.setCurrentProfile(new Profile("user", "First", null, "Last", "First Last", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(true, "token"), nativeCalls.get(1));

        // With a token already current, login starts no activity and reports the token directly.
        FbConnector.login();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Arrays.asList(true, "token"), nativeCalls.get(2));
    }

    @Test
    public void onlyFacebookRequestCodesReachTheCallbackManager() {
        login();
        receiveLoginResult(Activity.RESULT_OK);
        assertEquals(1, nativeCalls.size());
        FbConnector connector = new FbConnector();
        // Even a fresh FbConnector claims a result carrying the Facebook login request code,
        // cancelled or not, while an unrelated request code such as 1 returns false.
        assertTrue(connector.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_CANCELED, null));
        assertFalse(connector.onActivityResult(1, Activity.RESULT_OK, null));
    }

    /** Logs in with no current token, which starts FacebookActivity for the login result. */
    private Intent login() {
        FbConnector.login();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        // The request code is the Login offset, which the connector's onActivityResult claims in
        // the test above.
        assertEquals(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), started.requestCode);
        return started.intent;
    }

    /** Hands back FacebookActivity's result, without data, to a new login. */
    private void receiveLoginResult(int resultCode) {
        // receiveResult calls the activity's onActivityResult, which in the stub hands it to every
        // listener registered with Cocos2dxHelper.
        shadowOf(activity).receiveResult(login(), resultCode, null);
    }
}
