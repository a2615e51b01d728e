package com.baoyz.swipemenulistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Stand-in for SwipeMenuLayout of the swipe-menu list library (com.baoyz.swipemenulistview, the
 * modified fork the app was built with; no registry serves it). Only the members the app calls:
 * one list row, its content between two menus that stay hidden until the row is swiped. A leftward
 * swipe shows the left menu (the one a leftward swipe opens, id 3) at the row's right end; a
 * rightward swipe shows the right menu (id 2) at its left end. A menu without items never opens.
 */
public class SwipeMenuLayout extends LinearLayout {

    static final int CONTENT_VIEW_ID = 1;
    static final int RIGHT_MENU_VIEW_ID = 2;
    static final int LEFT_MENU_VIEW_ID = 3;

    private final View contentView;
    private final SwipeMenuView leftMenuView;
    private final SwipeMenuView rightMenuView;
    private final SwipeMenuListView listView;
    private final boolean swipeDisabled;
    private int position;

    /**
     * The first and the last two arguments carry a report's record and view; rows that are not
     * report records (setSwipeMenuLayoutWithoutZCView) pass null, as the app does.
     */
    public SwipeMenuLayout(Object zcRecord, View contentView, SwipeMenuView leftMenuView, SwipeMenuView rightMenuView,
                           SwipeMenuListView listView, int position, Context context, boolean swipeDisabled,
                           Object zcReport, Object zcViewInterface) {
        super(context);
        this.contentView = contentView;
        this.leftMenuView = leftMenuView;
        this.rightMenuView = rightMenuView;
        this.listView = listView;
        this.swipeDisabled = swipeDisabled;
        this.position = position;
        setOrientation(HORIZONTAL);
        contentView.setId(CONTENT_VIEW_ID);
        leftMenuView.setId(LEFT_MENU_VIEW_ID);
        rightMenuView.setId(RIGHT_MENU_VIEW_ID);
        leftMenuView.setVisibility(GONE);
        rightMenuView.setVisibility(GONE);
        addView(rightMenuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(contentView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        addView(leftMenuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** A row that is no record of a report view: it swipes the same. */
    public void setSwipeMenuLayoutWithoutZCView(boolean withoutZCView) {
    }

    public View getContentView() {
        return contentView;
    }

    public SwipeMenuListView getListView() {
        return listView;
    }

    public int getPosition() {
        return position;
    }

    /** The list row this layout shows now; both menus report it. */
    public void setPosition(int position) {
        this.position = position;
        leftMenuView.setPosition(position);
        rightMenuView.setPosition(position);
    }

    /**
     * Shows the menu that a swipe in the given direction opens and hides the other one. Returns
     * false when that menu has no items or swiping is off for this row.
     */
    public boolean openMenu(boolean leftward) {
        SwipeMenuView menuView = leftward ? leftMenuView : rightMenuView;
        if (swipeDisabled || !menuView.hasItems()) {
            return false;
        }
        (leftward ? rightMenuView : leftMenuView).setVisibility(GONE);
        menuView.setVisibility(VISIBLE);
        return true;
    }

    public void closeMenu() {
        leftMenuView.setVisibility(GONE);
        rightMenuView.setVisibility(GONE);
    }

    public boolean isOpen() {
        return leftMenuView.getVisibility() == VISIBLE || rightMenuView.getVisibility() == VISIBLE;
    }
}
