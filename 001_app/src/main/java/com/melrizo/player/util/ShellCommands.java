package com.melrizo.player.util;

import java.io.IOException;

/**
 * Runs shell commands as the superuser ("su -c"), for what the app may not do itself on a device
 * that allows it (reboot, system time zone). Each command waits for its end; failures are logged.
 */
public final class ShellCommands {

    private ShellCommands() {
    }

    /** @return true when every command ran and ended with 0. */
    public static boolean run(String[] cmds) {
        boolean ok = true;
        for (String cmd : cmds) {
            try {
                Process process = new ProcessBuilder("su", "-c", cmd).redirectErrorStream(true).start();
                // A non-zero exit marks the result false, but the remaining commands still run.
                ok &= process.waitFor() == 0;
            } catch (IOException e) {
                AppLog.info("ShellCommands::run " + cmd + " " + e);
                ok = false;
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller and skips every command not yet run.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return ok;
    }
}
