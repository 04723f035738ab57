/*
 * Receives card clicks with the clicked view and the card's holder.
 */
package rabbit.wallpapers.queruhd;

import android.view.View;

public interface OnCardClickListener {
    void onItemClick(View view, CardViewHolder holder);
}
