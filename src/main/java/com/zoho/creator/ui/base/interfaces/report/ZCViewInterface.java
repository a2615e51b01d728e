package com.zoho.creator.ui.base.interfaces.report;

import androidx.fragment.app.Fragment;

import com.zoho.creator.framework.model.components.ZCComponent;

/**
 * A report view shown in a fragment (SwipeMenuListViewAdapterHelper.getCustomAdapter takes one;
 * a page keeps its inline reports as these).
 */
public interface ZCViewInterface {

    /** The fragment that shows the report. */
    Fragment getFragment();

    /** The report (or map) shown. */
    ZCComponent getZCComponent();

    /** Turns the report's record actions on or off (off while another inline report is in bulk mode). */
    void setEnableStateForReportActions(boolean isEnabled);

    /** A map report starts listening to its map (when the current location is not given). */
    void setMapListeners();

    /** Whether the report shows as a table (its records' media rows then read a subform summary's extras). */
    boolean isTableViewFragment();
}
