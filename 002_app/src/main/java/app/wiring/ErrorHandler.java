package app.wiring;

import android.util.Log;

import com.melrizo.player.util.AppLog;

import io.reactivex.functions.Consumer;

/**
 * The RxJava error consumer for subscriptions whose errors need no handling: it logs them.
 */
public class ErrorHandler implements Consumer<Throwable> {

    @Override
    public void accept(Throwable throwable) {
        // The error is only logged, with its full stack trace. The subscription still ends.
        AppLog.info("ErrorHandler: " + Log.getStackTraceString(throwable));
    }
}
