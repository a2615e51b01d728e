package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Stand-in for the drag-to-reorder grid library (org.askerov.dynamicgrid), which no registry here
 * serves: a GridView that keeps the drag listener the app registers. Only the members the app
 * calls are here; the app never starts a drag, so the listener is only held.
 */
public class DynamicGridView extends GridView {

    /** Told when a drag starts and when the dragged item changes place. */
    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The app never starts a drag, so the listener is never told of one. */
    public void setOnDragListener(OnDragListener dragListener) {
    }
}
