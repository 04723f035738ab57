package rabbit.wallpapers.queruhd;

/**
 * The layout of a list's cards and the colour of their frame (0 keeps the layout's own).
 */
public final class CardLayout {

    final int layout;
    int color;

    public CardLayout(int layout) {
        this.layout = layout;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
