/*
 * Holds the app's C2D message permission name as one string constant.
 */
package com.dradelor.mostjokingontheearth;

public final class Manifest {
    public static final class permission {

        public static final String C2D_MESSAGE = "com.dradelor.mostjokingontheearth.permission.C2D_MESSAGE";
    }
}
