package com.melrizo.player.vo;

/**
 * What the main screen's error panel shows: a message, the network error, an image on a
 * background, or the number of connected admins.
 */
public class ErrorObject {

    public enum Type { TEXT, NETWORK, IMAGE, ADMIN_CONNECTED }

    /**
     * Says which of the other fields carries meaning; read those only for the matching type.
     */
    public final Type type;
    /** The message, for TEXT. */
    public final String text;
    /** Drawable resource ids, for IMAGE (0 otherwise). */
    public final int image;
    public final int background;
    /** Connected admins, for ADMIN_CONNECTED. */
    public final int adminCount;

    /**
     * Private: each create* factory fills only the fields its type uses and leaves the rest null
     * or 0.
     */
    private ErrorObject(Type type, String text, int image, int background, int adminCount) {
        this.type = type;
        this.text = text;
        this.image = image;
        this.background = background;
        this.adminCount = adminCount;
    }

    public static ErrorObject createTextType(String text) {
        return new ErrorObject(Type.TEXT, text, 0, 0, 0);
    }

    public static ErrorObject createNetworkType() {
        // NETWORK carries no text, image or count.
        return new ErrorObject(Type.NETWORK, null, 0, 0, 0);
    }

    public static ErrorObject createImageType(int image, int background) {
        return new ErrorObject(Type.IMAGE, null, image, background, 0);
    }

    public static ErrorObject createAdminConnected(int count) {
        return new ErrorObject(Type.ADMIN_CONNECTED, null, 0, 0, count);
    }
}
