package com.zoho.creator.ui.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.framework.utils.ZOHOCreator;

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

    /** Keys of the arguments of a form or report embedded in a page (ZCPageUtil sets them). */
    public static final String EMBED_APP_OWNER = "ZC_EMBED_APP_OWNER";
    public static final String EMBED_APP_LINK_NAME = "ZC_EMBED_APP_LINK_NAME";
    public static final String EMBED_COMPONENT_LINK_NAME = "ZC_EMBED_COMPONENT_LINK_NAME";
    public static final String EMBED_QUERY_STRING = "ZC_EMBED_QUERY_STRING";

    /**
     * The component the fragment shows: the embedded component of that type that its arguments
     * name (in the open application, or in the other application they name), else the current one.
     */
    protected ZCComponent getComponentToShow(ZCComponentType embedType) {
        Bundle args = getArguments();
        String linkName = args == null ? null : args.getString(EMBED_COMPONENT_LINK_NAME);
        if (linkName == null) {
            return ZOHOCreator.INSTANCE.getCurrentComponent();
        }
        String owner = args.getString(EMBED_APP_OWNER);
        String appLinkName = args.getString(EMBED_APP_LINK_NAME);
        ZCApplication app = ZOHOCreator.INSTANCE.getCurrentApplication();
        if (app == null || !app.getAppOwner().equals(owner) || !app.getAppLinkName().equals(appLinkName)) {
            app = new ZCApplication(owner, appLinkName, appLinkName, false, null);
        }
        return new ZCComponent(app, embedType, linkName, linkName, -1, args.getString(EMBED_QUERY_STRING));
    }
}
