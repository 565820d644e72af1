/*
 * Holds the app's two custom permission names as string constants in a nested permission class.
 */
package com.dallario.main;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dallario.main.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.dallario.main.permission.MAPS_RECEIVE";
    }
}
