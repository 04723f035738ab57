package rabbit.wallpapers.queruhd;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;

/**
 * Base of the list screens: a DetachingRecyclerView (R.id.recycler) showing the card adapter that
 * the concrete screen creates. A long press on an item shares it.
 */
public abstract class AndromoRecyclerActivity extends AndromoActivity
        implements RSSCursorAdapter.OnItemLongClickListener {

    protected DetachingRecyclerView recyclerView;
    protected CursorCardAdapter adapter;

    /**
     * Creates the adapter for the list's cards.
     */
    protected abstract CursorCardAdapter createAdapter();

    /**
     * Shares the item at the position of the cursor.
     */
    public abstract void onItemShare(Cursor cursor, int position);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = createAdapter();
        recyclerView = (DetachingRecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);
    }

    public void swapCursor(Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onItemLongClick(Cursor cursor, int position) {
        onItemShare(cursor, position);
    }
}
