/*
 * Pages a cursor's rows. getItem moves the one shared cursor to the page's row and the subclass
 * builds the fragment from that row, so createFragment must read what it needs before it returns.
 * Swapping the cursor rebuilds every page.
 */
package rabbit.wallpapers.queruhd;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * A page for each row of a cursor; the subclass makes the row's fragment.
 */
public abstract class CursorPagerAdapter extends FragmentStatePagerAdapter {

    private Cursor cursor;

    public CursorPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public abstract Fragment createFragment(Cursor cursor);

    public Cursor getCursor() {
        return cursor;
    }

    public void swapCursor(Cursor newCursor) {
        cursor = newCursor;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public Fragment getItem(int position) {
        // getCount is 0 while there is no cursor, so no page position exists for which this would
        // run on null.
        cursor.moveToPosition(position);
        return createFragment(cursor);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page after notifyDataSetChanged,
        // because the row behind a position may have changed.
        return POSITION_NONE;
    }
}
