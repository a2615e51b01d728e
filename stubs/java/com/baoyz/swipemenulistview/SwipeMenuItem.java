package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

/**
 * Stand-in for SwipeMenuItem of the swipe-menu list library (com.baoyz.swipemenulistview, the
 * modified fork the app was built with; no registry serves it). Only the members the app calls:
 * one action of a row's menu, drawn by SwipeMenuView as a box of the given width and background
 * with its icon placed by the given gravity.
 */
public class SwipeMenuItem {

    private final Context context;
    private Drawable icon;
    private Drawable background;
    private int textGravity = Gravity.CENTER;
    private int width;
    private int dividerWidth;
    private int gravity = Gravity.CENTER;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /** Gravity of the item's title; the app gives its items an icon and no title. */
    public void setTextGravity(int textGravity) {
        this.textGravity = textGravity;
    }

    /** Width in pixels. */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /** Gap in pixels before this item when it follows another. */
    public int getDividerWidth() {
        return dividerWidth;
    }

    public void setDividerWidth(int dividerWidth) {
        this.dividerWidth = dividerWidth;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }
}
