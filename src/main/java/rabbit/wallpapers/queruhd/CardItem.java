package rabbit.wallpapers.queruhd;

/**
 * The content of one card, shown by binding it to a card's views.
 */
public abstract class CardItem {
    public abstract void bind(CardViewHolder holder);
}
