package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zoho.creator.ui.report.base.SwipeMenuListViewAdapterHelper;

/**
 * Stand-in for SwipeMenuListView of the swipe-menu list library (com.baoyz.swipemenulistview, the
 * modified fork the app was built with; no registry serves it). Only the members the app calls: a
 * ListView whose rows (SwipeMenuLayout, built by the adapter) show their menu when swiped
 * sideways; one row's menu is open at a time. An adapter that is a SwipeMenuListViewAdapterHelper
 * is handed this list when it is set, so that it can wrap its rows and forward menu-item taps to
 * the OnRightMenuItemClickListener.
 */
public class SwipeMenuListView extends ListView {

    /** Told of a tap on a menu item: the row, its menu, the item's index and the menu view. */
    public interface OnRightMenuItemClickListener {
        boolean onRightMenuItemClick(int position, SwipeMenu menu, int index, View view);
    }

    private OnRightMenuItemClickListener onRightMenuItemClickListener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;
    private SwipeMenuLayout openLayout;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof SwipeMenuListViewAdapterHelper) {
            ((SwipeMenuListViewAdapterHelper) adapter).setSwipeMenuListViewInstance(this);
        }
        openLayout = null;
        super.setAdapter(adapter);
    }

    public OnRightMenuItemClickListener getOnRightMenuItemClickListener() {
        return onRightMenuItemClickListener;
    }

    public void setOnRightMenuItemClickListener(OnRightMenuItemClickListener onRightMenuItemClickListener) {
        this.onRightMenuItemClickListener = onRightMenuItemClickListener;
    }

    /** Rows that are not records of a report view: they swipe the same. */
    public void setSwipeMenuListViewWithoutZCView(boolean withoutZCView) {
    }

    /** Closes the menu of the row at the adapter position, if that row is on screen. */
    public void smoothCloseMenu(int position) {
        SwipeMenuLayout layout = layoutOfRow(position);
        if (layout != null) {
            layout.closeMenu();
            if (layout == openLayout) {
                openLayout = null;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                swiping = false;
                // A touch on another row closes the open menu.
                if (openLayout != null && openLayout != layoutOfRow(downPosition)) {
                    openLayout.closeMenu();
                    openLayout = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!swiping) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && downPosition != INVALID_POSITION) {
                        swiping = true;
                        SwipeMenuLayout layout = layoutOfRow(downPosition);
                        if (layout != null && layout.isOpen()) {
                            layout.closeMenu();
                            openLayout = null;
                        } else {
                            openMenuOfRow(downPosition, dx < 0);
                        }
                        // The row's press and the list's scroll are cancelled.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (swiping) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void openMenuOfRow(int position, boolean leftward) {
        SwipeMenuLayout layout = layoutOfRow(position);
        if (layout == null) {
            return;
        }
        if (openLayout != null && openLayout != layout) {
            openLayout.closeMenu();
        }
        layout.setPosition(position);
        openLayout = layout.openMenu(leftward) ? layout : null;
    }

    /** The SwipeMenuLayout inside the row at the adapter position, or null when not on screen. */
    private SwipeMenuLayout layoutOfRow(int position) {
        if (position == INVALID_POSITION) {
            return null;
        }
        return findLayout(getChildAt(position - getFirstVisiblePosition()));
    }

    private static SwipeMenuLayout findLayout(View view) {
        if (view instanceof SwipeMenuLayout) {
            return (SwipeMenuLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SwipeMenuLayout found = findLayout(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
