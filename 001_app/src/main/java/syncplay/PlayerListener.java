package syncplay;

/**
 * What the sync-play group tells a player: its admin (the host the group follows) came or went,
 * and a URL the group opens.
 */
public interface PlayerListener {
    void onOpenUrl(String url, boolean autoPlay);

    void onAdminConnected(int count);

    void onAdminDisconnected(int type);
}
