package rabbit.wallpapers.queruhd;

/**
 * Callback for a change of the selected position.
 */
public interface PositionListener {
    public abstract void onPositionChanged(int i);
}
