package com.zoho.creator.ui.base;

import androidx.fragment.app.Fragment;

/**
 * A fragment that shows a component inside a page (an embedded form, report or page).
 */
public abstract class InlineFragment extends Fragment {

    /** Told by the inline fragments of a page that is being printed how their loading goes. */
    public interface InlineComponentPrintHelper {
    }
}
