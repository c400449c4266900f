/*
 * Exposes a string resource ID to callers as an int rather than the resolved text.
 */
package org.cocos2dx.cpp;

import com.game.gamebai.R;

public class BuildUtil {

    public static int getFacebookAppId() {
        return R.string.facebook_app_id;
    }
}
