/*
 * Groups the kiosk players of one session, together with the sid and the parent references that
 * link it to the session that opened it. getKioskPlayer and getKioskPlayerById search args in
 * order and return the first player that matches, or null.
 */
package com.melrizo.player.vo;

import java.io.Serializable;
import java.util.List;

public class KioskSession implements Serializable {
    public String id;
    public String sid;
    public List<KioskPlayer> args;
    public String parentSid;
    public String parentPlayerTag;

    /**
     * The comparison is against the argument's id field, not its getId(), and the argument must be
     * non-null whenever args has entries.
     */
    public KioskPlayer getKioskPlayer(KioskPlayer kioskPlayer) {
        if (args != null && !args.isEmpty()) {
            for (KioskPlayer player : args) {
                String id = player.id;
                if (id == null && "link".equals(player.type)) {
                    // a link without an id is matched by its url
                    id = player.url;
                }
                if (id != null && id.equals(kioskPlayer.id)) {
                    return player;
                }
            }
        }
        return null;
    }

    /**
     * id must be non-null whenever args is non-empty. Links without an id never match here, unlike
     * in getKioskPlayer.
     */
    public KioskPlayer getKioskPlayerById(String id) {
        if (args != null && !args.isEmpty()) {
            for (KioskPlayer player : args) {
                if (id.equals(player.id)) {
                    return player;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "KioskSession{" +
                "id='" + id + '\'' +
                ", sid='" + sid + '\'' +
                ", parentSid='" + parentSid + '\'' +
                ", parentPlayerTag='" + parentPlayerTag + '\'' +
                '}';
    }
}
