/*
 * Gives every cell half the space on each side, so two neighbours sit a full space apart. Before
 * the children draw, it fills that margin around each child with the paint colour, and the
 * children then draw over it.
 */
package com.lannevel.box.customview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of the given size and colour around the cells of a grid.
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final Paint paint = new Paint();

    public GridDividerItemDecoration(int space, int color) {
        this.space = space;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer halving drops an odd remainder: a space of 5 gives 2 pixels per side and a
        // 4-pixel gap, while onDraw paints 2.5 pixels around each cell.
        outRect.set(space / 2, space / 2, space / 2, space / 2);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            canvas.drawRect(child.getLeft() - space / 2f, child.getTop() - space / 2f, child.getRight() + space / 2f,
                    child.getBottom() + space / 2f, paint);
        }
    }
}
