/*
 * Adds uniform spacing around RecyclerView items and picks the pattern by layout kind. A
 * layoutMode of -1 means detect the mode from the layout manager on the first offset query and
 * keep that result; 0 and 1 are linear lists and 2 is a grid. Linear items get space on the left,
 * top and bottom, with right space only on the last item. Grid cells get left and top space, with
 * right space only in the last column and bottom space only in the last row.
 */
package photoframe.photoeditor.custom;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int layoutMode;
    private final int spacing;

    static {
        new Companion(null);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Intrinsics.checkParameterIsNotNull(outRect, "outRect");
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        Intrinsics.checkParameterIsNotNull(state, "state");
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        Intrinsics.checkExpressionValueIsNotNull(holder, "parent.getChildViewHolder(view)");
        int itemPosition = holder.getAdapterPosition();
        int itemCount = state.getItemCount();
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager == null) {
            Intrinsics.throwNpe();
        }
        this.applyOffsets(outRect, layoutManager, itemPosition, itemCount);
    }


    private void applyOffsets(Rect outRect, RecyclerView.LayoutManager layoutManager, int itemPosition, int itemCount) {
        // Detection runs once, so a later change of layout manager does not change the cached
        // mode.
        if (this.layoutMode == -1) {
            this.layoutMode = this.detectLayoutMode(layoutManager);
        }

        switch (this.layoutMode) {
            case 0:
                outRect.left = this.spacing;
                outRect.right = itemPosition == itemCount - 1 ? this.spacing : 0;
                outRect.bottom = this.spacing;
                outRect.top = this.spacing;
                break;
            case 1:
                outRect.left = this.spacing;
                outRect.right = itemPosition == itemCount - 1 ? this.spacing : 0;
                outRect.bottom =this.spacing;
                outRect.top =this.spacing;
                break;
            // For example, 7 items in 3 columns give rowCount (7+2)/3 = 3. Item 5 has 5%3 = 2, the
            // last column, so it gets right space. Item 6 sits in row 6/3 = 2, the last row, so it
            // gets bottom space but no right space.
            case 2:
                if (layoutManager instanceof GridLayoutManager) {
                    int columnCount = ((GridLayoutManager)layoutManager).getSpanCount();
                    int rowCount = (itemCount + columnCount - 1) / columnCount;
                    outRect.left =this.spacing;
                    outRect.right = itemPosition % columnCount == columnCount - 1 ? this.spacing : 0;
                    outRect.top =this.spacing;
                    outRect.bottom = itemPosition / columnCount == rowCount - 1 ? this.spacing : 0;
                    return;
                }
                // Mode 2 without a GridLayoutManager, or any mode outside 0 to 2, leaves outRect
                // unchanged.
                break;
        }
    }

    /**
     * GridLayoutManager gives mode 2; any other manager gives 0 or 1 depending on its canScrollHorizontally().
     */
    private int detectLayoutMode(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof GridLayoutManager) {
            return 2;
        } else {
            return !layoutManager.canScrollHorizontally() ? 1 : 0;
        }
    }

    /**
     * Pass -1 as layoutMode to detect the mode from the layout manager.
     */
    public GridSpacingItemDecoration(int spacing, int layoutMode) {
        this.spacing = spacing;
        this.layoutMode = layoutMode;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
