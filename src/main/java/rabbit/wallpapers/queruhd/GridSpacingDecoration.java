package rabbit.wallpapers.queruhd;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Puts the given space, in dp, between grid items (half of it on each side of an item).
 */
public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int halfSpacePx;

    public GridSpacingDecoration(Context context, float spaceDp) {
        halfSpacePx = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spaceDp,
                context.getResources().getDisplayMetrics()) / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacePx, halfSpacePx, halfSpacePx, halfSpacePx);
    }
}
