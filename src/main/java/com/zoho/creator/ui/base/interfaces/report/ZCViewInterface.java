package com.zoho.creator.ui.base.interfaces.report;

/**
 * A report view shown in a fragment. Files in the build use it only as a parameter type
 * (SwipeMenuListViewAdapterHelper.getCustomAdapter).
 */
public interface ZCViewInterface {
}
