package csv;

import android.util.Log;

/**
 * Debug log for the csv package.
 */
abstract class Logger {

    /**
     * Every message of the package uses the "csv" tag.
     */
    static void debug(String message) {
        Log.d("csv", message);
    }
}
