package rabbit.wallpapers.queruhd;

/**
 * Supplies a count of items.
 */
public interface CountProvider {
    public abstract int getCount();
}
