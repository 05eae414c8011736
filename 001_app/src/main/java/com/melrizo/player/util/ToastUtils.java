package com.melrizo.player.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Centralized Toast helper to show messages onscreen
 */
public abstract class ToastUtils {

  /**
   * Just a compressed way to display a toast
   */
  public static void showToast(Context context, String message) {
    final Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
    // The toast sits at the top centre of the screen and stays for the long duration.
    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
    toast.show();
  }
}
