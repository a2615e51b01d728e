package com.zoho.creator.ui.report.base;

import android.content.Context;
import android.widget.ListAdapter;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zoho.creator.framework.model.components.report.ZCReport;
import com.zoho.creator.ui.base.interfaces.report.ZCViewInterface;

/**
 * An adapter of a SwipeMenuListView that builds its own swipe rows. The list hands itself to the
 * adapter when the adapter is set (setSwipeMenuListViewInstance); the other members tell the list
 * how the adapter wants to be treated.
 */
public interface SwipeMenuListViewAdapterHelper {

    /** NORMAL: the adapter is used as it is, with no custom adapter around it. */
    enum AdapterType {
        NORMAL
    }

    AdapterType getAdapterType();

    /** The adapter to use in place of adapterInst for a report's view; null for NORMAL adapters. */
    SwipeMenuListCustomBaseAdapter getCustomAdapter(Context context, ListAdapter adapterInst, ZCReport report, ZCViewInterface viewInstance);

    boolean isKeepMenuOpenAfterPerformingSwipeAction();

    boolean isSetDividerDuringSetAdapter();

    boolean isSetDividerToNullDuringSetAdapter();

    void setSwipeMenuListViewInstance(SwipeMenuListView swipeMenuListView);
}
