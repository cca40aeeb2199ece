/*
 * Sends messages to android.util.Log at error or info level under one fixed tag, and drops them
 * unless the static enabled flag, false by default, has been set true.
 */
package com.TalviMex.android.examprep.util;

import android.util.Log;

public class Logger {

  public static boolean enabled;
  private static final String TAG = "SimpleCropView";

  public static void e(String s) {
    if (!enabled) return;
    Log.e(TAG, s);
  }

  public static void e(String s, Throwable throwable) {
    if (!enabled) return;
    Log.e(TAG, s, throwable);
  }

  public static void i(String s) {
    if (!enabled) return;
    Log.i(TAG, s);
  }

  public static void i(String s, Throwable throwable) {
    if (!enabled) return;
    Log.i(TAG, s, throwable);
  }
}
