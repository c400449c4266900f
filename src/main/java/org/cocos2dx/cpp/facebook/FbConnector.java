/*
 * Connects Facebook login on Android to native code, reporting the outcome through the native
 * loginFacebookResult with a success flag and the access-token string. The static login()
 * registers the shared instance for activity results on its first call, then either starts the SDK
 * login flow or reports an existing token at once. The login activity's result comes back through
 * onActivityResult to the callback manager, whose success and error callbacks lead to that native
 * report.
 */
package org.cocos2dx.cpp.facebook;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxHelper;

public class FbConnector implements PreferenceManager.OnActivityResultListener {

    private static boolean initialized = false;

    /**
     * Built when the class loads, so its constructor registers the login callback before login()
     * first runs.
     */
    private static final FbConnector Instance = new FbConnector();

    private ProfileTracker fbProfileTracker;

    private CallbackManager fbCallbackManager = CallbackManager.Factory.create();

    public FbConnector() {


        LoginManager.getInstance().registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        onFacebookLoginSuccess();
                    }

                    // Cancelling the login sends nothing to native code.
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {
                        loginFacebookResult(false, null);
                    }
                }
        );
    }

    public static void login() {
        // Adds the listener only on the first call, so repeated logins do not register duplicates.
        if (!initialized) {
            initialized = true;
            Cocos2dxHelper.addOnActivityResultListener(Instance);
        }
        Instance.loginFacebook();
    }


    public void loginFacebook() {
        AccessToken currentToken = AccessToken.getCurrentAccessToken();
        if (currentToken == null) {
            LoginManager.getInstance().logInWithReadPermissions(
                    Cocos2dxHelper.getActivity(),
                    Arrays.asList(
                            "public_profile",
                            "email"));
            // Created once and kept; each later change of the current profile reports the current
            // token again.
            if (fbProfileTracker == null) {
                fbProfileTracker = new ProfileTracker() {

                    @Override
                    protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                        loginSuccessWithProfile(newProfile);
                    }
                };
            }
        } else {
            // An expired token is refreshed asynchronously on the UI thread, but the current token
            // is still reported at once below.
            if (currentToken.isExpired()) {
                Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        AccessToken.refreshCurrentAccessTokenAsync();
                    }
                });
            }
            onFacebookLoginSuccess();
        }
    }

    private void onFacebookLoginSuccess() {
        Profile profile = Profile.getCurrentProfile();
        loginSuccessWithProfile(profile);
    }

    private void loginSuccessWithProfile(Profile profile) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // The result depends only on the current access token, never on the profile given: success
        // means a token with a non-null string exists.
        loginFacebookResult(token != null && token.getToken() != null, token != null ? token.getToken() : null);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean res = false;
        // Forwards only the SDK's login, share and game-request codes; any other code returns
        // false.
        if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode() ||
                requestCode == CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode() ||
                requestCode == CallbackManagerImpl.RequestCodeOffset.GameRequest.toRequestCode()) {
            res = fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        return res;
    }

    public native void loginFacebookResult(boolean result, String token);

}
