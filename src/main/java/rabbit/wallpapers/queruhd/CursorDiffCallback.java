package rabbit.wallpapers.queruhd;

import android.database.Cursor;
import android.support.v7.util.DiffUtil;

/**
 * Compares two cursors row by row: rows are the same item when their ids match, and have the same
 * contents when every column of the new row holds the same text in the old one.
 */
public final class CursorDiffCallback extends DiffUtil.Callback {

    private final Cursor oldCursor;
    private final Cursor newCursor;
    private final int oldIdIndex;
    private final int newIdIndex;

    /**
     * @param oldIdIndex index of the id column in the old cursor
     * @param newIdIndex index of the id column in the new cursor
     */
    public CursorDiffCallback(Cursor oldCursor, Cursor newCursor, int oldIdIndex, int newIdIndex) {
        this.oldCursor = oldCursor;
        this.newCursor = newCursor;
        this.oldIdIndex = oldIdIndex;
        this.newIdIndex = newIdIndex;
    }

    @Override
    public int getOldListSize() {
        return oldCursor.getCount();
    }

    @Override
    public int getNewListSize() {
        return newCursor.getCount();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        oldCursor.moveToPosition(oldItemPosition);
        newCursor.moveToPosition(newItemPosition);
        return oldCursor.getLong(oldIdIndex) == newCursor.getLong(newIdIndex);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        oldCursor.moveToPosition(oldItemPosition);
        newCursor.moveToPosition(newItemPosition);
        for (int column = 0; column < newCursor.getColumnCount(); column++) {
            int oldColumn = oldCursor.getColumnIndex(newCursor.getColumnName(column));
            String oldValue = oldColumn < 0 ? null : oldCursor.getString(oldColumn);
            String newValue = newCursor.getString(column);
            if (oldValue == null ? newValue != null : !oldValue.equals(newValue)) {
                return false;
            }
        }
        return true;
    }
}
