package com.melrizo.player.vo;

import java.io.Serializable;
import java.util.List;

/**
 * A set of kiosk players under one sid, which can be nested under a parent session.
 */
public class KioskSession implements Serializable {
    public String id;
    public String sid;
    public List<KioskPlayer> args;
    public String parentSid;
    public String parentPlayerTag;

    /**
     * Matching works the same way as KioskPlayer.getId. A url-matched link is found only when
     * kioskPlayer.id holds that url. kioskPlayer must not be null.
     */
    public KioskPlayer getKioskPlayer(KioskPlayer kioskPlayer) {
        if (args != null && !args.isEmpty()) {
            for (KioskPlayer tmp : args) {
                String id = tmp.id;
                if (id == null && "link".equals(tmp.type)) {
                    // a link without an id is matched by its url
                    id = tmp.url;
                }
                if (id != null && id.equals(kioskPlayer.id)) {
                    return tmp;
                }
            }
        }
        return null;
    }

    /**
     * A null id throws once args is non-empty. Links without an id never match here.
     */
    public KioskPlayer getKioskPlayerById(String id) {
        if (args != null && !args.isEmpty()) {
            for (KioskPlayer tmp : args) {
                if (id.equals(tmp.id)) {
                    return tmp;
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
