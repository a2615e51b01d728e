package com.zoho.creator.ui.base;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * A fragment that shows a component inside a page (an embedded form, report or page). It knows
 * the page that holds it (parentPageFragment) and whether its first load has finished, which the
 * page's printing waits for.
 */
public abstract class InlineFragment extends ZCFragment {

    /** Told by the inline fragments of a page that is being printed how their loading goes. */
    public interface InlineComponentPrintHelper {
        void onInlineViewAdded(InlineFragment inlineFragment);

        void onInlineFragmentDestroyed(InlineFragment inlineFragment);

        void onIntialLoadingFinished();
    }

    protected ZCBaseActivity mActivity;
    private boolean isInitialLoadingFinished = false;
    private InlineFragment parentPageFragment;
    private InlineComponentPrintHelper inlineComponentPrintHelper;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (ZCBaseActivity) context;
    }

    public boolean isInitialLoadingFinished() {
        return isInitialLoadingFinished;
    }

    /** The print helper (when the page is printed) hears when the first load has finished. */
    public void setInitialLoadingFinished(boolean isInitialLoadingFinished) {
        this.isInitialLoadingFinished = isInitialLoadingFinished;
        if (isInitialLoadingFinished && inlineComponentPrintHelper != null) {
            inlineComponentPrintHelper.onIntialLoadingFinished();
        }
    }

    public InlineFragment getParentPageFragment() {
        return parentPageFragment;
    }

    public void setParentPageFragment(InlineFragment parentPageFragment) {
        this.parentPageFragment = parentPageFragment;
    }

    /** The page's print helper learns of this fragment now and of its end in onDestroy. */
    public void setInlineComponentPrintHelper(InlineComponentPrintHelper helper) {
        inlineComponentPrintHelper = helper;
        if (helper != null) {
            helper.onInlineViewAdded(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (inlineComponentPrintHelper != null) {
            inlineComponentPrintHelper.onInlineFragmentDestroyed(this);
        }
    }
}
