/*
 * Holds the app's C2D_MESSAGE permission name used for cloud messaging.
 */
package com.draderen.nestlecompra;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.draderen.nestlecompra.permission.C2D_MESSAGE";
    }
}
