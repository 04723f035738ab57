/*
 * Callback that an implementer invokes with an integer position when it changes.
 */
package rabbit.wallpapers.queruhd;

public interface PositionListener {
    void onPositionChanged(int position);
}
