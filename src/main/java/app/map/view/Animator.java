package app.map.view;

/**
 * Frame timing of the map's linear animations: ANIMATION_FRAMES frames FRAME_MILLIS apart.
 */
public class Animator {

    public static final int ANIMATION_FRAMES = 20;
    public static final long FRAME_MILLIS = 10L;

    public long getDuration() {
        return ANIMATION_FRAMES * FRAME_MILLIS;
    }
}
