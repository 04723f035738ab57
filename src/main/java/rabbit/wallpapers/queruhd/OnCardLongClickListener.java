package rabbit.wallpapers.queruhd;

public interface OnCardLongClickListener {
    /**
     * @return true when the long press was handled
     */
    boolean onItemLongClick(CardViewHolder holder);
}
