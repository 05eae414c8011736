package app.network;

/**
 * The screen-share profile: the base URL the device UUID is appended to.
 */
public class ProfileInfo {
    /**
     * Never empty when made by ProfileRepository.getProfile.
     */
    public final String screenShareUrl;

    public ProfileInfo(String screenShareUrl) {
        this.screenShareUrl = screenShareUrl;
    }
}
