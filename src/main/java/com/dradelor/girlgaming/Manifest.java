/*
 * Holds the name of the app's C2D_MESSAGE permission as a string constant.
 */
package com.dradelor.girlgaming;

@SuppressWarnings("all")
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.dradelor.girlgaming.permission.C2D_MESSAGE";
  }
}
