package com.melrizo.player.vo;

import java.io.Serializable;

/**
 * A kiosk's navigation bar settings: where the bar goes ("none" keeps it hidden) and whether it
 * has volume buttons.
 */
public class NavigationConfig implements Serializable {
    public String iconPos;
    /**
     * Volume buttons on the bar; they have no effect while iconPos is "none".
     */
    public boolean showVolume;
}
