package com.baoyz.swipemenulistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Stand-in for SwipeMenuView of the swipe-menu list library (com.baoyz.swipemenulistview, the
 * modified fork the app was built with; no registry serves it). Only the members the app calls:
 * the row of a menu's items, side by side; a tap on an item tells the listener this view, the
 * menu and the item's index. The position is the list row the menu belongs to (SwipeMenuListView
 * brings it up to date when it opens the menu).
 */
public class SwipeMenuView extends LinearLayout implements View.OnClickListener {

    /** Told of a tap on one of the menu's items. */
    public interface OnSwipeItemClickListener {
        void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);
    }

    private final SwipeMenu menu;
    private int position;
    private OnSwipeItemClickListener onSwipeItemClickListener;

    public SwipeMenuView(SwipeMenu menu) {
        super(menu.getContext());
        this.menu = menu;
        setOrientation(HORIZONTAL);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            addItem(items.get(i), i);
        }
    }

    private void addItem(SwipeMenuItem item, int index) {
        LayoutParams params = new LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
        if (index > 0) {
            params.leftMargin = item.getDividerWidth();
        }
        LinearLayout itemView = new LinearLayout(getContext());
        itemView.setId(index);
        itemView.setOrientation(VERTICAL);
        itemView.setGravity(item.getGravity());
        itemView.setLayoutParams(params);
        itemView.setBackground(item.getBackground());
        itemView.setOnClickListener(this);
        if (item.getIcon() != null) {
            ImageView iconView = new ImageView(getContext());
            iconView.setImageDrawable(item.getIcon());
            itemView.addView(iconView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        addView(itemView);
    }

    @Override
    public void onClick(View v) {
        if (onSwipeItemClickListener != null) {
            onSwipeItemClickListener.onItemClick(this, menu, v.getId());
        }
    }

    /** True when the menu has at least one item to show. */
    boolean hasItems() {
        return !menu.getMenuItems().isEmpty();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public OnSwipeItemClickListener getOnSwipeItemClickListener() {
        return onSwipeItemClickListener;
    }

    public void setOnSwipeItemClickListener(OnSwipeItemClickListener onSwipeItemClickListener) {
        this.onSwipeItemClickListener = onSwipeItemClickListener;
    }
}
