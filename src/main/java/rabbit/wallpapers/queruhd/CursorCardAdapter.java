package rabbit.wallpapers.queruhd;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Shows a cursor's rows as cards: the subclass makes each row's card, images load with Glide. With
 * diffEnabled a new cursor updates only the rows that changed.
 */
public abstract class CursorCardAdapter extends RecyclerView.Adapter<CardViewHolder> {

    public static final class LayoutConfig {
        /**
         * Text appearance of the cards' titles; 0 keeps the layout's.
         */
        public int style;
    }

    protected boolean diffEnabled;
    protected final CardLayout cardLayout;
    protected final LayoutConfig layoutConfig = new LayoutConfig();
    protected RequestManager imageLoader;
    protected DiskCacheStrategy imageOptions = DiskCacheStrategy.ALL;
    private Cursor cursor;

    /**
     * @param signatureToken names the source of the cards' images; each card gives its own
     *                       signature (ImageCard.Builder.setThumbnail)
     */
    public CursorCardAdapter(CardLayout cardLayout, String signatureToken) {
        this.cardLayout = cardLayout;
    }

    public abstract CardItem createItem(Context context, Cursor cursor, int pos);

    protected abstract DiffUtil.DiffResult calculateDiff(Cursor oldCursor, Cursor newCursor, int oldPos, int newPos);

    /**
     * The cursor moved to the row at the position, or null when there is none.
     */
    public Cursor getCursorAt(int position) {
        return cursor != null && cursor.moveToPosition(position) ? cursor : null;
    }

    public void swapCursor(Cursor newCursor) {
        Cursor oldCursor = cursor;
        cursor = newCursor;
        if (diffEnabled && oldCursor != null && !oldCursor.isClosed() && newCursor != null) {
            calculateDiff(oldCursor, newCursor, oldCursor.getColumnIndexOrThrow("_id"),
                    newCursor.getColumnIndexOrThrow("_id")).dispatchUpdatesTo(this);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (imageLoader == null) {
            imageLoader = Glide.with(parent.getContext());
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(cardLayout.layout, parent, false);
        if (cardLayout.color != 0) {
            view.setBackgroundColor(cardLayout.color);
        }
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        Cursor row = getCursorAt(position);
        if (row != null) {
            createItem(holder.itemView.getContext(), row, position).bind(holder);
        }
    }
}
