/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.game.gamebai;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "slotonline.hero8888.gametaixiu.permission.C2D_MESSAGE";
    }
}
