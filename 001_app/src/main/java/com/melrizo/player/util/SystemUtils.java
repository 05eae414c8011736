package com.melrizo.player.util;

import android.app.AlarmManager;
import android.content.Context;
import android.os.PowerManager;

public abstract class SystemUtils {
  /**
   * Reboot the system, falling back to a shell command when that fails.
   * @param context used to get {@link PowerManager}.
   */
  public static void reboot(Context context) {
    try {
      AppLog.info("SystemUtils::reboot");
      PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      // Any failure, including a missing permission, falls back to the shell reboot.
      pm.reboot(null);
    } catch (Exception e) {
      e.printStackTrace();
      ShellCommands.run(new String[]{"reboot"});
    }
  }

  /**
   * Set alarm manager time zone, falling back to a shell command when that fails.
   */
  public static void setTimeZone(Context context, String tz) {
    try {
      AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      am.setTimeZone(tz);
    } catch (Exception e) {
      e.printStackTrace();
      // only a plain time zone id is passed on to the shell
      if (tz != null && tz.matches("[A-Za-z0-9_/+\\-]+")) {
        ShellCommands.run(new String[]{"service call alarm 3 s16 " + tz});
      }
    }
  }
}
