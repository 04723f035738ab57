/*
 * Declares one method through which an implementer reports an item count.
 */
package rabbit.wallpapers.queruhd;

public interface CountProvider {
    int getCount();
}
