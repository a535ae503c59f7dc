package com.dradelor.girlgaming;

/**
 * The same activity under this package's name.
 */
public class MainActivity extends com.dradelor.mostjokingontheearth.MainActivity {
}
