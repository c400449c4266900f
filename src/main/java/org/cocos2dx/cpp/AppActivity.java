/*
 * Creates the game activity, then sets the Facebook SDK's app id from a string resource and
 * initialises the SDK with the application context.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;

import com.facebook.FacebookSdk;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.setApplicationId(getString(BuildUtil.getFacebookAppId()));
        FacebookSdk.sdkInitialize(getApplicationContext());
    }
}
