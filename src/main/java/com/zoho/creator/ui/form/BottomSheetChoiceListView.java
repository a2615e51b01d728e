package com.zoho.creator.ui.form;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The choice list of a picker sheet. It scrolls itself (not the sheet) while it can still scroll
 * up, so a drag inside the list moves the list.
 */
public class BottomSheetChoiceListView extends ListView {

    public BottomSheetChoiceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }
}
