package com.zoho.creator.zml.android.util;

import com.zoho.creator.zml.android.model.PageElement;
import com.zoho.creator.zml.android.model.PageSnippet;
import com.zoho.creator.zml.android.model.ZMLPage;

/** Helpers on ZML pages. */
public final class ZMLUtil {

    /** The tag of the root layout of a page's view (the layout that is printed). */
    public static final String ZML_ROOT_LAYOUT_TAG = "ZML_ROOT_LAYOUT";

    private ZMLUtil() {
    }

    /** The snippet of a page that is made of one HTML snippet only (an HTML page), else null. */
    public static PageSnippet getSingleSnippet(ZMLPage page) {
        if (page.getElements().size() == 1) {
            PageElement element = page.getElements().get(0);
            if (element instanceof PageSnippet) {
                return (PageSnippet) element;
            }
        }
        return null;
    }
}
