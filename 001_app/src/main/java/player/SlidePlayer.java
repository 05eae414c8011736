package player;

/** The slide on screen, as the display drives it. */
public interface SlidePlayer {
    /** Pauses (isPause) or resumes the slide; true when the slide keeps its own timing and did. */
    boolean setPaused(boolean isPause, boolean isVisible);
}
