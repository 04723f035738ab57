/*
 * Holds the thumbnail, title, summary and date views of one inflated card and registers itself as
 * the card view's click and long-press listener. The listeners are plain fields that
 * ImageCard.bind overwrites on each bind, so a recycled holder reports to the card currently bound
 * to it.
 */
package rabbit.wallpapers.queruhd;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one card; clicks and long presses go to the listeners of the card bound to it.
 */
public final class CardViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener {

    final ImageView thumbnail;
    final TextView title;
    final TextView summary;
    final TextView date;
    OnCardClickListener clickListener;
    OnCardLongClickListener longClickListener;

    public CardViewHolder(View itemView) {
        super(itemView);
        thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
        title = (TextView) itemView.findViewById(R.id.title);
        summary = (TextView) itemView.findViewById(R.id.summary);
        date = (TextView) itemView.findViewById(R.id.date);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onItemClick(view, this);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returns false when no long-press listener is set, so the press is not consumed;
        // otherwise the listener's answer decides.
        return longClickListener != null && longClickListener.onItemLongClick(this);
    }
}
