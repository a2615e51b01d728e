package com.zoho.creator.ui.base;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's screens that live in a fragment. The host activity hands its back press and
 * the switch between offline and online mode to the fragment.
 */
public abstract class ZCFragment extends Fragment {

    /** The host's listener (it titles the host's toolbar); set by the host when it attaches the fragment. */
    private com.zoho.creator.ui.base.interfaces.ZCFragmentListener zcFragmentListener;

    public com.zoho.creator.ui.base.interfaces.ZCFragmentListener getZcFragmentListener() {
        return zcFragmentListener;
    }

    public void setZcFragmentListener(com.zoho.creator.ui.base.interfaces.ZCFragmentListener zcFragmentListener) {
        this.zcFragmentListener = zcFragmentListener;
    }

    /** The fragment's root view, as the screen built it. */
    public abstract View getFragmentView();

    /** Loads the screen's content again. */
    public abstract void reloadComponent();

    /**
     * Called by the host on a back press; true when the fragment handled it, so the host does
     * nothing more.
     */
    public boolean interceptBackPressed() {
        return false;
    }

    /** The app went offline or came back online. */
    public void onToggleOfflineAndOnlineMode(boolean isOffline, boolean isChangeMade) {
    }
    /** Set by a print of the component: the fragment loads its content again after printing. */
    private boolean refreshAfterPrint = false;

    public boolean getRefreshAfterPrint() {
        return refreshAfterPrint;
    }

    public void setRefreshAfterPrint(boolean refreshAfterPrint) {
        this.refreshAfterPrint = refreshAfterPrint;
    }
}
