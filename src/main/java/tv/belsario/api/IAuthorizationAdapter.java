package tv.belsario.api;

/**
 * The host's check that the user may play a video.
 */
public interface IAuthorizationAdapter {

    /**
     * @param metadata the host's own video object
     */
    boolean isUserAuthorizedToPlay(Object metadata);
}
