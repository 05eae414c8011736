/*
 * Pairs a play outcome code with an optional chain session for KioskSessionManager to add.
 */
package app.kiosk;

import com.melrizo.player.vo.KioskSession;

public class PlayResult {
    public final int code;
    public final KioskSession session;

    public PlayResult(int code, KioskSession session) {
        this.code = code;
        this.session = session;
    }
}
