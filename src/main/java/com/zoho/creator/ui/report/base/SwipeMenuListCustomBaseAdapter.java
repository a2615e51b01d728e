package com.zoho.creator.ui.report.base;

import android.widget.BaseAdapter;

/**
 * The adapter that a SwipeMenuListViewAdapterHelper may give a report's swipe list in place of
 * its own (getCustomAdapter). No adapter in the build gives one.
 */
public abstract class SwipeMenuListCustomBaseAdapter extends BaseAdapter {
}
